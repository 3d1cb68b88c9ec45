/*
 * Renders type-0 word rows as selectable entries with a title, an info line and a check image, and
 * tracks which positions the user has chosen. Selection is keyed by adapter position. convert
 * marks every row it binds as selected unless that position is in deselectedPositions. A click
 * moves the position between selectedItems and deselectedPositions and swaps the image to match.
 * getSelectedItems exposes the live map, so a row that has never been bound is absent from it.
 */
package com.mivolor.etoolc.adapter.addword;

import android.view.View;
import android.widget.ImageView;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.bean.AddNewWordsBean;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.HashMap;
import java.util.HashSet;

public class NoneWordDelegate implements ItemViewDelegate<AddNewWordsBean> {
    /**
     * Holds the chosen rows by adapter position. A position is added when it is bound or clicked
     * on, and removed when it is clicked off.
     */
    private HashMap<Integer, AddNewWordsBean> selectedItems = new HashMap<>();
    /**
     * Holds the positions the user clicked off, so that rebinding does not reselect them. After
     * any bind or click, a position is in at most one of the two collections.
     */
    private HashSet<Integer> deselectedPositions = new HashSet<>();

    /**
     * Returns the map itself, not a copy, so later binds and clicks change what the caller holds.
     */
    public HashMap<Integer, AddNewWordsBean> getSelectedItems () {
        return selectedItems;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_add_new_words_none;
    }

    @Override
    public boolean isForViewType(AddNewWordsBean item, int position) {
        return item.getType() == 0;
    }

    private void onItemClick(int position, ImageView selectedImage, AddNewWordsBean t, View v) {
        // A non-null entry means the row is currently selected. For example, clicking bound
        // position 3 removes key 3 from the map and adds 3 to the deselected set.
        AddNewWordsBean curTranslatorInfo = selectedItems.get(position);
        System.out.println("[AddNewWordsNoneAdapter] click " + curTranslatorInfo);
        if(curTranslatorInfo != null) {
            selectedItems.remove(position);
            deselectedPositions.add(position);
            selectedImage.setImageResource(R.mipmap.act_main_item_select_false);
        }else {
            selectedImage.setImageResource(R.mipmap.act_main_item_select_true);
            selectedItems.put(position, t);
            deselectedPositions.remove(position);
        }
    }

    @Override
    public void convert(ViewHolder holder, AddNewWordsBean t, int position) {
        holder.setText(R.id.item_start_title, t.getWords());
        holder.setText(R.id.item_start_content, t.getInfo());
        // The same image view is captured by the click listener below, so a click repaints this
        // bound row directly.
        ImageView selectedImage = (ImageView) holder.getView(R.id.item_start_img);
        // every bound item starts out selected
        // A row the user deselected stays deselected when it is rebound, such as after scrolling.
        if (deselectedPositions.contains(position)) {
            selectedImage.setImageResource(R.mipmap.act_main_item_select_false);
        } else {
            selectedImage.setImageResource(R.mipmap.act_main_item_select_true);
            selectedItems.put(position, t);
        }

        // The listener captures this bind's position, image view and bean. A recycled view gets a
        // new listener on its next bind.
        holder.getConvertView().setOnClickListener((v) -> onItemClick(position, selectedImage, t, v));
    }
}
