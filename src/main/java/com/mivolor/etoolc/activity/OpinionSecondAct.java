/*
 * Sends user feedback. initViews finds the two inputs that submit later reads, the submit button
 * is debounced, and each tap sends the typed text and contact through a fresh repository. The
 * screen closes only when the backend answers ret 0. A refusal shows its toast and a network error
 * shows the check-network message, and both leave the text in place so the user can try again.
 */
package com.mivolor.etoolc.activity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.StudyMeRepository;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.bean.BaseHttpResponse;
import com.mivolor.etoolc.data.BackClickBinder;

/**
 * 意见反馈: the text and a contact are sent to the backend; the screen closes once it took them.
 */
public class OpinionSecondAct extends MyBaseAct {
    private EditText contentEt;
    private EditText contactEt;

    @Override
    protected int applyStatusBar() {
        return R.layout.activity_opinion_second;
    }

    @Override
    protected void initViews() {
        // Kept in fields because submit reads them on every tap.
        contentEt = findViewById(R.id.act_opinion_et);
        contactEt = findViewById(R.id.act_opinion_contact);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initListeners() {
        new BackClickBinder().bindTitleAndBack(this, (TextView) findViewById(R.id.title_tv),
                (ImageView) findViewById(R.id.act_main_draw_heard_img), loadString(R.string.me_feedback));
        setDebouncedClick(findViewById(R.id.act_opinion_submit), view -> submit());
    }

    private void submit() {
        // Both texts are sent exactly as typed, and the backend's ret decides whether the screen
        // closes.
        new StudyMeRepository().sendFeedback(contentEt.getText().toString(), contactEt.getText().toString(),
                new SimpleCallback<BaseHttpResponse>() {
                    @Override
                    public void onSuccess(BaseHttpResponse response) {
                        // A nonzero ret keeps the screen open and shows the backend's reason.
                        if (response.getRet() != 0) {
                            DialogHelper.showMessage(OpinionSecondAct.this, response.getToast());
                            return;
                        }
                        DialogHelper.showMessage(OpinionSecondAct.this, loadString(R.string.opinion_done));
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogHelper.showMessage(OpinionSecondAct.this, loadString(R.string.main_per_please_check_network));
                    }
                });
    }
}
