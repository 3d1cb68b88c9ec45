/*
 * Renders the content-type UnitDto rows for a multi-type RecyclerView adapter (an
 * ItemViewDelegate) and tracks which of them are checked. Selection state is kept in two maps
 * keyed by list position, together with each bean's checked field. The constructor seeds the maps
 * from beans that are already checked, and convert adds checked rows again as they bind. A tap
 * toggles one row, while selectRange and selectAll change many rows at once. Binds and taps report
 * the count and the map to the listener; selectRange and selectAll report nothing and redraw
 * nothing, so their new check images appear only when rows are bound again.
 */
package com.mivolor.etoolc.adapter.study;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.dto.UnitDto;
import com.willy.ratingbar.ScaleRatingBar;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnitContentAdapter implements ItemViewDelegate<UnitDto> {
    /**
     * Maps position to true for each checked row; its size is the count reported to the listener.
     * Keys are indices into dtos, so they hold only while the list order stays the same.
     */
    private Map<Integer, Boolean> selectedFlags;

    /**
     * Same keys as selectedFlags, mapped to the row's dto; this live map itself is what the
     * listener receives.
     */
    private Map<Integer, UnitDto> selectedDtos = new HashMap<>();
    private ArrayList<UnitDto> dtos;
    /**
     * Modes 0 and 1 show a star rating, and any other mode shows a tick or cross mark.
     */
    private int mode;//书本模式
    private SelectionChangeListener listener;

    public UnitContentAdapter(ArrayList<UnitDto> dtos, int mode) {
        this.mode = mode;
        this.dtos = dtos;
        selectedFlags = new HashMap<>();
        for (int i = 0; i < dtos.size(); i++) {
            UnitDto dto = dtos.get(i);
            // Only content rows can be checked; other row types never enter the maps.
            if (dto.getType() == UnitDto.Type_content) {
                if (dto.getBean().getChecked() == 1) {
                    selectedFlags.put(i, true);
                    selectedDtos.put(i, dto);
                }
            }
        }
    }

    @Override
    public boolean isForViewType(UnitDto t1, int position) {
        // Claims only content rows; other UnitDto types are left to other delegates.
        return t1.getType() == UnitDto.Type_content;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_study_start;
    }

    @Override
    public void convert(ViewHolder holder, UnitDto t, int position) {
        System.out.println("notify===========" + t.getBean().getChecked());
        // Version 0 hides both score views, and further down it also hides the err_msg line.
        if (t.getBean().getVersion() == 0) {
            //去掉评分
            holder.setVisible(R.id.item_start_score, false);
            holder.setVisible(R.id.simpleRatingBar, false);
        } else {
            int score = t.getBean().getScore();
            if (mode == 0 || mode == 1) {
                holder.setVisible(R.id.item_start_score, false);
                holder.setVisible(R.id.simpleRatingBar, true);
                ScaleRatingBar simpleRatingBar = holder.getView(R.id.simpleRatingBar);
                // Star count follows score bands. For example, 68 gives 4 stars, 43 gives 2, any
                // score from 1 to 42 gives 1, and 0 or less gives 0.
                if (score >= 73) {
                    simpleRatingBar.setRating(5);//设置评分
                } else if (score >= 63) {
                    simpleRatingBar.setRating(4);//设置评分
                } else if (score >= 53) {
                    simpleRatingBar.setRating(3);//设置评分
                } else if (score >= 43) {
                    simpleRatingBar.setRating(2);//设置评分
                } else if (score >= 1) {
                    simpleRatingBar.setRating(1);//设置评分
                } else {
                    simpleRatingBar.setRating(0);//设置评分
                }
            } else {
                holder.setVisible(R.id.item_start_score, true);
                holder.setVisible(R.id.simpleRatingBar, false);
                // Any positive score shows the tick in one color; 0 or below shows the cross in
                // another.
                if (score > 0) {
                    holder.setTextColor(R.id.item_start_score, Color.parseColor("#3970FD"));
                    holder.setText(R.id.item_start_score, "√");
                } else {
                    holder.setTextColor(R.id.item_start_score, Color.parseColor("#FA6846"));
                    holder.setText(R.id.item_start_score, "X");
                }
            }
        }
        if (t.getBean().getVersion() != 0) {
            holder.setVisible(R.id.item_study_yinbiao, true);
            TextView viewById = holder.getView(R.id.item_study_yinbiao);
            // err_msg is parsed as HTML before it is shown.
            viewById.setText(Html.fromHtml(t.getBean().getErr_msg()));
        } else {
            holder.setVisible(R.id.item_study_yinbiao, false);
        }
        holder.setText(R.id.item_start_title, t.getBean().getWord());
        holder.setText(R.id.item_start_content, t.getBean().getBasic_mean());

        // Binding only adds to the maps; entries are removed only in toggleSelection, selectRange
        // and selectAll.
        if (t.getBean().getChecked() == 1) {
            holder.setImageResource(R.id.item_start_img, R.mipmap.act_main_item_select_true);
            selectedFlags.put(position, true);
            selectedDtos.put(position, t);
        } else {
            holder.setImageResource(R.id.item_start_img, R.mipmap.act_main_item_select_false);
        }

        // Fires on every bind, so the listener hears the same count again as rows scroll into
        // view.
        if (listener != null) {
            listener.onSelectionCountChanged(selectedFlags.size());
            listener.onSelectedChanged(selectedDtos);
        }

        // Replaced on every bind so the click toggles the position and dto this view currently
        // shows.
        holder.getConvertView().setOnClickListener(view -> {
            toggleSelection(position, holder, t, view);
        });
    }

    private void toggleSelection(int position, ViewHolder holder, UnitDto t, View view) {
        // No entry means select; an entry means deselect, since flags only ever store true. Both
        // maps and the bean's checked field change together.
        if (selectedFlags.get(position) == null) {
            holder.setImageResource(R.id.item_start_img, R.mipmap.act_main_item_select_true);
            selectedFlags.put(position, true);
            selectedDtos.put(position, t);
            t.getBean().setChecked(1);
        } else {
            if (selectedFlags.get(position)) {
                holder.setImageResource(R.id.item_start_img, R.mipmap.act_main_item_select_false);
                selectedFlags.remove(position);
                t.getBean().setChecked(0);
                selectedDtos.remove(position);
            }
        }
        if (listener != null) {
            listener.onSelectionCountChanged(selectedFlags.size());
            listener.onSelectedChanged(selectedDtos);
        }
    }

    public interface SelectionChangeListener {
        void onSelectionCountChanged(int selectedCount);

        void onSelectedChanged(Map<Integer, UnitDto> selectedDtos);
    }


    /**
     * The range is inclusive, so from 2 to 4 visits 2, 3 and 4; from > to logs and returns.
     * Indices must lie within dtos.
     */
    public void selectRange(boolean isSelect, int from, int to) {
        if (from > to) {
            Logger2.logError("UnitContentAdapter selectFrom form>to");
            return;
        }
        Logger2.logError("UnitContentAdapter selectFrom isSelect %s from %s to %s", isSelect, from, to);
        if (isSelect) {
            for (int i = from; i <= to; i++) {
                UnitDto dto = dtos.get(i);
                if (dto.getType() == UnitDto.Type_content) {
                    selectedFlags.put(i, true);
                    selectedDtos.put(i, dto);
                    dto.getBean().setChecked(1);
                }
            }
        } else {
            // Map entries are dropped for every index in the range, but checked is reset only on
            // content beans.
            for (int i = from; i <= to; i++) {
                selectedDtos.remove(i);
                selectedFlags.remove(i);
                UnitDto dto = dtos.get(i);
                if (dto.getType() == UnitDto.Type_content) {
                    dto.getBean().setChecked(0);
                }
            }
        }
    }

    /**
     * A null list does nothing. Selecting adds every content row. Deselecting empties both maps
     * first, then resets each content bean.
     */
    public void selectAll(boolean isSelect) {
        if (dtos == null) {
            return;
        }
        if (isSelect) {
            for (int i = 0; i < dtos.size(); i++) {
                UnitDto dto = dtos.get(i);
                if (dto.getType() == UnitDto.Type_content) {
                    selectedFlags.put(i, true);
                    selectedDtos.put(i, dto);
                    dto.getBean().setChecked(1);
                }
            }
        } else {
            selectedDtos.clear();
            selectedFlags.clear();
            for (int i = 0; i < dtos.size(); i++) {
                UnitDto dto = dtos.get(i);
                if (dto.getType() == UnitDto.Type_content) {
                    dto.getBean().setChecked(0);
                }
            }
        }
    }

    /**
     * Only binds and taps that happen after this call are reported to the new listener.
     */
    public void setListener(SelectionChangeListener listener) {
        this.listener = listener;
    }
}
