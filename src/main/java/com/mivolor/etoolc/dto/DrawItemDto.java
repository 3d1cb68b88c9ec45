/*
 * Lombok @Data supplies the accessors, equals and hashCode, and @Builder supplies
 * DrawItemDto.builder() backed by an all-arguments constructor, so instances are made through the
 * builder.
 */
package com.mivolor.etoolc.dto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class DrawItemDto {
    private int res;
    private String title;
    private int tag;
    private  int bleStatus;
    private  int power;
    private  int showRecord;
    private  int showRed;

    /**
     * The output is labelled DrawRyItemBean, not with the class name.
     */
    @Override
    public String toString() {
        return "DrawRyItemBean(res=" + getRes() + ", title=" + getTitle() + ", tag=" + getTag() + ", bleStatus=" + getBleStatus() + ", power=" + getPower() + ", showRecord=" + getShowRecord() + ", showRed=" + getShowRed() + ")";
    }
}
