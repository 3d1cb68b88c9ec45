/*
 * Renders the fixed first tile of the book grid, which is the add-custom-wordbook entry, and
 * forwards taps on it to an AddBookListener. The presenter's editing flag switches the tile to its
 * greyed icon and grey title. While that flag is set, a tap does nothing.
 */
package com.mivolor.etoolc.adapter.mybook;

import android.graphics.Color;
import android.view.View;

import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.MeBookAct;
import com.mivolor.etoolc.bean.MyBookBean;
import com.mivolor.etoolc.presenter.MyBookPresenter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * This delegate pairs with MyBookDelegate. This one takes position 0 and the other takes every
 * position after it.
 */
public class AddBookDelegate implements ItemViewDelegate<MyBookBean.ResultBean.BooksBean.BookListBean> {
    private MyBookPresenter config;
    private AddBookListener listener;
    private MeBookAct activity;

    public AddBookDelegate(MeBookAct activity, MyBookPresenter config, AddBookListener listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_study_study;
    }

    @Override
    public boolean isForViewType(MyBookBean.ResultBean.BooksBean.BookListBean item, int position) {
        // Claims position 0 whatever the item holds, so the list must reserve its first element
        // for this tile.
        return position == 0;
    }

    @Override
    public void convert(ViewHolder holder, MyBookBean.ResultBean.BooksBean.BookListBean t, int position) {
        // The editing flag is read at bind time, so the tile's look changes only when the row is
        // rebound after the flag flips.
        holder.setImageResource(R.id.item_study_study_cl, !config.isEditing() ? R.mipmap.book_add : R.mipmap.book_add_no);
        holder.setText(R.id.item_study_study_title, "添加自定义词书");
        // For example, outside editing the title is drawn in #007AFF, and while editing it is
        // drawn in #999999.
        holder.setTextColor(R.id.item_study_study_title, Color.parseColor(!config.isEditing() ? "#007AFF" : "#999999"));

        ViewClicks.throttleClicks(holder.getConvertView(), 1000L, (view) -> onAddClick(view));
    }

    private void onAddClick(View view) {
        // A null listener or editing mode makes the tap a no-op. The flag is checked again at tap
        // time, not taken from the bind.
        if(listener != null) {
            if(!config.isEditing()) {
                listener.onClick();
            }
        }
    }

    /**
     * This callback is fired only for a tap outside editing.
     */
    public interface AddBookListener {
        void onClick();
    }
}
