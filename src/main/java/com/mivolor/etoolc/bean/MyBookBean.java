package com.mivolor.etoolc.bean;

import java.util.List;

import lombok.Data;

/**
 * The user's own word books: result.books.book_list.
 */
@Data
public class MyBookBean {
    private int ret;
    private String msg;
    private String toast;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private BooksBean books;

        @Data
        public static class BooksBean {
            private List<BookListBean> book_list;

            @Data
            public static class BookListBean {
                private int textbook_id;
                private String textbook_name;
                private int textbook_type;
                private int textbook_num;
                private String image;
            }
        }
    }
}
