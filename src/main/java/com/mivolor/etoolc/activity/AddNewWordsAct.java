/*
 * Takes a word list typed into a text field and passes it to AddNewListAct together with the
 * textbook id, type and name that this screen received in its Intent, then closes itself. A text
 * watcher greys out and disables the submit text while the field is empty and makes it blue and
 * clickable otherwise. The submit handler checks for emptiness again before building the Bundle.
 */
package com.mivolor.etoolc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.data.BackClickBinder;

public class AddNewWordsAct extends MyBaseAct {
    @BindView(R.id.act_add_new_words_et)
    EditText actAddNewWordsEt;
    @BindView(R.id.act_add_new_words_tv)
    TextView actAddNewWordsTv;

    @BindView(R.id.main_title_1)
    ConstraintLayout mainTitle1;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.act_main_draw_heard_img)
    ImageView actMainDrawHeardImg;

    private BackClickBinder titleHelper;

    @Override
    protected int applyStatusBar() {
        return R.layout.activity_add_newwords;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }

    @Override
    protected void loadData() {
        // initListeners calls titleHelper, so it relies on this method having run first.
        titleHelper = new BackClickBinder();

    }

    @Override
    protected void initListeners() {
        titleHelper.bindTitleAndBack(this, titleTv, actMainDrawHeardImg, "添加新词");
        setDebouncedClick(actAddNewWordsTv, (view -> onSubmitClick(view)));
        actAddNewWordsEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextUtils.isEmpty treats null and length 0 alike. A field holding only spaces
                // counts as non-empty and enables the button.
                if (TextUtils.isEmpty(s)) {
                    actAddNewWordsTv.setClickable(false);
                    actAddNewWordsTv.setBackgroundColor(Color.parseColor("#A8AFB9"));
                } else {
                    actAddNewWordsTv.setClickable(true);
                    actAddNewWordsTv.setBackgroundColor(Color.parseColor("#007AFF"));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onSubmitClick(View v) {
        Bundle bundle = new Bundle();
        // The watcher only fires when the text changes, so before any typing the button keeps its
        // layout state. This check stops an empty list from being sent.
        if (actAddNewWordsEt.getText().toString().isEmpty()) {
            return;
        }
        bundle.putString("wordlist", actAddNewWordsEt.getText().toString());
        // Missing extras become 0 for the two ints and null for the name, and are passed on as
        // they are.
        bundle.putInt("textbook_id", getIntent().getIntExtra("textbook_id", 0));
        bundle.putInt("textbook_type", getIntent().getIntExtra("textbook_type", 0));
        bundle.putString("textbook_name", getIntent().getStringExtra("textbook_name"));
        navigateToWithBundle(AddNewListAct.class, bundle);
        // Closing this screen means going back from AddNewListAct skips the input screen.
        finish();
    }
}
