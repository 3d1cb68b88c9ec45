package com.mivolor.etoolc.api;

import androidx.fragment.app.Fragment;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.mivolor.etoolc.bean.CheckUserBookBean;

import java.util.Collections;

/**
 * Asks the backend for the user's current textbook.
 */
public class TextbookCheckApi {

    /**
     * The answer is dropped once the fragment has left its screen.
     */
    public void checkDefaultBook(Fragment fragment, SimpleCallback<CheckUserBookBean> callback) {
        BackendCall.get(CheckUserBookBean.class, "textbook/user_book", Collections.emptyMap(), new SimpleCallback<CheckUserBookBean>() {
            @Override
            public void onSuccess(CheckUserBookBean bean) {
                if (fragment.isAdded()) {
                    callback.onSuccess(bean);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (fragment.isAdded()) {
                    callback.onError(e);
                }
            }
        });
    }
}
