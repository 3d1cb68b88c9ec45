/*
 * Server-backed synthesizer: the constructor only stores context, init string and listener, and
 * the data organizer is built later, on the first synthesis call, from the shared config.
 */
package com.aldazo.speechsynthesizer;

import android.content.Context;

import com.aldazo.speechsynthesizer.data.ServerSpeechDataOrganizer;

public class ServerSpeechSynthesizer extends SpeechSynthesizer {

    protected ServerSpeechSynthesizer(Context context, String initParams, SpeechSynthesizerListener listener) {
        mContext = context;
        mInitParams = initParams;
        mSSListener = listener;
    }

    @Override
    protected void initDataOrganizer(SpeechSynthesizerListener listener) {
        // Created once and then reused; later calls only attach the listener passed in.
        if (mDataOrganizer == null) {
            mDataOrganizer = new ServerSpeechDataOrganizer(mContext, mSynthesizeConfig);
        }
        mDataOrganizer.setSynthesizerListener(listener);
    }

    @Override
    public int getSynthesizerType() {
        return SYNTHESIZER_SERVER;
    }

    @Override
    public void setAppId(String appId) {

    }

    @Override
    public void setApiKey(String apiKey, String secretKey) {

    }
}
