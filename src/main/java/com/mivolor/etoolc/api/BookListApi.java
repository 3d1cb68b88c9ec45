/*
 * Thin wrappers over BackendCall, one backend path each; every call also carries the signed-in
 * user's fields and answers through the given callback.
 */
package com.mivolor.etoolc.api;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.mivolor.etoolc.bean.AddBookBean;
import com.mivolor.etoolc.bean.BookBean;
import com.mivolor.etoolc.bean.BookInfoBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The textbook catalogue: all groups, the books of one press in a group, and adding a custom book.
 */
public class BookListApi {

    public void getList(SimpleCallback<BookBean> callback) {
        // This call has no parameters of its own; BackendCall only reads the immutable empty map
        // through putAll.
        BackendCall.get(BookBean.class, "textbook/list", Collections.emptyMap(), callback);
    }

    public void loadBookList(BookBean.ResultBean.BooksBean.PressListBean press, int classifyId, SimpleCallback<BookInfoBean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("classify_id", classifyId);
        // The group's classify_id and the press's id together pick which books come back.
        params.put("press_id", press.getPress_id());
        BackendCall.get(BookInfoBean.class, "textbook/press_books", params, callback);
    }

    public void addBook(String name, SimpleCallback<AddBookBean> callback) {
        // The book name is the only parameter of its own, sent as a POST.
        BackendCall.post(AddBookBean.class, "textbook/add_book", Collections.singletonMap("textbook_name", name), callback);
    }
}
