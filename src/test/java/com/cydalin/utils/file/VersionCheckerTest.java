/*
 * Runs VersionChecker against a local server rule and checks the message it sends to a main-looper
 * handler: one what code for a newer version with its details, another for the installed version,
 * and a third when no server answers. Each check waits on the checker's update thread and then
 * idles the main looper, so exactly one answer can be collected.
 */
package com.cydalin.utils.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydalin.filmorago.caption.ExportInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
    @Rule public LocalServerRule server = new LocalServerRule();
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final List<Message> answers = new ArrayList<>();

    private Message check() throws Exception {
        // Each message is copied with Message.obtain because the Looper recycles the original once
        // it has been dispatched.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> answers.add(Message.obtain(msg)));
        VersionChecker checker = new VersionChecker(RuntimeEnvironment.getApplication(), handler);
        checker.release();
        // Joining for up to ten seconds and then idling the main looper delivers whatever the
        // thread posted; remove(0) throws if nothing came.
        checker.updateThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        return answers.remove(0);
    }

    @Test
    public void aNewerVersionComesWithItsChangeLogAndLink() throws Exception {
        Message msg = check();
        assertEquals(0x1020, msg.what);
        // arg1 and the ExportInfo fields carry the offered version's code, change log, name and
        // link.
        assertEquals(41, msg.arg1);
        ExportInfo info = (ExportInfo) msg.obj;
        assertEquals("Fixes and a faster export.", info.format);
        assertEquals("4.1", info.name);
        assertEquals("http://download.example/update.html", info.path);
    }

    @Test
    public void theInstalledVersionIsNoNewsAndNoServerAnError() throws Exception {
        // The folder is named after the host in the update URL and holds a version.xml offering
        // code 40, name 4.0.
        File xml = new File(folder.newFolder("download.example"), "version.xml");
        Files.write(xml.toPath(), ("<versions><version version_code=\"40\" version_name=\"4.0\" url_direct=\"http://d\">"
                + "<change_log country_code=\"us\"><![CDATA[Same.]]></change_log></version></versions>").getBytes("UTF-8"));
        // Pointing stubs.server.data at the folder's parent makes the local server answer with
        // this file.
        System.setProperty("stubs.server.data", folder.getRoot().getPath());
        try {
            assertEquals(0x1021, check().what);
        } finally {
            // Cleared in finally so later checks see the default data even if the assertion fails.
            System.clearProperty("stubs.server.data");
        }
        // With the server stopped the check can't connect, which gives the third code.
        server.stop();
        assertEquals(0x1022, check().what);
    }
}
