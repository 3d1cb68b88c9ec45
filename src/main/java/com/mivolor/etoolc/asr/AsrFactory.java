/*
 * Keeps one shared speech-recognition engine. initEngine(OVS) builds an AsrOvsEngine and starts it
 * in a way picked from the TTS config mode and the user's language, and writeAudio(OVS, ...) then
 * forwards audio buffers to it, while the BING type only logs. initEngine must run first, because
 * audio sent while no engine exists is dropped.
 */
package com.mivolor.etoolc.asr;

import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.script.ScriptPlayer;
import com.starot.lib_asr_ovs.AsrOvsEngine;

public class AsrFactory {

    /**
     * Built lazily by getInstance; the second null check inside the lock keeps two threads that
     * both saw null from creating two instances.
     */
    private static AsrFactory instance=null;

    public enum SupportType{
        OVS,BING
    }

    private AsrOvsEngine engine;



    public AsrOvsEngine getEngine() {
        return engine;
    }

    /**
     * Read only by the startDecord call; it stays 0 unless setAudioMode runs before initEngine.
     */
    private int audioMode;

    public void setAudioMode(int audioMode) {
        this.audioMode = audioMode;
    }

    private AsrFactory() {
    }

    public static AsrFactory getInstance() {
        if (instance == null) {
            synchronized (AsrFactory.class) {
                if (instance == null) {
                    instance = new AsrFactory();
                }
            }
        }
        return instance;
    }

    public void initEngine(SupportType type){
        if (SupportType.BING == type) {
            Logger2.logError("[asr] get bing asr");
        }else if (SupportType.OVS == type) {
            Logger2.logError("[asr] get ovs asr");

            // Each OVS call replaces the reference, so later audio reaches only the newest engine.
            engine = new AsrOvsEngine();
            String lang = UserConfigComponent.getInstance().getUserConfig().getLanguage();


            Logger2.logError("当前的模式 %s", TtsComponent.getInstance().getTtsConfig().getMode());

            TtsComponent.getInstance().getTtsConfig().setMode(0);
            if (TtsComponent.getInstance().getTtsConfig().getMode() == 1)
            {

                engine.startDecord(audioMode,(lang.equals("zh")?1:2), ScriptPlayer.getInstance().getCurrentWord());
            }else if(TtsComponent.getInstance().getTtsConfig().getMode() == 2)
            {
                engine.startTranslate();
            }else
                {
                    // "zh" maps to 1; any other code, e.g. "en", maps to 2.
                    int language = lang.equals("zh") ? 1 : 2;
                    engine.startByType(language);
                }
        }
    }

    public void writeAudio(SupportType type, byte[] by, boolean eof, int bySize) {
        if (type == SupportType.OVS) {
            if (engine != null) {
                engine.sendAudio(eof, by, bySize);
            }
        }
    }
}
