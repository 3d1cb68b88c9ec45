/*
 * Renders a translation result that carries a word list as a header showing the user's word above
 * a nested expandable list. Each bind builds a fresh MainTranslateAdapter for the item and
 * attaches it to the MyExpandListView. When the data list has exactly one entry, every group is
 * expanded and a group click listener is installed. Otherwise any earlier listener is cleared.
 */
package com.mivolor.etoolc.adapter.main;

import android.view.View;
import android.widget.ExpandableListView;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.bean.RefNewBean;
import com.mivolor.etoolc.dto.TranslateResultModel;
import com.mivolor.etoolc.fragment.main.MainTranslateFragment;
import com.mivolor.etoolc.ui.view.MyExpandListView;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ExpandDelegate implements ItemViewDelegate<TranslateResultModel> {
    /**
     * This fragment is passed to each MainTranslateAdapter that convert creates.
     */
    private MainTranslateFragment fragment;

    public ExpandDelegate(MainTranslateFragment fragment){
        this.fragment = fragment ;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_main_expand;
    }

    @Override
    public boolean isForViewType(TranslateResultModel item, int position) {
        return ItemTypes.getItemType(item) == ItemTypes.TYPE_EXPAND;
    }

    // consumes group clicks so the expanded groups stay open
    private static boolean onGroupClick(ExpandableListView parent , View v , int groupPosition , long id){
        v.setClickable(true);
        return true;
    }

    @Override
    public void convert(ViewHolder holder, TranslateResultModel t, int position) {
        holder.setText(R.id.item_title_world, t.getWordListBean().getUser_word());
        MyExpandListView listView = (MyExpandListView) holder.getView(R.id.expand_listview);
        // A new adapter is created on every bind, so no group state is carried over from the item
        // this view showed before.
        MainTranslateAdapter adapter = new MainTranslateAdapter(fragment, t);
        listView.setAdapter(adapter);
        List<RefNewBean.ResultBean.WordListBean.DataBean> data = t.getWordListBean().getData();
        // Exactly one entry opens all groups. A null list, or a size of 0 or 2 or more, skips both
        // the expansion and the listener.
        if (data != null && data.size() == 1) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
            listView.setOnGroupClickListener((parent, v, groupPosition, id) -> onGroupClick(parent, v, groupPosition, id));
        } else {
            // Removes a listener left by an earlier single-entry item on this recycled view.
            listView.setOnGroupClickListener(null);
        }
    }

}
