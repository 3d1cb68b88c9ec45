/*
 * Holds one settings row's title, msg, showRightImg, tag and red. Lombok @Data generates the
 * setters and accessors that are not written by hand, plus equals, hashCode and toString.
 */
package com.mivolor.etoolc.dto;

import lombok.Data;

@Data
public class SettingItemDto {
    private String title;
    private String msg;
    private int showRightImg;
    private int tag;
    private int red=0;//是否显示红点

    public void setRed(int red) {
        this.red = red;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public int getShowRightImg() {
        return showRightImg;
    }

    public  int getTag(){
        return tag;
    }

    /**
     * This is the only constructor; red is not a parameter and stays 0 until setRed is called.
     */
    public SettingItemDto( String title,String msg, int showRightImg,int tag) {
        this.title=title;
        this.tag=tag;
        this.msg=msg;
        this.showRightImg=showRightImg;
    }

    public int getRed() {
        return red;
    }
}
