/*
 * Pairs recording format codes 0x00 and 0x01 with the names g722 and wav, which getFileName
 * returns.
 */
package com.mivolor.etoolc.enums;

public enum  RecordTypeEnum {
    G722(0x00, "g722"),
    WAV(0x01,"wav")
    ;
    private int type;
    private String fileName;

    public int getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    RecordTypeEnum(int type, String fileName) {
        this.type = type;
        this.fileName = fileName;
    }
}
