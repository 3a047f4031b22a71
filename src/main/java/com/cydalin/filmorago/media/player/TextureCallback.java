/*
 * A single callback the player's decoders call with the id of the texture they updated.
 */
package com.cydalin.filmorago.media.player;

/**
 * Called when a decoder has put a new frame into the player's texture.
 */
public interface TextureCallback {
    boolean onTextureUpdated(int textureId);
}
