package com.mivolor.etoolc.bean;

import java.util.List;

import lombok.Data;

/**
 * Reply with the textbooks of one press in one group.
 */
@Data
public class BookInfoBean {
    private int ret;
    private String toast;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private List<TextbookBean> textbook;

        @Data
        public static class TextbookBean {
            private int textbook_id;
            private String textbook_name;
            private int textbook_num;
            private String image;
        }
    }
}
