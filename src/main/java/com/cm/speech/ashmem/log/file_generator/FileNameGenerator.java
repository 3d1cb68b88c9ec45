package com.cm.speech.ashmem.log.file_generator;

import java.io.File;

/**
 * 文件名生成器
 *
 */
public interface FileNameGenerator {

    /**
     * 生成文件名
     */
    String generateFileName(File logDir);

}
