/*
 * Implements a caption clip that decorates another clip. Most audio, media, filter and attachment
 * properties are passed to mDecoratorClip, with fixed defaults when there is none. The clip keeps
 * a list of CaptionClip$CaptionAttribute entries found by integer key, and routes style, font,
 * Paint and text-width calls to the matching entry. demoCaptionText forces style 1 on every entry
 * and saves the originals, and restoreCaptionTextDemo puts them back. backup and restore copy the
 * effect id and the attribute list and sync the clip with the native side; restore also recomputes
 * the source duration and places the clip on its track.
 */
package com.cydalin.jni;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dortera.starvideo.services.RenderService;

import java.util.ArrayList;

public class CaptionClip extends InterfaceClip {
    protected String effectId = "";

    public static final int E_TEXT_ALIGN_LEFT = 0x1;
    public static final int E_TEXT_ALIGN_RIGHT = 0x2;
    private static final int E_TEXT_ALIGN_TOP = 0x4;
    public static final int E_TEXT_ALIGN_BOTTOM = 0x8;
    public static final int E_TEXT_ALIGN_CENTER = 0x10;
    private static final int E_TEXT_ALIGN_VCENTER = 0x20;

    /**
     * A single font cache shared by all caption clips, created on the first GetFont call.
     */
    private static CaptionClip$Typefaces mFonts = null;

    public static Typeface GetFont(final Context context, final String file) {
        if (mFonts == null)
            mFonts = new CaptionClip$Typefaces();
        return mFonts.get(context, file);
    }

    // 属性

    @Override
    public int getAudioClipId() {
        // This getter and the forwarding methods below use the decorated clip. When there is none,
        // getters return fixed defaults (-1, false, null, "" or 0) and setters do nothing.
        if (mDecoratorClip != null)
            return mDecoratorClip.getAudioClipId();
        return -1;
    }

    @Override
    public void setAudioClipId(int aValue) {
        if (mDecoratorClip != null)
            mDecoratorClip.setAudioClipId(aValue);
    }

    @Override
    public String getEffectId() {
        return effectId;
    }

    @Override
    public void setEffectId(String effectID) {
        effectId = effectID;
    }

    @Override
    public float getRotateAngle() {
        float angle = -1;
        if (mDecoratorClip != null)
            angle = mDecoratorClip.getRotateAngle();
        return angle;
    }

    @Override
    public void setRotateAngle(float aVal) {
        if (mDecoratorClip != null)
            mDecoratorClip.setRotateAngle(aVal);
    }

    @Override
    public boolean isMute() {
        boolean isMute = false;
        if (mDecoratorClip != null)
            isMute = mDecoratorClip.isMute();
        return isMute;
    }

    @Override
    public void setIsMute(boolean aIsMute) {
        if (mDecoratorClip != null)
            mDecoratorClip.setIsMute(aIsMute);
    }

    @Override
    public InterfaceClip getAttachCaptionClip() {
        // The caption clip reports itself here instead of asking the decorated clip.
        return this;
    }

    @Override
    public InterfaceClip getAttachSubTitleClip() {
        if (mDecoratorClip != null)
            return mDecoratorClip.getAttachSubTitleClip();
        return null;
    }

    @Override
    public InterfaceClip getAttachSubClip() {
        if (mDecoratorClip != null)
            return mDecoratorClip.getAttachSubClip();
        return null;
    }

    @Override
    public void setAttachSubClip(InterfaceClip subClip) {
        if (mDecoratorClip != null)
            mDecoratorClip.setAttachSubClip(subClip);
    }

    @Override
    public InterfaceClip getAttachOverlayClip() {
        if (mDecoratorClip != null)
            return mDecoratorClip.getAttachOverlayClip();
        return null;
    }

    @Override
    public void setAttachOverlayClip(InterfaceClip overlayClip) {
        if (mDecoratorClip != null)
            mDecoratorClip.setAttachOverlayClip(overlayClip);
    }

    @Override
    public InterfaceClip getAttachTransClip() {
        if (mDecoratorClip != null)
            return mDecoratorClip.getAttachTransClip();
        return null;
    }

    @Override
    public void setAttachTransClip(InterfaceClip transClip) {
        if (mDecoratorClip != null)
            mDecoratorClip.setAttachTransClip(transClip);
    }

    @Override
    public void setMediaPath(String value) {
        if (mDecoratorClip != null)
            mDecoratorClip.setMediaPath(value);
    }

    @Override
    public String getMediaPath() {
        if (mDecoratorClip != null)
            return mDecoratorClip.getMediaPath();
        return "";
    }

    @Override
    public String getResourceType() {
        if (mDecoratorClip != null)
            return mDecoratorClip.getResourceType();
        return "";
    }

