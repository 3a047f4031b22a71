/*
 * Quick structural check of a project file that reads only its first and last 100 bytes instead of
 * parsing it.
 */
package com.cydalin.utils.file;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @Description: 时间线文件校验工具
 */
public class TimelineFileChecker {
    public boolean isValidProject(String path) {
        boolean b = false;

        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(path, "r");
            long len = rf.length();
            // Files of 256 bytes or less fail, and the head must contain the opening tag before
            // the tail is read.
            if (len > 256) {
                rf.seek(0);
                byte[] buf = new byte[100];
                rf.read(buf);
                String content = new String(buf);
                if (content.contains("<TimeLineProgram")) {
                    // The tail read starts at len - 98, so for a 1000-byte file it covers bytes
                    // 902 to 999.
                    rf.seek(len - 100 + 2);
                    rf.read(buf);
                    String content2 = new String(buf);
                    if (content2.contains("</TimeLineProgram>")) {
                        b = true;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if(null != rf){
                    rf.close();
                }
            } catch (IOException e1) {
            }
        }
        return b;
    }
}
