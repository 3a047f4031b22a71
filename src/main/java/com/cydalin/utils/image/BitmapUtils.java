/*
 * Decodes image files near a requested width, or grabs and scales a video's frame, saves bitmaps
 * as PNG, and builds pressed/selected state drawables from two resources. ShareUtils.isVideo
 * decides which decoding path a file takes.
 */
package com.cydalin.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaMetadataRetriever;

import com.cydalin.filmorago.share.ShareUtils;

import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * Decodes an image file, or the first frame of a video file, at about the given width in
     * pixels (0 or less keeps the full size). Returns null when the file can't be decoded.
     * Cacheable bitmaps may be purged and decoded again (Android before 5 only).
     */
    public static Bitmap loadBitmap(String path, int width, boolean cacheable) {
        if (ShareUtils.isVideo(path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                Bitmap frame = retriever.getFrameAtTime();
                if (frame == null || width <= 0 || frame.getWidth() <= width) {
                    return frame;
                }
                // Integer math keeps the aspect ratio: a 1920x1080 frame asked at width 480
                // becomes 480x270.
                return Bitmap.createScaledBitmap(frame, width, frame.getHeight() * width / frame.getWidth(), true);
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    // release runs on every exit, the early returns included, and any failure of
                    // its own is ignored.
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outWidth stays at or below 0 when the file can't be read as an image, so null is
        // returned before the full decode.
        if (options.outWidth <= 0) {
            return null;
        }
        // The largest power of two that keeps the decoded width at or above the one asked for.
        options.inSampleSize = 1;
        // For a file 4000 pixels wide asked at 900: 2000 and 1000 are still at least 900 but 500
        // isn't, so inSampleSize ends at 4 and the bitmap decodes 1000 wide.
        while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPurgeable = cacheable;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean saveAsPng(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
            // stream, and a file that can't be opened gives false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A drawable that shows the pressed image while pressed or selected, else the normal one.
     */
    public static Drawable createPressedSelector(Context context, int normalRes, int pressedRes) {
        Drawable pressed = context.getResources().getDrawable(pressedRes);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{android.R.attr.state_selected}, pressed);
        // The empty state set matches every state, so it has to be added last, since
        // StateListDrawable uses the first entry that matches.
        selector.addState(new int[]{}, context.getResources().getDrawable(normalRes));
        return selector;
    }
}
