package com.mivolor.etoolc.api;

import android.app.Activity;
import android.net.Uri;

import com.mivolor.etoolc.bean.BaseHttpResponse;
import com.mivolor.etoolc.bean.ScoreBean;
import com.mivolor.etoolc.dto.UnitDto;
import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.XRetrofit;
import com.welnonix.lib_base.retrofit.api.ApiCallback;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A lesson on the study screen: the words StartStudyAct handed over (extra data) and the lesson's
 * extras textbook_id, textbook_type, version and lesson_type; each answer's score, pauses, the
 * progress when the lesson is left, and the lesson's report page.
 */
public class StudyActApi {

    @SuppressWarnings("unchecked")
    public List<UnitDto> loadUnits(Activity act) {
        return (List<UnitDto>) act.getIntent().getSerializableExtra("data");
    }

    /**
     * Scores the answer to the word: the recogniser's text (or "" for a chosen option), its
     * n-best list (or the chosen option's index) and the recognition's id.
     */
    public void submitScore(Activity act, UnitDto unit, String text, String[] nbest, String sid, SimpleCallback<ScoreBean> callback) {
        post(act, "study/score", ScoreBean.class, params -> {
            params.put("word_id", unit.getBean().getWord_id());
            params.put("word", unit.getBean().getWord());
            params.put("text", text == null ? "" : text);
            params.put("nbest", nbest == null ? "" : String.join("\n", nbest));
            params.put("sid", sid == null ? "" : sid);
        }, callback);
    }

    public void pauseStudy(boolean pause, Activity act) {
        post(act, "study/pause", BaseHttpResponse.class, params -> params.put("pause", pause ? 1 : 0), null);
    }

    /** Keeps how far the lesson got: the word it was at, of how many. */
    public void quitStudy(Activity act, List<UnitDto> units, int position) {
        post(act, "study/progress", BaseHttpResponse.class, params -> {
            params.put("position", position);
            params.put("total", units.size());
        }, null);
    }

    /** The address of the lesson's report page. */
    public String reportLesson(Activity act) {
        Map<String, Object> params = new HashMap<>();
        addLesson(act, params);
        Uri.Builder url = Uri.parse(StudyUnitApi.API + "study/report").buildUpon();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            url.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return url.build().toString();
    }

    private interface Params {
        void add(Map<String, Object> params);
    }

    private <T> void post(Activity act, String path, Class<T> type, Params params, SimpleCallback<T> callback) {
        XRetrofit.getInstance().baseUrl(StudyUnitApi.API).post(type, path, new ApiCallback<T>() {
            @Override
            public void onSuccess(T data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger2.logError("[study] %s %s", path, e.getMessage());
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void addParams(Map<String, Object> data) {
                addLesson(act, data);
                params.add(data);
            }
        });
    }

    private void addLesson(Activity act, Map<String, Object> params) {
        StudyUnitApi.addUser(params);
        params.put("textbook_id", getTextbookId(act));
        params.put("textbook_type", getTextbookType(act));
        params.put("version", getVersion(act));
        params.put("lesson_type", getLessonType(act));
    }

    public int getTextbookId(Activity act) {
        return act.getIntent().getIntExtra("textbook_id", 0);
    }

    public int getTextbookType(Activity act) {
        return act.getIntent().getIntExtra("textbook_type", 0);
    }

    public int getVersion(Activity act) {
        return act.getIntent().getIntExtra("version", 0);
    }

    public int getLessonType(Activity act) {
        return act.getIntent().getIntExtra("lesson_type", 0);
    }
}
