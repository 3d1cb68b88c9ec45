/*
 * Carries the words to add to a textbook word book, along with device, book and version
 * identifiers; Lombok generates the accessors.
 */
package com.mivolor.etoolc.bean;

import java.util.List;

import lombok.Data;

@Data
public class TextBookAddWordBean {
    private List<WordListBean> wordlist;
    private String appId;
    private String at;
    private String sn; // 设备唯一标示
    private String id;
    private int textbook_id; // 书籍id
    private String textbook_name; // 书籍名称
    private int lesson_type;
    private int textbook_type; // 单词书籍类型
    private int version; // 单词本版本
}
