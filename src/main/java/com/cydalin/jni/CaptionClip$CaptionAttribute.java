/*
 * Holds the drawing state for one caption entry of a CaptionClip, found by mKey. Its state is a
 * Paint with the chosen typeface, a style number, a saved style for temporary overrides, and
 * cached per-character widths of the last measured string. Style and font changes are also sent to
 * the native side under the owner's video clip id and mKey. A forced setCaptionStyle saves the
 * current style once, and restoreStyle later writes it back and clears the saved value.
 */
package com.cydalin.jni;

import android.content.Context;
import android.graphics.Paint;

public class CaptionClip$CaptionAttribute {
    private Paint mCaptionPaint;
    private String mFontName;
    int mKey;
    private int mCaptionStyle;
    private int mCaptionStyleBackup;
    private String mPresentStringOfWidths;
    private float[] mWidthsOfCurrentPresentString;
    final CaptionClip owner;

    /**
     * mCaptionPaint has just been set to null, so the block below always builds a new anti-aliased
     * fill Paint. The font name is read from the native side and applied only when both
     * aDecoratorClip and context are non-null; otherwise mFontName stays empty and the Paint keeps
     * its default typeface.
     */
    CaptionClip$CaptionAttribute(CaptionClip aOwner,
            InterfaceClip aDecoratorClip, Context context, int aKey) {
        owner = aOwner;
        mFontName = "";
        mCaptionPaint = null;
        mCaptionStyle = 1;

        // 0 in mCaptionStyleBackup means no style is saved.
        mCaptionStyleBackup = 0;
        mPresentStringOfWidths = "";
        mWidthsOfCurrentPresentString = null;

        mKey = aKey;

        if (mCaptionPaint == null) {
            mCaptionPaint = new Paint();
            mCaptionPaint.setAntiAlias(true);
            mCaptionPaint.setStyle(Paint.Style.FILL);
            mCaptionPaint.clearShadowLayer();
            if ((aDecoratorClip != null) && (context != null)) {
                mFontName = NativeInterface.getCaptionFontName(
                        aDecoratorClip.getVideoClipId(), mKey);
                mCaptionPaint
                        .setTypeface(CaptionClip.GetFont(context, mFontName));
            }
        }
    }

    public void setCaptionFont(int aClipId, String aFontName, Context context) {
        this.mFontName = aFontName;
        NativeInterface.setCaptionFontName(aClipId, mFontName, mKey);
        // restore passes a null context here: a font already in the shared cache is still found,
        // while an uncached one fails inside the cache's catch and gives a null typeface.
        this.mCaptionPaint.setTypeface(CaptionClip.GetFont(context, mFontName));
    }

    public float[] RetrieveWidthOfEachChar(String aText) {
        this.mPresentStringOfWidths = aText;
        float[] arrayOfFloat;
        if (this.mCaptionPaint != null) {
            // The array has one slot more than the text, and getTextWidths fills only the first
            // aText.length() entries. For example, "abc" gives four floats, and the last one stays
            // 0.
            this.mWidthsOfCurrentPresentString = new float[aText.length() + 1];
            this.mCaptionPaint.getTextWidths(aText, 0, aText.length(),
                    this.mWidthsOfCurrentPresentString);
            arrayOfFloat = this.mWidthsOfCurrentPresentString;
        } else {
            // Without a Paint, a single width of 0 is cached and returned.
            this.mWidthsOfCurrentPresentString = new float[1];
            this.mWidthsOfCurrentPresentString[0] = 0.0F;
            arrayOfFloat = this.mWidthsOfCurrentPresentString;
        }
        return arrayOfFloat;
    }

    public float[] getWidthOfEachChar(String aText) {
        float[] arrayOfFloat;
        // The cache match is case sensitive, so "ABC" right after "abc" is measured again.
        // Before any measurement there are no cached widths, so the text is always measured.
        if (this.mWidthsOfCurrentPresentString == null
                || !this.mPresentStringOfWidths.equals(aText)) {
            arrayOfFloat = RetrieveWidthOfEachChar(aText);
        } else {
            arrayOfFloat = this.mWidthsOfCurrentPresentString;
        }
        return arrayOfFloat;
    }

    public Paint getCaptionPaint() {
        return this.mCaptionPaint;
    }

    public boolean hasStyleBackup() {
        return this.mCaptionStyleBackup != 0;
    }

    public void setCaptionStyle(int aStyle, boolean isForceSet) {
        if (isForceSet) {
            // Only the first forced set saves the style, so repeated forced sets keep the
            // original. A non-forced set discards any saved style.
            if (this.mCaptionStyleBackup == 0) {
                this.mCaptionStyleBackup = this.mCaptionStyle;
            }
        } else
            this.mCaptionStyleBackup = 0;
        this.mCaptionStyle = aStyle;
        NativeInterface.setCaptionCustomizedStyle(owner.getVideoClipId(),
                this.mKey, this.mCaptionStyle);
    }

    public int getCaptionStyle() {
        // While a style is saved, that saved style is reported instead of the forced one.
        // Otherwise the native value is used, and -1 from the native side falls back to the local
        // mCaptionStyle.
        int rt = 0;
        if (this.mCaptionStyleBackup != 0)
            rt = this.mCaptionStyleBackup;
        else {
            int st = NativeInterface.getCaptionCustomizedStyle(
                    owner.getVideoClipId(), this.mKey);
            if (-1 == st)
                return this.mCaptionStyle;
            rt = st;
        }

        return rt;
    }

    public void restoreStyle() {
        // The non-forced set writes the saved style back locally and natively, and it already
        // clears the backup.
        if (this.mCaptionStyleBackup != 0)
            setCaptionStyle(this.mCaptionStyleBackup, false);
        this.mCaptionStyleBackup = 0;
    }

    /**
     * Builds a fresh Paint, then sends the current style and font to the native side again. The
     * non-forced style set also drops any saved demo style.
     */
    public void restore() {
        this.mCaptionPaint = new Paint();
        this.mCaptionPaint.setAntiAlias(true);
        this.mCaptionPaint.setStyle(Paint.Style.FILL);
        this.mCaptionPaint.clearShadowLayer();
        setCaptionStyle(this.mCaptionStyle, false);
        setCaptionFont(owner.getVideoClipId(), this.mFontName, null);
    }
}
