/*
 * Runs one multiple-choice question with a countdown bar. initView fills the title, the position
 * label and the option list, then starts a repeating tick that moves the countdown bar. The first
 * option tap submits that option's index through the activity's presenter, stops the timers,
 * restarts speech recognition and tells the device and the script listener that recording has
 * stopped. A ScoreUpdate arriving over EventBus then hides the countdown, marks the correct row
 * green and, when the user scored zero, marks the row the user picked. EventBus registration runs
 * from onCreate to onDestroy.
 */
package com.mivolor.etoolc.fragment.study3;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnonix.lib_base.base.BaseFragment;
import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.rx.TickTimer;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.StudyNewAct;
import com.mivolor.etoolc.base.RecyclerAdapters;
import com.mivolor.etoolc.bean.TextBookSubmitBean;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.enums.RecordEnum;
import com.mivolor.etoolc.enums.RecordLiteEnum;
import com.mivolor.etoolc.event.ScoreEvents;
import com.mivolor.etoolc.script.ScriptPlayer;
import com.mivolor.etoolc.ui.progress.ImgBlueProgressBar;
import com.starot.lib_asr_ovs.AsrOvsUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudySelectFragment extends BaseFragment {

    /**
     * This may be null, or it may have no option list; in either case no list is built.
     */
    private TextBookSubmitBean.ResultBean.QuestionListBean question;
    private String text;
    private TickTimer countDown;
    private StudyNewAct activity;
    /**
     * index and total are shown as given, with no plus one. timeLimit sets both the countdown's
     * tick count and the bar's maximum, each as timeLimit * 10.
     */
    private int index, total, timeLimit;
    /**
     * Set by the first option tap so that later taps submit nothing more.
     */
    private boolean answered = false;
    private RecyclerView optionList;
    private ImgBlueProgressBar listenProgress;
    private View listenTip;

    /**
     * Holds the activity, question and counts in plain fields; nothing goes into the arguments.
     */
    public StudySelectFragment(StudyNewAct activity, String text, TextBookSubmitBean.ResultBean.QuestionListBean question, int index, int total, int timeLimit) {
        this.activity = activity;
        this.text = text;
        this.question = question;
        this.index = index;
        this.total = total;
        this.timeLimit = timeLimit;
    }

    /**
     * Registers with EventBus here, and onDestroy unregisters it. onMessageEvent touches views created
     * in initView, so an event arriving before initView would hit null fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_main_study_select;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view, Bundle bundle) {

        ((TextView) view.findViewById(R.id.title)).setText(text.replace("...", ""));
        ((TextView) view.findViewById(R.id.index_buttom)).setText(String.format("%s / %s", index, total));


        listenTip = view.findViewById(R.id.item_listener_tv_1);


        ProgressBar progressBar = view.findViewById(R.id.progress);
        progressBar.setMax(total);
        progressBar.setProgress(index);

        listenProgress = view.findViewById(R.id.item_listener_progress);
        listenProgress.setVisibility(View.VISIBLE);
        listenTip.setVisibility(View.VISIBLE);

        // The bar's maximum equals the tick count passed to the countdown below, so a limit of 5
        // gives 50 for both.
        listenProgress.setMax(timeLimit * 10);

        countDown = new TickTimer();
        // The countdown starts before the question checks, so it runs even when no options are
        // shown. It is cancelled by a tap, by a ScoreUpdate or by onDestroy.
        countDown.startRepeating(timeLimit * 10, 100, progress -> updateProgress(progress));


        Logger2.logError("questionListBean %s", question == null ? "null" : question.toString());

        // With no question or no options, the list is never set up and optionList stays null. A
        // later ScoreUpdate then only hides the bar and stops the countdown.
        if (question == null) return;

        if (question.getOption_list() == null) return;

        optionList = view.findViewById(R.id.fg_recycler);

        // Each option row is bound by bindOption, which makes a tap on the row call
        // onOptionClicked.
        RecyclerAdapters.setupLinear(getActivity(), optionList, R.layout.item_select, question.getOption_list(), (viewHolder, item, position) -> bindOption(viewHolder, item, position));

    }

    /**
     * Called for each tick; the long value is narrowed to int for the bar.
     */
    private void updateProgress(long progress) {
        listenProgress.setProgress((int) progress);
    }

    /**
     * The number shown is the option's own index value, not its position in the list.
     */
    private void bindOption(com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, TextBookSubmitBean.ResultBean.QuestionListBean.OptionListBean item, int position) {

        viewHolder.setText(R.id.index, "" + item.getIndex());
        viewHolder.setText(R.id.info, item.getOption());
        viewHolder.getConvertView().setOnClickListener(v -> onOptionClicked(item, v));
    }

    /**
     * This runs once per fragment. It submits the chosen option's index, stops the countdown and
     * any script timer, switches TTS mode, restarts recognition, tells the device to stop
     * recording, and tells the script listener that recording has ended.
     */
    private void onOptionClicked(TextBookSubmitBean.ResultBean.QuestionListBean.OptionListBean optionListBean, View view) {
        if (answered) return;
        answered = true;
        Logger2.logError("点击选择了 %s", optionListBean.getOption());
        // Sends the option's index as the only element of the answer array, with empty strings for
        // the other two arguments. For example, an option whose index is 2 sends {"2"}.
        activity.getPresenter().submitScore("", new String[]{String.valueOf(optionListBean.getIndex())}, "");

        if (countDown != null) {
            countDown.cancel();
        }

        listenProgress.setVisibility(View.INVISIBLE);
        listenTip.setVisibility(View.INVISIBLE);

        TickTimer scriptTimer = ScriptPlayer.getInstance().getTimer();

        if (scriptTimer != null) {
            scriptTimer.cancel();
        }

        TtsComponent.getInstance().getTtsConfig().setMode(1);

        Logger2.logError(" AsrOvsUtil.getInstance().reStart()");
        AsrOvsUtil.getInstance().restartRecognition();
        BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_STOP, RecordLiteEnum.STOP);

        ScriptPlayer.ScriptListener listener = ScriptPlayer.getInstance().getListener();

        if (listener != null) {
            listener.onRecordState(false, ScriptPlayer.getInstance().getCurrentWordIndex(), timeLimit);
        }

    }

    @Override
    protected void initListener() {
    }

    /**
     * Maps an answer's index value to its row position in the option list. For options with
     * indexes 1, 2, 3 and an answer of 3, this returns 2. When nothing matches it returns 0, so
     * the first row is the one marked.
     */
    private int indexOfAnswer(int answer) {

        List<TextBookSubmitBean.ResultBean.QuestionListBean.OptionListBean> optionList = question.getOption_list();

        for (int i = 0; i < optionList.size(); i++) {
            if (answer == optionList.get(i).getIndex()) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Handles a score result. The countdown is hidden and stopped in every case, and the rows are
     * marked only when the list exists. A null event, or a nonzero ret, marks the correct row
     * green with its icon hidden. A score of zero also marks the user's pick, while any other
     * score shows the correct row's ok icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScoreEvents.ScoreUpdate event) {

        listenProgress.setVisibility(View.INVISIBLE);
        listenTip.setVisibility(View.INVISIBLE);

        if (countDown != null) {
            countDown.cancel();
        }

        // The list is null only when the question or its options were absent. That keeps
        // indexOfAnswer from reaching a null question below.
        if (optionList == null) return;

        if (event == null) {

            // getChildAt counts only the rows currently laid out, so the position from
            // indexOfAnswer finds the right row when every row from the first is attached.
            View child = optionList.getChildAt(indexOfAnswer(question.getAnswer()));
            child.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.view_select_bg_green);
            child.findViewById(R.id.item_bg_left).setBackgroundResource(R.drawable.view_select_bg_green_left);

            ImageView view = child.findViewById(R.id.img);
            view.setImageResource(R.mipmap.item_select_ok);
            view.setVisibility(View.INVISIBLE);

            return;
        }


        if (event.getScore().getRet() != 0) {

            View child = optionList.getChildAt(indexOfAnswer(question.getAnswer()));
            child.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.view_select_bg_green);
            child.findViewById(R.id.item_bg_left).setBackgroundResource(R.drawable.view_select_bg_green_left);
            ((ImageView) child.findViewById(R.id.img)).setVisibility(View.INVISIBLE);
        } else {
            if (event.getScore().getResult().getScore() == 0) {
                View child = optionList.getChildAt(indexOfAnswer(question.getAnswer()));
                child.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.view_select_bg_green);
                child.findViewById(R.id.item_bg_left).setBackgroundResource(R.drawable.view_select_bg_green_left);
                ((ImageView) child.findViewById(R.id.img)).setVisibility(View.INVISIBLE);

                String userOption = event.getScore().getResult().getUser_option();

                if (userOption == null || userOption.isEmpty()) {
                    return;
                }


                // user_option must hold a number; parseInt throws on any other text. For example,
                // "2" looks up the row whose option index is 2.
                int answerIndex = indexOfAnswer(Integer.parseInt(userOption));
                View answerChild = optionList.getChildAt(answerIndex);

                // Marks the user's chosen row with the origin background and shows its icon. The
                // icon image is not changed here.
                answerChild.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.view_select_bg_origin);
                answerChild.findViewById(R.id.item_bg_left).setBackgroundResource(R.drawable.view_select_bg_origin_left);
                ((ImageView) answerChild.findViewById(R.id.img)).setVisibility(View.VISIBLE);

            } else {
                View child = optionList.getChildAt(indexOfAnswer(question.getAnswer()));
                child.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.view_select_bg_green);
                child.findViewById(R.id.item_bg_left).setBackgroundResource(R.drawable.view_select_bg_green_left);
                ImageView view = child.findViewById(R.id.img);
                view.setImageResource(R.mipmap.item_select_ok);
                view.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Pairs with onCreate: it cancels the countdown and unregisters, so no ScoreUpdate reaches
     * views after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (countDown != null) {
            countDown.cancel();
        }

        EventBus.getDefault().unregister(this);
    }

    public static StudySelectFragment newInstance(StudyNewAct act, String text, TextBookSubmitBean.ResultBean.QuestionListBean question, int index, int total, int timeLimit) {
        return new StudySelectFragment(act, text, question, index, total, timeLimit);
    }

}
