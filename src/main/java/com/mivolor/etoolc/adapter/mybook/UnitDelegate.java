/*
 * Renders the word rows of a unit list, with a check image shown only in editing mode, and tracks
 * which rows are checked. The constructor seeds the selection from each content row whose bean is
 * flagged as checked. Each tap in editing mode flips one row and writes the flag back to its bean.
 * The delegate's own code keeps checkedPositions and selectedUnits on the same keys, and every
 * bind and every tap pushes the count and the selected map to the listener.
 */
package com.mivolor.etoolc.adapter.mybook;

import android.view.View;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.MyBookListAct;
import com.mivolor.etoolc.dto.UnitDto;
import com.mivolor.etoolc.presenter.UnitListPresenter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnitDelegate implements ItemViewDelegate<UnitDto> {
    private UnitListener listener;
    private UnitListPresenter config;
    private MyBookListAct activity;
    /**
     * Holds the chosen units by position and is filled and cleared in step with checkedPositions.
     */
    private Map<Integer, UnitDto> selectedUnits;
    /**
     * A position is present with the value true while it is checked and is removed when unchecked,
     * so a missing key means unchecked.
     */
    private Map<Integer, Boolean> checkedPositions;

    /**
     * This is the list given to the constructor, kept as passed and returned by getUnits. Taps
     * change its beans' checked flags.
     */
    private ArrayList<UnitDto> units;

    public Map<Integer, Boolean> getCheckedPositions() {
        return checkedPositions;
    }

    public Map<Integer, UnitDto> getSelectedUnits() {
        return selectedUnits;
    }

    public ArrayList<UnitDto> getUnits() {
        return units;
    }

    public UnitDelegate(MyBookListAct activity, ArrayList<UnitDto> units, UnitListPresenter config) {
        this.units = units;
        this.config = config;
        this.activity = activity;
        selectedUnits = new HashMap<>();
        checkedPositions = new HashMap<>();

        // restore the selection from the units' checked flags
        for(int i = 0; i < units.size(); i++) {
            UnitDto model = units.get(i);
            // The type is tested first, so a non-content row's bean is never read here.
            if(model.getType() == UnitDto.Type_content && model.getBean().getChecked() == 1) {
                checkedPositions.put(i, true);
                selectedUnits.put(i, model);
            }
        }
    }

    /**
     * The listener is set after construction, and until then binds and taps skip the callbacks.
     */
    public void setListener(UnitListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_study_start;
    }

    @Override
    public boolean isForViewType(UnitDto item, int position) {
        return item.getType() == UnitDto.Type_content;
    }

    private void onUnitClick(int position, ViewHolder holder, UnitDto t, View view) {
        // Outside editing, a tap changes nothing and the listener hears nothing.
        if(!config.isEditing()) {
            return;
        }

        // For example, tapping position 5 for the first time adds 5 to both maps and sets the bean
        // flag to 1. Tapping it again removes 5 from both and sets the flag to 0.
        if(checkedPositions.get(position) == null) {
            holder.setImageResource(R.id.item_start_img, R.mipmap.act_main_item_select_true);
            checkedPositions.put(position, true);
            selectedUnits.put(position, t);
            t.getBean().setChecked(1);
        }else if(checkedPositions.get(position) == true) {
            holder.setImageResource(R.id.item_start_img, R.mipmap.act_main_item_select_false);
            checkedPositions.remove(position);
            t.getBean().setChecked(0);
            selectedUnits.remove(position);
        }

        // After each toggle the listener gets the new count and the live selected map, not a copy.
        if(listener != null) {
            listener.onCountChanged(checkedPositions.size());
            listener.onSelectionChanged(selectedUnits);
        }
    }

    @Override
    public void convert(ViewHolder holder, UnitDto t, int position) {
        // Outside editing the check image is hidden, but its checked or unchecked image is still
        // set below.
        holder.setVisible(R.id.item_start_img, config.isEditing());
        holder.setText(R.id.item_start_title, t.getBean().getWord());
        holder.setText(R.id.item_start_content, t.getBean().getBasic_mean());

        if(checkedPositions.get(position) != null) {
            holder.setImageResource(R.id.item_start_img, R.mipmap.act_main_item_select_true);
        }else {
            holder.setImageResource(R.id.item_start_img, R.mipmap.act_main_item_select_false);
        }

        // Because this runs on every bind, the listener is called for each row drawn, not only
        // when the selection changes.
        if(listener != null) {
            listener.onCountChanged(checkedPositions.size());
            listener.onSelectionChanged(selectedUnits);
        }

        // The lambda captures this bind's holder, so a tap repaints the same view directly.
        holder.getConvertView().setOnClickListener((view) -> onUnitClick(position, holder, t, view));
    }

    /**
     * onCountChanged receives the number of checked rows, and onSelectionChanged receives the
     * delegate's own selectedUnits map.
     */
    public interface UnitListener {
        void onCountChanged(int count);

        void onSelectionChanged(Map<Integer, UnitDto> selectedUnits);
    }
}
