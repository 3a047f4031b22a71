/*
 * A decoder draws into the external texture from getTextureItem. Each new image reaches the render
 * thread through onTextureAvailable, and updateTexture copies it into the ring slot named by
 * setAnimationPosition. drawFrame later shows a ring slot for a back-play frame, or else asks the
 * engine to render. Setters called from other threads only store volatile fields, which the render
 * thread reads on its next draw; EGL and GL objects are handled on the render thread, reached
 * through RenderHandler messages or runAndWait. An export needs setOutputFile and preview mode off
 * before the encode message starts a session, and setEncoding(false) ends it.
 */
package com.cydalin.filmorago.media.player;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dortera.starvideo.base.WSApplication;
import com.cydalin.filmorago.media.encoder.EncodeSession;
import com.cydalin.filmorago.media.encoder.ProgressListener;
import com.cydalin.filmorago.media.playback.PlayFrame;
import com.cydalin.jni.InterfaceClip;
import com.cydalin.jni.NativeInterface;
import com.cydalin.utils.log.AppLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The GL player. On its render thread (RenderHandler) it draws the engine's current frame
 * (NativeInterface.renderToFrameBuffer) onto the preview surface, or into the encoder's input
 * surface while a project is exported. For reverse play it keeps decoded frames of a source clip
 * in a ring of textures (the animation positions) and draws the one handed to setBackPlayFrame.
 */
