/*
 * Wires a RecyclerView to a CommonAdapter in one call. Each helper sets a layout manager,
 * optionally adds a divider decoration, builds an adapter whose convert forwards every row to the
 * caller's ItemConverter, installs it and returns it. The caller keeps the returned adapter to
 * refresh the view after changing the data list it passed in.
 */
package com.mivolor.etoolc.base;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonix.lib_base.widget.DividerItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class RecyclerAdapters {

    /**
     * Per-row binding callback; it receives the row's holder, its item and its adapter position.
     */
    public interface ItemConverter<T> {
        void convert(ViewHolder holder, T t, final int position);
    }

    /**
     * Vertical, non-reversed list with no decoration.
     */
    public static <T> CommonAdapter setupLinear(Context context, RecyclerView recyclerView, int layoutId, List<T> dataArray, final ItemConverter<T> converter) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        CommonAdapter adapter = new CommonAdapter<T>(context, layoutId, dataArray) {
            @Override
            protected void convert(ViewHolder viewHolder, T t, final int position) {
                converter.convert(viewHolder, t, position);
            }
        };
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    public static <T> CommonAdapter setupLinearDivider(Context context, RecyclerView recyclerView, int layoutId, List<T> dataArray, final ItemConverter<T> converter) {
        // Uses the androidx divider, written out in full because DividerItemDecoration is imported
        // from lib_base; each call appends another decoration, so calling this twice on the same
        // RecyclerView draws stacked dividers.
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(context, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        CommonAdapter adapter = new CommonAdapter<T>(context, layoutId, dataArray) {
            @Override
            protected void convert(ViewHolder viewHolder, T t, final int position) {
                converter.convert(viewHolder, t, position);
            }
        };
        recyclerView.setAdapter(adapter);
        return adapter;
    }


    /**
     * spanCount sets the number of columns in the vertical grid, so 7 items with spanCount 3 take
     * three rows of 3, 3 and 1.
     */
    public static <T> CommonAdapter setupGrid(Context context, int spanCount, RecyclerView rv, int layoutId, List<T> dataArray, final ItemConverter<T> converter) {

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        rv.setLayoutManager(gridLayoutManager);
        rv.setLayoutManager(gridLayoutManager);

        CommonAdapter adapter = new CommonAdapter<T>(context, layoutId, dataArray) {
            @Override
            protected void convert(ViewHolder viewHolder, T t, final int position) {
                converter.convert(viewHolder, t, position);
            }
        };
        rv.setAdapter(adapter);
        return adapter;
    }

    /**
     * Same vertical list as setupLinear, but with the caller's lib_base decoration, added before
     * the layout manager and adapter.
     */
    public static <T> CommonAdapter setupDecorated(Context context, DividerItemDecoration itemDecoration, RecyclerView rv_languages, int item_language, List<T> list, final ItemConverter<T> converter) {
        rv_languages.addItemDecoration(itemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv_languages.setLayoutManager(layoutManager);
        CommonAdapter adapter = new CommonAdapter<T>(context, item_language, list) {
            @Override
            protected void convert(ViewHolder viewHolder, T t, final int position) {
                converter.convert(viewHolder, t, position);
            }
        };

        rv_languages.setAdapter(adapter);
        return adapter;
    }
}
