/*
 * Always returns the name given to the constructor, whatever directory is passed in.
 */
package com.cm.speech.ashmem.log.file_generator;

import java.io.File;

/**
 * 生成一个简单的文件名
 */
public class SimpleFileNameGenerator implements FileNameGenerator {

    private String mFileName;

    public SimpleFileNameGenerator(String fileName) {
        mFileName = fileName;
    }

    @Override
    public String generateFileName(File logDir) {
        return mFileName;
    }
}