public class PlayerController {
    private static final String TAG = "PlayerController";
    /**
     * Used in initEgl as a config attribute key with value 1, so the chosen config can back a
     * surface made on the encoder's input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Size of the texture ring. Positions wrap modulo this size, so positions 2 and 10 share slot
     * 2.
     */
    private static final int BUFFER_FRAME_COUNT = 8;
    /**
     * uTexMatrix lets one vertex shader serve both programs: external textures pass the
     * SurfaceTexture transform, and ring textures pass IDENTITY.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\n"
            + "void main() {\n  gl_Position = aPosition;\n  vTexCoord = (uTexMatrix * aTexCoord).xy;\n}\n";
    private static final String FRAGMENT_2D = "precision mediump float;\nvarying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(uTexture, vTexCoord);\n}\n";
    /**
     * Samples the decoder's external OES texture; FRAGMENT_2D samples the plain 2D textures of the
     * ring.
     */
    private static final String FRAGMENT_EXTERNAL = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTexCoord;\nuniform samplerExternalOES uTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(uTexture, vTexCoord);\n}\n";
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private static PlayerController instance = null;

    private final RenderHandler renderHandler;
    private final CaptionEffect captionEffect = new CaptionEffect();

    // GL state, used on the render thread only.
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig eglConfig = null;
    /**
     * previewSurface wraps the holder's surface and encodeSurface wraps the encoder's input
     * surface. offscreenSurface is a 1x1 pbuffer, used when neither of the other two exists.
     */
    private EGLSurface previewSurface = EGL14.EGL_NO_SURFACE;
    private EGLSurface encodeSurface = EGL14.EGL_NO_SURFACE;
    private EGLSurface offscreenSurface = EGL14.EGL_NO_SURFACE;
    private int program2d = 0;
    private int programExternal = 0;
    /**
     * Parallel arrays: framebuffer i has texture i attached. Null means the ring is not built yet.
     */
    private int[] frameTextures = null;
    private int[] frameBuffers = null;
    /**
     * Four vertices of x, y, s, t floats, built together with the programs.
     */
    private FloatBuffer quad = null;

    private volatile SurfaceHolder surfaceHolder = null;
    /**
     * Written on the render thread when the texture is made, and cleared by onTextureReleased from
     * any thread, hence volatile.
     */
    private volatile TextureToDrawItem textureItem = null;
    private SurfaceTexture sourceTexture = null;
    private TextureCallback textureCallback = null;
    private volatile PlayFrame backPlayFrame = null;
    /**
     * Chooses the ring slot that updateTexture writes the next decoded image into.
     */
    private volatile int animationPosition = 0;

    private EncodeSession encodeSession = null;
    private File outputFile = null;
    private ProgressListener progressListener = null;
    private boolean previewMode = true;
    private boolean looping = false;
    private volatile boolean encoding = false;
    private volatile boolean exporting = false;
    private volatile boolean videoStarted = false;
    /**
     * One-shot: drawFrame reads it and clears it, so only the next frame is doubled.
     */
    private volatile boolean firstFrameFix = false;
    private volatile boolean renderEnabled = true;
    private volatile boolean loading = false;

    /**
     * Size of the ring textures and of the encoded video; also the drawn size while encoding.
     */
    private volatile int renderWidth = 1280;
    private volatile int renderHeight = 720;
    private volatile int surfaceWidth = 0;
    private volatile int surfaceHeight = 0;
    private volatile int viewportX = 0;
    private volatile int viewportY = 0;
    /**
     * -1 means no viewport is set, and drawFrame then falls back to the whole surface.
     */
    private volatile int viewportWidth = -1;
    private volatile int viewportHeight = -1;
    /**
     * One-shot offsets, cleared by the next drawFrame even when it draws nothing.
     */
    private volatile int slideLeft = 0;
    private volatile int slideTop = 0;

    private ActivityHandler activityHandler = null;
    private PlayerListener playerListener = null;
    private ChangeDoneListener changeDoneListener = null;

    private PlayerController() {
        renderHandler = RenderHandler.start(this);
    }

    /**
     * Makes the player that getInstance then returns.
     */
    public static synchronized PlayerController create() {
        // Each call replaces the shared instance with a new player, which has its own render
        // thread.
        instance = new PlayerController();
        return instance;
    }

    public static synchronized PlayerController getInstance() {
        return instance;
    }

    public boolean isAlive() {
        return renderHandler.isAlive();
    }

    public RenderHandler getRenderHandler() {
        return renderHandler;
    }

    public EncodeSession getEncodeSession() {
        return encodeSession;
    }

    /**
     * The texture a decoder should draw into; made on the render thread when none is in use.
     */
    public TextureToDrawItem getTextureItem() {
        // The field is checked here and again on the render thread, so callers that arrive at the
        // same time share one texture. If the render thread has ended or the wait times out, this
        // can still return null.
        if (textureItem == null) {
            renderHandler.runAndWait(new Runnable() {
                @Override
                public void run() {
                    // A context must be current before any GL call here; makeCurrent uses the
                    // offscreen surface if no window surface exists.
                    if (textureItem == null && makeCurrent(EGL14.EGL_NO_SURFACE)) {
                        int[] id = new int[1];
                        GLES20.glGenTextures(1, id, 0);
                        // An external OES texture, the kind a SurfaceTexture fills, with linear
                        // filtering in both directions.
                        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id[0]);
                        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        textureItem = new TextureToDrawItem(PlayerController.this, id[0]);
                    }
                }
            });
        }
        return textureItem;
    }

    void onTextureAvailable(TextureToDrawItem item) {
        renderHandler.onTextureAvailable(item);
    }

    synchronized void onTextureReleased(TextureToDrawItem item) {
        // Clears the field only for the same item, so releasing an older item cannot drop a newer
        // one.
        if (textureItem == item) {
            textureItem = null;
        }
    }

    /**
     * Render thread: takes the new decoded frame into the ring slot of the current animation
     * position and tells the texture callback.
     */
    void updateTexture(TextureToDrawItem item) {
        // Nothing is copied unless a context is current and item.updateTexture() returns true.
        if (!makeCurrent(EGL14.EGL_NO_SURFACE) || !item.updateTexture()) {
            return;
        }
        // The copy runs only when both programs exist; the callback below is told either way.
        if (prepareFrameBuffers()) {
            float[] matrix = new float[16];
            // The SurfaceTexture's transform matrix goes into uTexMatrix, so the texture
            // coordinates of the image are mapped into the slot.
            item.getSurfaceTexture().getTransformMatrix(matrix);
            // Draws into slot animationPosition modulo 8 (position 9 overwrites slot 1), with a
            // viewport equal to the size of the ring texture.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[animationPosition % BUFFER_FRAME_COUNT]);
            GLES20.glViewport(0, 0, renderWidth, renderHeight);
            drawTexture(programExternal, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, item.getTextureId(), matrix);
            // Rebinding the default framebuffer keeps later draws on the window surface.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // Read once into a local, so a concurrent setTextureCallback(null) cannot clear it between
        // the check and the call.
        TextureCallback callback = textureCallback;
        if (callback != null) {
            callback.onTextureUpdated(item.getTextureId());
        }
    }

    public void setSurface(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        sourceTexture = texture;
    }

    public void setTextureCallback(TextureCallback callback) {
        textureCallback = callback;
    }

    public void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    /**
     * Set while a project loads into the engine; no frame is drawn meanwhile.
     */
    public void setRendering(boolean rendering) {
        loading = rendering;
    }

    public void setRenderDirty(boolean dirty) {
        if (dirty) {
            // Posts one refresh with no delay.
            renderHandler.refreshFrame(0, 1);
        }
    }

    /**
     * Stopping drops the frame refreshes still queued.
     */
    public void setPlaying(boolean playing) {
        // A true value changes nothing here.
        if (!playing) {
            renderHandler.cancelRefresh();
        }
    }

    /**
     * Seeking to the start resets the started flag; with the fix on, the first frame is drawn
     * twice, as the engine can leave it empty the first time.
     */
    public void setFirstFrameFix(boolean fix) {
        firstFrameFix = fix;
        videoStarted = false;
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }

    public void setVideoStarted(boolean started) {
        videoStarted = started;
    }

    public void setRenderSize(int width, int height) {
        // Sizes that are not positive, or that are unchanged, are ignored. The ring textures were
        // allocated at the old size, so they are freed on the render thread and rebuilt at the new
        // size by the next prepareFrameBuffers.
        if (width > 0 && height > 0 && (width != renderWidth || height != renderHeight)) {
            renderWidth = width;
            renderHeight = height;
            renderHandler.runAndWait(new Runnable() {
                @Override
                public void run() {
                    releaseFrameBuffers();
                }
            });
        }
    }

    /**
     * The render size packed as width in the high and height in the low 16 bits.
     */
    public int getStreamInfo() {
        // Example: 1280 x 720 gives (1280 << 16) | 720 = 83886800.
        return (renderWidth << 16) | (renderHeight & 0xFFFF);
    }

    public int getWidth() {
        return surfaceWidth;
    }

    public int getHeight() {
        return surfaceHeight;
    }

    public int getSlideWidth() {
        return surfaceWidth;
    }

    public int getSlideHeight() {
        return surfaceHeight;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    /**
     * Shifts the next drawn frame only, one step of a slide animation.
     */
    public void setSlideOffset(int top, int left, int height, int width) {
        // Only top and left are kept; drawFrame adds them to the origin of the preview viewport.
        slideTop = top;
        slideLeft = left;
    }

    public void setActivityHandler(ActivityHandler handler) {
        activityHandler = handler;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setChangeDoneListener(ChangeDoneListener listener) {
        changeDoneListener = listener;
    }

    /**
     * A caption's length in frames, as the engine lays it out.
     */
    public int getCaptionFrameCount(InterfaceClip clip) {
        return captionEffect.reset(clip, WSApplication.getContext());
    }

    public int getBufferFrameCount() {
        return BUFFER_FRAME_COUNT;
    }

    public int[] getAnimationPositions() {
        // One entry per ring slot, 0 through 7.
        int[] positions = new int[BUFFER_FRAME_COUNT];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = i;
        }
        return positions;
    }

    public void setAnimationPosition(int position) {
        animationPosition = position;
    }

    public void setBackPlayFrame(PlayFrame frame) {
        backPlayFrame = frame;
    }

    public void setOutputFile(File file) {
        outputFile = file;
    }

    public String getOutputPath() {
        return outputFile != null ? outputFile.getAbsolutePath() : null;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setPreviewMode(boolean preview) {
        previewMode = preview;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isEncoding() {
        return encoding;
    }

    public boolean isExporting() {
        return exporting;
    }

    /**
     * Ready once the encode session and its input surface are up.
     */
    public boolean isRenderReady() {
        return encoding && encodeSession != null;
    }

    /**
     * A paused export is not taken up again (a cancel, or storage running out): its encoding ends,
     * so that the next export can start.
     */
    public void pauseEncoding() {
        setEncoding(false);
    }

    /**
     * Ending the encoding finishes the output file: both tracks get their end of stream and the
     * muxer is stopped.
     */
    public void setEncoding(boolean value) {
        // Only false has an effect, and it waits for the render thread. A session starts through
        // RenderHandler.setEncodeReadyCallback.
        if (!value) {
            renderHandler.runAndWait(new Runnable() {
                @Override
                public void run() {
                    stopEncoding();
                }
            });
        }
    }

    /**
     * Render thread: opens the encode session for the output file and its input surface.
     */
    boolean startEncoding() {
        // Any earlier session is finished first, so at most one session is open.
        stopEncoding();
        if (outputFile == null || previewMode) {
            return false;
        }
        try {
            EncodeSession session = new EncodeSession(outputFile, renderWidth, renderHeight);
            if (makeCurrent(EGL14.EGL_NO_SURFACE)) {
                // createWindowSurface returns the no-surface handle when the session's input
                // surface is null.
                encodeSurface = createWindowSurface(session.getInputSurface());
            }
            encodeSession = session;
            encoding = true;
            exporting = true;
            return true;
        } catch (Exception e) {
            // Any exception from the session constructor is logged, and the caller sees false.
            AppLog.error(TAG, "encoder not started: " + e);
            return false;
        }
    }

    private void stopEncoding() {
        // The flags drop first, so the next drawFrame targets the preview again.
        encoding = false;
        exporting = false;
        // The EGL surface on the session's input surface is destroyed before the session finishes.
        if (encodeSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, encodeSurface);
            encodeSurface = EGL14.EGL_NO_SURFACE;
        }
        if (encodeSession != null) {
            encodeSession.finish();
            encodeSession = null;
        }
    }

    /**
     * Lets go of the decoder's texture; the decoders make new ones as they start.
     */
    public void clearTempFiles() {
        // Copied to a local because the field can be cleared from another thread while the item is
        // released.
        TextureToDrawItem item = textureItem;
        if (item != null) {
            item.release();
        }
        sourceTexture = null;
    }

    /**
     * Frees the GL objects and the surfaces; the render thread stays and builds them again when a
     * surface comes.
     */
    public void release() {
        // Queued refreshes are dropped first, so none of them draws while the GL objects are
        // freed.
        renderHandler.cancelRefresh();
        captionEffect.release();
        renderHandler.runAndWait(new Runnable() {
            @Override
            public void run() {
                releaseGl();
            }
        });
    }

    // ---- render thread ----

    void createSurface() {
        SurfaceHolder holder = surfaceHolder;
        if (holder == null || !initEgl()) {
            return;
        }
        // Any old preview surface is destroyed before its replacement is made.
        releaseSurface();
        previewSurface = createWindowSurface(holder.getSurface());
    }

    void changeSurface(int width, int height) {
        // If no preview surface exists yet, one is made from the holder first.
        if (previewSurface == EGL14.EGL_NO_SURFACE) {
            createSurface();
        }
        surfaceWidth = width;
        surfaceHeight = height;
        // A size change resets the viewport to the whole surface and discards the values from
        // setViewport.
        viewportX = 0;
        viewportY = 0;
        viewportWidth = width;
        viewportHeight = height;
        // Draws at once, so the resized surface shows a frame before the listener runs.
        drawFrame();
        ChangeDoneListener listener = changeDoneListener;
        if (listener != null) {
            listener.onChangeDone(width, height);
        }
    }

    void releaseSurface() {
        if (previewSurface != EGL14.EGL_NO_SURFACE) {
            // The context is unbound first, so the surface is not current when it is destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, previewSurface);
            previewSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    void releaseGl() {
        // The encode and preview surfaces go before the context they were made with.
        stopEncoding();
        releaseSurface();
        if (textureItem != null) {
            textureItem.release();
        }
        // The ring, the pbuffer and the context are freed only when EGL was started.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            releaseFrameBuffers();
            if (offscreenSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, offscreenSurface);
                offscreenSurface = EGL14.EGL_NO_SURFACE;
            }
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
        }
        // Resetting the handles and program ids makes initEgl and prepareFrameBuffers build
        // everything again on next use.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        program2d = 0;
        programExternal = 0;
        quad = null;
    }

    /**
     * Draws one frame: the back-play frame when one is set, else the engine's current frame. It
     * goes to the encoder while encoding, with the frame's time, else to the preview.
     */
    void drawFrame() {
        // The back-play frame and the slide offsets are taken and cleared before any early return,
        // so each one applies to at most one call.
        PlayFrame frame = backPlayFrame;
        backPlayFrame = null;
        int left = slideLeft;
        int top = slideTop;
        slideLeft = 0;
        slideTop = 0;
        // While loading, nothing is drawn; with rendering disabled, only a back-play frame is
        // drawn.
        if (loading || (!renderEnabled && frame == null)) {
            return;
        }
        // While encoding, frames go only to the encoder and not to the preview.
        EGLSurface target = encoding ? encodeSurface : previewSurface;
        if (target != EGL14.EGL_NO_SURFACE && makeCurrent(target)) {
            // With the first-frame fix, the same frame is drawn and swapped twice.
            int times = firstFrameFix ? 2 : 1;
            firstFrameFix = false;
            for (int i = 0; i < times; i++) {
                long timeNs;
                // A back-play frame shows its ring slot at render size. If the programs are
                // missing, it falls back to the engine's frame.
                if (frame != null && prepareFrameBuffers()) {
                    GLES20.glViewport(0, 0, renderWidth, renderHeight);
                    drawTexture(program2d, GLES20.GL_TEXTURE_2D,
                            frameTextures[frame.animationPos % BUFFER_FRAME_COUNT], IDENTITY);
                    // Microseconds to nanoseconds: 40000 us becomes 40000000 ns.
                    timeNs = frame.lFrameDisplayTimeUs * 1000L;
                } else {
                    // Encoding draws at render size from the origin. Preview uses the viewport, or
                    // the whole surface when no viewport is set, shifted by the slide offsets.
                    int width = encoding ? renderWidth : (viewportWidth >= 0 ? viewportWidth : surfaceWidth);
                    int height = encoding ? renderHeight : (viewportHeight >= 0 ? viewportHeight : surfaceHeight);
                    GLES20.glClearColor(0f, 0f, 0f, 1f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    GLES20.glViewport(encoding ? 0 : viewportX + left, encoding ? 0 : viewportY + top, width, height);
                    NativeInterface.renderToFrameBuffer(width, height);
                    // The engine's track time is scaled by 1e9, so 1.5 becomes 1500000000 ns.
                    timeNs = (long) (NativeInterface.getCurrentTrackTime(0) * 1000000000.0);
                }
                // Only the encoder surface gets a presentation time, which the encoded frame
                // carries.
                if (target == encodeSurface) {
                    EGLExt.eglPresentationTimeANDROID(eglDisplay, target, timeNs);
                }
                EGL14.eglSwapBuffers(eglDisplay, target);
            }
        }
        // Set whenever the loading check passed, even if no surface could be made current.
        videoStarted = true;
    }

    private boolean initEgl() {
        // Once the display is set, EGL counts as started, so repeated calls do nothing.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            return true;
        }
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            AppLog.error(TAG, "EGL not available");
            return false;
        }
        // 8-bit RGBA for ES 2.0, usable for both window and pbuffer surfaces, with the recordable
        // flag for the encoder surface.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            AppLog.error(TAG, "no EGL config");
            return false;
        }
        // Client version 2 matches the GLES20 calls and the shaders used here.
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        eglConfig = configs[0];
        // The display is stored last because a set eglDisplay marks EGL as started; a failed
        // config choice leaves it unset.
        eglDisplay = display;
        return true;
    }

    private EGLSurface createWindowSurface(Surface surface) {
        // A null surface gives the no-surface handle, which callers treat as absent.
        if (surface == null || !initEgl()) {
            return EGL14.EGL_NO_SURFACE;
        }
        int[] attributes = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, attributes, 0);
        return eglSurface != null ? eglSurface : EGL14.EGL_NO_SURFACE;
    }

    /**
     * Makes the context current on the surface; when none is given, on the preview or encoder
     * surface, else on a small offscreen one.
     */
    private boolean makeCurrent(EGLSurface surface) {
        if (!initEgl()) {
            return false;
        }
        EGLSurface target = surface != EGL14.EGL_NO_SURFACE ? surface
                : (previewSurface != EGL14.EGL_NO_SURFACE ? previewSurface : encodeSurface);
        if (target == EGL14.EGL_NO_SURFACE) {
            // The pbuffer is made once and kept until releaseGl. A failed creation leaves the
            // no-surface handle, and makeCurrent then returns false.
            if (offscreenSurface == EGL14.EGL_NO_SURFACE) {
                int[] attributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
                EGLSurface created = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, attributes, 0);
                offscreenSurface = created != null ? created : EGL14.EGL_NO_SURFACE;
            }
            target = offscreenSurface;
        }
        return target != EGL14.EGL_NO_SURFACE && EGL14.eglMakeCurrent(eglDisplay, target, target, eglContext);
    }

    private boolean prepareFrameBuffers() {
        // A program2d of 0 marks that the programs and the quad are not built; all three are built
        // together.
        if (program2d == 0) {
            program2d = createProgram(FRAGMENT_2D);
            programExternal = createProgram(FRAGMENT_EXTERNAL);
            // Interleaved x, y, s, t for a triangle strip: (-1,-1) maps to (0,0) and (1,1) maps to
            // (1,1), so the strip covers the whole viewport.
            float[] corners = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};
            quad = ByteBuffer.allocateDirect(corners.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            quad.put(corners).position(0);
        }
        if (frameTextures == null) {
            frameTextures = new int[BUFFER_FRAME_COUNT];
            frameBuffers = new int[BUFFER_FRAME_COUNT];
            GLES20.glGenTextures(BUFFER_FRAME_COUNT, frameTextures, 0);
            GLES20.glGenFramebuffers(BUFFER_FRAME_COUNT, frameBuffers, 0);
            for (int i = 0; i < BUFFER_FRAME_COUNT; i++) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
                // Allocated empty, at the current render size.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, renderWidth, renderHeight, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                // Attaching each texture to its own framebuffer lets updateTexture render straight
                // into a slot.
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // Returns false if either program id is 0, even though the ring may already be built.
        return program2d != 0 && programExternal != 0;
    }

    private void releaseFrameBuffers() {
        // GL deletes need a live context. The arrays are cleared in any case, so the next
        // prepareFrameBuffers makes a new ring.
        if (frameTextures != null && eglDisplay != EGL14.EGL_NO_DISPLAY) {
            GLES20.glDeleteFramebuffers(BUFFER_FRAME_COUNT, frameBuffers, 0);
            GLES20.glDeleteTextures(BUFFER_FRAME_COUNT, frameTextures, 0);
        }
        frameTextures = null;
        frameBuffers = null;
    }

    private static int createProgram(String fragmentSource) {
        // Links the shared vertex shader with the given fragment shader.
        int program = GLES20.glCreateProgram();
        int[] sources = {GLES20.GL_VERTEX_SHADER, GLES20.GL_FRAGMENT_SHADER};
        String[] texts = {VERTEX_SHADER, fragmentSource};
        for (int i = 0; i < 2; i++) {
            int shader = GLES20.glCreateShader(sources[i]);
            GLES20.glShaderSource(shader, texts[i]);
            GLES20.glCompileShader(shader);
            GLES20.glAttachShader(program, shader);
        }
        GLES20.glLinkProgram(program);
        return program;
    }

    private void drawTexture(int program, int target, int texture, float[] texMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        // The uniform and attribute locations are looked up on every draw.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // A stride of 16 bytes is four floats: position 0 reads x and y, and position 2 reads s
        // and t of each vertex.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
