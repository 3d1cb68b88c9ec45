package com.mivolor.etoolc.api;

import android.app.Activity;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.mivolor.etoolc.bean.AddNewWordsBean;
import com.mivolor.etoolc.bean.BaseHttpResponse;
import com.mivolor.etoolc.bean.SearchNewBean;
import com.mivolor.etoolc.bean.WordListBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * New words for the word book a screen was opened for: its words so far, a word looked up in the
 * dictionary, and adding the chosen ones.
 */
public class TextbookWordApi extends MyBookWordApi {
    private final WordRepository repository = new WordRepository();

    public void search(String word, SimpleCallback<SearchNewBean> callback) {
        repository.search(word, callback);
    }

    public void submit(Activity act, Collection<AddNewWordsBean> chosen, SimpleCallback<BaseHttpResponse> callback) {
        List<WordListBean> words = new ArrayList<>();
        for (AddNewWordsBean bean : chosen) {
            words.add(word(bean.getWords(), bean.getWord_id()));
        }
        send("1/api/book/add_words", act, words, callback);
    }
}
