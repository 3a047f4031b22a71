/*
 * Renders caption and subtitle text, one character per call, into static ARGB bitmaps that are
 * shared across all instances and reused between calls. Each drawing call looks up the caption
 * paint and per-char widths by scanning RenderService's video clips for a caption or subtitle clip
 * with the given id. It then applies the effect style: a gradient, a blur driven by the colour's
 * alpha, selection dimming, rotation, scaling, or a wipe clip against a position. The target
 * bitmaps must first be created through the Get*ForDraw methods, and the draw methods do nothing
 * while their target is null or recycled.
 */
package com.cydalin.filmorago.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import com.dortera.starvideo.services.RenderService;
import com.cydalin.jni.InterfaceClip;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeInterface;

import java.util.ArrayList;

public class CaptionEffect {
    private static final String TAG = "CaptionEffect";

    /**
     * These are the effectStyle values; the drawing methods compare effectStyle against the
     * literal numbers, so renumbering here must be mirrored in those comparisons.
     */
    private static final int E_STYLE_SIMPLE = 0;
    private static final int E_STYLE_FOCUS = 1;
    private static final int E_STYLE_FOCUS_NOANGLE = 2;
    private static final int E_STYLE_HANDSKETCH = 5;
    private static final int E_STYLE_FADE_IN_OUT = 6;
    private static final int E_STYLE_FADE_OUT = 7;
    private static final int E_STYLE_CONCERT = 8;
    private static final int E_STYLE_SIMPLE_TRANSPARENT = 9;
    private static final int E_STYLE_ROMANCE = 10;
    private static final int E_STYLE_BIG_TO_NORMAL = 11;
    private static final int E_STYLE_BIG_TO_NORMAL_TO_FLYOUT = 12;
    private static final int E_STYLE_FLY_OUT = 13;
    private static final int E_STYLE_FLY_IN = 14;
    private static final int E_STYLE_GRADIENT_FONT_COLOR = 15;
    private static final int E_STYLE_BLUR_IN_OUT = 16;
    private static final int E_STYLE_BLUR_IN_OUT_CHAR_BY_CHAR = 17;
    private static final int E_STYLE_BLUR_BIG_TO_NORMAL = 18;
    private static final int E_STYLE_BLUR_BIG_TO_NORMAL_TO_FLYOUT = 19;
    private static final int E_STYLE_BLUR_FLY_OUT = 20;
    private static final int E_STYLE_BLUR_FLY_IN = 21;
    private static final int E_STYLE_RANDOM_FADE_IN_OUT = 22;

    /**
     * Scratch bitmap that drawTextToBitmapAnim renders a single char into before copying it out;
     * it may be larger than the char.
     */
    private static Bitmap mBmpText = null;
    /**
     * Target bitmap for drawRectToBitmap, drawTextToBitmapAnim and drawTextToBitmap when
     * bCustomizedBmp is true.
     */
    private static Bitmap mBmpCustomizedText = null;
    /**
     * Target bitmap for drawTextToBitmap when bCustomizedBmp is false.
     */
    private static Bitmap mBmp = null;
    /**
     * Passed to NativeInterface.initCaption by reset.
     */
    private static boolean mbTextRTL = false;
    private static boolean mbCaptionAlive = false;

    public final static int DEFAULT_MIN_SUBTITLE_DURATION = 1000;

    /**
     * -1 means no selection; otherwise every char whose nIndexInVideoClip differs is drawn at half
     * alpha by drawTextToBitmap.
     */
    public static int mCurSelectedKey = -1;

    CaptionEffect() {
    }

