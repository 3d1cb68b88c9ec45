/*
 * Appends log lines to a file whose name a FileNameGenerator picks for the log directory on every
 * write, switching files when that name changes. Each write creates the directory if needed,
 * checks whether the open file is still current, then writes the line, adds a newline and flushes.
 * A marker file in a ".tmp" subdirectory, named after the current log file plus the process
 * abbreviation, exists while a file is open. If the marker or the log file disappears, the writer
 * closes and reopens. Any failure during a write is logged and clears mCurFile, which forces a
 * reopen on the next call.
 */
package com.cm.speech.ashmem.log.printer;

import android.text.TextUtils;
import android.util.Log;

import com.cm.speech.ashmem.log.RuntimeUtil;
import com.cm.speech.ashmem.log.file_generator.FileNameGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class FileLogWriter {
    private static final String TAG = "FileLogWriter";

    private File mLogFileDir = null;
    private BufferedWriter mWriter = null;
    private File mCurFile = null;
    private String mLogDirPath;
    private FileNameGenerator mLogFileNameGenerator;
    private LogFileFlag mLogFileFlag = new LogFileFlag();

    FileLogWriter(String logDir, FileNameGenerator generator) {
        mLogDirPath = logDir;
        mLogFileNameGenerator = generator;
    }

    public void setLogDir(String logDir) {
        if (TextUtils.isEmpty(logDir)) {
            return;
        }
        Log.i(TAG, "setLogDir:" + logDir);
        mLogDirPath = logDir;
        // Clearing the cached directory makes the next write build and create it from the new
        // path.
        mLogFileDir = null;
    }

    public void write(String log) {
        try {
            createLogFileDir(mLogDirPath);
            checkLogWriter();
            writeLog(log);
        } catch (Exception e) {
            Log.w(TAG, "Write Log Failed!", e);
            mCurFile = null; // set null and do reinitialization for next time
        }
    }

    private void writeLog(String log) throws IOException {
        if (mWriter == null) {
            return;
        }
        mWriter.write(log);
        mWriter.newLine();
        // Flushing each line hands it to the file at once instead of leaving it in the buffer
        // until close.
        mWriter.flush();
    }

    private void createLogFileDir(String dir) {
        if (mLogFileDir == null) {
            mLogFileDir = new File(dir);
        }
        if (!mLogFileDir.exists()) {
            Log.e(TAG, " Create Log File Dir: " + mLogFileDir.mkdirs());
        }
        mLogFileFlag.initLogProcessDir(mLogFileDir);
    }

    private void checkLogWriter() throws IOException {
        File newFile = getCurFileName();
        // equals on a null mCurFile is false, so the first write, or one after a failure, always
        // reopens.
        boolean fileNameNotChanged = newFile.equals(mCurFile) && mCurFile.exists();
        boolean logFileExist = mLogFileFlag.flagFileExist();
        if (fileNameNotChanged && logFileExist) {
            return;
        } else {
            Log.d(TAG, " Switch Log File: From: " + mCurFile + " TO " + newFile);
        }
        // Close runs before open so the old marker is deleted before the new one is created.
        closeWritingFile();
        openWritingFile(newFile);
    }

    private File getCurFileName() {
        return new File(mLogFileDir, mLogFileNameGenerator.generateFileName(mLogFileDir));
    }

    private void openWritingFile(File file) throws IOException {
        mCurFile = file;
        // true opens in append mode, so reopening the same name continues the existing file.
        mWriter = new BufferedWriter(new FileWriter(mCurFile, true));

        mLogFileFlag.createFlagFile();
    }

    private void closeWritingFile() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(TAG, " Close Log File Error! ", e);
            }
        }

        mLogFileFlag.deleteFlagFile();
    }

    private class LogFileFlag {

        private File mLogProcessFile = null;

        private File mLogProcessDir = null;

        void initLogProcessDir(File logDir) {
            if (mLogProcessDir == null) {
                mLogProcessDir = new File(logDir, ".tmp");
            }
            if (!mLogProcessDir.exists()) {
                mLogProcessDir.mkdirs();
            }
        }

        boolean flagFileExist() {
            return mLogProcessFile != null && mLogProcessFile.exists();
        }

        void createFlagFile() {
            // Depends on mCurFile, so it must run only after openWritingFile assigns it.
            mLogProcessFile = new File(mLogProcessDir, mCurFile.getName() + RuntimeUtil.getProcNameAbbr());
            Log.e(TAG, "RuntimeUtil.getProcNameAbbr() = " + RuntimeUtil.getProcNameAbbr());
            try {
                mLogProcessFile.createNewFile();
            } catch (IOException e) {
            }
        }

        void deleteFlagFile() {
            if (mLogProcessFile != null) {
                mLogProcessFile.delete();
                mLogProcessFile = null;
            }
        }
    }
}
