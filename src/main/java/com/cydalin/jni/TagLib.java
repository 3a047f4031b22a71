/*
 * Calls the native open from the constructor, so a path is needed at construction; the other
 * getters and close are native calls on the state open sets up.
 */
package com.cydalin.jni;

/**
 * Reads the tags of a music file through the engine's native tag reader. Text fields are "" when
 * the file has none; length is in seconds.
 */
public class TagLib {
    public TagLib(String path) {
        open(path);
    }

    private native void open(String path);

    public native String title();

    public native String artist();

    public native String album();

    public native int length();

    public native void close();
}
