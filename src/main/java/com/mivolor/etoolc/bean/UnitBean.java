/*
 * Models a textbook unit response as nested Lombok beans: a status with msg, ret and toast wraps a
 * result holding book details and a list of units, each listing its words.
 */
package com.mivolor.etoolc.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Each nested class also implements Serializable, so the whole object graph can be serialized.
 */
@Data
public class UnitBean implements Serializable {

    private String msg;
    private ResultBean result;
    private int ret;
    private String toast;

    @Data
    public static class ResultBean implements Serializable {

        private int mywords;
        private int version;
        private int textbook_id;
        private String textbook_name;
        private int textbook_num;
        private int textbook_type;
        private List<DataBean> data;

        /**
         * One unit: its name plus its word entries.
         */
        @Data
        public static class DataBean implements Serializable {

            private String unit_name;
            private List<UnitDetailBean> unit_detail;

            /**
             * One word entry; int fields such as checked and score read 0 until set.
             */
            @Data
            public static class UnitDetailBean implements Serializable {

                private String word;
                private int word_id;
                private String audio;
                private String basic_mean;
                private int version;
                private int checked;
                private int score;
                private String err_msg;
            }
        }
    }
}
