package com.mivolor.etoolc.base;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonix.lib_base.widget.DividerItemDecoration;
import com.zhy.a.a.a.c;
import com.zhy.a.a.a_2;

import java.util.List;

/**
 * Helpers that attach a layout manager and a single-layout adapter to a RecyclerView and return
 * the adapter so callers can notify data changes.
 */
public class RecyclerAdapters {

    /**
     * Called for each bound row with its holder, item and adapter position.
     */
    public interface ItemConverter<T> {
        void convert(c holder, T t, final int position);
    }

    public static <T> a_2 setupLinear(Context context, RecyclerView recyclerView, int layoutId, List<T> dataArray, final ItemConverter<T> converter) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list is passed in, so later changes to it show only after the caller notifies the
        // returned adapter.
        a_2 adapter = new a_2<T>(context, layoutId, dataArray) {
            @Override
            protected void a(c viewHolder, T t, final int position) {
                converter.convert(viewHolder, t, position);
            }
        };
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    public static <T> a_2 setupLinearDivider(Context context, RecyclerView recyclerView, int layoutId, List<T> dataArray, final ItemConverter<T> converter) {
        // Adds a decoration on each call; calling this twice on one view draws the divider twice.
        recyclerView.a(new androidx.recyclerview.widget.DividerItemDecoration(context, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        a_2 adapter = new a_2<T>(context, layoutId, dataArray) {
            @Override
            protected void a(c viewHolder, T t, final int position) {
                converter.convert(viewHolder, t, position);
            }
        };
        recyclerView.setAdapter(adapter);
        return adapter;
    }


    /**
     * Grid layout with spanCount columns; spanCount must be at least 1.
     */
    public static <T> a_2 setupGrid(Context context, int spanCount, RecyclerView rv, int layoutId, List<T> dataArray, final ItemConverter<T> converter) {

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        rv.setLayoutManager(gridLayoutManager);
        rv.setLayoutManager(gridLayoutManager);

        a_2 adapter = new a_2<T>(context, layoutId, dataArray) {
            @Override
            protected void a(c viewHolder, T t, final int position) {
                converter.convert(viewHolder, t, position);
            }
        };
        rv.setAdapter(adapter);
        return adapter;
    }

    public static <T> a_2 setupDecorated(Context context, DividerItemDecoration itemDecoration, RecyclerView rv_languages, int item_language, List<T> list, final ItemConverter<T> converter) {
        // The caller's decoration is added every call, so repeated setup stacks decorations.
        rv_languages.a(itemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv_languages.setLayoutManager(layoutManager);
        a_2 adapter = new a_2<T>(context, item_language, list) {
            @Override
            protected void a(c viewHolder, T t, final int position) {
                converter.convert(viewHolder, t, position);
            }
        };

        rv_languages.setAdapter(adapter);
        return adapter;
    }
}
