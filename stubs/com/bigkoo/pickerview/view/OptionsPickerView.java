// Stand-in for PickerView's OptionsPickerView (com.bigkoo.pickerview, not served): one column of
// options in a dialog instead of a wheel. A tap moves the choice (the change listener hears it), the
// confirm button hands it to the select listener. Only the members the app calls.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder options;
    private final List<String> labels = new ArrayList<>();
    private int selected;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
        this.selected = options.option1;
    }

    public void setPicker(List<T> items) {
        labels.clear();
        for (T item : items) {
            labels.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
        }
        if (selected >= labels.size()) {
            selected = 0;
        }
    }

    public void show() {
        ListView list = new ListView(options.context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setDivider(new ColorDrawable(options.dividerColor));
        list.setDividerHeight(1);
        list.setAdapter(new ArrayAdapter<String>(options.context, android.R.layout.simple_list_item_single_choice, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextSize(options.contentTextSize);
                return row;
            }
        });
        if (!labels.isEmpty()) {
            list.setItemChecked(selected, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            selected = position;
            if (options.changeListener != null) {
                options.changeListener.onOptionsSelectChanged(position, 0, 0);
            }
        });
        new AlertDialog.Builder(options.context)
                .setTitle(options.title)
                .setView(list)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (!labels.isEmpty()) {
                        options.selectListener.onOptionsSelect(selected, 0, 0, list);
                    }
                })
                .show();
    }
}
