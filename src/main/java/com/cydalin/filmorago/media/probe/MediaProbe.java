/*
 * Checks decodability without decoding the media. Images are checked by reading only the bitmap
 * header. Videos and music are checked by finding the first track of the matching MIME kind and
 * asking the regular codec list for a decoder of that track's format.
 */
package com.cydalin.filmorago.media.probe;

import android.graphics.BitmapFactory;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Tells whether the device can decode a media file: type 0 a video, 1 a music file, 2 an image.
 */
public class MediaProbe {
    public boolean canDecode(String path, int type) {
        if (path == null) {
            return false;
        }
        if (type == 2) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are read, so no pixel memory is allocated; a file that BitmapFactory
            // can't read leaves the sizes non-positive.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            return options.outWidth > 0 && options.outHeight > 0;
        }
        // Any type other than 0 and 2 is probed as audio.
        String kind = type == 0 ? "video/" : "audio/";
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            MediaCodecList codecs = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(kind)) {
                    // Only the first matching track decides; a later track of the same kind is
                    // never tried.
                    return codecs.findDecoderForFormat(format) != null;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
    }
}
