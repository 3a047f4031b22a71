/*
 * Holds the state every clip shares, which is a native video clip id, a clip type and an optional
 * chain of decorator clips, and declares the editing properties that subclasses store. Decorators
 * form a singly linked list through mDecoratorClip. Adding appends at the tail, removing unlinks
 * the first node of a given type, and in this class each caption call is passed down the list to
 * the first decorator that handles it. backup copies the id, the type and the decorator chain into
 * a snapshot clip, and restore reads them back; subclasses extend both methods for their own
 * fields.
 */
package com.cydalin.jni;

import android.content.Context;
import android.graphics.Paint;

public abstract class InterfaceClip {
    /**
     * Native id of the video clip; 0 until set, and carried by backup and restore.
     */
    protected int videoClipId = 0;
    /**
     * -1 until set; removeDecorator matches decorators by this value.
     */
    protected int clipType = -1;
    /**
     * Next decorator, or null at the end of the chain; each decorator holds its own link, so chain
     * operations recurse.
     */
    protected InterfaceClip mDecoratorClip = null;

    /**
     * Not copied by this class's backup or restore; NativeClip copies it itself.
     */
    protected long srcDuration = 0;

    public abstract String getEffectId();
    public abstract void setEffectId(String effectId);

    public abstract float getRotateAngle();
    public abstract void setRotateAngle(float rotateAngle);

    public abstract boolean isMute();
    public abstract void setIsMute(boolean isMute);

    public abstract void setSoundFadeIn(boolean fadeIn);
    public abstract boolean isSoundFadeIn();

    public abstract void setSoundFadeOut(boolean fadeOut);
    public abstract boolean isSoundFadeOut();

    public abstract void setFilterIntensity(float filterIntensity);
    public abstract float getFilterIntensity();

    public abstract void setClipVolume(int clipVolume);
    public abstract int getClipVolume();

    public abstract void setMusicVolume(int musicVolume);
    public abstract int getMusicVolume();

    public abstract void setMediaPath(String path);
    public abstract String getMediaPath();

    public abstract String getResourceType();
    public abstract void setResourceType(String type);

    public abstract InterfaceClip getAttachSubClip();
    public abstract void setAttachSubClip(InterfaceClip clip);

    public abstract InterfaceClip getAttachOverlayClip();
    public abstract void setAttachOverlayClip(InterfaceClip clip);

    public abstract InterfaceClip getAttachTransClip();
    public abstract void setAttachTransClip(InterfaceClip clip);

    public abstract void setCurrentMusicClip(InterfaceClip clip);
    public abstract InterfaceClip getCurrentMusicClip();

    public int getVideoClipId() { return videoClipId; }
    public void setVideoClipId(int videoClipId) { this.videoClipId = videoClipId; }

    public abstract int getAudioClipId();
    public abstract void setAudioClipId(int audioClipId);

    public long getSrcDuration() { return srcDuration; }
    public void setSrcDuration(long srcDuration) { this.srcDuration = srcDuration; }

    /**
     * Appends at the tail: with the chain this -> A -> B, adding C recurses through A to B and
     * sets B's link to C.
     */
    public void addDecoratorClip(InterfaceClip clip){
        if(mDecoratorClip == null){
            mDecoratorClip = clip;
        }else{
            mDecoratorClip.addDecoratorClip(clip);
        }
    }

    protected InterfaceClip getDecoratorClip(){
        return mDecoratorClip;
    }

    /**
     * Unlinks only the first decorator whose type equals clipType and splices its successor in.
     * With this -> A(7) -> B(8), removeDecorator(7) leaves this -> B and removeDecorator(8) leaves
     * this -> A; if no type matches, nothing changes.
     */
    public void removeDecorator(int clipType){
        if(mDecoratorClip != null){
            if(mDecoratorClip.getClipType() == clipType){
                mDecoratorClip = mDecoratorClip.getDecoratorClip();
            }else{
                mDecoratorClip.removeDecorator(clipType);
            }
        }
    }

    /**
     * In the base version a link with no decorator yields null, so a caption clip is returned only
     * by a decorator class that overrides this.
     */
    public InterfaceClip getAttachCaptionClip(){
        if(mDecoratorClip != null)
            return mDecoratorClip.getAttachCaptionClip();
        return null;
    }

