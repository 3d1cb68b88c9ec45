/*
 * Holds upgrade reporting values: Step names a phase with an optional index and count, NamedCount
 * pairs a name with a number, and StatusMessage pairs a success flag with text. Each class takes
 * its values in constructors and exposes them through getters.
 */
package com.mivolor.etoolc.event;

public class UpgradeEvent {
    public static class Step {

        public enum Phase {
            INIT_FILE_INFO,
            ENABLE_NOTIFICATION,
            INIT_MEM_TYPE,
            SET_GPIO,
            SEND_FILE_LENGTH,
            SEND_DATA,
            DEFAULT
        }

        private Phase phase;
        private int index;
        private int count;

        public Phase getPhase() {
            return phase;
        }

        public int getIndex() {
            return index;
        }

        public int getCount() {
            return count;
        }

        /**
         * Chains through the two-argument constructor to the three-argument one, so Step(phase)
         * gives index -1 and count -1.
         */
        public Step(Phase phase) {
            this(phase, -1);
        }

        /**
         * Count defaults to -1, so Step(SEND_DATA, 5) gives index 5 and count -1.
         */
        public Step(Phase phase, int index) {
            this(phase, index, -1);
        }

        public Step(Phase phase, int index, int count) {
            this.phase = phase;
            this.index = index;
            this.count = count;
        }
    }

    public static class NamedCount {
        private String name;
        private int count;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public NamedCount(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    public static class StatusMessage {
        /**
         * These fields are package-private, so code in this package can read or change them
         * without the getters.
         */
        boolean success;
        String message;

        public boolean getSuccess() {
            return success;
        }

        public String getMessage() { return message; }

        public StatusMessage(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }
}
