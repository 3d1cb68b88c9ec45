package com.mivolor.etoolc.api;

import android.app.Activity;

import com.welnonix.lib_base.retrofit.XRetrofit;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.mivolor.etoolc.adapter.mybook.UnitDelegate;
import com.mivolor.etoolc.bean.BaseHttpResponse;
import com.mivolor.etoolc.bean.TextBookAddWordBean;
import com.mivolor.etoolc.bean.UnitBean;
import com.mivolor.etoolc.bean.WordListBean;
import com.mivolor.etoolc.data.TextBookService;
import com.mivolor.etoolc.dto.UnitDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The words of the word book a screen was opened for (its extras textbook_id, textbook_type,
 * textbook_name), and taking chosen words out of it.
 */
public class MyBookWordApi {

    public void getWordList(Activity act, SimpleCallback<UnitBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("textbook_id", getTextbookId(act));
        params.put("textbook_type", getTextbookType(act));
        BackendCall.get(UnitBean.class, "study/units", params, callback);
    }

    public void deleteWords(Activity act, UnitDelegate selected, SimpleCallback<BaseHttpResponse> callback) {
        List<WordListBean> words = new ArrayList<>();
        for (UnitDto dto : selected.getSelectedUnits().values()) {
            words.add(word(dto.getBean().getWord(), dto.getBean().getWord_id()));
        }
        send("1/api/book/delete_words", act, words, callback);
    }

    static WordListBean word(String text, int id) {
        WordListBean word = new WordListBean();
        word.setWord(text);
        word.setWord_id(id);
        return word;
    }

    /** Posts the words with the book and the user (TextBookService's body) and answers ret/toast. */
    void send(String path, Activity act, List<WordListBean> words, SimpleCallback<BaseHttpResponse> callback) {
        TextBookAddWordBean args = new TextBookAddWordBean();
        args.setWordlist(words);
        StudyUnitApi.addUser(args);
        args.setTextbook_id(getTextbookId(act));
        args.setTextbook_type(getTextbookType(act));
        args.setTextbook_name(getTextbookName(act));
        StudyUnitApi.enqueue(XRetrofit.getInstance().createService(StudyUnitApi.HOST, TextBookService.class)
                .submitBaseResponse(path, args), callback);
    }

    /** One title row per unit, then a row per word of it. */
    public ArrayList<UnitDto> toUnitDtoList(UnitBean bean) {
        ArrayList<UnitDto> dtos = new ArrayList<>();
        for (UnitBean.ResultBean.DataBean unit : bean.getResult().getData()) {
            UnitDto title = new UnitDto();
            title.setType(UnitDto.Type_title);
            title.setUnit_name(unit.getUnit_name());
            dtos.add(title);
            for (UnitBean.ResultBean.DataBean.UnitDetailBean word : unit.getUnit_detail()) {
                UnitDto dto = new UnitDto();
                dto.setType(UnitDto.Type_content);
                dto.setUnit_name(unit.getUnit_name());
                dto.setBean(word);
                dtos.add(dto);
            }
        }
        return dtos;
    }

    public int getTextbookId(Activity act) {
        return act.getIntent().getIntExtra("textbook_id", 0);
    }

    public int getTextbookType(Activity act) {
        return act.getIntent().getIntExtra("textbook_type", 0);
    }

    public String getTextbookName(Activity act) {
        return act.getIntent().getStringExtra("textbook_name");
    }
}
