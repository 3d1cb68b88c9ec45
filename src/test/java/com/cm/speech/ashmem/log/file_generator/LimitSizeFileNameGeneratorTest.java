/*
 * Checks how LimitSizeFileNameGenerator picks a log name in a temporary folder, judging by the
 * sizes and ages of the files already there, with a 10-byte limit per file.
 */
package com.cm.speech.ashmem.log.file_generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/** Log rotation: a full file moves the name to the next index; the oldest of three is dropped. */
public class LimitSizeFileNameGeneratorTest {

    /**
     * Fills a file with that many zero bytes and fixes its modification time, so the test, not the
     * clock, sets the age order.
     */
    private static void write(File file, int bytes, long modified) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        assertTrue(file.setLastModified(modified));
    }

    @Test
    public void rotatesWhenFullAndDropsOldest() throws IOException {
        File dir = Files.createTempDirectory("logs").toFile();
        LimitSizeFileNameGenerator generator = new LimitSizeFileNameGenerator("exception.log", 10);
        assertEquals("exception.log.0", generator.generateFileName(dir));

        write(new File(dir, "exception.log.0"), 5, 1_000_000L);
        // not full yet: same name
        assertEquals("exception.log.0", generator.generateFileName(dir));

        // 11 bytes is over the 10-byte limit, so the next index is chosen.
        write(new File(dir, "exception.log.0"), 11, 1_000_000L);
        assertEquals("exception.log.1", generator.generateFileName(dir));

        write(new File(dir, "exception.log.1"), 11, 2_000_000L);
        write(new File(dir, "exception.log.2"), 11, 3_000_000L);
        // A fresh generator shows that the choice comes from the folder, not from state kept in
        // the first one.
        LimitSizeFileNameGenerator restarted = new LimitSizeFileNameGenerator("exception.log", 10);
        assertEquals("exception.log.3", restarted.generateFileName(dir));
        assertFalse(new File(dir, "exception.log.0").exists());
        assertTrue(new File(dir, "exception.log.1").exists());
    }
}
