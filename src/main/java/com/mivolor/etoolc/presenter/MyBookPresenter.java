/*
 * Drives a "my books" grid screen: it fetches the user's books through MyBookApi and shows them in
 * a 3-column grid, with an empty placeholder entry at index 0. It then handles adding, renaming
 * and deleting books. The list delegates call back into this presenter through onSelected and the
 * two onClick methods. onSelected records which book is picked, and the edit and delete calls
 * later act on that stored id and position. The editing flag ties together the title button, the
 * rename and delete buttons and exitEdit. exitEdit also serves as the back action: it leaves edit
 * mode, or closes the activity when not editing.
 */
package com.mivolor.etoolc.presenter;

import static com.welnonix.lib_base.logging.Logger2.logError;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.mivolor.etoolc.activity.MeBookAct;
import com.mivolor.etoolc.activity.MyBookListAct;
import com.mivolor.etoolc.adapter.mybook.AddBookDelegate;
import com.mivolor.etoolc.adapter.mybook.MyBookDelegate;
import com.mivolor.etoolc.bean.AddBookBean;
import com.mivolor.etoolc.bean.BaseHttpResponse;
import com.mivolor.etoolc.bean.MyBookBean;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.contract.BookContract;
import com.mivolor.etoolc.api.MyBookApi;
import com.mivolor.etoolc.data.RefreshStyles;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

/**
 * Both delegates are given this presenter as their listener, so taps on book tiles and on the add
 * tile arrive here.
 */
