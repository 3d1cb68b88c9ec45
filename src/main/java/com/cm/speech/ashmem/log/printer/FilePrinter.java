/*
 * Writes each log line to a file through FileLogWriter. AsyncStringPrinter decides whether
 * doPrintln runs on the worker thread or, above Log.ERROR, on the caller.
 */
package com.cm.speech.ashmem.log.printer;

import com.cm.speech.ashmem.log.file_generator.FileNameGenerator;

public class FilePrinter extends AsyncStringPrinter {

    private FileLogWriter mWriter = null;

    public FilePrinter(String logDirPath, FileNameGenerator generator) {
        mWriter = new FileLogWriter(logDirPath, generator);
    }

    public void setLogDir(String dirPath) {
        mWriter.setLogDir(dirPath);
    }


    @Override
    protected void doPrintln(String content) {
        mWriter.write(content);
    }
}
