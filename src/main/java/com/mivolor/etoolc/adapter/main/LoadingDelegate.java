/*
 * Renders a fixed loading row for items that ItemTypes classifies as loading. It binds no data and
 * sets no listeners, so the inflated layout is shown unchanged.
 */
package com.mivolor.etoolc.adapter.main;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.dto.TranslateResultModel;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class LoadingDelegate implements ItemViewDelegate<TranslateResultModel> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_main_loading;
    }

    @Override
    public boolean isForViewType(TranslateResultModel item, int position) {
        return ItemTypes.getItemType(item) == ItemTypes.TYPE_LOADING;
    }

    @Override
    public void convert(ViewHolder holder, TranslateResultModel t, int position) {

    }
}
