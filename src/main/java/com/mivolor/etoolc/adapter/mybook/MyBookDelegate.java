/*
 * Renders every book tile after the add tile and handles taps in two modes set by the presenter's
 * editing flag. Outside editing, a tap passes the book's id, name and type to the listener. While
 * editing, a tap single-selects the book: it clears the old highlight on any bound row, records
 * the new position and reports it through onSelected. convert reads the position-keyed map on each
 * bind, so highlights survive recycling. Position 1 is never selectable while editing.
 */
package com.mivolor.etoolc.adapter.mybook;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.MeBookAct;
import com.mivolor.etoolc.bean.MyBookBean;
import com.mivolor.etoolc.presenter.MyBookPresenter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.HashMap;
import java.util.Map;

public class MyBookDelegate implements ItemViewDelegate<MyBookBean.ResultBean.BooksBean.BookListBean> {
    private MyBookPresenter config;
    private RecyclerView recyclerView;
    private BookActionListener listener;
    /**
     * After any tap in editing mode, this holds at most one entry, mapping an adapter position to
     * true.
     */
    private Map<Integer, Boolean> selectedPositions = new HashMap<>();

    private MeBookAct activity;

    public MyBookDelegate(MeBookAct activity, RecyclerView recyclerView, MyBookPresenter config, BookActionListener listener) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.config = config;
        this.listener = listener;
    }

    /**
     * Returns the live map, so a caller sees, and can change, the current selection.
     */
    public Map<Integer, Boolean> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_my_book;
    }

    @Override
    public boolean isForViewType(MyBookBean.ResultBean.BooksBean.BookListBean item, int position) {
        // Position 0 belongs to AddBookDelegate, and every other position is a book tile.
        return position != 0;
    }

    private void onBookClick(MyBookBean.ResultBean.BooksBean.BookListBean bookListBean, int position, ViewHolder holder, View view) {
        if(!config.isEditing()) {
            // Outside editing, position 1 is handled like any other book.
            listener.onClick(bookListBean.getTextbook_id(), bookListBean.getTextbook_name(), bookListBean.getTextbook_type());
        }else {
            // the book at position 1 cannot be selected while editing
            if(position == 1) {
                return;
            }else {
                // single selection: clear the previously selected row first
                if(selectedPositions.size() != 0) {
                    for (Map.Entry<Integer, Boolean> entry : selectedPositions.entrySet()) {
                        Integer key = entry.getKey();
                        // Look the row up by adapter position; it may be off screen and unbound.
                        RecyclerView.ViewHolder curHolder = recyclerView.findViewHolderForAdapterPosition(key);
                        View curView = curHolder != null ? curHolder.itemView : null;
                        if(curView != null) {
                            curView.findViewById(R.id.item_study_study_select).setBackgroundResource(R.mipmap.choose_no);
                            curView.findViewById(R.id.item_study_study_cl_bg).setVisibility(View.GONE);
                        }

                        // The key is dropped whether or not its view was found, so an unbound row
                        // is repainted from the map on its next bind.
                        selectedPositions.remove(key);
                    }
                }

                selectedPositions.put(position, true);
                // The tapped row is repainted directly through its captured holder instead of by a
                // rebind.
                holder.setBackgroundRes(R.id.item_study_study_select, R.mipmap.choose_yes);
                holder.setVisible(R.id.item_study_study_cl_bg, true);

                // This is reported after the map is updated, so a listener that reads
                // getSelectedPositions sees the new choice.
                listener.onSelected(position, bookListBean.getTextbook_id(), bookListBean.getTextbook_name(), bookListBean.getTextbook_type());
            }
        }
    }

    @Override
    public void convert(ViewHolder holder, MyBookBean.ResultBean.BooksBean.BookListBean t, int position) {
        activity.getImageLoader().loadImage(R.mipmap.item_study_study, t.getImage(), (ImageView) holder.getView(R.id.item_study_study_cl));

        // Every bind restores the row's selection state from selectedPositions.
        boolean selected = config.isEditing() && position != 1 && Boolean.TRUE.equals(selectedPositions.get(position));
        // The selected flag is false outside editing, so leaving editing mode hides every
        // highlight on the next bind without the map being cleared.
        holder.setBackgroundRes(R.id.item_study_study_select, selected ? R.mipmap.choose_yes : R.mipmap.choose_no);
        // The check mark's visibility is never set for position 1, so it keeps whatever the layout
        // or a recycled view left behind.
        if(position != 1) {
            holder.setVisible(R.id.item_study_study_select, config.isEditing());
        }
        holder.setVisible(R.id.item_study_study_cl_bg, selected);
        if(config.isEditing()) {
            // While editing, position 1's cover also gets a fixed background drawable.
            if(position == 1) {
                holder.setBackgroundRes(R.id.item_study_study_cl, R.mipmap.item_study_study);
            }
        }

        holder.setText(R.id.item_study_study_title, t.getTextbook_name());
        // The count is formatted with a fixed suffix, so 120 becomes "120词".
        holder.setText(R.id.item_study_study_msg, String.format("%s词", t.getTextbook_num()));

        // The lambda captures this bind's holder and position, which a tap uses as the repaint
        // target and the map key.
        holder.getConvertView().setOnClickListener((view) -> onBookClick(t, position, holder, view));
    }

    /**
     * onClick receives taps made outside editing, and onSelected receives the single choice made
     * while editing, together with its adapter position.
     */
    public interface BookActionListener {
        void onClick(int curTextBookID, String curTextBookName, int curTextBookType);

        void onSelected(int position, int curTextBookID, String curTextBookName, int curTextBookType);
    }
}
