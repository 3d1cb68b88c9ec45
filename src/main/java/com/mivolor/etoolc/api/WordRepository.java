package com.mivolor.etoolc.api;

import com.welnonix.lib_base.retrofit.XRetrofit;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.retrofit.api.TransferCallbacks;
import com.mivolor.etoolc.bean.SearchNewBean;
import com.mivolor.etoolc.component.TtsComponent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Looks words up in the backend's dictionary, and fetches and joins their audio.
 */
public class WordRepository {

    /** The word's meanings; ret 2 when the dictionary has none. */
    public void search(String word, SimpleCallback<SearchNewBean> callback) {
        BackendCall.get(SearchNewBean.class, "word/search", Collections.singletonMap("word", word), callback);
    }

    /** Downloads into the app's audio folder (once per file name) and answers the file's path. */
    public void downloadAudio(String url, SimpleCallback<String> callback) {
        String dir = TtsComponent.getInstance().getConfig().getRootPath() + "/audio";
        XRetrofit.getInstance().baseUrl(BackendCall.API).download(url, dir, new TransferCallbacks.DownloadCallback() {
            @Override
            public void onProgress(int data) {
            }

            @Override
            public void onFile(String path) {
                callback.onSuccess(path);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onRedirect(String url) {
            }
        });
    }

    /** The file's bytes; none when it can't be read. */
    public byte[] readAudioFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    public byte[] concatBytes(byte[] first, byte[] second) {
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
