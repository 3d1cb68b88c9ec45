/*
 * Renders AddNewWordsBean rows whose type is 1 by putting the bean's word into the single text
 * view of the item_add_new_words_no_search layout.
 */
package com.mivolor.etoolc.adapter.addword;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.bean.AddNewWordsBean;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class NoSearchWordDelegate implements ItemViewDelegate<AddNewWordsBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_add_new_words_no_search;
    }

    @Override
    public boolean isForViewType(AddNewWordsBean item, int position) {
        // This only matches type 1, so a bean whose type is 0 or 2 is drawn by another delegate.
        return item.getType() == 1;
    }

    @Override
    public void convert(ViewHolder holder, AddNewWordsBean t, int position) {
        holder.setText(R.id.text, t.getWords());
    }
}
