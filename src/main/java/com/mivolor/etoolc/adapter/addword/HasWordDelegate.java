/*
 * Renders AddNewWordsBean rows whose type is 2 by putting the bean's word into the
 * item_add_new_words_has title view, and leaves the other type codes to the other delegates.
 */
package com.mivolor.etoolc.adapter.addword;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.bean.AddNewWordsBean;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class HasWordDelegate implements ItemViewDelegate<AddNewWordsBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_add_new_words_has;
    }

    @Override
    public boolean isForViewType(AddNewWordsBean item, int position) {
        // Type codes are split so that 0 goes to NoneWordDelegate, 1 goes to NoSearchWordDelegate
        // and 2 goes to this delegate.
        return item.getType() == 2;
    }

    @Override
    public void convert(ViewHolder holder, AddNewWordsBean t, int position) {
        holder.setText(R.id.item_start_title, t.getWords());
    }
}
