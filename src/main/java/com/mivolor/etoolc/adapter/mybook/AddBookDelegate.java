package com.mivolor.etoolc.adapter.mybook;

import android.graphics.Color;
import android.view.View;

import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.MeBookAct;
import com.mivolor.etoolc.bean.MyBookBean;
import com.mivolor.etoolc.presenter.MyBookPresenter;
import com.zhy.a.a.a.a_2;
import com.zhy.a.a.a.c;

/**
 * Renders the fixed "add custom book" tile at position 0 and greys it out while editing.
 */
public class AddBookDelegate implements a_2<MyBookBean.ResultBean.BooksBean.BookListBean> {
    private MyBookPresenter config;
    private AddBookListener listener;
    private MeBookAct activity;

    public AddBookDelegate(MeBookAct activity, MyBookPresenter config, AddBookListener listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public int a() {
        return R.layout.item_study_study;
    }

    @Override
    public boolean a(MyBookBean.ResultBean.BooksBean.BookListBean item, int position) {
        return position == 0;
    }

    @Override
    public void a(c holder, MyBookBean.ResultBean.BooksBean.BookListBean t, int position) {
        // The tile image and title colour follow the edit state, so the list must be rebound when
        // editing toggles.
        holder.b(R.id.item_study_study_cl, !config.isEditing() ? R.mipmap.book_add : R.mipmap.book_add_no);
        holder.a(R.id.item_study_study_title, "添加自定义词书");
        holder.e(R.id.item_study_study_title, Color.parseColor(!config.isEditing() ? "#007AFF" : "#999999"));

        // Clicks are throttled to one per 1000 ms to avoid opening the add screen twice.
        ViewClicks.throttleClicks(holder.B(), 1000L, (view) -> onAddClick(view));
    }

    private void onAddClick(View view) {
        if(listener != null) {
            // While editing the tile only changes its look; clicks do nothing.
            if(!config.isEditing()) {
                listener.onClick();
            }
        }
    }

    public interface AddBookListener {
        void onClick();
    }
}
