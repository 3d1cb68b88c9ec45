/*
 * Turns a lesson script into one flat list of steps, with the words block repeated once per unit,
 * and then walks that list one step at a time. Each step that plays audio waits for that audio's
 * length on a TickTimer and then calls next. A record step waits for the screen's result or for
 * its own timeout, and a score step picks its branch from that result. Download and TTS callbacks
 * go back to the main thread and are dropped once the step has moved on or the player has been
 * released. start must come before runCurrentStep or next, and release clears everything.
 */
package com.mivolor.etoolc.script;

import com.google.gson.Gson;
import com.mivolor.etoolc.MyApplication;
import com.mivolor.etoolc.bean.ScriptBean;
import com.mivolor.etoolc.bean.ScriptBean.DataBean.StepsBean.StepDetailBean;
import com.mivolor.etoolc.ble.command.BleAudioSender;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.ble.transfer.BleReceiveManager;
import com.mivolor.etoolc.data.AppPaths;
import com.mivolor.etoolc.data.ConfigLoader;
import com.mivolor.etoolc.dto.UnitDto;
import com.mivolor.etoolc.enums.RecordEnum;
import com.mivolor.etoolc.enums.RecordLiteEnum;
import com.mivolor.etoolc.tts.TTSFactory;
import com.starot.lib_base_command.TtsListener;
import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.XRetrofit;
import com.welnonix.lib_base.retrofit.api.TransferCallbacks;
import com.welnonix.lib_base.rx.RxThreads;
import com.welnonix.lib_base.rx.TickTimer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a lesson script over the chosen words. The script of lesson type n is the JSON that
 * JsonService keeps in ConfigLoader under CONFIG_JSON_n: data.study_step is the lesson in order,
 * and an entry of type "words" runs the block of data.steps named in its res once per word.
 * Step types:
 * <ul>
 * <li>audio: plays res on the device: "$word" the word's audio (setAudioRes), "$ret" the audio the
 * scoring returned (setAudioUrl, else default_res), otherwise a prompt under assets/;</li>
 * <li>word: moves to the next word (onWordProgress);</li>
 * <li>speak: shows and synthesises the word (res "word") or its meaning (res "mean");</li>
 * <li>record: the device listens for time seconds (onRecordState); the screen hands the result
 * in (setAsrResult, setScore, setAudioUrl) and calls runCurrentStep or next;</li>
 * <li>score: the first of the score steps in a row that matches plays its res: result 1 matches a
 * heard answer scored score_bottom..score_top, result 0 an answer not heard;</li>
 * <li>finish: the lesson ends (onFinish).</li>
 * </ul>
 * Each step but record goes on by itself once its audio has played (16 kHz 16-bit mono), unless
 * the player is paused; resuming runs the last step started again.
 */
public class ScriptPlayer implements TtsListener {
    /** Bytes of device audio per millisecond. */
    private static final int BYTES_PER_MS = 32;
    /** Pause after a step whose audio could not be played. */
    private static final int GAP_MS = 300;

    /**
     * Every path checks listener first, so no callback reaches the listener after release, except
     * the two calls that finish makes from its saved copy.
     */
    public interface ScriptListener {
        /** The word at position (0-based) is now studied; units.size() once all are done. */
        void onWordProgress(int position);

        /**
         * Gets the word, or its basic meaning, just before the same text goes to TTS.
         */
        void onSpeak(String text);

        /** The device starts or stops listening for the word (1-based) for seconds. */
        void onRecordState(boolean isStart, int currentWord, int seconds);

        /**
         * Always comes right after onWordProgress(units.size()), whether a finish step ends the
         * lesson or the player runs past the last step.
         */
        void onFinish();

        /** The script or its speech failed; the lesson can't go on. */
        void onError();
    }

    /**
     * Created lazily and shared by every caller; start resets it for each lesson.
     */
    private static ScriptPlayer instance;

