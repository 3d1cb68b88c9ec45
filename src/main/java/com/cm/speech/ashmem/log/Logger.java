/*
 * Singleton that writes CLog's level-7 messages into rotating files named exception.log.N, each up
 * to 20 MB, in the app's files directory. The instance is built lazily through the INNER holder
 * class on first access.
 */
package com.cm.speech.ashmem.log;

import android.content.Context;

import com.cm.speech.ashmem.log.file_generator.FileNameGenerator;
import com.cm.speech.ashmem.log.file_generator.LimitSizeFileNameGenerator;
import com.cm.speech.ashmem.log.printer.AndroidPrinter;
import com.cm.speech.ashmem.log.printer.FilePrinter;
import com.cm.speech.ashmem.log.printer.Printer;
import com.cm.speech.ashmem.log.printer.PrinterSet;

public class Logger {

    public static final String TAG = "Logger";
    private static String LOG_DIR = "/sdcard/Kratos/log";
    private FilePrinter mFilePrinter;
    private Printer mLogPrinter = null;


    private Logger(FileNameGenerator generator) {
        mFilePrinter = new FilePrinter(LOG_DIR, generator);
        mLogPrinter = new PrinterSet(new AndroidPrinter(), mFilePrinter);
    }

    public static Logger getIns(Context context) {
        // This assignment runs before INNER is first loaded on the next line, so the first call
        // decides the directory FilePrinter gets. Later calls change the field but not the printer
        // already built.
        LOG_DIR =context.getFilesDir().getAbsolutePath() ;
        return INNER.INSTANCE;
    }

    public void printLog(int level, String tag, String msg) {

        mFilePrinter.println(level, tag,
                msg);
    }

    private static final class INNER {

        /**
         * 20 * MB is 20 971 520 bytes per file before rotation moves to the next index.
         */
        private static Logger INSTANCE = new Logger(new LimitSizeFileNameGenerator("exception.log",
                20 * LimitSizeFileNameGenerator.MB));
    }

}