    static Bitmap GetBmpForDrawText(int width, int height) {
        // Reuse the shared bitmap while its width and height both cover the request; a larger
        // cached bitmap keeps its own size, and callers draw only into the top-left width x
        // height area.
        if (mBmpText != null && (mBmpText.getWidth() < width || mBmpText.getHeight() < height)) {
            // The old bitmap is recycled before a bigger one is allocated, so both are not held at
            // once.
            mBmpText.recycle();
            mBmpText = null;
            System.gc();
        }
        if (mBmpText == null) {
            mBmpText = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return mBmpText;
    }

    /**
     * Reuse is decided by pixel count only, so a cached 100x50 bitmap is kept for a 50x100 request
     * and keeps its own shape.
     */
    static Bitmap GetCustomizedBmpForDraw(int width, int height) {
        if (mBmpCustomizedText != null && mBmpCustomizedText.getWidth() * mBmpCustomizedText.getHeight() != width * height) {
            mBmpCustomizedText.recycle();
            mBmpCustomizedText = null;
            System.gc();
        }
        // A zero or negative size creates nothing, so the result is null when no bitmap was cached
        // or the cached one was just dropped.
        if (mBmpCustomizedText == null && width > 0 && height > 0) {
            mBmpCustomizedText = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return mBmpCustomizedText;
    }

    /**
     * Same area-based reuse and null-on-empty rule as the customized bitmap, applied to the main
     * target.
     */
    static Bitmap GetBmpForDraw(int width, int height) {
        if (mBmp != null && mBmp.getWidth() * mBmp.getHeight() != width * height) {
            mBmp.recycle();
            mBmp = null;
            System.gc();
        }
        if (mBmp == null && width > 0 && height > 0) {
            mBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return mBmp;
    }

    /**
     * Returns three ints per UTF-16 unit (width, line height from bottom minus top, descent), or
     * null when there is no RenderService or no clip matches the id.
     */
    public static int[] MeasureStringSize(String text, int fontsizePx, int nVideoClipId, int nIndexInVideoClip) {
        InterfaceClip captionClip = null;
        Paint paint = null;
        float[] fWidths = null;

        RenderService ms = RenderService.getInstance();
        if (ms == null) {
            return null;
        }

        // Within each entry the caption clip is checked before the subtitle clip, and the first id
        // match ends the search.
        ArrayList<NativeClip> aInfo = ms.getVideoClips();
        if (aInfo != null) {
            for (int i = 0; i < aInfo.size(); ++i) {
                captionClip = aInfo.get(i).getAttachCaptionClip();
                if (captionClip != null && captionClip.getVideoClipId() == nVideoClipId) {
                    paint = captionClip.getCaptionPaint(nIndexInVideoClip);
                    // This changes the text size on the clip's own paint, so later draws with this
                    // paint keep the new size.
                    paint.setTextSize(fontsizePx);
                    fWidths = captionClip.RetrieveWidthOfEachChar(text, nIndexInVideoClip);
                    break;
                }
                captionClip = aInfo.get(i).getAttachSubTitleClip();
                if (captionClip != null && captionClip.getVideoClipId() == nVideoClipId) {
                    paint = captionClip.getCaptionPaint(nIndexInVideoClip);
                    paint.setTextSize(fontsizePx);
                    fWidths = captionClip.RetrieveWidthOfEachChar(text, nIndexInVideoClip);
                    break;
                }
            }
        }

        if (paint == null) {
            return null;
        }

        // Three entries per char: width, line height, descent.
        int[] nRet = new int[text.length() * 3];
        int nRetIndex = 0;
        for (int i = 0; i < text.length(); ++i) {
            String sOneChar = text.substring(i, i + 1);
            // A surrogate pair takes the width and metrics in the high surrogate's slot and -1 in
            // all three low-surrogate slots, so array slots stay aligned with char indexes.
            if (Character.isHighSurrogate(text.charAt(i))) {
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                nRet[nRetIndex] = (int) fWidths[i];
                ++nRetIndex;
                nRet[nRetIndex] = fm.bottom - fm.top;
                ++nRetIndex;
                nRet[nRetIndex] = fm.descent;
                ++nRetIndex;

                nRet[nRetIndex] = -1;
                ++nRetIndex;
                nRet[nRetIndex] = -1;
                ++nRetIndex;
                nRet[nRetIndex] = -1;
                ++nRetIndex;

                // Skips the low surrogate that has just been written as -1.
                ++i;
                continue;
            }

            // A newline measures as 0, 0, 0.
            if (('\n') == sOneChar.charAt(0)) {
                nRet[nRetIndex] = 0;
                ++nRetIndex;
                nRet[nRetIndex] = 0;
                ++nRetIndex;
                nRet[nRetIndex] = 0;
                ++nRetIndex;
            } else {
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                nRet[nRetIndex] = (int) fWidths[i];
                ++nRetIndex;
                nRet[nRetIndex] = fm.bottom - fm.top;
                ++nRetIndex;
                nRet[nRetIndex] = fm.descent;
                ++nRetIndex;
            }
        }

        return nRet;
    }

    /**
     * Does nothing until the customized bitmap exists, or when no clip matches nVideoClipId. The
     * shared paint keeps the rect colour afterwards.
     */
    public static void drawRectToBitmap(int nX, int nY, int nX2, int nY2, int color, int nVideoClipId, int nIndexInVideoClip) {

        if (mBmpCustomizedText != null && !mBmpCustomizedText.isRecycled()) {

            // Draw rect with color.
            InterfaceClip captionClip = null;
            Paint paint = null;
            RenderService ms = RenderService.getInstance();
            ArrayList<NativeClip> aInfo = ms.getVideoClips();

            for (int i = 0; i < aInfo.size(); ++i) {
                captionClip = aInfo.get(i).getAttachCaptionClip();
                if (captionClip != null && captionClip.getVideoClipId() == nVideoClipId) {
                    paint = captionClip.getCaptionPaint(nIndexInVideoClip);
                    break;
                }
                captionClip = aInfo.get(i).getAttachSubTitleClip();
                if (captionClip != null && captionClip.getVideoClipId() == nVideoClipId) {
                    paint = captionClip.getCaptionPaint(nIndexInVideoClip);
                    break;
                }
            }
            if (paint != null) {
                paint.setColor(color);

                // No canvas transform is applied, so the rect coordinates are pixels of the
                // customized bitmap.
                Canvas canvas = new Canvas(mBmpCustomizedText);
                canvas.drawRect(new Rect(nX, nY, nX2, nY2), paint);
            }
        }

    }

    /**
     * Draw text to bitmap.
     *
     * @param nX            x
     * @param nY            y
     * @param text          Text
     * @param nVideoClipId  ID of video clip
     * @param nIndexInText  index of the char in the text
     * @param TextSize      Text size
     * @param fScaling      Scaling factor
     * @param color         text color
     * @param nAngle        rotate angle
     * @param effectStyle   Effect style
     * @param fScaleXRatio  Scaling factor in X direction
     * @param fScaleYRatio  Scaling factor in Y direction
     * @param nIndexInVideoClip Index
     * @param bCustomizedBmp draw into the customized bitmap instead of the main one
     */
    public static void drawTextToBitmap(int nX, int nY, String text, int nVideoClipId, int nIndexInText, int TextSize, float fScaling, int color, int nAngle,
                                        int effectStyle, float fScaleXRatio, float fScaleYRatio, int nIndexInVideoClip, boolean bCustomizedBmp) {

        // The target is the customized or main bitmap; a missing or recycled target makes the
        // whole call a no-op.
        Bitmap bmpTmp;

        if (bCustomizedBmp) {
            bmpTmp = mBmpCustomizedText;
        } else {
            bmpTmp = mBmp;
        }
        if (bmpTmp != null && !bmpTmp.isRecycled()) {
            InterfaceClip captionClip = null;
            Paint paint = null;
            float[] fWidths = null;
            RenderService ms = RenderService.getInstance();
            ArrayList<NativeClip> aInfo = ms.getVideoClips();

            for (int i = 0; i < aInfo.size(); ++i) {
                captionClip = aInfo.get(i).getAttachCaptionClip();
                if (captionClip != null && captionClip.getVideoClipId() == nVideoClipId) {
                    paint = captionClip.getCaptionPaint(nIndexInVideoClip);
                    fWidths = captionClip.getWidthOfEachChar(text, nIndexInVideoClip);
                    break;
                }
                captionClip = aInfo.get(i).getAttachSubTitleClip();
                if (captionClip != null && captionClip.getVideoClipId() == nVideoClipId) {
                    paint = captionClip.getCaptionPaint(nIndexInVideoClip);
                    fWidths = captionClip.getWidthOfEachChar(text, nIndexInVideoClip);
                    break;
                }
            }
            if (paint != null) {
                // Line height comes from the paint's current text size, before TextSize is applied
                // further down.
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                int heightLine = fm.bottom - fm.top;
                // The gradient-font style replaces the colour with a vertical gradient centred on
                // the text line, so the color argument is ignored.
                if ((15) == effectStyle) {
                    int midline = heightLine >> 1;
                    // Example: heightLine 40, descent 8 and nY 100 give midline 20 and nY2 88, so
                    // the gradient spans y 68 to 108.
                    int nY2 = (fm.descent + nY) - midline;
                    int[] colors = new int[]{0xFF3E637B, 0xFF5088A9, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF4C4739, 0xFF6B4B2D, 0xFFFFFFFF};
                    float[] positions = new float[]{0, 0.2f, 0.4f, 0.48f, 0.52f, 0.58f, 1.0f};
                    Shader shader = new LinearGradient(0, nY2 - midline, 0, nY2 + midline, colors, positions, Shader.TileMode.CLAMP);
                    paint.setShader(shader);
                } else {
                    int alpha = Color.alpha(color);
                    // For the blur styles the alpha controls the blur instead of transparency.
                    // Fully opaque colours take the plain path with no blur.
                    if ((16 <= effectStyle) && (21 >= effectStyle) && (255 != alpha)) {
                        // Radius grows as alpha falls. Alpha 0 gives 15, and alpha 128 gives 127 *
                        // 15 / 255, about 7.5.
                        paint.setMaskFilter(new BlurMaskFilter((255 - alpha) * 15 / 255.0f, BlurMaskFilter.Blur.NORMAL));
                        // The colour is forced opaque because the fade is carried by the blur.
                        paint.setColor(color | 0xFF000000);
                    } else {
                        paint.setMaskFilter(null);
                        if ((-1 != mCurSelectedKey) && (mCurSelectedKey != nIndexInVideoClip)) {
                            // Keeps the RGB and sets alpha to 0x7F, so unselected items appear at
                            // about half opacity.
                            paint.setColor((0x00FFFFFF & color) | 0x7F000000);
                        } else {
                            paint.setColor(color);
                        }
                    }
                }
                paint.setTextSize(TextSize);

                // Widths are indexed by char position in text, so fWidths must cover nIndexInText.
                int width = (int) fWidths[nIndexInText];

                String sOneChar = text.substring(nIndexInText, nIndexInText + 1);
                // A high surrogate draws the whole pair. A low surrogate returns because it was
                // drawn with its high surrogate.
                if (Character.isHighSurrogate(text.charAt(nIndexInText))) {
                    sOneChar = text.substring(nIndexInText, nIndexInText + 2);
                } else if (Character.isLowSurrogate(text.charAt(nIndexInText))) {
                    return;
                }

                if ((9) == effectStyle) {// E_STYLE_SIMPLE_TRANSPARENT - draw to a temporary
                    // bitmap, then cut it out of the target bitmap.
                    if (width > 0 && heightLine > 0) {
                        Bitmap trans = Bitmap.createBitmap(width, heightLine, Bitmap.Config.ARGB_8888);
                        trans.eraseColor(0x00000000);
                        Canvas tmpcanvas = new Canvas(trans);
                        // The glyph's baseline in the temporary bitmap; heightLine 40 with descent
                        // 8 gives 32.
                        int midBaseLine = (heightLine - fm.descent);
                        tmpcanvas.drawText(sOneChar, 0, midBaseLine, paint);

                        // Offsetting by the baseline puts the temporary bitmap's baseline on nY in
                        // the target bitmap.
                        NativeInterface.removeTextPart(trans, bmpTmp, nX, nY - midBaseLine);
                    }
                } else {
                    Canvas canvas = new Canvas(bmpTmp);

                    // Canvas.rotate takes degrees; translating first makes the char rotate about
                    // its own baseline origin. Any scaling is skipped on this path.
                    if (nAngle != 0) {
                        canvas.translate((nX), (nY));
                        canvas.rotate((nAngle));
                        canvas.drawText(sOneChar, 0, 0, paint);
                    } else {
                        if ((12 == effectStyle) || (11 == effectStyle) || (19 == effectStyle) || (18 == effectStyle)) {
                            // Big-to-normal styles scale around the char's own centre.
                            if (fScaling > 1f) {
                                // The pivot is the char's horizontal centre on its baseline, so
                                // the glyph grows upward from the baseline.
                                canvas.scale(fScaling, fScaling, (width >> 1) + nX, nY);
                            }
                        } else if ((13 == effectStyle) || (14 == effectStyle) || (20 == effectStyle) || (21 == effectStyle)) {
                            // Fly styles scale around the point given by the ratios.
                            canvas.scale(fScaling, fScaling, bmpTmp.getWidth() * fScaleXRatio,
                                    bmpTmp.getHeight() * fScaleYRatio);
                        } else {
                            // Other styles only enlarge, about the bitmap centre; a factor of 1 or
                            // less leaves the canvas unscaled, whereas the fly styles apply any
                            // factor.
                            if (fScaling > 1f) {
                                canvas.scale(fScaling, fScaling, bmpTmp.getWidth() >> 1,
                                        bmpTmp.getHeight() >> 1);
                            }
                        }

                        // Substitutes a Latin letter chosen by the alpha. Example: alpha 128 gives
                        // 128 * 25 / 255 = 12, so 'A'..'Z' becomes 'M' and 'a'..'z' becomes 'm'.
                        if ((22) == effectStyle) {
                            // Let Main alpha value controls gradient.
                            int mainAlpha = Color.alpha(color);
                            // Only single-unit chars with partial alpha are replaced; surrogate
                            // pairs, non-letters and fully transparent or opaque colours draw
                            // unchanged.
                            if (0 != mainAlpha && 255 != mainAlpha && sOneChar.length() <= 1) {
                                char alpha = sOneChar.charAt(0);
                                if (alpha >= 'A' && alpha <= 'Z') {

                                    alpha = (char) ('A' + mainAlpha * 25 / 255);
                                    sOneChar = sOneChar.replace(sOneChar.charAt(0), alpha);
                                } else if (alpha >= 'a' && alpha <= 'z') {

                                    alpha = (char) ('a' + mainAlpha * 25 / 255);
                                    sOneChar = sOneChar.replace(sOneChar.charAt(0), alpha);
                                }
                            }
                        }

                        // nY is the baseline for drawText, so glyph descenders extend below it.
                        canvas.drawText(sOneChar, (nX), (nY), paint);
                        if ((15) == effectStyle) {
                            // The outline uses a fresh paint so the shared paint's fill style is
                            // left unchanged; a 2 px stroke is traced around the same glyph path.
                            Paint paintNew = new Paint();
                            paintNew.setTypeface(paint.getTypeface());
                            paintNew.setStyle(Paint.Style.STROKE);
                            paintNew.setStrokeWidth(2f);
                            paintNew.setAntiAlias(true);
                            paintNew.setColor(0xFF888888);
                            paintNew.setTextSize(TextSize);
                            Path path = new Path();
                            paintNew.getTextPath(sOneChar, 0, sOneChar.length(), (nX), (nY), path);
                            canvas.drawPath(path, paintNew);
                        }
                    }
                }
                // Clear the blur and the gradient so the shared paint does not carry them into the
                // next draw.
                paint.setMaskFilter(null);
                paint.setShader(null);
            }
        }
    }

    /**
     * Renders one char into the scratch bitmap, then copies it into the customized bitmap. isMedia
     * values 4 to 7 clip the copy against nPos so that only part of the char appears.
     */
    public static void drawTextToBitmapAnim(int nX, int nY, String text, int nVideoClipId, int nIndexInText, int TextSize, int color, int isMedia,
                                            int nIndexInVideoClip, int nPos) {

        if (mBmpCustomizedText != null && !mBmpCustomizedText.isRecycled()) {
            InterfaceClip captionClip = null;
            Paint paint = null;
            float[] fWidths = null;
            RenderService ms = RenderService.getInstance();
            ArrayList<NativeClip> aInfo = ms.getVideoClips();

            for (int i = 0; i < aInfo.size(); ++i) {
                captionClip = aInfo.get(i).getAttachCaptionClip();
                if (captionClip != null && captionClip.getVideoClipId() == nVideoClipId) {
                    paint = captionClip.getCaptionPaint(nIndexInVideoClip);
                    fWidths = captionClip.getWidthOfEachChar(text, nIndexInVideoClip);
                    break;
                }
                captionClip = aInfo.get(i).getAttachSubTitleClip();
                if (captionClip != null && captionClip.getVideoClipId() == nVideoClipId) {
                    paint = captionClip.getCaptionPaint(nIndexInVideoClip);
                    fWidths = captionClip.getWidthOfEachChar(text, nIndexInVideoClip);
                    break;
                }
            }

            if (paint != null) {

                paint.setColor(color);
                paint.setTextSize(TextSize);

                // Surrogate handling matches drawTextToBitmap: a high surrogate takes the pair,
                // and a low surrogate draws nothing.
                String sOneChar = text.substring(nIndexInText, nIndexInText + 1);
                if (Character.isHighSurrogate(text.charAt(nIndexInText))) {
                    sOneChar = text.substring(nIndexInText, nIndexInText + 2);
                } else if (Character.isLowSurrogate(text.charAt(nIndexInText))) {
                    return;
                }

                int width = (int) fWidths[nIndexInText];

                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                // A zero stored width is replaced by measuring the char with the current paint.
                if (width == 0) {
                    // Fall back to measuring the char directly.
                    width = (int) paint.measureText(sOneChar);
                }
                int height = fm.bottom - fm.top;
                int baseline = fm.descent;

                // The return value is not kept because the method stores the bitmap in mBmpText,
                // which is used directly below; it can be larger than width x height.
                GetBmpForDrawText(width, height);
                // Clears to fully transparent so the previous char does not show through.
                mBmpText.eraseColor(0x00FFFFFF);
                Canvas canvas = new Canvas(mBmpText);
                // Puts the baseline at height minus descent in the scratch bitmap.
                canvas.drawText(sOneChar, 0, (height - baseline), paint);

                canvas = new Canvas(mBmpCustomizedText);
                Rect rectSrc = new Rect(0, 0, width, height);
                // Maps the scratch baseline onto nY. Example: height 40, descent 8 and nY 100 give
                // a target from y 68 to 108.
                Rect rectTrg = new Rect(nX, nY + baseline - height, nX + width, nY + baseline);
                // Horizontal clip keeping the part left of nPos. Example: a char at x 50 to 70
                // with nPos 60 copies only its left 10 px. A char starting beyond nPos is skipped,
                // and in any other case the char is copied whole.
                if ((4 == isMedia)) {
                    if (rectTrg.left > nPos) {
                        return;
                    } else if ((rectTrg.left < nPos) && (rectTrg.right > nPos)) {
                        rectSrc.right = nPos - rectTrg.left;
                        rectTrg.right = rectTrg.left + rectSrc.right;
                    }
                } else if ((5 == isMedia)) {
                    // The same rule vertically: only the part above nPos is copied.
                    if (rectTrg.top > nPos) {
                        return;
                    } else if ((rectTrg.top < nPos) && (rectTrg.bottom > nPos)) {
                        rectSrc.bottom = nPos - rectTrg.top;
                        rectTrg.bottom = rectTrg.top + rectSrc.bottom;
                    }
                } else if ((6 == isMedia)) {
                    // Mirror of the first case, keeping the part right of nPos. For x 50 to 70
                    // with nPos 60, source x 10 to 20 is copied to target x 60 to 70.
                    if (rectTrg.right < nPos) {
                        return;
                    } else if ((rectTrg.right > nPos) && (rectTrg.left < nPos)) {
                        int nlenShow = rectTrg.right - nPos;
                        rectSrc.left = rectSrc.right - nlenShow;
                        rectTrg.left = nPos;
                        rectTrg.right = rectTrg.left + nlenShow;
                    }
                } else if ((7 == isMedia)) {
                    // Mirror of the vertical case, keeping the part below nPos.
                    if (rectTrg.bottom < nPos) {
                        return;
                    } else if ((rectTrg.bottom > nPos) && (rectTrg.top < nPos)) {
                        int nlenShow = rectTrg.bottom - nPos;
                        rectSrc.top = rectSrc.bottom - nlenShow;
                        rectTrg.top = nPos;
                        rectTrg.bottom = rectTrg.top + nlenShow;
                    }
                }

                // Drawing through the caption paint applies the colour's alpha to the copied
                // pixels as well.
                canvas.drawBitmap(mBmpText, rectSrc, rectTrg, paint);
            }
        }
    }

    /**
     * One static flag for the whole process, shared by every clip and instance.
     */
    public static void setCaptionAlive(boolean state, int nVideoClip) {
        mbCaptionAlive = state;
    }

    public static boolean isCaptionAlive() {
        return mbCaptionAlive;
    }

    public void release() {
    }

    /**
     * The static RTL flag is changed only by an RTL layout, and only to true; an LTR context
     * leaves any earlier value in place.
     */
    public int reset(InterfaceClip captionClip, Context context) {
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            mbTextRTL = true;
        }
        int nCaptionClipId = captionClip.getVideoClipId();
        // Initialization runs before the frame count is read for the same clip id.
        NativeInterface.initCaption(nCaptionClipId, mbTextRTL);
        return NativeInterface.getCaptionFrameCount(nCaptionClipId);
    }

}
