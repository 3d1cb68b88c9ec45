/*
 * Decides which study view to show from the server's default-textbook check, with the fragment's
 * loading indicator shown until the request returns.
 */
package com.mivolor.etoolc.presenter;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.mivolor.etoolc.api.TextbookCheckApi;
import com.mivolor.etoolc.bean.CheckUserBookBean;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.contract.textbook.TextbookView;
import com.mivolor.etoolc.fragment.main.MainStudyFragment;

public class TextbookPresenter {
    private TextbookCheckApi model;
    private TextbookView view;

    public TextbookPresenter(TextbookView view, TextbookCheckApi model) {
        this.model = model;
        this.view = view;
    }

    public void loadTextbook(MainStudyFragment fragment) {
        fragment.showLoading();
        model.checkDefaultBook(fragment, new SimpleCallback<CheckUserBookBean>() {
            @Override
            public void onSuccess(CheckUserBookBean bean) {
                fragment.hideLoading();
                // ret 0 with textbook_id 0 means there is no default book, and the list is shown.
                // A nonzero id is saved, along with its type, to both the config key store and the
                // study config before the study view opens. Any other ret shows the error view.
                if (bean.getRet() == 0) {
                    if (bean.getResult().getTextbook_id() == 0) {
                        view.showListFragment();
                    } else {
//                            绑定默认教材
                        UserConfigComponent.getInstance().updateValue(UserConfigComponent.Key.textbook_id, bean.getResult().getTextbook_id());
                        UserConfigComponent.getInstance().getStudyConfig().setTextbookId(bean.getResult().getTextbook_id());

                        UserConfigComponent.getInstance().updateValue(UserConfigComponent.Key.textbook_type, bean.getResult().getTextbook_type());
                        UserConfigComponent.getInstance().getStudyConfig().setTextbookType(bean.getResult().getTextbook_type());

                        view.showStudyFragment(bean.getResult().getTextbook_id(), bean.getResult().getTextbook_type());
                    }
                } else {
                    view.showErrorFragment();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request hides the loading indicator and falls back to the list rather
                // than the error view.
                fragment.hideLoading();
                view.showListFragment();
            }
        });
    }
}
