/*
 * One row of a unit list; type holds Type_title (1) or Type_content (2), and @Data generates
 * accessors for the instance fields only.
 */
package com.mivolor.etoolc.dto;

import com.mivolor.etoolc.bean.UnitBean;

import java.io.Serializable;

import lombok.Data;

@Data
public class UnitDto implements Serializable {
    static public int Type_title=1;
    static public int Type_content=2;
    private UnitBean.ResultBean.DataBean.UnitDetailBean bean;
    private String unit_name;
    private int type;
    private int currentIndex;
    private int score;
    private String symbol;
}
