/*
 * Wraps the native engine's project save and load calls. The project file is checked with
 * TimelineFileChecker before anything is loaded, and the count the engine returns from the last
 * load is kept.
 */
package com.cydalin.filmorago.panel;

import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.file.TimelineFileChecker;

import java.io.File;
import java.util.ArrayList;

/**
 * Saves the engine's timeline into a project folder and opens it again. The timeline file is
 * outputPath inside the folder.
 */
public class PanelHelper {
    /**
     * Public and mutable, so a change alters the file name that every later save writes under.
     */
    public static String outputPath = "Project.xml";
    /** The media files that the last loaded project names and that are gone. */
    public static int missingResources;

    /**
     * Writes the timeline into the project folder, at once for every value of the flag.
     */
    public static boolean updateProject(String projectPath, boolean flag) {
        return NativeInterface.saveProject(projectPath, outputPath);
    }

    /**
     * Loads the project file into the engine and returns its main-track clips in timeline order,
     * or null when the folder holds no valid project file.
     */
    public static ArrayList<NativeClip> loadProject(String projectPath, String projectName) {
        String file = projectPath + File.separator + projectName;
        // The check runs before the engine is touched, so an invalid file leaves both the engine
        // and missingResources as they were.
        if (!new TimelineFileChecker().isValidProject(file)) {
            return null;
        }
        // The clips are fetched afterwards, which relies on this load having replaced the engine's
        // timeline.
        missingResources = NativeInterface.loadProject(projectPath, projectName);
        return NativeInterface.getClipsFromProject();
    }
}
