/*
 * Rotates log file names of the form "<name>.N" within a size limit (5 MB by default, 20 MB from
 * Logger). The current name is kept until its file reaches the limit. The directory is then
 * rescanned, and the newest file's index is reused, or advanced by one if that file is over the
 * limit. One oldest file is deleted when more than two exist.
 */
package com.cm.speech.ashmem.log.file_generator;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class LimitSizeFileNameGenerator implements FileNameGenerator {

    public static final long MB = 1024 * 1024;
    private long mMaxLogSize;
    private String mFileName;
    private File mCurLogFile;

    public LimitSizeFileNameGenerator(String name) {
        this(name, 5 * MB);
    }

    public LimitSizeFileNameGenerator(String name, long maxLogSize) {
        mFileName = name;
        mMaxLogSize = maxLogSize;
    }

    @Override
    public String generateFileName(File logDir) {
        // A file that does not exist yet has length 0, so it stays current until writes push it to
        // the limit.
        if (mCurLogFile == null || mCurLogFile.length() >= mMaxLogSize) {
            mCurLogFile = getCurLogFile(logDir);
        }

        return mCurLogFile.getName();
    }

    private File getCurLogFile(File logDir) {
        // The index is taken from the list before the deletion, and deleting the oldest file does
        // not change which file is newest.
        File[] logFiles = getExistLogFiles(logDir);
        int curLogFileIndex = getCurLogFileIndex(logFiles);
        deleteExistLogFiles(logFiles);

        String curLogFileName = String.format(Locale.CHINA, "%s.%d", mFileName,
                curLogFileIndex);
        return new File(logDir, curLogFileName);
    }


    private File[] getExistLogFiles(File parentDir) {
        File[] existLogFiles = parentDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(mFileName + ".");
            }
        });

        if (existLogFiles == null) {
            return new File[0];
        }

        // Sorting by modification time puts the oldest first and the newest last; numeric order of
        // the suffixes plays no part.
        Arrays.sort(existLogFiles, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return Long.compare(file1.lastModified(), file2.lastModified());
            }
        });

        return existLogFiles;
    }

    private int getCurLogFileIndex(File[] existLogFiles) {
        int curIndex = 0;
        try {
            if (existLogFiles.length > 0) {
                String name = existLogFiles[existLogFiles.length - 1].getName();
                // For "exception.log.3" the suffix is "3". A name like "exception.log.bak" fails
                // to parse, and the catch leaves the index at 0.
                String indexStr = name.substring(name.lastIndexOf('.') + 1);
                curIndex = Integer.valueOf(indexStr);
                // Only a file strictly larger than the limit advances the index; for example, a
                // file at index 3 over 20 MB leads to index 4.
                if (existLogFiles[existLogFiles.length - 1].length() > mMaxLogSize) {
                    curIndex += 1;
                }
            }
        } catch (Exception ignored) {
        }

        return curIndex;
    }

    private void deleteExistLogFiles(File[] logFiles) {
        // For example, with .0, .1 and .2 present, the least recently modified one is removed;
        // each rescan deletes at most one file.
        if (logFiles.length > 2) {
            // only delete oldest log file
            File oldestFile = logFiles[0];
            oldestFile.delete();
        }
    }

}
