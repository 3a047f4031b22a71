package com.cydalin.jni;

/**
 * Observer that the native engine may call back while it produces samples (getSample2).
 */
public interface INLEObserver {
}
