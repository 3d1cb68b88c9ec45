package com.mivolor.etoolc.api;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.mivolor.etoolc.bean.BookInfoDayBean;
import com.mivolor.etoolc.bean.SnStudyBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's study totals and the progress in one textbook.
 */
public class StudyProgressApi {

    public void getDay(SimpleCallback<SnStudyBean> callback) {
        BackendCall.get(SnStudyBean.class, "study/days", Collections.emptyMap(), callback);
    }

    /**
     * The backend keeps the book asked for as the user's current textbook.
     */
    public void loadBookProgress(int textbookId, int textbookType, SimpleCallback<BookInfoDayBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("textbook_id", textbookId);
        params.put("textbook_type", textbookType);
        BackendCall.get(BookInfoDayBean.class, "textbook/progress", params, callback);
    }
}