public class MyBookPresenter implements
        MyBookDelegate.BookActionListener,
        AddBookDelegate.AddBookListener {


    private BookContract.BookView view;
    private MyBookApi model;
    private MeBookAct activity;
    private com.zhy.adapter.recyclerview.MultiItemTypeAdapter adapter;
    private MyBookDelegate booksAdapter;

    /**
     * The id, type, position and name of the tile last reported by onSelected. Until a tile is
     * selected they hold Java defaults (0 and null), and editBook and deleteBook act on whatever
     * is stored.
     */
    private int textbookId;
    private int textbookType;
    private int position;
    private String textbookName;
    /**
     * True only between entering edit mode in toggleEdit and leaving it through toggleEdit or
     * exitEdit.
     */
    private boolean editing;
    /**
     * Backs the grid adapter. Index 0 is the placeholder added in showBooks, so every stored
     * position counts that entry too.
     */
    private List<MyBookBean.ResultBean.BooksBean.BookListBean> books;
    private GridLayoutManager layoutManager;
    private SmartRefreshLayout refreshLayout;

    public String getTextbookName() {
        return textbookName;
    }

    public boolean isEditing() {
        return editing;
    }

    public MyBookPresenter(BookContract.BookView view, MyBookApi model) {
        this.view = view;
        this.model = model;
    }


    /**
     * @param act 获取词书数据
     */

    public void loadBooks(MeBookAct act) {
        this.activity = act;
        // The refresh spinner is stopped in both the success and error paths, so a pull-to-refresh
        // never stays spinning.
        model.getAdapter(new SimpleCallback<MyBookBean>() {
            @Override
            public void onSuccess(MyBookBean obj) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                // A non-zero ret is dropped without a message, and the grid keeps its previous
                // contents.
                if(obj.getRet() != 0){
                    return;
                }
                showBooks(obj);
            }

            @Override
            public void onError(Throwable throwable) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }

        });

    }

    /**
     * 展示单词本 book
     */
    public void showBooks(MyBookBean obj) {
        try {
            if (obj.getResult() == null) {
                return;
            }
            if (obj.getResult().getBooks() == null) {
                return;
            }
            if (obj.getResult().getBooks().getBook_list() == null) {
                return;
            }
            books = obj.getResult().getBooks().getBook_list();
            // Because of this placeholder, the server's first book sits at position 1. For
            // example, 5 books become 6 items, which fill two rows of three.
            books.add(0, new MyBookBean.ResultBean.BooksBean.BookListBean());
            // Each load creates a new layout manager, adapter and MyBookDelegate, so selection
            // held by the old delegate is discarded.
            layoutManager = new GridLayoutManager(activity, 3);
            activity.getActMyBookRy().setLayoutManager(layoutManager);
            adapter = new com.zhy.adapter.recyclerview.MultiItemTypeAdapter<>(activity, books);
            booksAdapter = new MyBookDelegate(activity, activity.getActMyBookRy(), this, this);
            // Both delegates are registered on one multi-type adapter, which chooses the delegate
            // for each item.
            adapter.addItemViewDelegate(booksAdapter);
            adapter.addItemViewDelegate(new AddBookDelegate(activity, this, this));
            activity.getActMyBookRy().setAdapter(adapter);
        } catch (Throwable e) {
            // Any exception while building the grid is only logged, and whatever adapter was set
            // before stays on screen.
            logError("[MyBookPresenter] adapter error %s", e.getMessage());
        }
    }


    /**
     * This method relies on books and adapter having been built by showBooks, because a success
     * appends to that list instead of reloading.
     */
    public void addBook(String name) {
        //todo 添加判空和校验
        if (name.isEmpty()) {
            view.showToast("词书名称不能为空");
            return;
        }
        model.addBook(name, new SimpleCallback<AddBookBean>() {
            @Override
            public void onSuccess(AddBookBean obj) {
                if (obj.getRet() != 0) {
                    view.showToast("添加失败");
                    return;
                }
                view.showToast("添加成功");
                MyBookBean.ResultBean.BooksBean.BookListBean bean = new MyBookBean.ResultBean.BooksBean.BookListBean();
                bean.setTextbook_id(obj.getResult().getTextbook_id());
                bean.setTextbook_name(obj.getResult().getTextbook_name());
                bean.setTextbook_type(obj.getResult().getTextbook_type());
                // The new book goes at the end, after the placeholder and the existing books.
                books.add(bean);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                view.showToast("添加失败");
            }
        });
    }

    /**
     * Pull-to-refresh reloads through loadBooks using the activity stored by the last loadBooks
     * call. The footer style is applied with that same stored activity.
     */
    public void setupRefresh(SmartRefreshLayout smartRefreshLayout) {
        this.refreshLayout = smartRefreshLayout;
        RefreshStyles.applyFooterStyle(activity, smartRefreshLayout);
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
    }

    private void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout smartRefreshLayout) {
        loadBooks(activity);
    }

    public void editBook(String name) {

        if (name.isEmpty()) {
            view.showToast("词书名称不能为空");
            return;
        }
        // The request sends the new name together with the id and the previous name recorded by
        // onSelected.
        model.updateBook(name, textbookId, textbookName, new SimpleCallback<AddBookBean>() {
            @Override
            public void onSuccess(AddBookBean obj) {
                if (obj.getRet() != 0) {
                    view.showToast("修改失败");
                    return;
                }
                view.showToast("修改成功");
                exitEdit();
                // The rename is written into the stored position, and only that item is redrawn.
                books.get(position).setTextbook_name(obj.getResult().getTextbook_name());
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onError(Throwable throwable) {
                view.showToast("修改失败");
            }
        });
    }

    public void deleteBook() {
        // The book being studied (the configured textbook id) is refused locally, with no request.
        int selecting = UserConfigComponent.getInstance().getUserConfig().getTextbookId();
        if (selecting == textbookId) {
            Toast.makeText(activity, "词书正在学习中，请不要删除", Toast.LENGTH_SHORT).show();
            return;
        }

        // The delete uses the id and type of the selected tile.
        model.deleteBook(textbookId, textbookType, new SimpleCallback<BaseHttpResponse>() {
            @Override
            public void onSuccess(BaseHttpResponse obj) {

                if (obj.getRet() != 0) {
                    view.showToast("删除失败");
                    return;
                }
                view.showToast("删除成功");
                // The book is removed from the list before exitEdit, so the full refresh inside
                // exitEdit already sees the shortened list.
                books.remove(position);
                exitEdit();
                adapter.notifyItemRemoved(position);
            }

            @Override
            public void onError(Throwable throwable) {
                view.showToast("删除失败");
            }
        });


    }

    /**
     * Used as the back action. In edit mode it restores the title to "编辑", hides both action
     * buttons and clears the delegate's selection; otherwise it finishes the activity.
     */
    public void exitEdit() {
        if (editing) {
            editing = false;
            activity.getTitleRight().setText("编辑");
            activity.getActMyBookChangeName().setVisibility(View.GONE);
            activity.getActMyBookDelete().setVisibility(View.GONE);
            if (booksAdapter != null) {
                booksAdapter.getSelectedPositions().clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else {
            activity.finish();
        }
    }


    public void bindEditClick(TextView titleRight) {
        // Clicks are throttled to one per 1000 ms, so a double tap does not toggle edit mode
        // twice.
        ViewClicks.throttleClicks(titleRight, 1000L, v -> toggleEdit(titleRight, v));
    }

    private void toggleEdit(TextView titleRight, View v) {
        if (editing) {
            editing = false;
            titleRight.setText("编辑");
            activity.getActMyBookChangeName().setVisibility(View.GONE);
            activity.getActMyBookDelete().setVisibility(View.GONE);

            if (booksAdapter != null) {
                booksAdapter.getSelectedPositions().clear();
            }
        } else {
            // On entering edit mode, rename and delete are shown at half alpha and cannot be
            // clicked until onSelected enables them.
            editing = true;
            titleRight.setText("取消");
            activity.getActMyBookChangeName().setVisibility(View.VISIBLE);
            activity.getActMyBookDelete().setVisibility(View.VISIBLE);
            activity.getActMyBookChangeName().setAlpha((float) 0.5);
            activity.getActMyBookDelete().setAlpha((float) 0.5);
            activity.getActMyBookDelete().setClickable(false);
            activity.getActMyBookChangeName().setClickable(false);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 选中词书
     */
    @Override
    public void onSelected(int position, int textbook_id, String textBookName, int textbook_type) {
        // These values are stored for editBook and deleteBook, and selecting a tile makes both
        // action buttons fully opaque and clickable.
        this.textbookId = textbook_id;
        this.textbookType = textbook_type;
        this.position = position;
        this.textbookName = textBookName;
        activity.getActMyBookChangeName().setAlpha((float) 1);
        activity.getActMyBookDelete().setAlpha((float) 1);
        activity.getActMyBookDelete().setClickable(true);
        activity.getActMyBookChangeName().setClickable(true);
    }

    /**
     * 点击词书 该词书单元列表
     */

    @Override
    public void onClick(int textbook_id, String textbook_name, int textbook_type) {

        // The bundle keys match the ones UnitListPresenter.startAddNewWords puts when opening
        // AddNewWordsAct.
        Bundle bundle = new Bundle();
        bundle.putInt("textbook_id", textbook_id);
        bundle.putString("textbook_name", textbook_name);
        bundle.putInt("textbook_type", textbook_type);
        logError("[MyBookPresenter] onIntent  textbook_id :%s  , textbook_name %s; textbook_type %S", textbook_id, textbook_name, textbook_type);
        activity.navigateToWithBundle(MyBookListAct.class, bundle);
    }

    /**
     * 添加新
     */
    @Override
    public void onClick() {
        logError("[我的词书]添加词书");
        // A tap on the add tile only opens the dialog; the book itself is created by addBook.
        view.showAddBookDialog();
    }
}