    public InterfaceClip getAttachSubTitleClip(){
        if(mDecoratorClip != null)
            return mDecoratorClip.getAttachSubTitleClip();
        return null;
    }

    public void setClipType(int clipType){
        this.clipType = clipType;
    }

    public int getClipType(){
        return this.clipType;
    }

    public void addCaptionAttribute(int captionIndex, int type, Context context) {
        if(mDecoratorClip != null){
            mDecoratorClip.addCaptionAttribute(captionIndex, type, context);
        }
    }

    /**
     * Returns -1 when the chain ends before any decorator answers; getCaptionText returns an empty
     * string in the same case.
     */
    public int getCaptionStyle(int captionIndex){
        if(mDecoratorClip != null){
            return mDecoratorClip.getCaptionStyle(captionIndex);
        }
        return -1;
    }

    public void setCaptionStyle(int captionIndex, int type){
        if(mDecoratorClip != null){
            mDecoratorClip.setCaptionStyle(captionIndex, type);
        }
    }

    public void restoreCaptionTextDemo() {
        if(mDecoratorClip != null){
            mDecoratorClip.restoreCaptionTextDemo();
        }
    }
    public void demoCaptionText() {
        if(mDecoratorClip != null){
            mDecoratorClip.demoCaptionText();
        }
    }

    public void removeCaptionAttribute(int captionIndex){
        if(mDecoratorClip != null){
            mDecoratorClip.removeCaptionAttribute(captionIndex);
        }
    }

    public void clearCaptionAttribute(){
        if(mDecoratorClip != null){
            mDecoratorClip.clearCaptionAttribute();
        }
    }

    public void setCaptionText(String text, int captionIndex){
        if(mDecoratorClip != null){
            mDecoratorClip.setCaptionText(text, captionIndex);
        }
    }

    public String getCaptionText(int captionIndex){
        if(mDecoratorClip != null){
            return mDecoratorClip.getCaptionText(captionIndex);
        }
        return "";
    }

    /**
     * Both width queries return null when there is no decorator, so callers must check before
     * indexing the result.
     */
    public float[] RetrieveWidthOfEachChar(String text, int colorIndex)
    {
        if(mDecoratorClip != null){
            return mDecoratorClip.RetrieveWidthOfEachChar(text, colorIndex);
        }
        return null;
    }

    public float[] getWidthOfEachChar(String text, int captionIndex) {
        if(mDecoratorClip != null){
            return mDecoratorClip.getWidthOfEachChar(text, captionIndex);
        }
        return null;
    }

    public void setCaptionFont(String fontFile, Context context, int captionIndex) {
        if(mDecoratorClip != null){
            mDecoratorClip.setCaptionFont(fontFile, context, captionIndex);
        }
    }

    public Paint getCaptionPaint(int captionIndex) {
        if(mDecoratorClip != null){
            return mDecoratorClip.getCaptionPaint(captionIndex);
        }
        return null;
    }

    /**
     * Used by backup to make a blank snapshot of the same concrete type when none is supplied.
     */
    protected abstract InterfaceClip Create();

    /**
     * Takes the snapshot's decorator chain by reference; the assigned decorator then restores
     * itself from that same chain with the same increment.
     */
    public void restore(InterfaceClip clip, double inc){
        if (clip != null) {
            videoClipId = clip.videoClipId;
            clipType = clip.clipType;
            mDecoratorClip = clip.mDecoratorClip;
        }

        if(mDecoratorClip != null){
            mDecoratorClip.restore(clip.mDecoratorClip, inc);
        }
    }

    /**
     * Fills the given snapshot, or one from Create when it is null, and backs up the decorator
     * chain node by node into the snapshot's existing chain, so a reused snapshot keeps its
     * decorator objects.
     */
    public InterfaceClip backup(InterfaceClip clip){
        if(clip == null){
            clip = Create();
        }

        if (clip != null) {
            clip.videoClipId = videoClipId;
            clip.clipType = clipType;

            if(mDecoratorClip != null){
                clip.mDecoratorClip = mDecoratorClip.backup(clip.mDecoratorClip);
            }
        }

        return clip;
    }
}
