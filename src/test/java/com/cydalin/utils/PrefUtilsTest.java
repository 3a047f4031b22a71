/*
 * Checks that values stored through PrefUtils reach the app's default preferences XML file once
 * WSApplication.saveConfig has run, by reading that file from disk.
 */
package com.cydalin.utils;

import static org.junit.Assert.assertTrue;

import com.dortera.starvideo.base.WSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    /** What a restarted app reads is the preferences file, so saveConfig must have written it. */
    @Test
    public void settingsAreOnDiskAfterSaveConfig() throws Exception {
        WSApplication app = WSApplication.getInstance();
        // Nothing is read back before saveConfig; only after it must both values be in the file.
        PrefUtils.putInt("mainGuide", 3);
        PrefUtils.putString("app_version", "4.0");
        app.saveConfig();
        // Default SharedPreferences live in shared_prefs/<package>_preferences.xml under the app's
        // data directory.
        File file = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // These are the exact XML forms SharedPreferences writes for an int and a string, and the
        // whole file is passed as the message so a failure shows what was written.
        assertTrue(xml, xml.contains("<int name=\"mainGuide\" value=\"3\" />"));
        assertTrue(xml, xml.contains("<string name=\"app_version\">4.0</string>"));
    }
}
