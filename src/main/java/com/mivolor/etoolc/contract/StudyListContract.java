/*
 * Declares what the study-list screen shows: a publisher picker tied to a text view, list page and
 * position, and a year's BookInfo.
 */
package com.mivolor.etoolc.contract;

import android.widget.TextView;

import com.mivolor.etoolc.adapter.study.StudyTypeAdapter;
import com.mivolor.etoolc.bean.BookBean;

import java.util.List;

/**
 * Also offers a short message and the add-book dialog.
 */
public interface StudyListContract {
    interface StudyListView {
        void showPressPicker(TextView textView, List<BookBean.ResultBean.BooksBean.PressListBean> pressList, int page, int position, StudyTypeAdapter.BookInfo year);

        void showToast(String message);

        void showAddBookDialog();
    }
}
