/*
 * Renders a static error row for any TranslateResultModel that ItemTypes classifies as an error,
 * which includes null items and unrecognised feedback values. convert binds nothing, so the layout
 * is shown exactly as inflated.
 */
package com.mivolor.etoolc.adapter.main;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.dto.TranslateResultModel;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class ErrorDelegate implements ItemViewDelegate<TranslateResultModel> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_main_error;
    }

    @Override
    public boolean isForViewType(TranslateResultModel item, int position) {
        return ItemTypes.getItemType(item) == ItemTypes.TYPE_ERROR;
    }

    @Override
    public void convert(ViewHolder holder, TranslateResultModel t, int position) {

    }
}
