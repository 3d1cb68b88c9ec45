/*
 * Models transfer states as separate classes: Cancelled, Started, Idle and Complete carry no data,
 * while ErrorCode and Progress each hold one int set in their constructor.
 */
package com.mivolor.etoolc.event;

public class TransferEvents {
    public static class Cancelled {
    }
    public static class Started {
    }
    public static class ErrorCode {

        private int code;

        public int getCode() {
            return code;
        }

        public ErrorCode(int code) {
            this.code = code;
        }
    }
    public static class Idle {
    }
    public static class Progress {

        private int progress;

        public int getProgress() {
            return progress;
        }

        /**
         * No range is enforced on the progress value.
         */
        public Progress(int progress) {
            this.progress = progress;
        }
    }
    public static class Complete {
    }
}
