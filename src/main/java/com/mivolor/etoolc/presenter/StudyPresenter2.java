/*
 * Runs a word-study session. initView loads the lesson units and binds them into a list whose rows
 * change their look by each unit's currentIndex: 1 is highlighted with an image, 2 shows the
 * score, and 3 shows a recording progress bar. startStudy hands the units to the ScriptPlayer
 * singleton and moves units between these states in its callbacks. evaluate submits a score
 * through the model and feeds the outcome back to ScriptPlayer before resuming it. initView must
 * run first, because units, adapter and activity are set only there.
 */
package com.mivolor.etoolc.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.TickTimer;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.ShareStudyAct;
import com.mivolor.etoolc.activity.StudyAct;
import com.mivolor.etoolc.api.StudyActApi;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.bean.ScoreBean;
import com.mivolor.etoolc.contract.StudyContract;
import com.mivolor.etoolc.dto.UnitDto;
import com.mivolor.etoolc.enums.RecordEnum;
import com.mivolor.etoolc.enums.RecordLiteEnum;
import com.mivolor.etoolc.script.ScriptPlayer;
import com.mivolor.etoolc.ui.progress.ImgBlueProgressBar;
import com.willy.ratingbar.ScaleRatingBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class StudyPresenter2 {
    private StudyActApi model;
    private StudyContract.StudyView view;
    private RecyclerView recyclerView;
    private CommonAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the bar of the row most recently bound in state 3; updateProgress writes into this
     * field, not into whichever row is being bound.
     */
    private ImgBlueProgressBar progressBar;
    /**
     * Recreated each time a state-3 row is bound, and cancelled and nulled when a row in any other
     * state is bound.
     */
    private TickTimer countDownTimer;

    private List<UnitDto> units;
    /**
     * Index of the word last announced by onWordProgress; updateScoreUi writes the score to this
     * row, and quitStudy receives it to save progress.
     */
    private int currentPosition;
    /**
     * Duration passed by onRecordState when recording starts; the binder turns it into
     * recordSeconds * 10 progress steps, so 3 gives a bar maximum of 30.
     */
    private int recordSeconds;

    private StudyAct activity;

    /**
     * Returns null when no state-3 row has been bound since the last cancel.
     */
    public TickTimer getCountDownTimer() {
        return countDownTimer;
    }

    /**
     * Only stores the collaborators; initView must follow before startStudy or evaluate touch
     * units, adapter or activity.
     */
    public StudyPresenter2(StudyContract.StudyView view, StudyActApi model){
        this.view = view;
        this.model = model;
    }
    public void initView(StudyAct activity) {
        this.activity = activity;
        recyclerView = activity.getMainTitleRy();
        // The adapter is built over this same list object, so a setCurrentIndex call on an element
        // followed by notifyItemChanged is how a row gets refreshed.
        units = model.loadUnits(activity);
        DividerItemDecoration dividerDecoration =
                new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerDecoration);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommonAdapter<UnitDto>(activity, R.layout.item_study, units) {
            // Binds one row from its unit's currentIndex. Each block below sets its views for both
            // the matching and the non-matching case, because recycled holders keep whatever a
            // previous unit left visible.
            @Override
            protected void convert(ViewHolder holder, UnitDto bean, int position) {
                if (bean.getCurrentIndex() == 1) {
                    holder.setVisible(R.id.item_study_img, true);
                }else {
                    holder.setVisible(R.id.item_study_img, false);
                }
                if (bean.getCurrentIndex() == 2) {
                    holder.setVisible(R.id.item_study_yinbiao, true);
                    holder.setVisible(R.id.item_study_source, false);
                    System.out.println("holder=======> " + holder);
                    // lesson_type from the launching intent, 0 when absent, picks the score
                    // display: types 0 and 1 get stars, and any other type gets a tick or a cross.
                    int type = activity.getIntent().getIntExtra("lesson_type", 0);
                    int score = bean.getScore();
                    if (type == 0 || type == 1) {
                        holder.setVisible(R.id.simpleRatingBar, true);
                        ScaleRatingBar simpleRatingBar = (ScaleRatingBar) holder.getView(R.id.simpleRatingBar);
                        // Stars step every 10 points from 43 upward: 80 gives 5, 65 gives 4, 45
                        // gives 2, 10 gives 1, and 0 or a negative score gives 0.
                        if (score >= 73) {
                            simpleRatingBar.setRating(5);
                        }else if (score >= 63) {
                            simpleRatingBar.setRating(4);
                        }else if (score >= 53) {
                            simpleRatingBar.setRating(3);
                        }else if (score >= 43) {
                            simpleRatingBar.setRating(2);
                        }else if (score >= 1) {
                            simpleRatingBar.setRating(1);
                        }else {
                            simpleRatingBar.setRating(0);
                        }
                    }else {
                        holder.setVisible(R.id.simpleRatingBar, false);
                        holder.setVisible(R.id.item_study_source, true);
                        // Any positive score counts as a pass and shows a blue tick; 0 or below
                        // shows a red cross.
                        if (score > 0) {
                            holder.setTextColor(R.id.item_study_source, Color.parseColor("#3970FD"));
                            holder.setText(R.id.item_study_source,"√");
                        }else {
                            holder.setTextColor(R.id.item_study_source, Color.parseColor("#FA6846"));
                            holder.setText(R.id.item_study_source,"X");
                        }
                    }

                    // The symbol holds the err_msg from the score result and is rendered as HTML.
                    // If it is null, the row's text is cleared.
                    if (bean.getSymbol() != null) {
                        Logger2.logInfo("[StudyPresenter] fromHtml %s", bean.getSymbol());
                        Spanned spanned = Html.fromHtml(bean.getSymbol());
                        TextView yinbiaoTv = (TextView) holder.getView(R.id.item_study_yinbiao);
                        yinbiaoTv.setText(spanned);
                    } else {
                        holder.setText(R.id.item_study_yinbiao, "");
                    }

                }else {
                    holder.setVisible(R.id.item_study_yinbiao, false);
                    holder.setVisible(R.id.item_study_source, false);
                    holder.setVisible(R.id.simpleRatingBar, false);
                }

                if (bean.getCurrentIndex() == 3) {
                    holder.setVisible(R.id.item_listener_progress, true);
                    holder.setVisible(R.id.item_listener_tv_1, true);
                    progressBar = (ImgBlueProgressBar) holder.getView(R.id.item_listener_progress);
                    // The bar maximum and the timer's tick count are both recordSeconds * 10, with
                    // 100L as the step; updateProgress copies each tick value straight to the bar.
                    progressBar.setMax(recordSeconds * 10);
                    countDownTimer = new TickTimer();
                    countDownTimer.startRepeating(
                            recordSeconds * 10,
                            100L,
                            tick -> updateProgress(tick)
                    );
                }else {
                    // Runs for every row not in state 3, so binding any such row stops the current
                    // timer, even one started for a different row.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    holder.setVisible(R.id.item_listener_progress, false);
                    holder.setVisible(R.id.item_listener_tv_1, false);
                }

                // States 1 and 3 share the highlighted background; 2 and every other value fall
                // back to white.
                if (bean.getCurrentIndex() == 3 || bean.getCurrentIndex() == 1) {
                    holder.setBackgroundColor(R.id.item_study_bg, Color.parseColor("#DAEAFF"));
                }else {
                    holder.setBackgroundColor(R.id.item_study_bg, Color.WHITE);
                }


                // Word and meaning are set whatever the row's state.
                holder.setText(R.id.item_study_words, bean.getBean().getWord());
                holder.setText(R.id.item_study_info, bean.getBean().getBasic_mean());
            }

            // Narrows the tick from long to int and updates the progressBar field, which is the
            // last state-3 row bound.
            private void updateProgress(long tick) {
                progressBar.setProgress((int)tick);
            }
        };

        recyclerView.setAdapter(adapter);
    }

    /**
     * Unpauses the model and registers the listener, then calls runCurrentStep, so the first step
     * runs only once the callbacks are in place.
     */
    public void startStudy(StudyAct activity) {
        model.pauseStudy(false, activity);
        ScriptPlayer.getInstance().start(units, activity.getIntent().getIntExtra("lesson_type", 0), new ScriptPlayer.ScriptListener() {
            // currentWord is 1-based here (row currentWord - 1 changes), unlike in onWordProgress,
            // and values above the list size are ignored. A start sets the row to 3 and a stop
            // sets it back to 1; for example, currentWord 3 with isStart true marks row 2 as
            // recording.
            @Override
            public void onRecordState(boolean isStart, int currentWord, int wordDuration) {
                Logger2.logError("[脚本] onAsrListener isStart: %s, currentWords %s", isStart, currentWord);
                if (currentWord > units.size()) {
                    return;
                }

                if (isStart) {
                    // Set before notifyItemChanged so that the row's rebind reads the new duration
                    // when sizing the bar.
                    recordSeconds = wordDuration;
                    units.get(currentWord - 1).setCurrentIndex(3);
                    adapter.notifyItemChanged(currentWord - 1);
                }else {
                    units.get(currentWord - 1).setCurrentIndex(1);
                    adapter.notifyItemChanged(currentWord - 1);
                }

            }

            // currentWord is the 0-based index of the next word. While it lies inside the list,
            // its row is scrolled to the top, its audio is handed to ScriptPlayer, currentPosition
            // is updated and the row is set to 1. The previous row, if any, is then set to 2. With
            // 10 units and currentWord 10, only row 9 changes.
            @Override
            public void onWordProgress(int currentWord) {
                Logger2.logError("[脚本] onNextWords %s", currentWord);
                if (currentWord < units.size()) {
                    recyclerView.scrollToPosition(currentWord);
                    ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(currentWord, 0);
                    Logger2.logError("[脚本] audio: %s ;  word %s", units.get(currentWord).getBean().getAudio(), units.get(currentWord).getBean().getWord());
                    ScriptPlayer.getInstance().setAudioRes(units.get(currentWord).getBean().getAudio());
                    currentPosition = currentWord;
                    units.get(currentWord).setCurrentIndex(1);
                    adapter.notifyItemChanged(currentWord);
                }

                // The state check skips a redundant rebind when updateScoreUi has already set the
                // row to 2.
                if (currentWord > 0 && units.get(currentWord - 1).getCurrentIndex() != 2) {
                    units.get(currentWord - 1).setCurrentIndex(2);
                    adapter.notifyItemChanged(currentWord - 1);
                }

            }

            @Override
            public void onSpeak(String ret) {

            }

            // Saves progress and tells the device to leave record mode with its light off. It then
            // opens the share screen with the report URL and lesson details, and closes this
            // screen.
            @Override
            public void onFinish() {
                model.quitStudy(activity, units, currentPosition);
                BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_OUT, RecordLiteEnum.STOP);
                String h5 = model.reportLesson(activity);
                Logger2.logError("[StudyPresenter] h5 %s", h5);
                Intent intent = new Intent(activity, ShareStudyAct.class);
                intent.putExtra("url", h5);
                intent.putExtra("textbook_id", model.getTextbookId(activity));
                intent.putExtra("lesson_type", model.getLessonType(activity));
                intent.putExtra("version", model.getVersion(activity));
                // share_type is 2 for lesson types 0 and 1 and 3 otherwise; the title falls back
                // to the fixed default when the intent has no title_name.
                if (model.getLessonType(activity) == 0 || model.getLessonType(activity) == 1) {
                    intent.putExtra("share_type", 2);
                }else {
                    intent.putExtra("share_type", 3);
                }
                intent.putExtra("textbook_type", model.getTextbookType(activity));
                String titleName = activity.getIntent().getStringExtra("title_name");
                intent.putExtra("web", titleName == null ? "学习" : titleName);
                activity.startActivity(intent);
                activity.finish();
            }

            // Saves progress before reporting the synthesis error to the view.
            @Override
            public void onError() {
                model.quitStudy(activity, units, currentPosition);
                view.onSynthesisError();
            }
        });

        ScriptPlayer.getInstance().runCurrentStep();
    }

    public void evaluate(String score, String[] symbols, String lameUrl) {
        // The unit comes from ScriptPlayer, whereas updateScoreUi writes to the row at
        // currentPosition.
        UnitDto currentUnit = ScriptPlayer.getInstance().getCurrentUnit();

        model.submitScore(activity, currentUnit, score, symbols, lameUrl, new SimpleCallback<ScoreBean>() {
            // Every branch ends in runCurrentStep so the script continues. A non-zero ret resumes
            // with an empty ASR result and the returned audio; ret 0 first updates the row, then
            // records success and the score.
            @Override
            public void onSuccess(ScoreBean bean) {
                if (bean.getRet() != 0) {
                    ScriptPlayer.getInstance().setAsrResult("");
                    ScriptPlayer.getInstance().setAudioUrl(bean.getResult().getRet_audio());
                    ScriptPlayer.getInstance().runCurrentStep();
                    return;
                }
                updateScoreUi(bean);
                ScriptPlayer.getInstance().setAsrResult("success");
                ScriptPlayer.getInstance().setScore(bean.getResult().getScore());
                ScriptPlayer.getInstance().setAudioUrl(bean.getResult().getRet_audio());
                ScriptPlayer.getInstance().runCurrentStep();
            }

            // On a failed request the script resumes with an empty ASR result and no new audio URL
            // set.
            @Override
            public void onError(Throwable throwable) {
                ScriptPlayer.getInstance().setAsrResult("");
                ScriptPlayer.getInstance().runCurrentStep();
            }
        });

    }

    /**
     * 暂停或继续学习
     */
    public void setRecording(boolean pause) {
        // startStudy sends false through this same call before it starts the script.
        model.pauseStudy(pause, activity);
    }

    public void saveProgress() {
        // Same save as in onFinish and onError, using the last position reported by
        // onWordProgress.
        model.quitStudy(activity, units, currentPosition);
    }

    private void updateScoreUi(ScoreBean bean) {
        // Stores the score and err_msg on the unit at currentPosition and moves it to state 2, so
        // the rebind shows stars or a tick along with the HTML symbol.
        Logger2.logError("[刷新UI] currentIndex %s, all size %s", currentPosition, units.size());
        UnitDto unitDto = units.get(currentPosition);
        unitDto.setScore(bean.getResult().getScore());
        unitDto.setSymbol(bean.getResult().getErr_msg());
        unitDto.setCurrentIndex(2);
        adapter.notifyItemChanged(currentPosition);
    }

}
