/*
 * Checks that the log manager, once enabled, writes into a single file in its QNRTPlayerLog
 * folder, and that every line written carries the player tag with this process id.
 */
package com.qiniu.droid.rtplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import unnamed.MediaTests;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogFileManagerTest {
    @Test
    public void dumpsOnlyThisProcessLinesWhileEnabled() throws Exception {
        // The process id is fixed at 4321, so every dumped line can be matched against the tag
        // form QNRTPlayer( 4321).
        ShadowProcess.setPid(4321);
        LogFileManager manager = new LogFileManager();
        manager.init(RuntimeEnvironment.getApplication());
        File dir = new File(manager.logDir);
        assertEquals("QNRTPlayerLog", dir.getName());

        manager.setEnabled(true);
        MediaTests.await("a dumped line", () -> {
            File[] files = dir.listFiles();
            return files != null && files.length == 1 && files[0].length() > 0;
        });
        manager.stop();
        // Joining the dump thread for up to five seconds lets its last writes finish before the
        // file is read.
        manager.dumpThread.join(5000);

        List<String> lines = Files.readAllLines(dir.listFiles()[0].toPath());
        assertTrue(lines.size() > 0);
        for (String line : lines) {
            assertTrue(line, line.contains("QNRTPlayer( 4321)"));
        }
    }
}
