/*
 * Loads a textbook list through BookListApi and builds it into the fragment's RecyclerView as a
 * three-column grid of section titles, publisher rows, textbook tiles and an add action. attach
 * must run first, because it stores the fragment that every later method reads and starts the load
 * whose success calls showBooks. showBooks creates the adapter that loadBookInfo and
 * insertTextbooks later change. Picking a publisher leads to loadBookInfo, which fetches that
 * publisher's textbooks and puts them under the chosen row. addBook posts a new book and, on
 * success, reruns attach to rebuild the whole list.
 */
package com.mivolor.etoolc.presenter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.adapter.study.StudyTypeAdapter;
import com.mivolor.etoolc.api.BookListApi;
import com.mivolor.etoolc.bean.AddBookBean;
import com.mivolor.etoolc.bean.BookBean;
import com.mivolor.etoolc.bean.BookInfoBean;
import com.mivolor.etoolc.contract.StudyListContract;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.fragment.study2.StudyListFragment;

import java.util.ArrayList;

public class BookListPresenter {

    private StudyListFragment listFragment;
    private BookListApi bookModel;
    /**
     * Set only in showBooks; insertTextbooks and the span lookup both read it, so they depend on a
     * list having been shown first.
     */
    private StudyTypeAdapter adapter;
    private StudyListContract.StudyListView studyView;

    public BookListPresenter(StudyListContract.StudyListView studyView, BookListApi bookModel) {
        this.studyView = studyView;
        this.bookModel = bookModel;
    }

    /**
     * Stores the fragment for every later call, then requests the list with loading shown. Loading
     * is hidden in both outcomes, and a non-zero ret or an error both end in onBooksLoadFailed
     * when a callback is set.
     */
    public void attach(StudyListFragment listFragment) {
        this.listFragment = listFragment;
        listFragment.showLoading();
        bookModel.getList(new SimpleCallback<BookBean>() {
            @Override
            public void onSuccess(BookBean someObjectBean) {
                listFragment.hideLoading();
                if (someObjectBean.getRet() != 0) {
                    if (listFragment.getBookCallback() != null) {
                        listFragment.getBookCallback().onBooksLoadFailed();
                    }
                    return;
                }
                // showBooks repeats the ret check, so direct callers get the same failure
                // handling.
                showBooks(someObjectBean);
            }

            @Override
            public void onError(Throwable e) {
                listFragment.hideLoading();
                if (listFragment.getBookCallback() != null) {
                    listFragment.getBookCallback().onBooksLoadFailed();
                }
            }
        });
    }

    /**
     * Builds a new adapter and layout manager on each call, replacing whatever the RecyclerView
     * held before.
     */
    public void showBooks(BookBean bookBean) {
        if (bookBean.getRet() != 0) {
            if (listFragment.getBookCallback() != null) {
                listFragment.getBookCallback().onBooksLoadFailed();
            }
            return;
        }

        GridLayoutManager manager = new GridLayoutManager(listFragment.getActivity(), 3);
        adapter = new StudyTypeAdapter(listFragment, bookBean, new StudyTypeAdapter.StudyItemListener() {
            @Override
            public void onTitleClick(StudyTypeAdapter.TitleViewHolder titleHolder, StudyTypeAdapter.BookInfo mTitle) {
                titleHolder.titleView.setText(mTitle.getBook_type());
            }

            @Override
            public void onTitleSelect(StudyTypeAdapter.TitleSelectViewHolder selectHolder, StudyTypeAdapter.BookInfo mTitle, int position) {
                selectHolder.titleView.setText(mTitle.getBook_type());
                selectHolder.selectView.setText(mTitle.getPress_name());

                ViewClicks.throttleClicks(selectHolder.selectView, 1000L, v -> onTitleSelectClicked(mTitle, selectHolder, position, v));
            }

            private void onTitleSelectClicked(StudyTypeAdapter.BookInfo mTitle, StudyTypeAdapter.TitleSelectViewHolder selectHolder, int position, View v) {
                // Rows without a publisher list open no picker.
                if (mTitle.getPressListBean() == null) {
                    return;
                }
                // These arguments match loadBookInfo's parameters, which uses position to find
                // this row's section and mTitle to show the chosen publisher name.
                studyView.showPressPicker(selectHolder.selectView, mTitle.getPressListBean(), mTitle.getClassify_id(), position, mTitle);
            }

            @Override
            public void onStudyClick(StudyTypeAdapter.StudyViewHolder studyHolder, BookBean.ResultBean.BooksBean.BookListBean bookListBean) {
                studyHolder.titleView.setText(bookListBean.getTextbook_name());
                // A textbook_num of 120, for example, shows as "120词".
                String format = String.format("%s词", bookListBean.getTextbook_num());
                studyHolder.msgView.setText(format);

                ViewClicks.throttleClicks(studyHolder.clView, 1000L, v -> onStudyClicked(bookListBean, v));

                listFragment.getImageLoader().load(R.mipmap.item_study_study, bookListBean.getImage(), studyHolder.clView);
                // The highlight background shows only on the tile whose id equals the textbook id
                // in the user's config.
                if (UserConfigComponent.getInstance().getUserConfig().getTextbookId().intValue() == bookListBean.getTextbook_id()) {
                    studyHolder.clBgView.setVisibility(View.VISIBLE);
                } else {
                    studyHolder.clBgView.setVisibility(View.GONE);
                }
            }

            private void onStudyClicked(BookBean.ResultBean.BooksBean.BookListBean bookListBean, View v) {
                if (listFragment.getBookCallback() != null) {
                    // Passes the tile's id and type to the fragment's callback; without a callback
                    // the click does nothing.
                    listFragment.getBookCallback().onBookSelected(bookListBean.getTextbook_id(), bookListBean.getTextbook_type());
                }
            }

            @Override
            public void onActionClick(StudyTypeAdapter.StudyActionViewHolder actionHolder) {
                actionHolder.actionView.setBackgroundResource(R.mipmap.book_add);
                actionHolder.titleView.setText("添加自定义词书");
                actionHolder.titleView.setTextColor(Color.parseColor("#007AFF"));
                ViewClicks.throttleClicks(actionHolder.actionView, 1000L, v -> onActionClicked(v));
            }

            private void onActionClicked(View v) {
                studyView.showAddBookDialog();
            }

        });
        // Study tiles and the add action take one of three columns, so three fit per row; every
        // other item type, such as a title, spans all three.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItems().get(position).getType();
                if (type == StudyTypeAdapter.TYPE_STUDY || type == StudyTypeAdapter.TYPE_ACTION) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        listFragment.getRecyclerView().setLayoutManager(manager);
        listFragment.getRecyclerView().setAdapter(adapter);
    }


