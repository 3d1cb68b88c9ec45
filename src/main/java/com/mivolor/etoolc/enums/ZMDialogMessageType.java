/*
 * Kinds of dialog message content; the constants carry no codes, so ordinal() reflects declaration
 * order only.
 */
package com.mivolor.etoolc.enums;

public enum ZMDialogMessageType {
    ZMDialogMessageTypeText,        //文本类型
    ZMDialogMessageTypeImage,       //图片类型
    ZMDialogMessageTypeAudio,       //音频类型
    ZMDialogMessageTypeVideo,       //视频类型
    ZMDialogMessageTypeTranslation  //文本翻译的类型
}
