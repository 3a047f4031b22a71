/*
 * Checks that an uncaught exception on a background thread ends up as exactly one file in the
 * uncaught log folder, starting with the exception's toString and holding a stack trace that names
 * this test class.
 */
package com.dortera.starvideo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.utils.MediaPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void anUncaughtExceptionWritesItsStackTraceToTheCrashLog() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("broken on purpose");
        });
        thread.start();
        // join returns only after the dying thread's uncaught exception handling has run, so the
        // log has been written by then.
        thread.join();
        File[] logs = new File(MediaPaths.getLogDir() + "uncaught/").listFiles();
        // Exactly one file is expected, so the folder must start empty in each test.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // The log is passed as the message so a failed check shows its content.
        assertTrue(log, log.startsWith("java.lang.IllegalStateException: broken on purpose"));
        assertTrue(log, log.contains("CrashHandlerTest"));
    }
}
