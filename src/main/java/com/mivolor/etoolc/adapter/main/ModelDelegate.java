/*
 * Renders a stored translation record as a bubble showing the source text and the destination
 * text, and plays the record back when tapped. The row's background and the language indicator
 * switch on the record's source-language code. A tap either hands the existing file at the
 * destination path to BleAudioSender or falls back to text-to-speech of the destination text.
 */
package com.mivolor.etoolc.adapter.main;

import android.view.View;

import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.ble.command.BleAudioSender;
import com.mivolor.etoolc.dto.TranslateResultModel;
import com.mivolor.etoolc.tts.TTSFactory;
import com.mivolor.etoolc.ui.view.TVLanView;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;

public class ModelDelegate
        implements
        ItemViewDelegate<TranslateResultModel> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_main_translate_model;
    }

    @Override
    public boolean isForViewType(TranslateResultModel item, int position) {
        // This only matches items whose feedback maps to TYPE_TRANSLATOR, so getTranslatorDb is
        // read only for items of that kind.
        return ItemTypes.getItemType(item) == ItemTypes.TYPE_TRANSLATOR ;
    }

    // plays the translated audio file if it exists, otherwise speaks the translation via TTS
    private static void onModelClick(TranslateResultModel model, View v ){
        Logger2.logError("翻译model   %s",model.toString());
        // getTranslatorDb is read without a null check, so every item routed here must carry a
        // translator record.
        String destPath = model.getTranslatorDb().getDestPath();
        // A null or empty destination path ends the tap with nothing played and no TTS, even when
        // destination text exists.
        if (destPath != null && !destPath.isEmpty()) {
            Logger2.logError("dest Path %s",destPath);
            File file = new File(destPath);

            if (file.exists()) {
                Logger2.logError("文件存在");
                BleAudioSender.getInstance().playFile(destPath);
            }else {
                Logger2.logError("文件不存在");
                // The TTS engine is started again before the text is sent, on every fallback tap.
                TTSFactory.getInstance().start();
                TTSFactory.getInstance().sendText(model.getTranslatorDb().getDestString());
            }
        } else {
            return;
        }
    }

    @Override
    public void convert(ViewHolder holder, TranslateResultModel t, int position) {
        holder.setText(R.id.item_main_left_tv_china, t.getTranslatorDb().getSrcString());
        holder.setText(R.id.item_main_left_tv_english, t.getTranslatorDb().getDestString());
        View linear = holder.getView(R.id.item_main_left_ll);
        TVLanView ime = (TVLanView) holder.getView(R.id.item_main_two_language);
        // Language code 2 selects the blue background and passes true to setTv. Any other code
        // gets the other background and false.
        if(t.getTranslatorDb().getFromLanguage() == 2){
            linear.setBackgroundResource(R.drawable.view_main_bg_blue);
            ime.setTv(true);
        }else {
            linear.setBackgroundResource(R.drawable.view_main_bg_write);
            ime.setTv(false);
        }
        // The lambda holds the item from this bind, and a recycled view gets a new listener on its
        // next bind.
        holder.getConvertView().setOnClickListener((v) -> onModelClick(t,v));
    }
}