    /**
     * Fetches the textbooks for the chosen publisher and classify id. On a zero ret the row's
     * publisher name is updated, then the textbooks under position are replaced. A non-zero ret
     * shows the server's toast text and leaves the list unchanged.
     */
    public void loadBookInfo(BookBean.ResultBean.BooksBean.PressListBean pressListBean, int classifyId, TextView selectView, int position, StudyTypeAdapter.BookInfo mTitle) {
        listFragment.showLoading();
        bookModel.loadBookList(pressListBean, classifyId, new SimpleCallback<BookInfoBean>() {
            @Override
            public void onSuccess(BookInfoBean bookInfoBean) {
                listFragment.hideLoading();
                if (bookInfoBean.getRet() != 0) {
                    studyView.showToast(bookInfoBean.getToast());
                    return;
                }
                mTitle.setPress_name(pressListBean.getPress_name());
                insertTextbooks(position, bookInfoBean);
            }

            @Override
            public void onError(Throwable e) {
                listFragment.hideLoading();
                studyView.showToast("加载失败");
            }
        });
    }

    /**
     * 插入词书到adapter列表
     */
    public void insertTextbooks(final int position, BookInfoBean bookInfoBean) {
        // Finds the index of position among the selectable rows; the next entry, if there is one,
        // marks where this row's textbooks end.
        ArrayList<Integer> pos = adapter.getSelectablePositions();
        Logger2.logError("[StudyListFragment] 有title的 pos %s, pos %s , list.size %s", pos, position, pos.size());
        int sPos = -1;
        for (int i = 0; i < pos.size(); i++) {
            if (pos.get(i) == position) {
                sPos = i;
                break;
            }
        }
        Integer toPos = -1;
        //证明下面还有title
        if (pos.size() > sPos + 1) {
            // The range to clear ends just before the next selectable row. Example: pos = [2, 7]
            // and position 2 give sPos 0 and toPos 6, so rows 3 to 6 are cleared.
            toPos = pos.get(sPos + 1) - 1;
        }
        ArrayList<StudyTypeAdapter.BookInfo> allPos = adapter.getItems();

        // With no later selectable row, the range runs to the last item.
        if (toPos < 0) {
            toPos = allPos.size() - 1;
        }

        Integer fromPos = position + 1;
        Logger2.logError("[StudyListFragment] 需要remove  的 index  %s --- %s, allSize %s", fromPos, toPos, allPos.size());
        // Removes toPos - fromPos + 1 items, always at index position + 1, because each removal
        // shifts the rest up. Example: fromPos 3 and toPos 6 remove four items. If the next
        // selectable row directly follows, toPos is below fromPos and nothing is removed.
        for (int i = 0; i <= toPos - fromPos; i++) {
            allPos.remove(position + 1);
        }
        Logger2.logError("[StudyListFragment]  allSize %s", allPos.size());
        // A null textbook list leaves the section empty but still refreshes the view.
        if (bookInfoBean.getResult().getTextbook() == null) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Going backwards while always inserting at fromPos keeps the server's order. Example: [A,
        // B] inserts B, then A in front of it.
        for (int i = bookInfoBean.getResult().getTextbook().size() - 1; i >= 0; i--) {
            BookInfoBean.ResultBean.TextbookBean textbookBean = bookInfoBean.getResult().getTextbook().get(i);
            BookBean.ResultBean.BooksBean.BookListBean bookListBean = new BookBean.ResultBean.BooksBean.BookListBean();
            bookListBean.setTextbook_id(textbookBean.getTextbook_id());
            bookListBean.setTextbook_name(textbookBean.getTextbook_name());
            bookListBean.setTextbook_num(textbookBean.getTextbook_num());
            bookListBean.setImage(textbookBean.getImage());
            StudyTypeAdapter.BookInfo mInfo = new StudyTypeAdapter.BookInfo();
            // Marked as TYPE_STUDY, so the span lookup gives each new tile one column.
            mInfo.setType(StudyTypeAdapter.TYPE_STUDY);
            mInfo.setBookListBeans(bookListBean);
            allPos.add(fromPos, mInfo);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Rejects an empty name before any request is made. On a zero ret it reloads the whole list
     * through attach, using the stored fragment.
     */
    public void addBook(String textbook_num) {
        if (textbook_num.isEmpty()) {
            studyView.showToast("词书名称不能为空");
            return;
        }
        bookModel.addBook(textbook_num, new SimpleCallback<AddBookBean>() {
            @Override
            public void onSuccess(AddBookBean addBookBean) {
                if (addBookBean.getRet() != 0) {
                    studyView.showToast("添加失败");
                    return;
                }
                studyView.showToast("添加成功");
                attach(listFragment);
            }

            @Override
            public void onError(Throwable e) {
                studyView.showToast("添加失败");
            }
        });
    }
}
