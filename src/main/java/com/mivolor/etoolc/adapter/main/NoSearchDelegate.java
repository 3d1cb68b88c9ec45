/*
 * Renders a row for a word that has no search result, showing the user's word and a remark. A
 * throttled tap shows a short toast with a fixed failure message, using the owning fragment's
 * activity as its context.
 */
package com.mivolor.etoolc.adapter.main;

import android.view.View;
import android.widget.Toast;

import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.dto.TranslateResultModel;
import com.mivolor.etoolc.fragment.main.MainTranslateFragment;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class NoSearchDelegate implements ItemViewDelegate<TranslateResultModel> {
    /**
     * The fragment is held only to reach its activity for the toast.
     */
    private MainTranslateFragment fragment;

    public NoSearchDelegate(MainTranslateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_main_no_search;
    }

    @Override
    public boolean isForViewType(TranslateResultModel item, int position) {
        return ItemTypes.getItemType(item) == ItemTypes.TYPE_NO_SEARCH;
    }

    @Override
    public void convert(ViewHolder holder, TranslateResultModel t, int position) {
        holder.setText(R.id.item_title_world, t.getUserWord());
        holder.setText(R.id.item_info, t.getRemark());

        // The listener is attached through ViewClicks with a 1000 ms window rather than with
        // setOnClickListener.
        ViewClicks.throttleClicks(holder.getConvertView(), 1000L, (view) -> onReportClick(view));
    }

    private void onReportClick(View view) {
        Toast.makeText(fragment.getActivity(), "播报失败", Toast.LENGTH_SHORT).show();
    }
}
