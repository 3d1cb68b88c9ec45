package com.mivolor.etoolc.adapter.addword;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.bean.AddNewWordsBean;
import com.zhy.a.a.a.a_2;
import com.zhy.a.a.a.c;

/**
 * Shows rows whose type is 2; each type is claimed by exactly one delegate, so keep the type
 * values distinct across delegates.
 */
public class HasWordDelegate implements a_2<AddNewWordsBean> {

    @Override
    public int a() {
        return R.layout.item_add_new_words_has;
    }

    @Override
    public boolean a(AddNewWordsBean item, int position) {
        return item.getType() == 2;
    }

    @Override
    public void a(c holder, AddNewWordsBean t, int position) {
        holder.a(R.id.item_start_title, t.getWords());
    }
}
