/*
 * Runs one recognition request on the thread that calls onExecute. It builds parameters, opens a
 * decoder, starts a feeder thread that moves packets from the shared PacketQueue into the decoder,
 * then blocks reading results until a final result, an error or a forced cancel. The two threads
 * share mDecoder and mAudioEnded: the feeder sets mAudioEnded after the end marker, so the reader
 * can tell a result still to come from a timeout. The decoder is closed in finally on every exit,
 * and any error becomes an INFO_ASR_FINISH that carries the exception.
 */
package com.cm.speech.asr;

import android.os.Bundle;
import android.text.TextUtils;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.http.Result;
import com.cm.speech.http.StreamingPost;
import com.cm.speech.packet.Packet;
import com.cm.speech.packet.PacketQueue;
import com.cm.speech.qnet.QnetSetting;
import com.cm.speech.util.SharedPrefsUtil;

import java.util.HashMap;
import java.util.UUID;

/**
 * One "asr" request: the audio packets offered to the service go to the recognition server
 * through a streaming decoder, and the request reports ready, speech begin and end, the partial
 * results and the final result (or why there is none) as Info items.
 */
final class AsrReq extends AbsReq {

    /** Set by setVad; the local VAD engine that would read it is not part of this SDK build. */
    static volatile boolean openVad = true;
    /** While paused (pause/resume), offered audio is dropped. */
    private static volatile boolean vadDisabled;

    /**
     * Volatile because onExecute writes it and both the feeder thread and onCancel read it.
     */
    private volatile IDecoder mDecoder;
    private volatile Thread mFeeder;
    /**
     * Written by the feeder and read by readResults. Once it is true, END has been sent, so an
     * empty result counts as a timeout.
     */
    private volatile boolean mAudioEnded;

    AsrReq(Console console, String args) {
        super(console, "AsrReq", args);
    }

    /**
     * Static, so a pause applies to every AsrReq, including ones started while it lasts.
     */
    static void disableVad(boolean disable) {
        vadDisabled = disable;
    }

    static void enableVad() {
        vadDisabled = false;
    }

    @Override
    protected byte[] getLicenseInfo() {
        return null;
    }

    @Override
    protected void onExecute() {
        // A new sid for each request; it is saved under "asrSin" and later set on an exception
        // result, so a failure can be matched to its session.
        String sid = UUID.randomUUID().toString();
        try {
            mParams = buildParams();
            SharedPrefsUtil.setParam(mConsole.getContext(), "asrSin", "sid", sid);
            // The qnet decoder needs the native qnet library; without it audio goes over HTTP.
            mDecoder = QnetSetting.enabled && RecognitionService.isLoadLibrary
                    ? new StreamingAsrQnetDecoder(mParams, sid, null, 0, 0)
                    : new StreamingAsrDecoder(mParams, sid);
            // Started before READY is reported, so READY means the decoder is running. If start
            // fails, READY is skipped and FINISH is sent with the exception.
            mDecoder.start();
            addInfo(new Info(Info.INFO_ASR_READY, null));
            mFeeder = new Thread(new Runnable() {
                @Override
                public void run() {
                    feed();
                }
            }, "asr-feeder");
            // The feeder runs while this thread reads results. readResults returns only after a
            // final or exception result, a timeout or a forced cancel.
            mFeeder.start();
            readResults(sid);
        } catch (Exception e) {
            // addInfo can fail too; that failure is swallowed so no exception leaves onExecute.
            try {
                addInfo(new Info(Info.INFO_ASR_FINISH, e));
            } catch (Exception ignored) {
            }
        } finally {
            // mDecoder is still null here if buildParams or the decoder constructor threw, so
            // there is nothing to close.
            if (mDecoder != null) {
                mDecoder.close();
            }
        }
    }

    /** Defaults, then the server settings made through ASRContext, then the intent's arguments. */
    private HashMap<String, Object> buildParams() {
        Args args = new Args(mConsole.getContext(), null);
        String h2url = TextUtils.isEmpty(QnetSetting.baseUrl) ? StreamingPost.param_server_url : QnetSetting.baseUrl;
        if (!TextUtils.isEmpty(h2url)) {
            args.parse("context", "--decoder_server.h2url " + h2url);
        }
        // The parsed arguments are copied into a new HashMap, which becomes mParams for the
        // decoder.
        return new HashMap<>(args.parse("user", userArgsString).create());
    }

