/*
 * Forwards surface lifecycle events from this view to the player held by the RenderService
 * singleton. The view registers itself as its holder's callback. On each event it hands the holder
 * to the PlayerController and then notifies that controller's RenderHandler. surfaceReady records
 * whether a surface currently exists and is set even when no player was there to receive it.
 */
package com.cydalin.filmorago.media.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dortera.starvideo.services.RenderService;
import com.cydalin.utils.log.AppLog;

public class MyOpenGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private Context context = null;

    private volatile SurfaceHolder holder;
    /**
     * Written from the surface callbacks and read through isSurfaceReady.
     */
    private boolean surfaceReady=false;

    public MyOpenGLSurfaceView(Context context) {
        super(context);
        this.surfaceReady=false;
        this.context = context;
        initialize();
    }

    public MyOpenGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.surfaceReady=false;
        this.context = context;
        initialize();
    }

    private void initialize() {
        AppLog.info("MyOpenGLSurfaceView","lll init 1");
        // SurfaceHolder callbacks arrive on the main thread, so everything below runs there.
        getHolder().addCallback(this);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder=holder;
        RenderService ms = RenderService.getInstance();
        if (ms != null) {
            PlayerController play_controller = ms.getPlayer();
            if(play_controller == null){
                // Wait briefly for the player controller to become available.
                for(int i = 0; i< 5;i++){
                    try {
                        Thread.sleep(100);
                        play_controller = ms.getPlayer();
                        if(play_controller != null){
                            break;
                        }
                    } catch (InterruptedException e) {

                    }
                }
            }
            if(play_controller != null) {
                // The holder is passed to the controller before the render handler is told the
                // surface exists.
                play_controller.setSurface((SurfaceHolder) holder);
                RenderHandler renderHandler = play_controller.getRenderHandler();
                if (renderHandler != null) {
                    renderHandler.onSurfaceCreated();
                }
            }else {
                AppLog.error("MyOpenGLSurfaceView","lll surfaceCreated  maybe error 1");
            }
        }else {
                AppLog.error("MyOpenGLSurfaceView","lll surfaceCreated  maybe error 2");
        }
        // Set even when no controller was found, so it reflects the surface and not the player's
        // state.
        this.surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        this.holder=holder;
        RenderService ms = RenderService.getInstance();
        if (ms != null) {
            // Unlike surfaceCreated there is no retry here, so a change that arrives with no
            // controller is dropped.
            PlayerController playController = ms.getPlayer();
            if(playController != null) {
                playController.setSurface((SurfaceHolder) this.holder);
                RenderHandler renderHandler = playController.getRenderHandler();
                if (renderHandler != null) {
                    renderHandler.onSurfaceChanged(format, width, height);
                }
            }

        }
        this.surfaceReady=true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so isSurfaceReady already reports false while the player tears down.
        this.surfaceReady=false;
        this.holder=holder;

        RenderService ms = RenderService.getInstance();
        if (ms != null) {
            PlayerController playController = ms.getPlayer();
            if(playController != null) {
                // The departing holder is handed over again before the render handler is told it
                // is destroyed.
                playController.setSurface((SurfaceHolder) this.holder);
                RenderHandler renderHandler = playController.getRenderHandler();
                if (renderHandler != null) {
                    renderHandler.onSurfaceDestroyed();
                }
            }
        }
    }

    public boolean isSurfaceReady(){
        return this.surfaceReady;
    }
}
