/*
 * Renders a dictionary result row and, on a throttled tap, plays its pronunciation. The tap asks
 * the presenter's WordRepository to download the item's audio, then looks for a cached TTS file
 * named after the item's TTS text. When that file exists, the two byte arrays are joined and sent
 * to BleAudioSender as one segment. Otherwise the downloaded path is handed to the presenter and
 * the TTS text is synthesized. A failed download shows a message dialog and plays a built-in error
 * sound.
 */
package com.mivolor.etoolc.adapter.main;

import android.view.View;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.WordRepository;
import com.mivolor.etoolc.ble.command.BleAudioSender;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.dto.TranslateResultModel;
import com.mivolor.etoolc.enums.EAIError;
import com.mivolor.etoolc.fragment.main.MainTranslateFragment;
import com.mivolor.etoolc.presenter.MainPresenter;
import com.mivolor.etoolc.tts.TTSFactory;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;

public class TranslateDelegate implements ItemViewDelegate<TranslateResultModel> {
    private MainTranslateFragment fragment;
    /**
     * The presenter supplies the WordRepository and receives the downloaded audio path in the TTS
     * fallback.
     */
    private MainPresenter service;

    public TranslateDelegate(MainTranslateFragment fragment, MainPresenter service) {
        this.fragment = fragment;
        this.service = service;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_main_translate;
    }

    @Override
    public boolean isForViewType(TranslateResultModel item, int position) {
        return ItemTypes.getItemType(item) == ItemTypes.TYPE_NONE;
    }

    private void onItemClick(int position, TranslateResultModel item, View view) {
        Logger2.logError("[MainTranslateAdapter] pos %s  ; click %s", position, item.toString());
        // The same repository downloads the audio, reads both files and joins them inside the
        // callback.
        WordRepository wordRepository = this.service.getModel();
        wordRepository.downloadAudio(item.getAudio(), new SimpleCallback<String>() {
            @Override
            public void onSuccess(String audioPath) {
               // The cache path is root + "/audio/" + TTS text + ".g722". For example, root /r and
               // text apple give /r/audio/apple.g722.
               String path = TtsComponent.getInstance().getTtsConfig().getRootPath() + "/audio/" + item.getTtsInfo() + ".g722";
                Logger2.logError("[MainTranslateAdapter] path %s", path);
                boolean exists = new File(path).exists();
                Logger2.logError("[MainTranslateAdapter] exists %s", exists);
                if(exists) {
                    // play the downloaded audio followed by the locally cached TTS audio
                    byte[] audioFile = wordRepository.readAudioFile(audioPath);
                    byte[] ttsFile = wordRepository.readAudioFile(path);

                    byte[] merged = wordRepository.concatBytes(audioFile, ttsFile);

                    BleAudioSender.getInstance().playSegment(merged, -1);
                } else {
                    // The downloaded path is handed over before the engine starts. The text sent
                    // to it is the same ttsInfo used for the cache file name.
                    service.setCurrentAudioPath(audioPath);
                    TTSFactory.getInstance().start();
                    TTSFactory.getInstance().sendText(item.getTtsInfo());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A download failure does two things: it shows the dialog and plays the TTS_ERROR
                // sound.
                DialogHelper.showMessage(fragment.getActivity(), "播报失败");
                BleAudioSender.getInstance().playRawResource(EAIError.TTS_ERROR);
            }
        });
    }

    @Override
    public void convert(ViewHolder holder, TranslateResultModel t, int position) {
        holder.setText(R.id.item_title_world, t.getUserWord());
        holder.setText(R.id.item_title_world_user, t.getWord());
        holder.setText(R.id.item_info, t.getSemantics());

        // The position and item captured here are the ones logged and used on a tap.
        ViewClicks.throttleClicks(holder.getConvertView(), 1000L, (view) -> onItemClick(position, t, view));
    }

}