    /** Hands the queued packets to the decoder; a packet of kind 2 is the utterance's last. */
    private void feed() {
        // Tracks whether any audio has gone out: the first packet sent carries BEGIN and triggers
        // SPEECH_BEGIN, and later packets carry DEFAULT.
        boolean begun = false;
        try {
            while (!isCanceled()) {
                Packet packet = PacketQueue.getInstance().take();
                // Null packets, and packets taken while paused, are dropped rather than buffered,
                // so audio offered during a pause is lost.
                if (packet == null || vadDisabled) {
                    continue;
                }
                mDecoder.sendData(packet.getData(), 0, packet.getLength(),
                        begun ? SpeechStatus.DEFAULT : SpeechStatus.BEGIN);
                if (!begun) {
                    begun = true;
                    addInfo(new Info(Info.INFO_ASR_SPEECH_BEGIN, indexBundle(packet)));
                }
                // Kind 2 closes the utterance: END is sent, SPEECH_END is reported with that
                // packet's index, and this feeder takes no more packets.
                if (packet.getKind() == 2) {
                    endAudio();
                    addInfo(new Info(Info.INFO_ASR_SPEECH_END, indexBundle(packet)));
                    return;
                }
            }
            // stopListening: what was said so far is the utterance
            if (begun && !isForceCanceled()) {
                endAudio();
            }
        } catch (Exception e) {
            // Errors here are only logged, and the feeder ends without telling the result reader.
            CLog.u("exception", e.getMessage());
        }
    }

    private void endAudio() throws Exception {
        // mAudioEnded is set only after END is sent, so if the send fails, readResults keeps
        // waiting instead of reporting a timeout.
        mDecoder.sendData(new byte[0], 0, 0, SpeechStatus.END);
        mAudioEnded = true;
    }

    private static Bundle indexBundle(Packet packet) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", packet.getIndex());
        return bundle;
    }

    private void readResults(String sid) throws Exception {
        // Only a forced cancel stops this loop from outside; a plain cancel stops the feeder but
        // still lets the final result arrive.
        while (!isForceCanceled()) {
            Result.JsonResult result = mDecoder.getResult();
            if (result == null) {
                // A null result before END means poll again. A null after END means no final
                // result came, and onExecute reports the thrown timeout as FINISH carrying the
                // exception.
                if (mAudioEnded) {
                    throw new Exception(Er.setErrorInfo(Er.ErAndroidID.ERROR_NETWORK_TIMEOUT,
                            Er.ErDescriptor.ERROR_NETWORK_END_OF_SPEECH_TIMEOUT));
                }
            } else if (result instanceof Result.ExceptionResult) {
                ((Result.ExceptionResult) result).sid = sid;
                // The exception result itself is the Info payload, carrying its sid, while a final
                // result is sent as a bundle.
                addInfo(new Info(Info.INFO_ASR_FINISH, result));
                return;
            } else if (result instanceof Result.FinalResult) {
                addInfo(new Info(Info.INFO_ASR_FINISH, result.toBundle()));
                return;
            } else if (result instanceof Result.RunningResult) {
                // A partial result is reported and the loop keeps reading.
                addInfo(new Info(Info.INFO_ASR_RESULT_PARTIAL, result.toBundle()));
            }
        }
    }

    @Override
    protected void onCancel(boolean force) {
        // Copied to a local so the value checked for null is the one that is then interrupted.
        Thread feeder = mFeeder;
        if (feeder != null) {
            feeder.interrupt();
        }
        // Both kinds of cancel interrupt the feeder; only a forced cancel also closes the decoder
        // and posts INFO_EXIT.
        if (force) {
            IDecoder decoder = mDecoder;
            if (decoder != null) {
                decoder.close();
            }
            // wakes the service's task, which waits in notice() for this request's next Info
            try {
                addInfo(new Info(Info.INFO_EXIT, null));
            } catch (Exception ignored) {
            }
        }
    }
}
