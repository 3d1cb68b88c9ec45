package com.mivolor.etoolc.api;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.mivolor.etoolc.bean.AddBookBean;
import com.mivolor.etoolc.bean.BaseHttpResponse;
import com.mivolor.etoolc.bean.MyBookBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's own word books: list, add, rename and delete.
 */
public class MyBookApi {

    public void getAdapter(SimpleCallback<MyBookBean> callback) {
        BackendCall.get(MyBookBean.class, "book/list", Collections.emptyMap(), callback);
    }

    public void addBook(String name, SimpleCallback<AddBookBean> callback) {
        BackendCall.post(AddBookBean.class, "textbook/add_book", Collections.singletonMap("textbook_name", name), callback);
    }

    public void updateBook(String name, int textbookId, String oldName, SimpleCallback<AddBookBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("textbook_name", name);
        params.put("textbook_id", textbookId);
        params.put("old_name", oldName);
        BackendCall.post(AddBookBean.class, "book/update", params, callback);
    }

    public void deleteBook(int textbookId, int textbookType, SimpleCallback<BaseHttpResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("textbook_id", textbookId);
        params.put("textbook_type", textbookType);
        BackendCall.post(BaseHttpResponse.class, "book/delete", params, callback);
    }
}
