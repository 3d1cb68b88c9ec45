package com.mivolor.etoolc.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Reply to the words chosen for a lesson: the lesson's version and, for the choice quizzes, one
 * question per word in the order the words were sent. Handed to the study screen in its bundle.
 */
@Data
public class TextBookSubmitBean implements Serializable {
    private int ret;
    private String msg;
    private String toast;
    private ResultBean result;

    @Data
    public static class ResultBean implements Serializable {
        private int version;
        private List<QuestionListBean> question_list;

        /** answer is the index of the right option. */
        @Data
        public static class QuestionListBean implements Serializable {
            private int answer;
            private List<OptionListBean> option_list;

            @Data
            public static class OptionListBean implements Serializable {
                private int index;
                private String option;
            }
        }
    }
}