    /**
     * The same StepDetailBean object is added once for every word, so a change to one entry
     * changes that step for all words.
     */
    private final List<StepDetailBean> steps = new ArrayList<>();
    /** Word of each step, -1 outside the words. */
    private final List<Integer> stepWords = new ArrayList<>();
    /**
     * release does not clear this list, which is why finish can still read units.size() after it
     * has released.
     */
    private List<UnitDto> units;
    private ScriptListener listener;
    /**
     * Holds at most one pending wait; every new wait cancels the old one first, so only one timer
     * can call next.
     */
    private TickTimer timer;
    /**
     * The step to run next; moving past the end makes runCurrentStep finish.
     */
    private int stepIndex;
    /**
     * The last step that started running; runCurrentStep uses it to notice a second call on the
     * same record step.
     */
    private int lastStepIndex;
    /**
     * Stays false until the first step runs, so a first next() runs step 0 instead of skipping it.
     */
    private boolean stepStarted;
    /**
     * A timer still fires while paused, but it no longer moves the lesson on.
     */
    private boolean paused;
    /**
     * Keeps the last word seen, so steps outside the words block (word -1) still refer to that
     * word.
     */
    private int wordIndex;
    /**
     * null while a record step waits; "success" means the answer was heard, and "" (set on
     * timeout) means it was not.
     */
    private String asrResult;
    /**
     * Compared with each score step's bounds; every record step resets it to 0.
     */
    private int score;
    private String audioUrl;
    /**
     * Played by a "$word" step; only the setter changes it within a lesson.
     */
    private String audioRes;

    /**
     * synchronized so that two threads calling at the same time cannot create two players.
     */
    public static synchronized ScriptPlayer getInstance() {
        if (instance == null) {
            instance = new ScriptPlayer();
        }
        return instance;
    }

    /**
     * Loads the script of the lesson type for the units; the first step runs on runCurrentStep or
     * next.
     */
    public void start(List<UnitDto> units, int type, ScriptListener listener) {
        // release comes first because it empties steps and nulls listener; the new listener is
        // therefore set only after it.
        release();
        this.units = units;
        this.listener = listener;
        // The lesson type picks the key, so type 2, for example, reads CONFIG_JSON_2.
        String json = ConfigLoader.getInstance().getStore().get("CONFIG_JSON_" + type);
        ScriptBean script = json == null ? null : new Gson().fromJson(json, ScriptBean.class);
        // With steps left empty and the listener already set, the next runCurrentStep reports
        // onError.
        if (script == null || script.getData() == null || script.getData().getStudy_step() == null) {
            Logger2.logError("[脚本] no script for lesson type %s", type);
            steps.clear();
            return;
        }
        // Example: study_step [audio, words "drill", finish] with 2 units and drill = [word,
        // audio, record] gives 1 + 6 + 1 = 8 steps, with stepWords [-1,0,0,0,1,1,1,-1].
        for (ScriptBean.DataBean.StudyStepBean frame : script.getData().getStudy_step()) {
            if ("words".equals(frame.getType())) {
                // A block name with no matching steps entry gives an empty list, so that words
                // entry adds nothing.
                List<StepDetailBean> block = block(script, frame.getRes());
                for (int word = 0; word < units.size(); word++) {
                    for (StepDetailBean detail : block) {
                        add(detail, word);
                    }
                }
            } else {
                // Only type, des and res are copied from the frame, so fields such as time or
                // default_res stay unset on these steps.
                StepDetailBean detail = new StepDetailBean();
                detail.setType(frame.getType());
                detail.setDes(frame.getDes());
                detail.setRes(frame.getRes());
                add(detail, -1);
            }
        }
    }

