package com.mivolor.etoolc.adapter.main;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.dto.TranslateResultModel;
import com.zhy.a.a.a.a_2;
import com.zhy.a.a.a.c;

/**
 * Loading placeholder row with no bound data.
 */
public class LoadingDelegate implements a_2<TranslateResultModel> {
    @Override
    public int a() {
        return R.layout.item_main_loading;
    }

    @Override
    public boolean a(TranslateResultModel item, int position) {
        return ItemTypes.getItemType(item) == ItemTypes.TYPE_LOADING;
    }

    @Override
    public void a(c holder, TranslateResultModel t, int position) {

    }
}
