package com.mivolor.etoolc.bean;

import lombok.Data;

/**
 * Reply to adding or renaming a custom word book: the book as the server keeps it.
 */
@Data
public class AddBookBean {
    private int ret;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private int textbook_id;
        private String textbook_name;
        private int textbook_type;
    }
}
