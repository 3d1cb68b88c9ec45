package com.mivolor.etoolc.bean;

import java.util.List;

import lombok.Data;

/**
 * Reply of the textbook catalogue: groups (a grade or "我的"), each with its presses and the books
 * of the press shown first.
 */
@Data
public class BookBean {
    private int ret;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private List<BooksBean> books;

        @Data
        public static class BooksBean {
            private int classify_id;
            private String book_type;
            private String press_name;
            private List<PressListBean> press_list;
            private List<BookListBean> book_list;

            @Data
            public static class PressListBean {
                private int press_id;
                private String press_name;
            }

            @Data
            public static class BookListBean {
                private int textbook_id;
                private String textbook_name;
                private int textbook_num;
                private int textbook_type;
                private String image;
            }
        }
    }
}
