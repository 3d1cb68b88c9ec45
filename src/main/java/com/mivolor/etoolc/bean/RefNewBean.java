package com.mivolor.etoolc.bean;

import java.util.List;

/**
 * 逐词翻译结果: result.word_list 中每个词带用户原词(user_word)与查到的释义(data).
 */
public class RefNewBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<WordListBean> word_list;

        public List<WordListBean> getWord_list() {
            return word_list;
        }

        public static class WordListBean {
            private String user_word;
            private List<DataBean> data;

            public String getUser_word() {
                return user_word;
            }

            public void setUser_word(String user_word) {
                this.user_word = user_word;
            }

            public List<DataBean> getData() {
                return data;
            }

            public void setData(List<DataBean> data) {
                this.data = data;
            }

            public static class DataBean {
                private String word;
                private String audio;
                private List<SemanticsBean> semantics;
                private List<ExamplesBean> examples;

                public String getWord() {
                    return word;
                }

                public String getAudio() {
                    return audio;
                }

                public List<SemanticsBean> getSemantics() {
                    return semantics;
                }

                public List<ExamplesBean> getExamples() {
                    return examples;
                }

                /** One meaning of the word: its part of speech (key) and the meaning (value). */
                public static class SemanticsBean {
                    private String key;
                    private String value;

                    public String getKey() {
                        return key;
                    }

                    public String getValue() {
                        return value;
                    }
                }

                /** One example sentence (key) and its translation (value). */
                public static class ExamplesBean {
                    private String key;
                    private String value;

                    public String getKey() {
                        return key;
                    }

                    public String getValue() {
                        return value;
                    }
                }
            }
        }
    }
}
