/*
 * Takes the words from the screen's intent, then loads the book's words and sorts each typed word
 * into one of three row types. Words already in the book are settled at once; the rest each start
 * a dictionary search. rows and answered collect the replies in typed order, and the list is built
 * only once every word has answered. submit then sends the rows that newWords reports as ticked.
 */
package com.mivolor.etoolc.presenter;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.mivolor.etoolc.activity.AddNewListAct;
import com.mivolor.etoolc.adapter.addword.HasWordDelegate;
import com.mivolor.etoolc.adapter.addword.NoSearchWordDelegate;
import com.mivolor.etoolc.adapter.addword.NoneWordDelegate;
import com.mivolor.etoolc.api.TextbookWordApi;
import com.mivolor.etoolc.bean.AddNewWordsBean;
import com.mivolor.etoolc.bean.BaseHttpResponse;
import com.mivolor.etoolc.bean.SearchNewBean;
import com.mivolor.etoolc.bean.UnitBean;
import com.mivolor.etoolc.contract.WordListContract;
import com.mivolor.etoolc.event.TransferEvents;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Looks up each word typed on AddNewWordsAct (the "wordlist" extra) and lists it as one to add
 * (type 0, ticked, with its meaning), one the dictionary lacks (type 1) or one the book has
 * (type 2); submit adds the ticked ones to the book.
 */
public class AddWordsPresenter {
    public static final int TYPE_NEW = 0;
    public static final int TYPE_NOT_FOUND = 1;
    public static final int TYPE_IN_BOOK = 2;

    private final WordListContract.AddWordsView view;
    private final TextbookWordApi model;
    private AddNewListAct activity;
    /**
     * The same delegate is given to the adapter in show and read in submit, so the ticks made in
     * the list are what gets sent.
     */
    private final NoneWordDelegate newWords = new NoneWordDelegate();
    /**
     * One slot per typed word, indexed by typed position, so out-of-order replies still land in
     * order.
     */
    private AddNewWordsBean[] rows;
    private int answered;

    public AddWordsPresenter(WordListContract.AddWordsView view, TextbookWordApi model) {
        this.view = view;
        this.model = model;
    }

    public void attach(AddNewListAct act) {
        activity = act;
        Set<String> typed = new LinkedHashSet<>();
        // The "wordlist" extra must be present. It is split on runs of whitespace, commas,
        // semicolons and the ideographic comma, ASCII or full-width. For example, "apple,
        // banana；apple" gives apple, banana, because the LinkedHashSet keeps first-typed order and
        // drops exact repeats. Case still counts, so Apple and apple both stay.
        for (String word : act.getIntent().getStringExtra("wordlist").split("[\\s,，;；、]+")) {
            // A leading separator yields an empty first piece, which is skipped here.
            if (!word.isEmpty()) {
                typed.add(word);
            }
        }
        model.getWordList(act, new SimpleCallback<UnitBean>() {
            @Override
            public void onSuccess(UnitBean bean) {
                Set<String> inBook = new HashSet<>();
                // When ret is not 0, inBook stays empty and every word goes to the dictionary.
                if (bean.getRet() == 0) {
                    for (UnitBean.ResultBean.DataBean unit : bean.getResult().getData()) {
                        for (UnitBean.ResultBean.DataBean.UnitDetailBean word : unit.getUnit_detail()) {
                            // Book words are lower-cased so that the check in lookUp ignores case.
                            inBook.add(word.getWord().toLowerCase(Locale.ROOT));
                        }
                    }
                }
                lookUp(new ArrayList<>(typed), inBook);
            }

            @Override
            public void onError(Throwable e) {
                // When the book cannot be loaded, no word is looked up and the list is never
                // built.
                view.readAsset("请检查网络连接");
                view.showEmptyState();
            }
        });
    }

    private void lookUp(List<String> words, Set<String> inBook) {
        rows = new AddNewWordsBean[words.size()];
        answered = 0;
        // With no words no reply will come, so show runs now and finds nothing to add.
        if (words.isEmpty()) {
            show();
        }
        for (int i = 0; i < words.size(); i++) {
            // Each callback needs its own final copy of the position.
            int index = i;
            AddNewWordsBean row = new AddNewWordsBean();
            row.setWords(words.get(i));
            if (inBook.contains(words.get(i).toLowerCase(Locale.ROOT))) {
                row.setType(TYPE_IN_BOOK);
                // Answered synchronously. If every word is already in the book, the last of these
                // calls runs show inside this loop.
                answer(index, row);
                continue;
            }
            model.search(words.get(i), new SimpleCallback<SearchNewBean>() {
                @Override
                public void onSuccess(SearchNewBean bean) {
                    // A word counts as new only if the first result has at least one meaning; that
                    // first meaning becomes the row's info.
                    if (bean.getRet() == 0 && bean.getResult().getData() != null && !bean.getResult().getData().isEmpty()
                            && !bean.getResult().getData().get(0).getSemantics().isEmpty()) {
                        row.setType(TYPE_NEW);
                        row.setInfo(bean.getResult().getData().get(0).getSemantics().get(0).getValue());
                    } else {
                        row.setType(TYPE_NOT_FOUND);
                    }
                    answer(index, row);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed search is shown the same way as a word the dictionary lacks.
                    row.setType(TYPE_NOT_FOUND);
                    answer(index, row);
                }
            });
        }
    }

    private void answer(int index, AddNewWordsBean row) {
        rows[index] = row;
        // The list is built only on the last reply, when every slot is filled.
        if (++answered == rows.length) {
            show();
        }
    }

    /** The rows in the order typed; the empty state when none can be added. */
    private void show() {
        List<AddNewWordsBean> list = new ArrayList<>();
        boolean addable = false;
        for (AddNewWordsBean row : rows) {
            list.add(row);
            // The list holds every row, but it is shown only if at least one row is addable.
            addable |= row.getType() == TYPE_NEW;
        }
        if (!addable) {
            view.showEmptyState();
            return;
        }
        // Called before the adapter is set, as the list must be shown first.
        view.onRecordBegin();
        MultiItemTypeAdapter<AddNewWordsBean> adapter = new MultiItemTypeAdapter<>(activity, list);
        adapter.addItemViewDelegate(newWords);
        adapter.addItemViewDelegate(new NoSearchWordDelegate());
        adapter.addItemViewDelegate(new HasWordDelegate());
        activity.getRecyclerView().setLayoutManager(new LinearLayoutManager(activity));
        activity.getRecyclerView().setAdapter(adapter);
    }

    public void submit() {
        // Requires attach to have run, since activity is used here.
        model.submit(activity, newWords.getSelectedItems().values(), new SimpleCallback<BaseHttpResponse>() {
            @Override
            public void onSuccess(BaseHttpResponse response) {
                // On a non-zero ret the screen stays open and shows the server's toast.
                if (response.getRet() != 0) {
                    view.readAsset(response.getToast());
                    return;
                }
                view.readAsset("添加成功");
                // Closes the screen only after the add succeeded.
                EventBus.getDefault().post(new TransferEvents.Cancelled());
                activity.finish();
            }

            @Override
            public void onError(Throwable e) {
                view.readAsset("添加失败");
            }
        });
    }
}
