/*
 * Binder contract for controlling recognition: start, stop, cancel, pause, server and decoder
 * settings, audio input through offerAudioData, and listener registration. Stub does not override
 * onTransact, so these methods can only be reached as direct Java calls on the local object.
 */
package com.cm.speech.asr;

import android.content.Intent;
import android.os.RemoteException;

/**
 * The recognition service's binder interface. The service is not exported, so its binder always
 * lives in the caller's process and asInterface hands back the local object.
 */
public interface ISpeechRecognizerBinder extends android.os.IInterface {
    void startListening(Intent recognizerIntent) throws RemoteException;

    void stopListening() throws RemoteException;

    void cancel() throws RemoteException;

    void destroy() throws RemoteException;

    void pause(boolean enable) throws RemoteException;

    void resume() throws RemoteException;

    void setEngineType(String type) throws RemoteException;

    void setQNetUrl(String url) throws RemoteException;

    void setServerUrl(String url) throws RemoteException;

    void setHost(String host) throws RemoteException;

    void setMT(String mt) throws RemoteException;

    void setProtocol(String protocol) throws RemoteException;

    void setUserParams(String params) throws RemoteException;

    boolean isQnetEnable(String url, int type) throws RemoteException;

    void enableLocation(boolean enable) throws RemoteException;

    void setDisableListener(boolean disable) throws RemoteException;

    void offerAudioData(int type, int index, byte[] data, int length) throws RemoteException;

    void setWakeupThresh(int type, float thresh) throws RemoteException;

    void updateAwakenWord(String word) throws RemoteException;

    void register(ISpeechRecognizerListener listener) throws RemoteException;

    void unregister(ISpeechRecognizerListener listener) throws RemoteException;

    void setVad(boolean isOpen) throws RemoteException;

    void setLogDir(String logDir) throws RemoteException;

    void setUseH2(boolean isUseH2) throws RemoteException;

    void setDecodeParam(String param) throws RemoteException;

    void setLanguage(int language) throws RemoteException;

    void setServerPtc(String ptc) throws RemoteException;

    abstract class Stub extends android.os.Binder implements ISpeechRecognizerBinder {
        private static final String DESCRIPTOR = "com.cm.speech.asr.ISpeechRecognizerBinder";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on this binder
            // returns it.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISpeechRecognizerBinder asInterface(android.os.IBinder obj) {
            // Returns null for a null binder, and also for any binder with no local interface
            // under DESCRIPTOR, since no proxy exists for a remote one.
            return obj == null ? null : (ISpeechRecognizerBinder) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub serves as its own binder.
            return this;
        }
    }
}
