/*
 * Carries one word entry's text and numeric ID; Lombok generates accessors and toString.
 */
package com.mivolor.etoolc.bean;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class WordListBean {

    /**
     * 词条名称
     */
    private String word;
    /**
     * 词条ID
     */
    private int word_id;

}
