/*
 * Starts the app twice, as a launcher would, but on a simulated clock. Each run idles the main
 * looper in 100 ms steps for 10 s. After each step it waits, up to 30 s, for the non-daemon
 * threads started during that run to stop running. It then draws the decor view into
 * target/start-screen-N.png and tears the activity down.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import stubs.server.LocalServer;

/**
 * The host's part in starting the app, as a phone's launcher would, not a test: with the local
 * server (stubs.server.LocalServer) and the engine stand-in (robolectric.properties) in place, it
 * launches the manifest's MAIN/LAUNCHER activity, runs the main looper through 10 s of the app's
 * clock in steps of 100 ms, letting the app's own threads finish between steps, and saves a
 * picture of the screen it ends on. It starts the app twice, as a user who opens it again, on
 * the same files: target/start-screen-1.png and target/start-screen-2.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        for (int run = 1; run <= 2; run++) {
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
            for (int step = 0; step < 100; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                waitForThreads(before);
            }
            // The display's frame, drawn at the clock's time as the window would draw it, so that
            // the view animations that ran show their end.
            View screen = controller.get().getWindow().getDecorView();
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/start-screen-" + run + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The screen the start ended on: " + file.getAbsolutePath());
            controller.pause().stop().destroy();
        }
    }

    /** Waits (up to 30 s) until the threads the app started are done or wait for work. */
    private static void waitForThreads(Set<Thread> before) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            while (!before.contains(t) && !t.isDaemon() && System.currentTimeMillis() < end
                    && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)) {
                Thread.sleep(10);
            }
        }
    }
}
