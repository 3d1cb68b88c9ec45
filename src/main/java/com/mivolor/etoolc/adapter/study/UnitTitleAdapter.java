/*
 * Renders the title rows of a mixed unit list and keeps a selected flag for each title position.
 * The constructor records the index of every title item and starts each flag at false. convert
 * draws the name and a selected or unselected icon from that map and attaches a click handler. A
 * click flips that title's flag and reports to the listener the range from the row after the title
 * up to the row before the next title, or up to the list's last item for the final title, together
 * with the new state. selectAll sets every title flag at once and neither notifies the listener
 * nor redraws rows.
 */
package com.mivolor.etoolc.adapter.study;

import android.view.View;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.dto.UnitDto;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnitTitleAdapter implements ItemViewDelegate<UnitDto> {
    /**
     * Title positions are computed once, in the constructor, against this same list object.
     */
    private ArrayList<UnitDto> units ;
    /**
     * Raw list of Integer positions of title items in ascending order. It is used for membership
     * tests and to find the next title.
     */
    private ArrayList titleIndexes = new ArrayList();
    private OnSelectListener listener;
    /**
     * Holds entries only for title positions; a lookup for any other position returns null.
     */
    private Map<Integer, Boolean> selectedStates = new HashMap<>();

    public UnitTitleAdapter(ArrayList<UnitDto> us) {
        units = us;
        for (int i = 0; i < us.size(); i ++ ) {
            if(us.get(i).getType() == UnitDto.Type_title){
                titleIndexes.add(i);
                selectedStates.put(i, false);
            }
        }
        Logger2.logError("[显示的title index]UnitTitleAdapter %s",titleIndexes);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_study_start_tite;
    }
    @Override
    public boolean isForViewType(UnitDto item, int position) {
        return item.getType() == UnitDto.Type_title;
    }
    @Override
    public void convert(ViewHolder holder, UnitDto unitDto, int pos) {
        holder.setText(R.id.item_start_title_tv, unitDto.getUnit_name());
        System.out.println("welnonix convert pos " +
                pos+ " map.get(position) " + selectedStates.get(pos));
        // Only positions recorded at construction have an entry, so this relies on pos being a
        // title position from that scan.
        if (selectedStates.get(pos)){
            holder.setImageResource(R.id.item_start_img, R.mipmap.act_main_item_select_true);
        }else {
            holder.setImageResource(R.id.item_start_img, R.mipmap.act_main_item_select_false);

        }
        // A fresh click handler is attached on every bind and captures this call's pos.
        ViewClicks.throttleClicks(holder.getConvertView(), 1000, view -> {
            onItemClick(pos, view);
        });
    }

    private void onItemClick(int pos, View view) {
        Logger2.logError("UnitTitleAdapter item click pos %s", pos);
        // Ignores positions that were not titles at construction.
        if(!titleIndexes.contains(pos)){
            return;
        }
        // range of the unit items that follow the clicked title
        int newStartPos = 0;
        int newEndPos = 0;
        boolean isLast = false;
        // With titles at 0, 4 and 9 in a list of 12, clicking 4 gives start 5 and end 8. Clicking
        // 9 is the last title, so start is 10 and the end is taken later as size-1, which is 11.
        // Adjacent titles 4 and 5 would give start 5 and end 4, an empty range.
        for (int i = 0; i < titleIndexes.size(); i++) {
            if (((int)titleIndexes.get(i)) == pos) {
                if(i == titleIndexes.size() - 1){
                    isLast = true;
                    newStartPos = (int)titleIndexes.get(i)+1;
                }else{
                    newStartPos = (int)titleIndexes.get(i)+1;
                    newEndPos = (int)titleIndexes.get(i + 1) -1;
                }
                break;
            }
        }
        // isSelectAll holds the new state after the flip, not the old one.
        boolean isSelectAll ;
        boolean isSelect = selectedStates.get(pos);
        Logger2.logError("UnitTitleAdapter item click  select form %s ", isSelect);
        if (isSelect){
            selectedStates.put(pos, false);
            isSelectAll = false;

        }else{
            selectedStates.put(pos, true);
            isSelectAll = true;
        }
        // With no listener set, nothing is reported, but the flag has still flipped.
        if(isLast){
            Logger2.logError("UnitTitleAdapter item click start %s, end %s", newStartPos, units.size()-1);
            if(listener != null ){
                listener.onSelect(newStartPos, units.size()-1, isSelectAll);
            }
        }else{
            Logger2.logError("UnitTitleAdapter item click start %s, end %s", newStartPos, newEndPos);
            if(listener != null ){
                listener.onSelect(newStartPos,newEndPos,isSelectAll);
            }
        }

    }

    /**
     * Rescans units by item type rather than using titleIndexes. Rows show the new flags only when
     * convert next runs for them.
     */
    public void selectAll(boolean isAll){
        Logger2.logError("welnonix UnitTitleAdapter selectAll isSelect %s ==========todo", isAll );
        if(isAll){
            System.out.println("welnonix UnitTitleAdapter selectAll dta " + units.size());
            for (int i = 0; i < units.size(); i++){
                final UnitDto item = units.get(i);
                System.out.println("welnonix UnitTitleAdapter selectAll dto " + item);
                if(item.getType() == UnitDto.Type_title){
                    System.out.println("welnonix UnitTitleAdapter selectAll pos " + i);
                    selectedStates.put(i, true);
                }
            }
        }else {
            for (int i = 0; i < units.size(); i++){
                final UnitDto item = units.get(i);
                if(item.getType() == UnitDto.Type_title){
                    selectedStates.put(i, false);
                }
            }
        }
    }

    public void setListener(OnSelectListener l ) {
        this.listener = l;
    }

    /**
     * Receives inclusive start and end positions and the clicked title's new selected state.
     */
    public interface OnSelectListener {
        /**
         * 只要点击item 就触发
         */
        void onSelect(int start, int end, boolean isSelect);
    }
}
