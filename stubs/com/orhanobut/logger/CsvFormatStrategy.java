// Stand-in for the orhanobut logger library (com.orhanobut.logger): only the members Logger2 calls.
package com.orhanobut.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One CSV line per message: time, level, tag, message (line breaks kept on one line). */
public class CsvFormatStrategy implements FormatStrategy {
    private static final String SEPARATOR = ",";
    private static final String[] LEVELS = {"", "", "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "ASSERT"};

    private final String tag;
    private final LogStrategy logStrategy;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.US);

    private CsvFormatStrategy(Builder builder) {
        tag = builder.tag;
        // If the builder sets no strategy, this stub keeps null, unlike the library, which then
        // builds a DiskLogStrategy.
        logStrategy = builder.logStrategy;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        String lineTag = onceOnlyTag == null ? tag : tag + "-" + onceOnlyTag;
        String level = priority >= 0 && priority < LEVELS.length ? LEVELS[priority] : String.valueOf(priority);
        // This stub's line has no leading epoch-millisecond column, unlike the library's.
        String line = dateFormat.format(new Date()) + SEPARATOR + level + SEPARATOR + lineTag + SEPARATOR
                + message.replace("\n", " <br> ") + "\n";
        logStrategy.log(priority, lineTag, line);
    }

    public static class Builder {
        private String tag = "Logger";
        private LogStrategy logStrategy;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder logStrategy(LogStrategy logStrategy) {
            this.logStrategy = logStrategy;
            return this;
        }

        public CsvFormatStrategy build() {
            return new CsvFormatStrategy(this);
        }
    }
}
