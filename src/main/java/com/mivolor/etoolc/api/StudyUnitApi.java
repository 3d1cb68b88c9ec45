package com.mivolor.etoolc.api;

import android.app.Activity;

import com.mivolor.etoolc.bean.LoginBean;
import com.mivolor.etoolc.bean.TextBookAddWordBean;
import com.mivolor.etoolc.bean.TextBookSubmitBean;
import com.mivolor.etoolc.bean.UnitBean;
import com.mivolor.etoolc.bean.WordListBean;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.data.TextBookService;
import com.mivolor.etoolc.dto.UnitDto;
import com.welnonix.lib_base.retrofit.XRetrofit;
import com.welnonix.lib_base.retrofit.api.ApiCallback;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The units of the textbook StartStudyAct was opened for (its extras textbook_id, textbook_type,
 * version, lesson_type, title_name), and the words chosen from them for a lesson.
 */
public class StudyUnitApi {
    public static final String HOST = "http://service.example/";
    public static final String API = HOST + "1/api/";

    public void fetchUnits(Activity act, SimpleCallback<UnitBean> callback) {
        XRetrofit.getInstance().baseUrl(API).get(UnitBean.class, "study/units", new ApiCallback<UnitBean>() {
            @Override
            public void onSuccess(UnitBean data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void addParams(Map<String, Object> params) {
                addUser(params);
                params.put("textbook_id", getTextbookId(act));
                params.put("textbook_type", getTextbookType(act));
                params.put("version", act.getIntent().getIntExtra("version", 0));
                params.put("lesson_type", getLessonType(act));
            }
        });
    }

    /** The signed-in user (id, at) and the device (sn) a request is made for. */
    static void addUser(Map<String, Object> params) {
        LoginBean login = UserConfigComponent.getInstance().getLoginResult();
        if (login != null && login.getResult() != null) {
            params.put("id", login.getResult().getUserId());
            params.put("at", login.getResult().getAuthorization());
        }
        String sn = DeviceComponent.getInstance().getSn();
        params.put("sn", sn == null ? "" : sn);
    }

    /** One title row per unit, followed by a row per word of the unit. */
    public ArrayList<UnitDto> toUnitDtos(UnitBean bean) {
        ArrayList<UnitDto> dtos = new ArrayList<>();
        for (UnitBean.ResultBean.DataBean unit : bean.getResult().getData()) {
            UnitDto title = new UnitDto();
            title.setType(UnitDto.Type_title);
            title.setUnit_name(unit.getUnit_name());
            dtos.add(title);
            if (unit.getUnit_detail() == null) {
                continue;
            }
            for (UnitBean.ResultBean.DataBean.UnitDetailBean word : unit.getUnit_detail()) {
                UnitDto dto = new UnitDto();
                dto.setType(UnitDto.Type_content);
                dto.setUnit_name(unit.getUnit_name());
                dto.setBean(word);
                dto.setScore(word.getScore());
                dtos.add(dto);
            }
        }
        return dtos;
    }

    /** Sends the chosen words, in the map's order, as the words of a new lesson. */
    public void submitWords(Map<Integer, UnitDto> selected, Activity act, SimpleCallback<TextBookSubmitBean> callback) {
        TextBookAddWordBean args = new TextBookAddWordBean();
        ArrayList<WordListBean> words = new ArrayList<>();
        for (UnitDto dto : selected.values()) {
            words.add(MyBookWordApi.word(dto.getBean().getWord(), dto.getBean().getWord_id()));
        }
        args.setWordlist(words);
        addUser(args);
        args.setTextbook_id(getTextbookId(act));
        args.setTextbook_type(getTextbookType(act));
        args.setLesson_type(getLessonType(act));
        args.setVersion(act.getIntent().getIntExtra("version", 0));
        enqueue(XRetrofit.getInstance().createService(HOST, TextBookService.class)
                .submitTextBook("1/api/study/submit_words", args), callback);
    }

    /** The user and device fields of a word-list body (see addUser(Map)). */
    static void addUser(TextBookAddWordBean args) {
        Map<String, Object> user = new HashMap<>();
        addUser(user);
        args.setId((String) user.get("id"));
        args.setAt((String) user.get("at"));
        args.setSn((String) user.get("sn"));
    }

    /** Hands a TextBookService call's answer, or its failure, to the callback. */
    static <T> void enqueue(Call<T> call, SimpleCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (!response.isSuccessful()) {
                    callback.onError(new Exception("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /** The title the screen was opened with, or null. */
    public String getTitleName(Activity act) {
        return act.getIntent().getStringExtra("title_name");
    }

    public int getLessonType(Activity act) {
        return act.getIntent().getIntExtra("lesson_type", 0);
    }

    public int getTextbookId(Activity act) {
        return act.getIntent().getIntExtra("textbook_id", 0);
    }

    public int getTextbookType(Activity act) {
        return act.getIntent().getIntExtra("textbook_type", 0);
    }
}
