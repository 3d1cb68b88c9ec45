/*
 * Runs a study session driven by ScriptPlayer. attach loads the units. startStudy shows the start
 * screen, registers a listener and advances the script, and the listener then swaps fragments and
 * updates each unit's current index as word, speech and recording events arrive. Score submission
 * hands the result back to ScriptPlayer and advances it. refreshOnMain shows the selection screen
 * from the word, question and indexes the listener last stored. Progress is saved on finish, on
 * error and on request, and finishing opens ShareStudyAct and closes the activity. attach must run
 * before startStudy, since both units and activity come from it.
 */
package com.mivolor.etoolc.presenter;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.RxThreads;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.ShareStudyAct;
import com.mivolor.etoolc.activity.StudyNewAct;
import com.mivolor.etoolc.api.StudyNewActApi;
import com.mivolor.etoolc.bean.ScoreBean;
import com.mivolor.etoolc.bean.TextBookSubmitBean;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.contract.StudyContract;
import com.mivolor.etoolc.dto.UnitDto;
import com.mivolor.etoolc.enums.RecordEnum;
import com.mivolor.etoolc.enums.RecordLiteEnum;
import com.mivolor.etoolc.event.ScoreEvents;
import com.mivolor.etoolc.fragment.study3.StudyIndexFragment;
import com.mivolor.etoolc.fragment.study3.StudyInfoFragment;
import com.mivolor.etoolc.fragment.study3.StudySelectFragment;
import com.mivolor.etoolc.fragment.study3.StudyStartFragment;
import com.mivolor.etoolc.script.ScriptPlayer;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class StudyPresenter {
    private StudyContract.StudyView view;
    private StudyNewActApi model;
    private StudyNewAct activity;

    /**
     * Written by the script listener and read by showResult, so the selection screen reflects the
     * latest onSpeak and onRecordState calls.
     */
    private String currentWord;
    private TextBookSubmitBean.ResultBean.QuestionListBean currentQuestion = null;
    /**
     * One-based: units and the question list are both read at currentWords - 1.
     */
    private int currentWords;
    private int asrIndex;

    private List<UnitDto> units;
    /**
     * Zero-based index of the unit last shown; it is what saveProgress stores.
     */
    private int currentPosition;

    public StudyPresenter(StudyContract.StudyView view, StudyNewActApi model) {
        this.model = model;
        this.view = view;
    }

    public void attach(StudyNewAct activity) {
        this.activity = activity;
        units = model.loadUnits(activity);
    }

    private void showFragment(Fragment fragment) {
        activity.showFragment(fragment, R.id.act_study_frame);
    }

    public void startStudy(StudyNewAct act) {
        // Read from the activity given to attach, not from act, with 0 as the default.
        final int lessonType = activity.getIntent().getIntExtra("lesson_type", 0);

        final TextBookSubmitBean submitBean = model.getSubmitBean(act);
        showFragment(StudyStartFragment.newInstance(lessonType));
        // Recording is turned off before the script starts.
        model.setRecordingEnabled(false, this.activity);
        ScriptPlayer.getInstance().start(units, lessonType, new ScriptPlayer.ScriptListener() {

            @Override
            public void onWordProgress(final int position) {
                Logger2.logError("[脚本] onNextWords %s", position);
                // The shown unit gets index 1 and its predecessor gets 2. Positions at or past
                // units.size() only update the previous unit. Example: position 0 shows "第1题".
                if (position < units.size()) {
                    showFragment(StudyIndexFragment.newInstance("第" + (position + 1) + "题", position, units.size()));
                    Logger2.logError("[脚本] audio: %s ;  word %s", units.get(position).getBean().getAudio(), units.get(position).getBean().getWord());
                    ScriptPlayer.getInstance().setAudioRes(units.get(position).getBean().getAudio());
                    currentPosition = position;
                    units.get(position).setCurrentIndex(1);
                }
                if (position > 0) {
                    //上一个
                    if (units.get(position - 1).getCurrentIndex() != 2)
                        units.get(position - 1).setCurrentIndex(2);
                }
            }

            @Override
            public void onSpeak(String word) {
                Logger2.logError("--显示单词 或者 中文 ");
                currentWord = word;
                showFragment(StudyInfoFragment.newInstance(word, currentPosition, units.size()));
            }

            @Override
            public void onRecordState(boolean isStart, int currentWords2, int asrIndex) {
                Logger2.logError("[脚本] onAsrListener isStart: %s, currentWords %s", isStart, currentWords2);
                // Values above units.size() are ignored; with five units, for example, a value of
                // 6 returns early.
                if (currentWords2 > units.size()) {
                    return;
                }
                currentWords = currentWords2;
                if (isStart) {
                    // A missing question list or an out-of-range index is only logged, and
                    // currentQuestion keeps its previous value.
                    try {
                        currentQuestion = submitBean.getResult().getQuestion_list().get(currentWords - 1);
                    } catch (Throwable tr) {
                        Logger2.logError("获取意思失败 %s", tr.getMessage());
                    }
                    StudyPresenter.this.asrIndex = asrIndex;
                    // Starting recording sets the unit's index to 3, and stopping sets it back to
                    // 1.
                    units.get(currentWords - 1).setCurrentIndex(3);
                } else {
                    units.get(currentWords - 1).setCurrentIndex(1);
                }
            }

            @Override
            public void onFinish() {
                // Progress is saved and a stop record state is sent before the share screen opens.
                model.saveProgress(activity, units, currentPosition);
                BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_OUT, RecordLiteEnum.STOP);

                final String h5 = model.getShareUrl(activity);
                Logger2.logError("[StudyPresenter] h5 %s", h5);

                Intent intent = new Intent(activity, ShareStudyAct.class);
                intent.putExtra("url", h5);
                intent.putExtra("textbook_id", model.getTextbookId(activity));
                intent.putExtra("lesson_type", model.getLessonType(activity));
                intent.putExtra("version", model.getVersion(activity));
                // Share type is 2 for lesson types 0 and 1, and 3 for any other.
                if (model.getLessonType(activity) == 0 || model.getLessonType(activity) == 1) {
                    intent.putExtra("share_type", 2);
                } else {
                    intent.putExtra("share_type", 3);
                }
                intent.putExtra("textbook_type", model.getTextbookType(activity));
                String title = activity.getIntent().getStringExtra("title_name");
                // Falls back to "学习" when the intent has no title.
                intent.putExtra("web", title == null ? "学习" : title);
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onError() {
                model.saveProgress(activity, units, currentPosition);
                view.onSynthesisError();
            }
        });
        ScriptPlayer.getInstance().next();
    }

    /**
     * Scores the unit that ScriptPlayer reports as current. Every outcome posts a ScoreUpdate and
     * calls next, so the script advances whether scoring succeeds or not. A non-zero ret sets an
     * empty ASR result without a score, while a zero ret sets "success" along with the score. On
     * error the event carries null and no audio URL is set.
     */
    public void submitScore(String record_tlabel, String[] audioPaths, String audio) {
        UnitDto unit = ScriptPlayer.getInstance().getCurrentUnit();
        model.submitScore(activity, unit, record_tlabel, audioPaths, audio, new SimpleCallback<ScoreBean>() {
            @Override
            public void onSuccess(ScoreBean bean) {
                EventBus.getDefault().post(new ScoreEvents.ScoreUpdate(bean));
                if (bean.getRet() != 0) {
                    ScriptPlayer.getInstance().setAsrResult("");
                    ScriptPlayer.getInstance().setAudioUrl(bean.getResult().getRet_audio());
                    ScriptPlayer.getInstance().next();
                } else {
                    ScriptPlayer.getInstance().setAsrResult("success");
                    ScriptPlayer.getInstance().setScore(bean.getResult().getScore());
                    ScriptPlayer.getInstance().setAudioUrl(bean.getResult().getRet_audio());
                    ScriptPlayer.getInstance().next();
                }
            }

            @Override
            public void onError(Throwable e) {
                EventBus.getDefault().post(new ScoreEvents.ScoreUpdate(null));
                ScriptPlayer.getInstance().setAsrResult("");
                ScriptPlayer.getInstance().next();
            }
        });
    }


    public void setRecordingEnabled(boolean enabled) {
        model.setRecordingEnabled(enabled, activity);
    }

    public void saveProgress() {
        model.saveProgress(activity, units, currentPosition);
    }

    /**
     * Posts showResult to the main thread so the fragment swap runs there.
     */
    public void refreshOnMain() {
        RxThreads.main(this::showResult);
    }

    private void showResult() {
        showFragment(StudySelectFragment.newInstance(activity, currentWord, currentQuestion, currentWords, units.size(), asrIndex));
    }

}
