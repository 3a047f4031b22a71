package com.cydalin.utils;

import android.os.Build;

import com.cydalin.utils.log.AppLog;

public class RomDetector {


    public static int romType;

    static {
        detectRom();
        AppLog.info("RomHelper", String.format("The Rom Of This Device is %d", romType));
    }

    // Sets romType to a flag value identifying the detected ROM family, or 0 for any other ROM.
    private static void detectRom() {
        // Two dash-separated parts in the build display string, or a three-part incremental
        // version, is taken as a ROM marker. The checks run in this order and the first match
        // wins.
        String display = Build.DISPLAY.toLowerCase();
        if (display.split("-").length == 2) {
            romType = 536870913;
            return;
        }
        if (display.contains("miui")) {
            romType = 268435457;
            return;
        }
        if (Build.VERSION.INCREMENTAL.split("\\.").length == 3) {
            romType = 268435457;
            return;
        }


        romType = 0;

    }
}
