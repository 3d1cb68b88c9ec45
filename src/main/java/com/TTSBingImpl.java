/*
 * Turns text into encoded audio for an OnOvsTTSListener. configure must run before speak, which
 * reads ttsBean; start sets the listener, which may stay null because every callback checks it.
 * speak reuses the cached token unless it is null or b.a(token) returns true, and in that case
 * synthesizes only after a new token arrives. The synthesized bytes pass through a temporary MP3
 * file, are decoded and re-encoded, and then reach the listener. onError gets 1 with -1 for
 * synthesis or file errors, -2 for token errors and -3 for codec errors.
 */
package com;

import com.welnonix.lib_base.retrofit.XRetrofit;
import com.common.log.Logger;
import com.microsoft.speech.tts.Synthesizer;
import com.microsoft.speech.tts.Voice;
import com.microsoft.speech.tts.b;
import com.microsoft.speech.tts.c;
import com.microsoft.speech.tts.d;
import com.microsoft.speech.tts.e;
import com.starot.lib_base_command.OnOvsTTSListener;
import com.starot.spark.AudioCodec;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 微软在线语音合成实现
 */

public class TTSBingImpl {

    private OnOvsTTSListener listener;
    private TTSBean ttsBean;
    private String token;
    private Synthesizer synthesizer;
    private e tokenRequest;
    private d ttsTask;
    /**
     * Only configure resets these flags, so once set they stay set for later speak calls;
     * onError(1, -2) is sent only while bingTokenFailed is true.
     */
    private boolean bingTokenFailed = false;
    private boolean sparkTokenFailed = false;

    public void configure(TTSBean bean) {
        this.bingTokenFailed = false;
        this.sparkTokenFailed = false;
        this.ttsBean = bean;
        synthesizer = new Synthesizer(bean.getMsTTSKEY());
        synthesizer.a = "audio-16khz-32kbitrate-mono-mp3";
    }

    public void start(OnOvsTTSListener listener) {
        this.listener = listener;
    }

    /**
     * Both token branches share the same logic: on success, cancel pending work, cache the token
     * and synthesize; on failure, set the flag for the reported type. Because getToken always
     * reports TTSTOKEN.BING, every token failure sets bingTokenFailed.
     */
    public void speak(final String text) {
        if (token == null) {
            Logger.d("[tts] token token is Null");
            getToken(new c() {
                @Override
                public void a(String ttsToken, TTSTOKEN type) {
                    Logger.d("[tts] token received , type is %s", type.info);
                    // cancelAll must run before synthesize, because it cancels and nulls ttsTask;
                    // running it afterwards would cancel the task that was just started.
                    cancelAll();
                    token = ttsToken;
                    synthesize(text);

                }

                @Override
                public void a(Throwable t, TTSTOKEN type) {
                    Logger.d("[tts] token error %s , type is %s", t.getMessage(),type.info);
                    if (type == TTSTOKEN.BING) {
                        bingTokenFailed = true;
                    }
                    if(type == TTSTOKEN.Spark){
                        sparkTokenFailed = true;
                    }
                    Logger.d("[tts] token onOvsTTSListener %s , isTokenSpark is %s , isTokenBing %s", listener, sparkTokenFailed, bingTokenFailed);
                    if (listener != null && bingTokenFailed) {
                        listener.onError(1, -2);
                    }
                }
            });
            return;
        }
        boolean isTokenOverdue = b.a(this.token);
        Logger.d("[tts] token  is isTokenOverdue " + isTokenOverdue);
        if (isTokenOverdue) {
            getToken(new c() {
                @Override
                public void a(String ttsToken, TTSTOKEN type) {
                    Logger.d("[tts] token received , type is %s", type.info);
                    cancelAll();
                    token = ttsToken;
                    synthesize(text);

                }

                @Override
                public void a(Throwable t, TTSTOKEN type) {
                    Logger.d("[tts] token error %s , type is %s", t.getMessage(),type.info);
                    if (type == TTSTOKEN.BING) {
                        bingTokenFailed = true;
                    }
                    if(type == TTSTOKEN.Spark){
                        sparkTokenFailed = true;
                    }
                    if (listener != null && bingTokenFailed) {
                        listener.onError(1, -2);
                    }
                }
            });
            return;
        }
        synthesize(text);

    }

