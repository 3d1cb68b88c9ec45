/*
 * Lists recording command codes 0x01 to 0x07, each with a label; StudyPresenter2 sends RECORD_OUT
 * together with a RecordLiteEnum light mode through sendRecordState when a session ends.
 */
package com.mivolor.etoolc.enums;

/**
 * Description:录音状态
 */
public enum  RecordEnum {
    //录音开始
    RECORD_START(0x01, "录音开始"),
    //录音停止
    RECORD_STOP(0x02,"录音停止"),
    //进入录音包透模式
    RECORD_IN(0x03, "进入录音模式"),
    //退出录音包透模式
    RECORD_OUT(0x04, "退出录音模式"),
    //暂停 或者 继续
    RECORD_05(0x05, " 暂停 或者 开始"),
    RECORD_ERROR(0x06, "dev发送0x06命令，告知APP蓝牙异常发送数据慢"),
    RECORD_LITE(0x07, "单独控制呼吸灯"),
    ;

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    RecordEnum(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

}
