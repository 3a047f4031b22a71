/*
 * Pairs one GL texture id with a SurfaceTexture that a decoder fills, and forwards each
 * frame-available signal to the owning PlayerController. A frame is latched only when both
 * volatile flags are set. The decoder side writes the flags and the counter from its own thread,
 * while updateTexture and release act on the SurfaceTexture itself. release clears the flags
 * before freeing the texture, so a late updateTexture returns false instead of touching a released
 * object.
 */
package com.cydalin.filmorago.media.player;

import android.graphics.SurfaceTexture;

/**
 * The texture a decoder draws into (through a Surface on getSurfaceTexture) and the player reads
 * on its render thread. onFrameDrawn counts decoded frames the render thread has not taken yet;
 * each texture update resets the count and tells the player.
 */
public class TextureToDrawItem implements SurfaceTexture.OnFrameAvailableListener {
    private final int textureId;
    private final PlayerController player;
    private SurfaceTexture surfaceTexture;
    private volatile boolean surfaceReady = false;
    private volatile boolean updateEnabled = false;
    private volatile int surfaceWaitCount = 0;
    private int sourceHash = 0;
    private String sourceInfo = null;

    TextureToDrawItem(PlayerController player, int textureId) {
        this.player = player;
        this.textureId = textureId;
        // The SurfaceTexture is created around the given texture id, so that texture must already
        // exist in the GL context the render thread uses.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setSurfaceReady(boolean ready) {
        surfaceReady = ready;
    }

    public void setUpdateEnabled(boolean enabled) {
        updateEnabled = enabled;
    }

    public void setSourceHash(int hash) {
        sourceHash = hash;
    }

    public void setSourceInfo(String info) {
        sourceInfo = info;
    }

    public int getSurfaceWaitCount() {
        return surfaceWaitCount;
    }

    public void resetSurfaceWaitCount() {
        surfaceWaitCount = 0;
    }

    public void onFrameDrawn() {
        surfaceWaitCount++;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        player.onTextureAvailable(this);
    }

    /**
     * Render thread only: latches the newest decoded frame into the texture.
     */
    boolean updateTexture() {
        // The field is read once, so the null check and updateTexImage act on the same object even
        // if release nulls the field meanwhile.
        SurfaceTexture texture = surfaceTexture;
        if (texture == null || !surfaceReady || !updateEnabled) {
            return false;
        }
        texture.updateTexImage();
        // Example: three onFrameDrawn calls leave the count at 3, and a successful update drops it
        // back to 0.
        surfaceWaitCount = 0;
        return true;
    }

    public void release() {
        surfaceReady = false;
        updateEnabled = false;
        if (surfaceTexture != null) {
            // The listener is removed before release, so no further frame callbacks reach the
            // player for this item.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // The player is told on every call, even when the texture had already been released by an
        // earlier call.
        player.onTextureReleased(this);
    }
}
