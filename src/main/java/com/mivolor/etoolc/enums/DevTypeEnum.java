/*
 * Maps device type codes 0 to 4 to display labels, with NONE (0) standing for no connected device.
 */
package com.mivolor.etoolc.enums;

/**
 * Description:连接设备类型的枚举
 */
public enum DevTypeEnum {
    NONE(0, "未连接"),
    TYPE_BASE(1,"基础版"),
    TYPE_RECORD(2,"录音版"),
    TYPE_LITE(3,"青春版"),
    TYPE_TAIWAN(4,"台湾版本"),
    ;
    private String info;
    private int type;
    public int getType() {
        return type;
    }
    public String getInfo() {
        return info;
    }

    DevTypeEnum(int type, String info) {
        this.info = info;
        this.type = type;
    }

    /**
     * Scans values() for the matching code and returns its label; an unknown code such as 9
     * returns the fixed fallback text instead of null.
     */
    public static String getName(int type) {
        DevTypeEnum[] arr =  DevTypeEnum.values();
        for (DevTypeEnum typeEnum : arr) {
            if (typeEnum.getType() == type) {
                return typeEnum.getInfo();
            }
        }
        return "查询异常";
    }
}
