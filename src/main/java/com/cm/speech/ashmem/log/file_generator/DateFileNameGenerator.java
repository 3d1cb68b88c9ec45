/*
 * Gives one log file per calendar day, named "<prefix><yyyy-MM-dd>.com.cm.speech.log". The last
 * name is cached and re-formatted only when the day changes, so repeated calls on the same day
 * return the same string.
 */
package com.cm.speech.ashmem.log.file_generator;

import android.text.TextUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 按照日期生成文件名。
 *
 */
public class DateFileNameGenerator implements FileNameGenerator {

    private DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.CHINA);


    private String mFilePrefix;


    private String mLastFileName;
    /**
     * Starts at 0 with a null name, so the first call always falls through and formats a new name.
     */
    private long mLastFileNameTimeStamp;


    public DateFileNameGenerator(String filePrefix) {
        mFilePrefix = filePrefix;
    }

    @Override
    public String generateFileName(File logDir) {
        long now = System.currentTimeMillis();
        // Both the day match and a non-empty cached name are required. A same-day call after
        // construction still builds a name, because mLastFileName is null.
        if (isSameDay(mLastFileNameTimeStamp, now)
                && !TextUtils.isEmpty(mLastFileName)) {
            return mLastFileName;
        }

        mLastFileName = mFilePrefix + mDateFormat.format(new Date(now)) + ".com.cm.speech.log";
        mLastFileNameTimeStamp = now;
        return mLastFileName;

    }


    /**
     * Compares year and day-of-year in the default time zone. Locale.CHINA sets only the locale,
     * so the day boundary follows the device's zone.
     */
    private boolean isSameDay(long timeStamp1, long timeStamp2) {
        Calendar calendar1 = Calendar.getInstance(Locale.CHINA);
        calendar1.setTimeInMillis(timeStamp1);

        Calendar calendar2 = Calendar.getInstance(Locale.CHINA);
        calendar2.setTimeInMillis(timeStamp2);

        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

}
