/*
 * Derives file names, local directories and cover-image paths from package URLs, and tracks
 * content versions per category. The version announced by the server comes from the application
 * instance, and the last accepted one is kept in preferences under a per-category key.
 * hasNewVersion compares the two values, and once saveCurrentVersion has been called they stay
 * equal until the server version changes. Category strings select one of four media base
 * directories.
 */
package com.dortera.starvideo.small.resources;

import android.content.Context;

import com.dortera.starvideo.base.WSApplication;
import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.PrefUtils;

import java.io.File;
import java.util.Locale;

public class ResourcePaths {
    public static String localeTag(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the country is checked, so any country other than "CN" gives "en-US" whatever the
        // language.
        return locale.getCountry().equals("CN") ? "cn-ZH" : "en-US";
    }

    /**
     * Example: "a/b/c.zip" gives "c.zip"; null or a string with no slash gives "".
     */
    public static String getFileName(String url) {
        if (url == null) return "";
        int index = url.lastIndexOf('/');
        return index < 0 ? "" : url.substring(index + 1);
    }

    /**
     * packageUrl must be non-null and contain a '.' after its last '/'; for example "h/pkg.zip"
     * under "filter" gives the filter directory plus "pkg", a separator, then "pkg.jpg", so the
     * image sits inside the package's own folder.
     */
    public static String getImagePath(String category, String packageUrl) {
        StringBuilder path = new StringBuilder(getResourceDir(packageUrl, category));
        String name = packageUrl.substring(packageUrl.lastIndexOf("/") + 1, packageUrl.lastIndexOf("."));
        path.append(File.separator).append(name).append(".jpg");
        return path.toString();
    }

    public static String getResourceDir(String packageUrl, String category) {
        if (packageUrl == null || "".equals(packageUrl)) return "";
        String name = packageUrl.substring(packageUrl.lastIndexOf("/") + 1, packageUrl.lastIndexOf("."));
        String base = null;
        if ("filter".equals(category)) {
            base = MediaPaths.getFilterDir();
        } else if ("overlay".equals(category)) {
            base = MediaPaths.getOverlayDir();
        } else if ("element".equals(category)) {
            base = MediaPaths.getElementDir();
        } else if ("caption".equals(category)) {
            base = MediaPaths.getTitleDir();
        }

        return base + name;
    }

    /**
     * Returns false when the server reports no version; otherwise an empty stored value from a
     * first run also counts as different.
     */
    public static boolean hasNewVersion(String category) {
        WSApplication app = WSApplication.getInstance();
        String newVersion = app.getResourceVersion(category);
        if (newVersion == null || "".equals(newVersion)) return false;

        // categories not listed below always count as having a new version
        boolean diff = true;
        if ("filter".equals(category)) {
            // Example: stored "3" and server "4" give true, and after saveCurrentVersion("filter")
            // stores "4" the result is false.
            diff = !PrefUtils.getString("new_current_version_filter", "").equals(newVersion);
        } else if ("overlay".equals(category)) {
            diff = !PrefUtils.getString("new_current_version_overlay", "").equals(newVersion);
        } else if ("element".equals(category)) {
            diff = !PrefUtils.getString("new_current_version_element", "").equals(newVersion);
        } else if ("caption".equals(category)) {
            diff = !PrefUtils.getString("new_current_version_caption", "").equals(newVersion);
        } else if ("collection".equals(category)) {
            diff = !PrefUtils.getString("new_current_version_collection", "").equals(newVersion);
        } else if ("featured".equals(category)) {
            diff = !PrefUtils.getString("new_current_version_featured", "").equals(newVersion);
        } else if ("content".equals(category)) {
            diff = !PrefUtils.getString("new_current_version_content", "").equals(newVersion);
        }
        return diff;
    }

    /**
     * Does nothing for an empty server version or an unlisted category, so those categories keep
     * reporting a new version.
     */
    public static void saveCurrentVersion(String category) {
        WSApplication app = WSApplication.getInstance();
        String newVersion = app.getResourceVersion(category);
        if (newVersion == null || "".equals(newVersion)) {
            return;
        }

        if ("filter".equals(category)) {
            PrefUtils.putString("new_current_version_filter", newVersion);
        } else if ("overlay".equals(category)) {
            PrefUtils.putString("new_current_version_overlay", newVersion);
        } else if ("element".equals(category)) {
            PrefUtils.putString("new_current_version_element", newVersion);
        } else if ("caption".equals(category)) {
            PrefUtils.putString("new_current_version_caption", newVersion);
        } else if ("collection".equals(category)) {
            PrefUtils.putString("new_current_version_collection", newVersion);
        } else if ("featured".equals(category)) {
            PrefUtils.putString("new_current_version_featured", newVersion);
        } else if ("content".equals(category)) {
            PrefUtils.putString("new_current_version_content", newVersion);
        }
    }

    /**
     * Returns -1 for null, empty or non-numeric input; for example "12" gives 12, while "1.2"
     * gives -1, the same as a literal "-1".
     */
    public static int parseVersion(String value) {
        int version = -1;
        if (value == null || "".equals(value)) return version;

        try {
            version = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
