/*
 * Records crashes from uncaught exceptions to disk, then ends the process. The constructor builds
 * the "uncaught/" folder under the log directory ahead of time, so that at crash time only the
 * file itself has to be created. When an exception arrives, uncaughtException cancels the app's
 * notifications, prints the stack trace into memory, and hands the text to writeLogFile under a
 * name taken from the current time. It then kills its own process.
 */
package com.dortera.starvideo.base;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;

import com.cydalin.utils.MediaPaths;
import com.cydalin.utils.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    final WSApplication application;
    /**
     * Always ends with "/", so a file name can be appended to it directly.
     */
    private String crashLogDir;

    public CrashHandler(WSApplication _activity) {
        this.application = _activity;
        this.crashLogDir = MediaPaths.getLogDir() + "uncaught/";
        File rootDir = new File(this.crashLogDir);
        if (rootDir != null && !rootDir.exists()) {
            rootDir.mkdirs();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ((NotificationManager) this.application.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        AppLog.error("WSApplication", "============ A uncaught exception happened, detail as followed ===========");
        PrintStream ps = null;
        ByteArrayOutputStream baos = null;
        String crashInfo = null;
        try {
            // The stack trace is printed into an in-memory buffer and turned into a String using
            // the platform default charset.
            baos = new ByteArrayOutputStream();
            ps = new PrintStream(baos);
            ex.printStackTrace(ps);
            crashInfo = new String(baos.toByteArray());
            // The streams are closed only after the text has been captured, and any failure while
            // closing is ignored.
            try {
                if (ps != null) {
                    ps.flush();
                    ps.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
            }
        } catch (Exception e2) {
            try {
                if (ps != null) {
                    ps.flush();
                    ps.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e3) {
            }
        } catch (Throwable th) {
            try {
                if (ps != null) {
                    ps.flush();
                    ps.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e4) {
            }
            // Rethrowing here means no log file is written and the process is not killed.
            throw th;
        }
        // File names have one-second resolution, so two crashes within the same second map to one
        // file and the later one replaces it.
        String day = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        File file = new File(this.crashLogDir + day);
        writeLogFile(file, crashInfo);
        AppLog.error("WSApplication", "error log file is " + day);
        // The process is killed here; the exception is not handed to any other handler.
        Process.killProcess(Process.myPid());
    }

    private void writeLogFile(File toWriteFile, String logInfo) {
        FileOutputStream fout = null;
        try {
            // Deleting and recreating the file means the log never keeps text from an earlier
            // crash with the same name.
            if (toWriteFile.exists()) {
                toWriteFile.delete();
            }
            toWriteFile.createNewFile();
            fout = new FileOutputStream(toWriteFile);
            fout.write(logInfo.getBytes());
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e4) {
                }
            }
        } catch (Throwable th) {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e3) {
                }
            }
            throw th;
        }
    }
}