    /**
     * 合成
     */
    private void synthesize(String text) {
        Voice voice = new Voice(ttsBean.getMsKey(), ttsBean.getMsVoice(), ttsBean.getGender(), true);
        long downLoadStart = System.currentTimeMillis();
        // downLoadStart is taken before the task is built, so the elapsed time covers the whole
        // request: a start of 1000 and a callback at 1350 give onCostTime(350, 0, 0, 0).
        ttsTask = new d(voice, text, token, ttsBean.getMsTTSAuthkey(), ttsBean.getMsTTSURL(), new b() {

            @Override
            public void a(final byte[] data) {
                // An empty result counts as a failure and gets the same -1 code as the error
                // callback.
                if (data.length <= 0) {
                    if (listener != null) {
                        listener.onError(1, -1);
                    }
                } else {
                    if (listener != null) {
                        long downLoadEnd = System.currentTimeMillis();
                        listener.onCostTime(downLoadEnd - downLoadStart, 0L, 0L, 0);
                    }

                    // The path is the configured directory plus a millisecond stamp, so a tempDir
                    // of /cache gives /cache/temp.1350.mp3.
                    final String temp = ttsBean.getTempDir() + "/temp." + System.currentTimeMillis() +".mp3";
                    saveAndConvert(temp, data);
                }
            }

            @Override
            public void a(final int error) {
                if (listener != null) {
                    listener.onError(1, -1);
                }
            }
        });
        ttsTask.execute();
    }

    /**
     * Each stage reports its time in its own onCostTime slot: decode time as the third argument
     * with type 2, encode time as the second with type 1. finally deletes the temp file on every
     * path, including the early returns.
     */
    private void saveAndConvert(final String temp, byte[] data) {
        try {
            FileOutputStream fos = new FileOutputStream(new File(temp));
            fos.write(data);
            fos.close();

            //转码
            long decodeStart = System.currentTimeMillis();
            AudioCodec audioCodeC = new AudioCodec();
            // decode reads the file written just above, so the stream must be closed first; a null
            // result ends the call with onError(1, -3).
            byte[] byteArray = audioCodeC.decode(temp);
            if (byteArray == null) {
                //解码失败
                Logger.d("[tts] bing convert mp3 to pcm failed");
                if (listener != null) {
                    listener.onError(1, -3);
                }
                return;
            }

            long decodeEnd = System.currentTimeMillis();
            if (listener != null) {
                listener.onCostTime(0L, 0L, decodeEnd - decodeStart, 2);
            }

            //编码
            long encodeStart = System.currentTimeMillis();
            // initEncoder is called on the same AudioCodec before encode; the encoded bytes go to
            // both onResult and onPlay, with -1 and 1 passed unchanged.
            audioCodeC.initEncoder();
            byte[] finalByte = audioCodeC.encode(byteArray);
            if (finalByte == null) {
                if (listener != null) {
                    listener.onError(1, -3);
                }
                return;
            }
            long encodeEnd = System.currentTimeMillis();
            if (listener != null) {
                listener.onCostTime(0L, encodeEnd - encodeStart, 0L, 1);
                listener.onResult(finalByte, -1, 1);
                listener.onPlay(finalByte, -1, 1);
            }
        } catch (Exception e) {
            Logger.e("download tts file failed " + e.getMessage());
            if (listener != null) {
                listener.onError(1, -1);
            }
        } finally {
            File file = new File(temp);
            file.delete();
        }
    }

    /**
     * Cancels and clears the stored token request and synthesis task, and asks the shared
     * XRetrofit instance to cancel with CancelEnum.Request; when both fields are null, only the
     * XRetrofit call runs.
     */
    public void cancelAll() {
        if (tokenRequest != null) {
            tokenRequest.cancel(true);
            tokenRequest = null;
        }

        XRetrofit.getInstance().cancel(XRetrofit.CancelEnum.Request);

        if (ttsTask != null) {
            ttsTask.cancel(true);
            ttsTask = null;
        }

    }

    public void getToken(c callback) {
        getTokenByBing(callback);
    }

    /**
     * An earlier request still held in tokenRequest is cancelled before the field is replaced. The
     * wrapper ignores the type the inner callback reports and always forwards TTSTOKEN.BING.
     */
    private void getTokenByBing(c callback) {
        if (tokenRequest != null) {
            tokenRequest.cancel(true);
        }
        tokenRequest = new e(ttsBean.getMsTTSKEY(), ttsBean.getMsTTSToken(), new c() {
            @Override
            public void a(String ttsToken, TTSTOKEN type) {
                if (callback != null) {
                    callback.a(ttsToken, TTSTOKEN.BING);
                }
            }

            @Override
            public void a(Throwable t, TTSTOKEN type) {
                if (callback != null) {
                    callback.a(t, TTSTOKEN.BING);
                }
            }
        });
        tokenRequest.execute();
    }

    /**
     * info is the text written into the token log lines in speak.
     */
    public enum TTSTOKEN {
        BING(1, "bing"), Spark(0, "spark");
        private int code;
        private String info;

        TTSTOKEN(int code, String info) {
            this.code = code;
            this.info = info;
        }
    }
}
