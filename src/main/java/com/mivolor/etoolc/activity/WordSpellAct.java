/*
 * StartStudyAct variant: after its setup, sets its own title and hides tvAdd.
 */
package com.mivolor.etoolc.activity;

import android.view.View;

public class WordSpellAct extends StartStudyAct {

    @Override
    protected void initData(){
        super.initData();
        setTitle("单词拼读");
        tvAdd.setVisibility(View.GONE);
    }
}