    /**
     * Returns the step_detail of the first steps entry whose step_name equals name, or an empty
     * list when none matches.
     */
    private static List<StepDetailBean> block(ScriptBean script, String name) {
        if (script.getData().getSteps() != null) {
            for (ScriptBean.DataBean.StepsBean steps : script.getData().getSteps()) {
                if (steps.getStep_name().equals(name) && steps.getStep_detail() != null) {
                    return steps.getStep_detail();
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Adding to both lists together keeps stepWords the same length as steps, index for index.
     */
    private void add(StepDetailBean detail, int word) {
        steps.add(detail);
        stepWords.add(word);
    }

    /** Finishes the current step and runs the one after it; before any step has run, the first. */
    public void next() {
        if (stepStarted) {
            endRecord(stepIndex);
            // Closes the record (if this is one) before the index moves on, while the index still
            // points at the record step.
            stepIndex = after(stepIndex);
        }
        runCurrentStep();
    }

    /** The step after index; after a score step, the step after its row of score steps. */
    private int after(int index) {
        // Any step that is not a score step just returns index + 1.
        boolean score = "score".equals(steps.get(index).getType());
        index++;
        // Example: for [record, score, score, score, audio], after(1) skips indexes 2 and 3 and
        // returns 4, so only one branch of a row ever plays.
        while (score && index < steps.size() && "score".equals(steps.get(index).getType())) {
            index++;
        }
        return index;
    }

    /** Runs the current step; a record step whose result is in goes on to the next step. */
    public void runCurrentStep() {
        if (listener == null) {
            return;
        }
        // Cancels any wait left by the previous step, so its timer cannot call next on top of this
        // run.
        cancelTimer();
        if (steps.isEmpty()) {
            listener.onError();
            return;
        }
        // Running past the last step acts as a finish step.
        if (stepIndex >= steps.size()) {
            finish();
            return;
        }
        StepDetailBean step = steps.get(stepIndex);
        // A second call on the same record step once its result is in moves the lesson on. With no
        // result yet, the record step simply starts again.
        if (stepStarted && stepIndex == lastStepIndex && "record".equals(step.getType()) && asrResult != null) {
            next();
            return;
        }
        lastStepIndex = stepIndex;
        stepStarted = true;
        // Steps outside the words block (-1) leave wordIndex unchanged.
        if (stepWords.get(stepIndex) >= 0) {
            wordIndex = stepWords.get(stepIndex);
        }
        Logger2.logError("[脚本] step %s %s %s", stepIndex, step.getType(), step.getDes());
        // String.valueOf turns a null type into "null", which reaches default and goes on instead
        // of throwing.
        switch (String.valueOf(step.getType())) {
            case "word":
                listener.onWordProgress(wordIndex);
                // A word step waits only the GAP_MS gap.
                goOn(0);
                break;
            case "audio":
                play(step.getRes(), step.getDefault_res());
                break;
            case "speak":
                // No timer starts here; onTtsSuccess starts the wait once the speech has been
                // synthesised.
                UnitDto unit = getCurrentUnit();
                String text = "mean".equals(step.getRes()) ? unit.getBean().getBasic_mean() : unit.getBean().getWord();
                listener.onSpeak(text);
                TTSFactory.getInstance().setTTSListener(this);
                TTSFactory.getInstance().start();
                TTSFactory.getInstance().sendText(text);
                break;
            case "record":
                // Clears the previous answer so the score steps see only this recording, and so
                // the second-call check above waits for a new result.
                asrResult = null;
                score = 0;
                audioUrl = null;
                listener.onRecordState(true, getCurrentWordIndex(), step.getTime());
                BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_START, RecordLiteEnum.LONG);
                timer = new TickTimer();
                // time is in seconds, so time 5 waits 5000 ms before onRecordTimeout runs.
                timer.startDelayed(step.getTime() * 1000L, t -> onRecordTimeout());
                break;
            case "score":
                // No branch matched (for example, heard with a score outside every range), so the
                // lesson goes on silently.
                StepDetailBean branch = branch();
                if (branch == null) {
                    goOn(0);
                } else {
                    play(branch.getRes(), branch.getDefault_res());
                }
                break;
            case "finish":
                finish();
                break;
            default:
                goOn(0);
                break;
        }
    }

    /** The first score step from the current one on that the result matches. */
    private StepDetailBean branch() {
        // Only "success" counts as heard; the timeout's "" or any other value counts as not heard.
        boolean heard = "success".equals(asrResult);
        for (int i = stepIndex; i < steps.size() && "score".equals(steps.get(i).getType()); i++) {
            StepDetailBean s = steps.get(i);
            // Example: with score 75 and result-1 steps [80..100] then [60..79], the first fails
            // and the second is returned. A result-0 step matches any unheard answer whatever the
            // score.
            if (s.getResult() == 1 ? heard && score >= s.getScore_bottom() && score <= s.getScore_top() : !heard) {
                return s;
            }
        }
        return null;
    }

    /** No answer came in the step's time: unless the device is still sending one, go on unheard. */
    private void onRecordTimeout() {
        timer = null;
        // When paused, when the result is already in, or while the device is still sending audio,
        // the step is left waiting until runCurrentStep or next is called.
        if (paused || asrResult != null || BleReceiveManager.getInstance().getReceiving().get()) {
            return;
        }
        BleCommands.getInstance().sendRecordState(RecordEnum.RECORD_STOP, RecordLiteEnum.STOP);
        // "" counts as unheard for the score steps, and being non-null it lets runCurrentStep's
        // record check pass as well.
        asrResult = "";
        next();
    }

    /**
     * Acts only when leaving a record step: it stops that step's timeout and reports that
     * listening has stopped.
     */
    private void endRecord(int index) {
        if (index < steps.size() && "record".equals(steps.get(index).getType())) {
            cancelTimer();
            listener.onRecordState(false, getCurrentWordIndex(), steps.get(index).getTime());
        }
    }

    private void finish() {
        // The listener is saved because release sets the field to null.
        ScriptListener l = listener;
        release();
        l.onWordProgress(units.size());
        l.onFinish();
    }

    private void play(String res, String defaultRes) {
        // "$word" maps to audioRes, "$ret" maps to audioUrl, and any other res has no URL.
        String url = "$word".equals(res) ? audioRes : "$ret".equals(res) ? audioUrl : null;
        // When "$ret" has no URL, default_res is used and played as an asset.
        if ("$ret".equals(res) && (url == null || url.isEmpty())) {
            res = defaultRes;
        }
        // A URL comes first, then an asset path; an empty res, or a "$" res with no URL, only
        // waits the gap.
        if (url != null && !url.isEmpty()) {
            playUrl(url);
        } else if (res != null && !res.isEmpty() && !res.startsWith("$")) {
            playAsset(res);
        } else {
            goOn(0);
        }
    }

    private void playAsset(String path) {
        int length;
        try (InputStream in = MyApplication.appContext.getAssets().open(path)) {
            // available() is taken as the prompt's length: 48000 bytes, for example, waits 1500 ms
            // plus the 300 ms gap.
            length = in.available();
        } catch (IOException e) {
            Logger2.logError("[脚本] no prompt %s", path);
            goOn(0);
            return;
        }
        // The prompt is sent only after the open has succeeded, so a missing asset never reaches
        // the device.
        BleAudioSender.getInstance().playAsset(path);
        goOn(length / BYTES_PER_MS);
    }

    private void playUrl(String url) {
        // Downloads go into a "study" folder under the user directory, or under the app's cache
        // directory when there is no user directory.
        File dir = new File(AppPaths.getUserDir() == null ? MyApplication.appContext.getCacheDir().getPath() : AppPaths.getUserDir(), "study");
        dir.mkdirs();
        // The index is captured so that a download finishing after its step has been left is
        // ignored.
        final int index = stepIndex;
        XRetrofit.getInstance().download(url, dir.getPath() + File.separator, new TransferCallbacks.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFile(String path) {
                // Back on the main thread, the check drops the file if the step has moved on or
                // the player has been released.
                RxThreads.main(() -> {
                    if (index == stepIndex && listener != null) {
                        BleAudioSender.getInstance().playFile(path);
                        // The wait follows the file's size: 64000 bytes gives 2000 ms.
                        goOn((int) (new File(path).length() / BYTES_PER_MS));
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                Logger2.logError("[脚本] audio %s: %s", url, e.getMessage());
                RxThreads.main(() -> {
                    if (index == stepIndex && listener != null) {
                        // A failed download just moves on after the gap.
                        goOn(0);
                    }
                });
            }

            @Override
            public void onRedirect(String url) {
            }
        });
    }

    /** Goes on to the next step once the current step's audio has played for ms. */
    private void goOn(int ms) {
        cancelTimer();
        timer = new TickTimer();
        // ms 2000 fires after 2300 ms; the gap also covers audio that could not be played (ms 0).
        timer.startDelayed(ms + GAP_MS, t -> {
            timer = null;
            // A paused player's timer is used up here, so nothing moves on until a step is run
            // again.
            if (!paused && listener != null) {
                next();
            }
        });
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onTtsSuccess(byte[] tts, int index, int type) {
        RxThreads.main(() -> {
            // Plays only while the current step is still a speak step; late speech for a step
            // already left is dropped.
            if (listener != null && "speak".equals(steps.get(stepIndex).getType())) {
                if (BleAudioSender.getInstance().isPlaying()) {
                    // the audio before is not confirmed to its end: it stops, as playAsset and playFile stop it
                    BleAudioSender.getInstance().stopPlayback();
                }
                BleAudioSender.getInstance().playSegment(tts, -1);
                // The wait is the synthesised byte count divided by 32 bytes per ms.
                goOn(tts.length / BYTES_PER_MS);
            }
        });
    }

    @Override
    public void onTtsError(int type, int errorCode) {
        // Any TTS error stops the lesson through onError.
        Logger2.logError("[脚本] tts error %s %s", type, errorCode);
        RxThreads.main(() -> {
            if (listener != null) {
                listener.onError();
            }
        });
    }

    @Override
    public void onTtsData(byte[] tts, int index, int type) {
    }

    @Override
    public void onTtsSegment(int byteLength) {
    }

    /** Stops the lesson: no step runs after this. */
    public void release() {
        // units and score are not reset here; finish relies on units surviving.
        cancelTimer();
        listener = null;
        steps.clear();
        stepWords.clear();
        stepIndex = 0;
        lastStepIndex = 0;
        stepStarted = false;
        paused = false;
        wordIndex = 0;
        asrResult = null;
        audioRes = null;
        audioUrl = null;
    }

    public UnitDto getCurrentUnit() {
        // Returns null before start or when wordIndex is past the list.
        return units == null || wordIndex >= units.size() ? null : units.get(wordIndex);
    }

    /** The current word's text, for the recogniser. */
    public String getCurrentWord() {
        UnitDto unit = getCurrentUnit();
        // Returns "" when there is no current unit.
        return unit == null ? "" : unit.getBean().getWord();
    }

    /** The current word, 1-based as onRecordState gives it. */
    public int getCurrentWordIndex() {
        return wordIndex + 1;
    }

    public ScriptListener getListener() {
        return listener;
    }

    /** The wait of the current step (its audio, or the time the device listens). */
    public TickTimer getTimer() {
        return timer;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Only sets the flag: it does not cancel the pending timer or stop audio that is already
     * playing.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getLastStepIndex() {
        return lastStepIndex;
    }

    public void setStepIndex(int stepIndex) {
        // Has no bounds check; an index past the end makes the next runCurrentStep finish the
        // lesson.
        this.stepIndex = stepIndex;
    }

    public void setAsrResult(String asrResult) {
        // The score steps treat only "success" as heard.
        this.asrResult = asrResult;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setAudioRes(String audioRes) {
        this.audioRes = audioRes;
    }
}
