/*
 * Reads a file's media info without decoding. getMediaInfo points sourcePath at the file, runs the
 * base class's extractor setup on a fresh MediaExtractor and returns a copy of the result. The
 * playback overrides do nothing and return 0 or null.
 */
package com.cydalin.filmorago.media.clip;

import android.media.MediaExtractor;

public class MeidaClipInfo extends BaseMediaDecoder {

    private final static String TAG = MeidaClipInfo.class.getSimpleName();


    public MediaInfoUpdate getMediaInfo(String videoPath,boolean texture, boolean forceReload) {
        inputDone = false;
        outputDone = false;
        // A local extractor, released in finally whether setup succeeds or throws; on an exception
        // the method returns null.
        MediaExtractor extractor = new MediaExtractor();
        MediaInfoUpdate result = null;

        try {
            sourcePath = videoPath;
            initialExtrator(extractor,texture, forceReload);

            // Returns a copy, so later calls on this object don't change a result already handed
            // out.
            result = MediaInfoUpdate.cloneObject(mMeiaInfo);
        } catch (Exception e) {
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
        return result;
    }

    @Override
    public void setDataSource(String path) {

    }

    @Override
    public void waitHolderInitial() {

    }

    @Override
    public long seekTo(long position, int options) {
        return 0;
    }

    @Override
    public int forward() {
        return 0;
    }

    @Override
    public MediaInfoUpdate getSample() {
        return null;
    }


}