    @Override
    public void setResourceType(String value) {
        if (mDecoratorClip != null)
            mDecoratorClip.setResourceType(value);
    }

    @Override
    public void setSoundFadeIn(boolean fadeIn) {
        if (mDecoratorClip != null)
            mDecoratorClip.setSoundFadeIn(fadeIn);
    }

    @Override
    public boolean isSoundFadeIn() {
        if (mDecoratorClip != null)
            return mDecoratorClip.isSoundFadeIn();
        return false;
    }

    @Override
    public void setSoundFadeOut(boolean fadeOut) {
        if (mDecoratorClip != null)
            mDecoratorClip.setSoundFadeOut(fadeOut);
    }

    @Override
    public boolean isSoundFadeOut() {
        if (mDecoratorClip != null)
            return mDecoratorClip.isSoundFadeOut();
        return false;
    }

    @Override
    public void setClipVolume(int aVolume) {
        if (mDecoratorClip != null)
            mDecoratorClip.setClipVolume(aVolume);
    }

    @Override
    public int getClipVolume() {
        if (mDecoratorClip != null)
            return mDecoratorClip.getClipVolume();
        return 0;
    }

    @Override
    public void setMusicVolume(int aVolume) {
        if (mDecoratorClip != null)
            mDecoratorClip.setMusicVolume(aVolume);
    }

    @Override
    public int getMusicVolume() {
        if (mDecoratorClip != null)
            return mDecoratorClip.getMusicVolume();
        return 0;
    }

    @Override
    public void setFilterIntensity(float aIntensity) {
        if (mDecoratorClip != null)
            mDecoratorClip.setFilterIntensity(aIntensity);

    }

    @Override
    public float getFilterIntensity() {
        if (mDecoratorClip != null)
            return mDecoratorClip.getFilterIntensity();
        // The intensity defaults to 1 when there is no decorated clip, unlike the 0 or -1 defaults
        // of the other numeric getters.
        return 1;
    }

    @Override
    public void setCurrentMusicClip(InterfaceClip musicClip) {
        if (mDecoratorClip != null)
            mDecoratorClip.setCurrentMusicClip(musicClip);
    }

    @Override
    public InterfaceClip getCurrentMusicClip() {
        if (mDecoratorClip != null)
            return mDecoratorClip.getCurrentMusicClip();
        return null;
    }

    /**
     * Entries are searched in order by key. add does not check for duplicate keys, so a lookup
     * returns the earliest entry with a given key.
     */
    protected ArrayList<CaptionClip$CaptionAttribute> mCaptionAttribute = new ArrayList<CaptionClip$CaptionAttribute>();

    protected CaptionClip$CaptionAttribute FindCaptionAttribute(int key) {
        CaptionClip$CaptionAttribute ca = null;
        for (int i = 0; i < mCaptionAttribute.size(); ++i) {
            ca = (CaptionClip$CaptionAttribute) mCaptionAttribute.get(i);
            if (ca.mKey == key)
                return ca;
        }
        return null;
    }

    @Override
    public void addCaptionAttribute(int aText, int aStyle,
            final Context context) {
        // The clip passes itself as decorator, so the new entry reads its font name from the
        // native side when context is non-null. The stored style is one above aStyle; for example,
        // 0 becomes 1.
        CaptionClip$CaptionAttribute cm = new CaptionClip$CaptionAttribute(this, this, context, aText);
        cm.setCaptionStyle(aStyle + 1, false);
        this.mCaptionAttribute.add(cm);
    }

    @Override
    public int getCaptionStyle(int aText) {
        CaptionClip$CaptionAttribute ca = FindCaptionAttribute(aText);
        if (ca != null)
            return ca.getCaptionStyle();
        // An unknown key reports 1, the same style a new entry starts with.
        return 1;
    }

    @Override
    public void setCaptionStyle(int aText, int aStyle) {
        CaptionClip$CaptionAttribute ca = FindCaptionAttribute(aText);
        if (ca != null)
            ca.setCaptionStyle(aStyle, false);
    }

    /**
     * Demo mode is on while any entry holds a saved style.
     */
    private boolean isDemoMode() {
        CaptionClip$CaptionAttribute ca = null;
        for (int i = 0; i < mCaptionAttribute.size(); ++i) {
            ca = (CaptionClip$CaptionAttribute) mCaptionAttribute.get(i);
            if (ca.hasStyleBackup())
                return true;
        }
        return false;
    }

    @Override
    public void restoreCaptionTextDemo() {
        // Each entry with a saved style gets it back; entries without one keep their current
        // style.
        for (int i = 0; i < mCaptionAttribute.size(); ++i) {
            CaptionClip$CaptionAttribute ca = (CaptionClip$CaptionAttribute) mCaptionAttribute
                    .get(i);
            ca.restoreStyle();
        }
    }

