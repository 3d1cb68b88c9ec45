/*
 * A three-level tree of script data. ScriptBean wraps one DataBean, and DataBean carries two
 * independent lists: study_step, a flat list of StudyStepBean, and steps, a list of named
 * StepsBean groups that each hold StepDetailBean entries. Steps refer to one another only through
 * the String nextstep, and nothing in these classes resolves or checks that link.
 */
package com.mivolor.etoolc.bean;

import java.util.List;

import lombok.Data;

@Data
public class ScriptBean {

    private DataBean data;

    public void setData(DataBean data) {
        this.data = data;
    }

    public DataBean getData() {
        return data;
    }

    @Data
    public static class DataBean {
        /**
         * Both setters store the caller's list reference as-is, so later changes to that list show
         * through the getters. Both lists are null until they are set.
         */
        private List<StudyStepBean> study_step;
        private List<StepsBean> steps;

        public void setSteps(List<StepsBean> steps) {
            this.steps = steps;
        }

        public void setStudy_step(List<StudyStepBean> study_step) {
            this.study_step = study_step;
        }

        public List<StudyStepBean> getStudy_step() {
            return study_step;
        }

        public List<StepsBean> getSteps() {
            return steps;
        }

        @Data
        public static class StepsBean {
            private String step_name;
            private List<StepDetailBean> step_detail;

            public void setStep_detail(List<StepDetailBean> step_detail) {
                this.step_detail = step_detail;
            }

            public void setStep_name(String step_name) {
                this.step_name = step_name;
            }

            public String getStep_name() {
                return step_name;
            }

            public List<StepDetailBean> getStep_detail() {
                return step_detail;
            }

            /**
             * Repeats StudyStepBean's type, des, res and nextstep fields and adds scoring and
             * timing fields. There is no inheritance between the two, so a change to one class is
             * not reflected in the other.
             */
            @Data
            public static class StepDetailBean {
                private String type;
                private String des;
                private String res;
                private String nextstep;
                /**
                 * score_top, score_bottom, result and time are primitive ints that default to 0.
                 * Nothing here requires score_bottom to be at most score_top.
                 */
                private int score_top;
                private int score_bottom;
                private int result;
                private String default_res;
                private int time;

                public void setType(String type) {
                    this.type = type;
                }

                public void setDes(String des) {
                    this.des = des;
                }

                public void setRes(String res) {
                    this.res = res;
                }

                public void setNextstep(String nextstep) {
                    this.nextstep = nextstep;
                }

                public void setScore_top(int score_top) {
                    this.score_top = score_top;
                }

                public void setScore_bottom(int score_bottom) {
                    this.score_bottom = score_bottom;
                }

                public void setResult(int result) {
                    this.result = result;
                }

                public void setDefault_res(String default_res) {
                    this.default_res = default_res;
                }

                public void setTime(int time) {
                    this.time = time;
                }

                public String getType() {
                    return type;
                }

                public String getDes() {
                    return des;
                }

                public String getRes() {
                    return res;
                }

                public String getNextstep() {
                    return nextstep;
                }

                public int getScore_top() {
                    return score_top;
                }

                public int getScore_bottom() {
                    return score_bottom;
                }

                public int getResult() {
                    return result;
                }

                public String getDefault_res() {
                    return default_res;
                }

                public int getTime() {
                    return time;
                }
            }
        }

        /**
         * Has the same four String fields as StepDetailBean. Each defaults to null, and nextstep
         * is compared only as a string value.
         */
        @Data
        public static class StudyStepBean {
            private String type;
            private String des;
            private String res;
            private String nextstep;

            public void setType(String type) {
                this.type = type;
            }

            public void setDes(String des) {
                this.des = des;
            }

            public void setRes(String res) {
                this.res = res;
            }

            public void setNextstep(String nextstep) {
                this.nextstep = nextstep;
            }

            public String getType() {
                return type;
            }

            public String getDes() {
                return des;
            }

            public String getRes() {
                return res;
            }

            public String getNextstep() {
                return nextstep;
            }
        }
    }
}
