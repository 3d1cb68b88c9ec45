/*
 * Writes formatted log lines to rolling CSV files on a background looper. log hands each message
 * to a LogWriteHandler, so file work happens in order on that handler's thread rather than the
 * caller's. For each message the handler picks the current file from a position number stored in
 * Prefs under Logger2.fileName. It rolls to the next number once the latest file reaches
 * maxFileSize, and at each roll it deletes the oldest file in the folder when the count has
 * reached maxFileCount.
 */
package com.welnonix.lib_base.logging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.orhanobut.logger.LogStrategy;
import com.welnonix.lib_base.util.Prefs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogWriter implements LogStrategy
{
    private Handler handler;

    public FileLogWriter(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public void log(int priority, String tag, String message)
    {
        // The priority is stored in the message's what field, but handleMessage reads only obj.
        handler.sendMessage(handler.obtainMessage(priority, message));
    }

    public static class LogWriteHandler extends Handler
    {
        private final String logDir;
        private final Context context;
        private final int maxFileSize;
        private final int maxFileCount;

        public LogWriteHandler(Looper looper, Context context, String logDir, int maxFileSize,
                               int maxFileCount)
        {
            super(looper);
            this.context = context;
            this.logDir = logDir;
            this.maxFileSize = maxFileSize;
            this.maxFileCount = maxFileCount;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Each message opens the file in append mode, writes and closes it, so no writer stays
            // open between messages; on IOException the writer is closed if it was opened and the
            // line is dropped.
            String content = (String) msg.obj;
            File logFile = resolveLogFile(logDir, Logger2.fileName);
            FileWriter fileWriter = null;
            try
            {
                fileWriter = new FileWriter(logFile, true);
                writeLog(fileWriter, content);
                fileWriter.flush();
                fileWriter.close();
            }
            catch (IOException e)
            {
                if (fileWriter != null)
                {
                    try
                    {
                        fileWriter.flush();
                        fileWriter.close();
                    }
                    catch (IOException e1) { /* fail silently */ }
                }
            }
        }

        private void writeLog(FileWriter fileWriter, String content) throws IOException
        {
            fileWriter.append(content);
        }

        private File resolveLogFile(String folderName, String fileName)
        {
            File folder = new File(folderName);
            if (!folder.exists())
            {
                folder.mkdirs();
            }

            // The scan starts at the stored position (0 if none) and walks up past every existing
            // name_N.csv; csvFile ends as the last existing one and logFile as the first free
            // name.
            Long position = Prefs.getInstance(context).getLong(Logger2.fileName, Long.valueOf(0));
            File logFile = new File(folder, String.format("%s_%s.csv", fileName, position));
            File csvFile = null;
            while (logFile.exists())
            {
                position++;
                csvFile = logFile;
                logFile = new File(folder, String.format("%s_%s.csv", fileName, position));
            }
            if (csvFile != null)
            {
                // last existing file is full: continue in the next one
                if (csvFile.length() >= maxFileSize)
                {
                    // Example: stored 0, logs_0.csv and logs_1.csv exist, and logs_1.csv holds
                    // 5,200,000 bytes with maxFileSize 5,120,000; position becomes 2, it is saved,
                    // and logs_2.csv is returned for the FileWriter to create.
                    Prefs.getInstance(context).putLong2(Logger2.fileName, position);
                    csvFile = logFile;
                    pruneOldFiles();

                    return csvFile;
                }
                else
                {
                    return csvFile;
                }
            }
            else
            {
                // No file exists at the stored position yet, so writing starts there without
                // saving the position.
                return logFile;
            }
        }

        private void pruneOldFiles()
        {
            File[] files = listLogFiles(logDir);
            // Runs before the new file exists and counts every entry in the folder. With
            // maxFileCount 3 and three files present, the oldest is removed to make room; at most
            // one file is deleted per roll.
            if (files.length > maxFileCount - 1)
            {
                File oldFile = findOldestFile(files);
                if (oldFile != null)
                {
                    oldFile.delete();
                }
            }
        }

        private File findOldestFile(File[] files)
        {
            // The first file seeds the minimum, and later files replace it only when strictly
            // older, so ties keep the earlier array entry; an empty array yields null.
            long time = 0;
            String path = null;
            for (int i = 0; i < files.length; i++)
            {
                long lastModified = files[i].lastModified();
                if (i == 0)
                {
                    path = files[i].getAbsolutePath();
                    time = lastModified;
                }
                if (time > lastModified)
                {
                    path = files[i].getAbsolutePath();
                    time = lastModified;
                }
            }
            if (path == null)
            {
                return null;
            }
            return new File(path);
        }

        private File[] listLogFiles(String folder)
        {
            return new File(folder).listFiles();
        }
    }
}
