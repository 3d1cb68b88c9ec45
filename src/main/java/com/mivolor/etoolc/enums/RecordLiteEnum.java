/*
 * Light modes 0x00 to 0x02 (off, steady, breathing), sent alongside a RecordEnum command, for
 * example RECORD_OUT with STOP when a study session ends.
 */
package com.mivolor.etoolc.enums;

public enum  RecordLiteEnum {
    //关灯
    STOP(0x00, "关灯"),
    //常亮
    LONG(0x01,"常亮"),
    //呼吸灯
    Lite(0x02, "呼吸灯"),
    ;

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    RecordLiteEnum(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
