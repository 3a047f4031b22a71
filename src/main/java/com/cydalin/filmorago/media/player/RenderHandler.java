/*
 * PlayerController starts the handler and hands it out to callers. UI code posts surface events
 * and render requests, and the player's own setters use runAndWait for GL work that must finish
 * before they return. Messages run in the order they are posted, on one looper, so a
 * surface-created message is handled before a later surface-changed one.
 */
package com.cydalin.filmorago.media.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The player's render thread and its queue. Every GL call of the player runs here, one message at
 * a time: surface events, a frame asked for with requestRender (its callback fires once the frame
 * is drawn, whether or not there was a surface to draw on), frame refreshes, texture updates and
 * the start of an encode session.
 */
public class RenderHandler extends Handler {
    private static final int MSG_SURFACE_CREATED = 1;
    private static final int MSG_SURFACE_CHANGED = 2;
    private static final int MSG_RENDER = 4;
    private static final int MSG_REFRESH = 5;
    private static final int MSG_TEXTURE = 6;
    private static final int MSG_ENCODE = 7;
    private static final int MSG_RUN = 8;

    private final PlayerController player;
    private final HandlerThread thread;

    static RenderHandler start(PlayerController player) {
        // The thread must be started before its looper can be given to the Handler constructor.
        HandlerThread thread = new HandlerThread("GLRender");
        thread.start();
        return new RenderHandler(thread, player);
    }

    private RenderHandler(HandlerThread thread, PlayerController player) {
        super(thread.getLooper());
        this.thread = thread;
        this.player = player;
    }

    boolean isAlive() {
        return thread.isAlive();
    }

    public void onSurfaceCreated() {
        sendEmptyMessage(MSG_SURFACE_CREATED);
    }

    public void onSurfaceChanged(int format, int width, int height) {
        // Width and height travel in arg1 and arg2; format is not passed on.
        obtainMessage(MSG_SURFACE_CHANGED, width, height).sendToTarget();
    }

    /**
     * Waits until the render thread has let go of the surface, which must not be used after this
     * callback returns.
     */
    public void onSurfaceDestroyed() {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                player.releaseSurface();
            }
        });
    }

    public void requestRender(FrameReadyCallback callback) {
        // The callback, which may be null, travels in msg.obj.
        obtainMessage(MSG_RENDER, callback).sendToTarget();
    }

    /**
     * Draws the current frame count times, delayMs apart.
     */
    public void refreshFrame(long delayMs, int count) {
        for (int i = 0; i < count; i++) {
            // Delays are multiples of delayMs: refreshFrame(40, 3) draws at 40, 80 and 120 ms. A
            // count of 0 posts nothing, and a delay of 0 posts them all at once.
            sendEmptyMessageDelayed(MSG_REFRESH, delayMs * (i + 1));
        }
    }

    void cancelRefresh() {
        // Removes every pending refresh, including those from refreshFrame and from
        // setRenderDirty.
        removeMessages(MSG_REFRESH);
    }

    void onTextureAvailable(TextureToDrawItem item) {
        obtainMessage(MSG_TEXTURE, item).sendToTarget();
    }

    public void setEncodeReadyCallback(EncodeReadyCallback callback) {
        obtainMessage(MSG_ENCODE, callback).sendToTarget();
    }

    /**
     * Runs the task on the render thread and waits up to ten seconds for it; nothing runs once the
     * thread has ended.
     */
    void runAndWait(final Runnable task) {
        // On the render thread itself the task runs inline, because posting and then waiting would
        // block the only thread that could run it.
        if (Thread.currentThread() == thread) {
            task.run();
            return;
        }
        if (!thread.isAlive()) {
            return;
        }
        // The latch is counted down in finally, so a task that throws does not leave the caller
        // waiting out the timeout.
        final CountDownLatch done = new CountDownLatch(1);
        obtainMessage(MSG_RUN, new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        }).sendToTarget();
        try {
            // After ten seconds, or on an interrupt, the caller returns whether or not the task
            // has run.
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Ends the render thread after the GL objects are freed; the player is dead afterwards.
     */
    public void release() {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                player.releaseGl();
            }
        });
        // quitSafely still handles the messages that are already due, then ends the looper.
        thread.quitSafely();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SURFACE_CREATED:
                player.createSurface();
                break;
            case MSG_SURFACE_CHANGED:
                player.changeSurface(msg.arg1, msg.arg2);
                break;
            case MSG_RENDER:
                player.drawFrame();
                // The callback's boolean result is ignored.
                if (msg.obj != null) {
                    ((FrameReadyCallback) msg.obj).onFrameReady();
                }
                break;
            case MSG_REFRESH:
                player.drawFrame();
                break;
            case MSG_TEXTURE:
                player.updateTexture((TextureToDrawItem) msg.obj);
                break;
            // The callback gets the result of startEncoding on this thread.
            case MSG_ENCODE:
                ((EncodeReadyCallback) msg.obj).onEncodeReady(player.startEncoding());
                break;
            case MSG_RUN:
                ((Runnable) msg.obj).run();
                break;
            default:
                break;
        }
    }
}