    @Override
    public void demoCaptionText() {
        // If any entry already holds a saved style, nothing changes. Otherwise every entry is
        // forced to style 1 and its current style is saved.
        if (!isDemoMode()) {
            for (int i = 0; i < mCaptionAttribute.size(); ++i) {
                CaptionClip$CaptionAttribute ca = (CaptionClip$CaptionAttribute) mCaptionAttribute
                        .get(i);
                ca.setCaptionStyle(1, true);
            }
        }
    }

    @Override
    public void removeCaptionAttribute(int aText) {
        CaptionClip$CaptionAttribute ca = FindCaptionAttribute(aText);
        if (ca != null)
            mCaptionAttribute.remove(ca);
    }

    @Override
    public void clearCaptionAttribute() {
        mCaptionAttribute.clear();
    }

    @Override
    public float[] RetrieveWidthOfEachChar(String aText, int aStyle) {
        // aStyle is used as the entry key here. With no matching entry, a single width of 0 is
        // returned.
        CaptionClip$CaptionAttribute ca = FindCaptionAttribute(aStyle);

        if (ca != null)
            return ca.RetrieveWidthOfEachChar(aText);
        float[] rt = new float[1];
        rt[0] = 0;
        return rt;
    }

    @Override
    public float[] getWidthOfEachChar(String aText, int aStyle) {
        CaptionClip$CaptionAttribute ca = FindCaptionAttribute(aStyle);

        if (ca != null)
            return ca.getWidthOfEachChar(aText);
        float[] rt = new float[1];
        rt[0] = 0;
        return rt;
    }

    @Override
    public void setCaptionFont(String aFontName, final Context context,
            int aStyle) {
        CaptionClip$CaptionAttribute ca = FindCaptionAttribute(aStyle);
        if (ca != null)
            ca.setCaptionFont(this.getVideoClipId(), aFontName, context);
    }

    @Override
    public Paint getCaptionPaint(int aStyle) {
        CaptionClip$CaptionAttribute ca = FindCaptionAttribute(aStyle);
        if (ca != null)
            return ca.getCaptionPaint();
        return null;
    }

    @Override
    protected InterfaceClip Create() {
        return new CaptionClip();
    }

    @Override
    public void restore(InterfaceClip aSrc, double trackPos) {
        super.restore(aSrc, trackPos);
        // aSrc is cast to CaptionClip, so a different clip type throws ClassCastException.
        CaptionClip sc = (CaptionClip) aSrc;
        CaptionClip$CaptionAttribute ca = null;

        if (sc != null && this != sc) {
            clearCaptionAttribute();

            if (sc.mCaptionAttribute != null) {
                for (int i = 0; i < sc.mCaptionAttribute.size(); ++i) {
                    ca = (CaptionClip$CaptionAttribute) sc.mCaptionAttribute
                            .get(i);
                    // The source's entry objects are added as they are, so both clips share them.
                    // Those entries still send native calls with the source clip's id, because
                    // that clip is their owner.
                    mCaptionAttribute.add(ca);
                }
            }
            this.effectId = sc.effectId;
        }
        // Duration is the smaller of frame count * 40 and native clip duration * 1000. 5 frames
        // with native 3 gives min(200, 3000) = 200.
        int frameCount = RenderService.getInstance().getCaptionFrameCount(this);
        int nDuration = frameCount * 40;
        long lDuration = NativeInterface.getClipDuration(this.getVideoClipId()) * 1000L;
        lDuration = Math.min(lDuration, nDuration);
        this.setSrcDuration((long) lDuration);
        NativeInterface.setClipTrackPosition(this.getVideoClipId(), trackPos);
        // The track position is multiplied by 1000 and truncated for placement; for example, 2.5
        // becomes 2500.
        long lPos = (long) (trackPos * 1000);
        NativeInterface.setClipStartTimeDurationSuitableLocation(this, lPos,
                getSrcDuration());
    }

    @Override
    public InterfaceClip backup(InterfaceClip aDest) {

        // super.backup returns the destination. When it returns null, nothing else is copied.
        CaptionClip dc = (CaptionClip) super.backup(aDest);
        CaptionClip sc = this;
        if (dc != null) {
            dc.effectId = sc.effectId;
            // The native caption backup uses the destination's video clip id.
            NativeInterface.backupCaption(dc.getVideoClipId());
            dc.mCaptionAttribute.clear();
            // The destination's list is refilled with the same entry objects, so the source and
            // destination share them.
            dc.mCaptionAttribute.addAll(mCaptionAttribute);
        }
        return dc;
    }
}
