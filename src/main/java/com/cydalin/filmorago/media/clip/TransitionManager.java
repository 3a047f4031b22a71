/*
 * Holds a lazily built, process-wide list of ValueRange entries for the transitions, each matched
 * by its getCurrent value. getDurationByType returns the matching entry's getMax as a duration.
 * getTransitionPath joins a base directory, a resource subdirectory chosen from the entry's
 * getMin, and a file name from the entry, and it returns that path only if the file exists.
 */
package com.cydalin.filmorago.media.clip;

import com.dortera.starvideo.base.WSApplication;
import com.cydalin.filmorago.caption.ValueRange;
import com.cydalin.utils.FileUtils;
import com.cydalin.utils.MediaPaths;

import java.io.File;
import java.util.ArrayList;

public class TransitionManager {
    private static TransitionManager instance ;
    private ArrayList<ValueRange> transitionItems;
    /**
     * Eleven display names; the registry below also holds eleven entries, numbered 0 to 10.
     */
    public static final String[] TRANSITION_NAMES = {
            "Wipe",
            "Split",
            "Dissolve",
            "Shutter",
            "Zoom",
            "Radar",
            "80",

            "Push",
            "BandSlide",
            "Cascade",
            "Roll",
    };
    /**
     * The first call builds the singleton and fills the registry; later calls return the same
     * instance.
     */
    public static TransitionManager getInstance(){
        if( instance == null ){
            instance = new TransitionManager();
            instance.transitionItems = new ArrayList<>();
            ValueRange valueRange0 = new ValueRange(0,1000,3);
            ValueRange valueRange1 = new ValueRange(1,1000,3);
            ValueRange valueRange2 = new ValueRange(2,1000,3);
            ValueRange valueRange3 = new ValueRange(3,1000,3);
            ValueRange valueRange4 = new ValueRange(4,1000,3);
            ValueRange valueRange5 = new ValueRange(5,1000,3);
            ValueRange valueRange6 = new ValueRange(6,1500,1);
            ValueRange valueRange7 = new ValueRange(7,1500,3);
            ValueRange valueRange8 = new ValueRange(8,1500,3);
            ValueRange valueRange9 = new ValueRange(9,1500,3);
            ValueRange valueRange10 = new ValueRange(10,1500,3);
            // Entry 6 is the only one given a child entry here, under child id 0.
            valueRange6.addEntry(0,"FlyInOut1.flv");

            instance.transitionItems.add(valueRange0);
            instance.transitionItems.add(valueRange1);
            instance.transitionItems.add(valueRange2);
            instance.transitionItems.add(valueRange3);
            instance.transitionItems.add(valueRange4);
            instance.transitionItems.add(valueRange5);
            instance.transitionItems.add(valueRange6);
            instance.transitionItems.add(valueRange7);
            instance.transitionItems.add(valueRange8);
            instance.transitionItems.add(valueRange9);
            instance.transitionItems.add(valueRange10);

        }
        return instance;
    }

    /**
     * 根据转场的索引号获取转场时间，从1000-1500不等
     */
    public int getDurationByType( int index){
        // Falls back to 1000 when the list is null or no entry matches the index.
        int ret = 1000;
        if( transitionItems != null ){
            int size = transitionItems.size();
            for (int i = 0; i < size; i++) {
                ValueRange range = transitionItems.get(i);
                if( range != null && range.getCurrent() == index){
                    ret = range.getMax();
                    break;
                }
            }
        }
        return ret;
    }
    /**
     * The search stops at the first entry matching typeID. An empty string comes back both when no
     * entry matches and when the built path does not exist.
     */
    public String getTransitionPath(int typeID, int childItemID, boolean ext){
        int size = transitionItems.size();
        for (int i = 0; i < size; i++) {
            ValueRange range = transitionItems.get(i);
            if( range != null && range.getCurrent() == typeID ){
                String fileName = range.findText(childItemID);
                // With ext the base is the app root from MediaPaths and the directory is the
                // hidden ".Resource" tree; otherwise it is the app's internal files directory plus
                // a separator.
                String path = (ext?MediaPaths.getAppRootDir():(WSApplication.getInstance().getFilesDir().getAbsolutePath()+File.separator)) + getResourceDir(range.getMin(),ext) + fileName;
                if( FileUtils.exists2(path,true) ){
                    return path;
                }
                break;
            }
        }
        return "";
    }


    /**
     * 转场的资源目录获取
     */
    private String getResourceDir(int typeID,boolean ext){
        String path = "Resources/Transitions/AlphaTransition/";
        if( ext ){
            switch (typeID) {
                case 1:
                    path = "/.Resource/Transitions/AlphaTransition/";
                    break;
                case 2:
                    path = "/.Resource/Transitions/Merge/";
                    break;
                case 3:
                    path = "/.Resource/Transitions/Shader/";
                    break;
                case 4:
                    path = "/.Resource/Transitions/Thumbnail/";
                    break;
            }
        }else{
            switch (typeID) {
                case 1:
                    path = "/Resources/Transitions/AlphaTransition/";
                    break;
                case 2:
                    path = "/Resources/Transitions/Merge/";
                    break;
                case 3:
                    path = "/Resources/Transitions/Shader/";
                    break;
                case 4:
                    path = "/Resources/Transitions/Thumbnail/";
                    break;
            }
        }

        return path;
    }


}
