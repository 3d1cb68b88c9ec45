/*
 * Flattens a BookBean into a single row list for a RecyclerView and lets a StudyItemListener bind
 * every row. The constructor walks the book groups in order. For each group it adds a title row,
 * which is plain or selectable depending on whether the group has a press list, followed by one
 * study row per book. Groups whose book_type matches the fixed literal also get one action row
 * placed before their first book. getItemViewType reads the type stored on each BookInfo,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder leaves all content and
 * click wiring to the listener. getSelectablePositions reports where the title rows sit.
 */
package com.mivolor.etoolc.adapter.study;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.bean.BookBean;
import com.mivolor.etoolc.fragment.study2.StudyListFragment;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

public class StudyTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds; these values serve both as RecyclerView view types and as BookInfo.type, so they
     * must stay distinct.
     */
    public static int TYPE_TITLE = 1;
    public static int TYPE_TITLE_HAS = 2;
    public static int TYPE_STUDY = 3;
    public static int TYPE_ACTION = 4;

    /**
     * May be null, in which case bound rows keep their inflated content.
     */
    private StudyItemListener listener;
    private StudyListFragment fragment;
    /**
     * Built once in the constructor; getItems hands out this same list, so anyone changing it must
     * notify the adapter.
     */
    private final ArrayList<BookInfo> items;

    public ArrayList<BookInfo> getItems() {
        return items;
    }

    public StudyTypeAdapter(StudyListFragment fragment, BookBean bookBean, StudyItemListener listener) {
        this.listener = listener;
        this.fragment = fragment;
        items = new ArrayList<>();
        // getResult() and getBooks() must be non-null; a group's book list may be null and then
        // adds no study rows.
        List<BookBean.ResultBean.BooksBean> books = bookBean.getResult().getBooks();
        for (BookBean.ResultBean.BooksBean booksBean : books) {//大单元
            BookInfo bookInfo = new BookInfo();
            List<BookBean.ResultBean.BooksBean.PressListBean> press_list = booksBean.getPress_list();
            // A null or empty press list gives a plain title. Otherwise the row is a selectable
            // title and is the only kind that carries the press list and classify id; classify id
            // stays 0 on plain titles.
            if (press_list == null || press_list.size() == 0) {
                bookInfo.setType(TYPE_TITLE);
            } else {
                bookInfo.setType(TYPE_TITLE_HAS);
                bookInfo.setPressListBean(press_list);
                bookInfo.setClassify_id(booksBean.getClassify_id());
            }
            bookInfo.setPress_name(booksBean.getPress_name());
            bookInfo.setBook_type(booksBean.getBook_type());
            items.add(bookInfo);

            // For example, a group matching the literal with two books yields the rows title,
            // action, study, study. Any other group with two books yields title, study, study.
            if (booksBean.getBook_list() != null) {
                int i = 0;
                for (BookBean.ResultBean.BooksBean.BookListBean bookListBean : booksBean.getBook_list()) {
                    // The counter makes the action row appear only once, ahead of the first book;
                    // it wraps that same first book. book_type must be non-null whenever the group
                    // has a book list.
                    if (booksBean.getBook_type().equals("我的") && i == 0) {
                        BookInfo actionbookInfo = new BookInfo();
                        actionbookInfo.setType(TYPE_ACTION);
                        actionbookInfo.setBookListBeans(bookListBean);
                        items.add(actionbookInfo);
                    }
                    i++;
                    BookInfo bookInfo1 = new BookInfo();
                    bookInfo1.setBookListBeans(bookListBean);
                    bookInfo1.setType(TYPE_STUDY);
                    items.add(bookInfo1);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the fragment's context, so the fragment must be attached when rows are created.
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        // Only the four type constants produce a holder.
        if (viewType == TYPE_TITLE) {
            View view = inflater.inflate(R.layout.item_study_study_title, parent, false);
            viewHolder = new TitleViewHolder(view);
        } else if (viewType == TYPE_TITLE_HAS) {
            View view = inflater.inflate(R.layout.item_study_study_title_has, parent, false);
            viewHolder = new TitleSelectViewHolder(view);
        } else if (viewType == TYPE_STUDY) {
            View view = inflater.inflate(R.layout.item_study_study, parent, false);
            viewHolder = new StudyViewHolder(view);
        } else if (viewType == TYPE_ACTION) {
            // The action row reuses the study layout but gets its own holder class, so it is bound
            // through a separate callback.
            View view = inflater.inflate(R.layout.item_study_study, parent, false);
            viewHolder = new StudyActionViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Each callback receives the holder and only the data it needs. Selectable titles also get
        // their position, study rows get just their book, and action rows get nothing.
        if (viewHolder instanceof TitleSelectViewHolder) {
            if (listener != null) {
                listener.onTitleSelect((TitleSelectViewHolder) viewHolder, items.get(position), position);
            }
        } else if (viewHolder instanceof TitleViewHolder) {
            if (listener != null) {
                listener.onTitleClick((TitleViewHolder) viewHolder, items.get(position));
            }
        } else if (viewHolder instanceof StudyViewHolder) {
            if (listener != null) {
                listener.onStudyClick((StudyViewHolder) viewHolder, items.get(position).getBookListBeans());
            }
        } else if (viewHolder instanceof StudyActionViewHolder) {
            if (listener != null) {
                listener.onActionClick((StudyActionViewHolder) viewHolder);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //区分是标题还是类目
    @Override
    public int getItemViewType(int position) {
        // Returns the type stored on the row; any other stored value falls back to the
        // RecyclerView default of 0.
        if (TYPE_TITLE == items.get(position).getType()) {
            return TYPE_TITLE;
        } else if (TYPE_TITLE_HAS == items.get(position).getType()) {
            return TYPE_TITLE_HAS;
        } else if (TYPE_STUDY == items.get(position).getType()) {
            return TYPE_STUDY;
        } else if (TYPE_ACTION == items.get(position).getType()) {
            return TYPE_ACTION;
        }
        return super.getItemViewType(position);
    }

    /**
     * Looks up the same view ids as the study layout it is inflated from.
     */
    public class StudyActionViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final View actionView;

        public StudyActionViewHolder(@NonNull View itemView) {
            super(itemView);
            actionView = itemView.findViewById(R.id.item_study_study_cl);
            titleView = itemView.findViewById(R.id.item_study_study_title);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_study_title);
        }
    }

    public class TitleSelectViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView selectView;

        public TitleSelectViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_study_title);
            selectView = itemView.findViewById(R.id.item_study_select);
        }
    }

    public class StudyViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView msgView;
        public final ImageView clView;
        public final ImageView clBgView;

        public StudyViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_study_study_title);
            msgView = itemView.findViewById(R.id.item_study_study_msg);
            clView = itemView.findViewById(R.id.item_study_study_cl);
            clBgView = itemView.findViewById(R.id.item_study_study_cl_bg);
        }
    }

    /**
     * Callbacks that fill in and wire each row type; called from onBindViewHolder on every bind.
     */
    public interface StudyItemListener {
        void onTitleSelect(TitleSelectViewHolder v, BookInfo title, int position);

        void onTitleClick(TitleViewHolder v, BookInfo title);

        void onStudyClick(StudyViewHolder v, BookBean.ResultBean.BooksBean.BookListBean title);

        void onActionClick(StudyActionViewHolder v);
    }


    /**
     * Both title kinds count as selectable, while study and action rows do not. For example, rows
     * title, action, study, title give [0, 3].
     */
    public ArrayList<Integer> getSelectablePositions() {
        ArrayList<Integer> selectablePositions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            int type = items.get(i).getType();
            if (type != TYPE_STUDY && type != TYPE_ACTION) {
                selectablePositions.add(i);
            }
        }
        return selectablePositions;
    }


    @Data
    public static class BookInfo {
        private List<BookBean.ResultBean.BooksBean.PressListBean> pressListBean;

        public void setClassify_id(int classify_id) {
            this.classify_id = classify_id;
        }

        public void setBookListBeans(BookBean.ResultBean.BooksBean.BookListBean bookListBeans) {
            this.bookListBeans = bookListBeans;
        }

        private BookBean.ResultBean.BooksBean.BookListBean bookListBeans;
        private String book_type;
        private String press_name;
        private int classify_id;
        private int type;

        public void setBook_type(String book_type) {
            this.book_type = book_type;
        }

        public void setPressListBean(List<BookBean.ResultBean.BooksBean.PressListBean> pressListBean) {
            this.pressListBean = pressListBean;
        }


        public void setType(int type) {
            this.type = type;
        }

        public void setPress_name(String press_name) {
            this.press_name = press_name;
        }
    }
}
