package com.mivolor.etoolc.adapter.addword;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.bean.AddNewWordsBean;
import com.zhy.a.a.a.a_2;
import com.zhy.a.a.a.c;

/**
 * Shows rows whose type is 1; the other addword delegates claim types 0 and 2, so no row matches
 * twice.
 */
public class NoSearchWordDelegate implements a_2<AddNewWordsBean> {

    @Override
    public int a() {
        return R.layout.item_add_new_words_no_search;
    }

    @Override
    public boolean a(AddNewWordsBean item, int position) {
        return item.getType() == 1;
    }

    @Override
    public void a(c holder, AddNewWordsBean t, int position) {
        holder.a(R.id.text, t.getWords());
    }
}
