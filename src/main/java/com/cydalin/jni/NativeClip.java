/*
 * Keeps one clip's editing state: volume, fades, mute, rotation, filter effect and intensity,
 * caption text, and the attached sub-video, overlay, transition and music clips. backup copies
 * that state into a snapshot clip. restore compares a snapshot with the live clip and sends only
 * the values that differ to the engine through NativeInterface. It re-creates attached sub-video
 * and overlay clips whose effect changed and reconciles the caption and subtitle decorators.
 * Caption text is stored once per clip and, on restore, written to the caption decorator's default
 * caption.
 */
package com.cydalin.jni;

import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.services.RenderService;
import com.video.star.moviefx.R;

public class NativeClip extends InterfaceClip{
    /**
     * Clip kinds stored as clipType; restore passes CLIP_TYPE_SUBVIDEO and CLIP_TYPE_OVERLAY to
     * NativeInterface when it re-creates attached clips.
     */
    public static final int CLIP_TYPE_MEDIA = 0;
    public static final int CLIP_TYPE_IMAGE = 1;
    public static final int CLIP_TYPE_TRANS = 2;
    public static final int CLIP_TYPE_SUBIMAGE = 3;
    public static final int CLIP_TYPE_SUBVIDEO = 4;
    public static final int CLIP_TYPE_OVERLAY = 5;
    public static final int CLIP_TYPE_MUSIC = 6;
    public static final int CLIP_TYPE_CAPTION = 7;
    public static final int CLIP_TYPE_SUBTITLE = 8;
    public static final int TRANSITION_TYPE_NONE = -1;
    public static final int TRANSITION_TYPE_WIPE = 0;
    public static final int TRANSITION_TYPE_SPLIT = 1;
    public static final int TRANSITION_TYPE_DISSOLVE = 2;
    public static final int TRANSITION_TYPE_SHUTTER = 3;
    public static final int TRANSITION_TYPE_ZOOM = 4;
    public static final int TRANSITION_TYPE_RADAR = 5;

    public static final int AUDIO_CLIP_MAX_VOLUME = 200;
    public static final long AUDIO_FADEINOUT_MAXLEN = 1600;

    /**
     * A single text for the whole clip, since the captionIndex argument of its getter and setter
     * is ignored; when it is empty, restore shows the localized default title instead.
     */
    private String mCaptionText = "";

    private int audioClipId = 0;
    private String effectId = "";
    private float rotateAngle = 0;
    private boolean isMute = false;
    private String mediaPath = null;
    private String resourceType = "";
    private boolean soundFadeIn = false;
    private boolean soundFadeOut = false;
    /**
     * Both volumes start at 100 and are sent through setClipVolumeRate for audioClipId when
     * restore finds them changed.
     */
    private int clipVolume = 100;
    private int musicVolume = 100;
    /**
     * Starts at 1.0; backup refreshes it from the engine's lookup-table intensity before copying
     * it.
     */
    private float filterIntensity = 1.0f;
    public NativeClip mBackupClip = null;

    /**
     * Held as NativeClip, and the setters cast, so passing another InterfaceClip type throws
     * ClassCastException; null is accepted.
     */
    private NativeClip attachSubClip = null;
    private NativeClip attachOverlayClip = null;
    private NativeClip attachTransClip = null;
    private NativeClip currentMusicClip = null;

    public NativeClip() { }

    public int getVideoClipId() {
        return videoClipId;
    }

    public void setVideoClipId(int videoClipId) {
        this.videoClipId = videoClipId;
    }

    public int getAudioClipId(){
        return audioClipId;
    }

    public void setAudioClipId(int audioClipId){
        this.audioClipId = audioClipId;
    }

    public String getEffectId() {
        return effectId;
    }

    public void setEffectId(String effectId) {
        this.effectId = effectId;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setIsMute(boolean mute) {
        this.isMute = mute;
    }

    public NativeClip getAttachSubClip(){
        return attachSubClip;
    }

    public void setAttachSubClip(InterfaceClip clip){
        this.attachSubClip = (NativeClip)clip;
    }

    public NativeClip getAttachOverlayClip(){
        return attachOverlayClip;
    }

    public void setAttachOverlayClip(InterfaceClip clip){
        this.attachOverlayClip = (NativeClip)clip;
    }

    public NativeClip getAttachTransClip(){ return attachTransClip;}

    public void setAttachTransClip(InterfaceClip clip){
        this.attachTransClip = (NativeClip)clip;
    }

    /**
     * In this class the text reaches the engine only when restore reapplies it.
     */
    public void setCaptionText(String text, int captionIndex) {
        mCaptionText = text;
    }

    public String getCaptionText(int captionIndex){
        return mCaptionText;
    }

    public void setClipType(int type){
        this.clipType = type;
    }

    public int getClipType(){
        return this.clipType;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setSoundFadeIn(boolean fadeIn){
        this.soundFadeIn = fadeIn;
    }

    public boolean isSoundFadeIn(){
        return soundFadeIn;
    }

    public void setSoundFadeOut(boolean fadeOut){
        this.soundFadeOut = fadeOut;
    }

    public boolean isSoundFadeOut(){
        return soundFadeOut;
    }

    public void setClipVolume(int clipVolume){
        this.clipVolume = clipVolume;
    }

    public int getClipVolume(){
        return clipVolume;
    }

    public void setMusicVolume(int musicVolume){
        this.musicVolume = musicVolume;
    }

    public int getMusicVolume(){
        return musicVolume;
    }

    public void setFilterIntensity(float intensity){
        filterIntensity = intensity;
    }

    public float getFilterIntensity(){
        return filterIntensity;
    }

    public void setCurrentMusicClip(InterfaceClip clip){
        currentMusicClip =(NativeClip) clip;
    }

    public NativeClip getCurrentMusicClip(){
        return currentMusicClip;
    }

    /**
     * Lets the base backup create a NativeClip snapshot, which restore later casts back.
     */
    protected InterfaceClip Create() {
        return new NativeClip();
    }

    /**
     * The snapshot must be a NativeClip made by backup; inc is passed as the track position of
     * re-created sub and overlay clips.
     */
    public void restore(InterfaceClip clip, double inc) {
        boolean isFind = false;
        InterfaceClip attachCaptionClip = getAttachCaptionClip();
        // The caption exists now but not in the snapshot: it is deleted from the engine, its
        // attributes are cleared and it is unlinked from the chain by its type.
        if (attachCaptionClip != null && clip.getAttachCaptionClip() == null) {
            NativeInterface.removeClip(attachCaptionClip);
            attachCaptionClip.clearCaptionAttribute();
            removeDecorator(attachCaptionClip.getClipType());
        }else if (attachCaptionClip != null && clip.getAttachCaptionClip() != null) {
            int videoClipId = attachCaptionClip.getVideoClipId();
            NativeInterface.restoreCaption(clip.getAttachCaptionClip().getVideoClipId(), attachCaptionClip.getVideoClipId());
            clip.getAttachCaptionClip().setVideoClipId(videoClipId);
        }

        // The subtitle decorator is reconciled the same way as the caption.
        InterfaceClip attachSubTitleClip = getAttachSubTitleClip();
        if(attachSubTitleClip != null && clip.getAttachSubTitleClip() == null){
            NativeInterface.removeClip(attachSubTitleClip);
            attachSubTitleClip.clearCaptionAttribute();
            removeDecorator(attachSubTitleClip.getClipType());
        }else if(attachSubTitleClip != null && clip.getAttachSubTitleClip() != null){
            int subTitleClipId = attachSubTitleClip.getVideoClipId();
            NativeInterface.restoreCaption(clip.getAttachSubTitleClip().getVideoClipId(), attachSubTitleClip.getVideoClipId());
            clip.getAttachSubTitleClip().setVideoClipId(subTitleClipId);
        }
        // Released after both reconciliations; backup also releases it before taking a new
        // snapshot.
        NativeInterface.releaseCaptionBackupResource();

        // Each property below is compared first and sent to the engine only if it changed, so an
        // unchanged property costs no native call.
        NativeClip nativeClip = (NativeClip)clip;
        if(nativeClip.isMute != isMute){
            isMute = nativeClip.isMute;
            NativeInterface.setClipMute(getAudioClipId(), nativeClip.isMute);
        }

        if(nativeClip.soundFadeIn != soundFadeIn || nativeClip.soundFadeOut != soundFadeOut){
            soundFadeIn = nativeClip.soundFadeIn;
            soundFadeOut = nativeClip.soundFadeOut;
            NativeInterface.setClipFadeInOut(audioClipId, soundFadeIn, soundFadeOut);
        }

        if(nativeClip.clipVolume != clipVolume){
            clipVolume = nativeClip.clipVolume;
            NativeInterface.setClipVolumeRate(audioClipId, clipVolume);
        }

        if(nativeClip.musicVolume != musicVolume){
            musicVolume = nativeClip.musicVolume;
            NativeInterface.setClipVolumeRate(audioClipId, musicVolume);
        }

        // Stores and sends the angle reduced with %, which keeps the sign: 450 becomes 90 and -450
        // becomes -90.
        if(nativeClip.rotateAngle != rotateAngle){
            setRotateAngle(nativeClip.rotateAngle % 360);
            NativeInterface.setClipRotate(getVideoClipId(), nativeClip.rotateAngle % 360);
        }

        // A null snapshot effect is skipped. The last argument of setClipVideoEffect is true when
        // the id is not in FILTER_ARRAY.
        if(nativeClip.effectId != null && !nativeClip.effectId.equals(effectId)){
            setEffectId(nativeClip.effectId);
            isFind = false;
            for (int i = 0; i < NativeInterface.FILTER_ARRAY.length; i++) {
                if (nativeClip.effectId.equals(NativeInterface.FILTER_ARRAY[i])) {
                    isFind = true;
                    break;
                }
            }
            NativeInterface.setClipVideoEffect(getVideoClipId(), nativeClip.effectId, !isFind);
        }

        // Compared with a 0.0001 tolerance, so 0.75 against 0.75000005 makes no native call.
        if(Math.abs(nativeClip.filterIntensity - filterIntensity) > 0.0001){
            filterIntensity = nativeClip.filterIntensity;
            NativeInterface.setClipLookupTableIntensity(this, nativeClip.filterIntensity);
        }


        // The sub clip counts as changed when only one side has one, or when both do and the
        // snapshot's non-null effectId differs. The live sub clip is then removed and a new native
        // clip is built from the effect id; the snapshot object itself is not reused.
        boolean isDiff = false;
        if(attachSubClip != null){
            if(nativeClip.attachSubClip == null){
                isDiff = true;
            }else{
                if(nativeClip.attachSubClip.effectId != null && !nativeClip.attachSubClip.effectId.equals(attachSubClip.effectId)){
                    isDiff = true;
                }
            }
        }else{
            if(nativeClip.attachSubClip != null){
                isDiff = true;
            }
        }

        if(isDiff){
            if(attachSubClip != null){
                NativeInterface.removeClip(attachSubClip);
                attachSubClip = null;
            }

            if(nativeClip.attachSubClip != null){
                String effectId = nativeClip.attachSubClip.effectId;
                isFind = false;
                // Ids listed in ELEMENT_ARRAY go through addClip and others through
                // addClipByDownloadResource; if the result is null, the clip is left without a sub
                // clip.
                for (int i = 0; i < NativeInterface.ELEMENT_ARRAY.length; i++) {
                    if (effectId.equals(NativeInterface.ELEMENT_ARRAY[i])) {
                        isFind = true;
                        break;
                    }
                }

                if (!isFind) {
                    attachSubClip =(NativeClip)NativeInterface.addClipByDownloadResource(CLIP_TYPE_SUBVIDEO, effectId);
                } else {
                    attachSubClip =(NativeClip) NativeInterface.addClip(CLIP_TYPE_SUBVIDEO, effectId);
                }

                if (attachSubClip != null) {
                    attachSubClip.effectId = nativeClip.attachSubClip.effectId;
                    NativeInterface.setClipTrackPosition(attachSubClip.getVideoClipId(), inc);
                }
            }
        }

        // Overlay clips follow the same change rule as sub clips, with OVERLAY_ARRAY choosing
        // between the two add calls.
        isDiff = false;
        if(attachOverlayClip != null){
            if(nativeClip.attachOverlayClip == null){
                isDiff = true;
            }else{
                if(nativeClip.attachOverlayClip.effectId != null && !nativeClip.attachOverlayClip.effectId.equals(attachOverlayClip.effectId)){
                    isDiff = true;
                }
            }
        }else{
            if(nativeClip.attachOverlayClip != null){
                isDiff = true;
            }
        }

        if(isDiff){
            if(attachOverlayClip != null){
                NativeInterface.removeClip(attachOverlayClip);
                attachOverlayClip = null;
            }

            if(nativeClip.attachOverlayClip != null){

                String effectId = nativeClip.attachOverlayClip.effectId;
                isFind = false;
                for (String anOVERLAY_ARRAY : NativeInterface.OVERLAY_ARRAY) {
                    if (effectId.equals(anOVERLAY_ARRAY)) {
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    attachOverlayClip = (NativeClip)NativeInterface.addClipByDownloadResource(CLIP_TYPE_OVERLAY, effectId);
                } else {
                    attachOverlayClip = (NativeClip)NativeInterface.addClip(CLIP_TYPE_OVERLAY, effectId);
                }

                if(attachOverlayClip != null){
                    attachOverlayClip.effectId = nativeClip.attachOverlayClip.effectId;
                    // Start is inc times 1000 truncated to long, so inc 2.5 gives 2500; the
                    // duration is the parent video clip's engine duration.
                    long nStart = (long)(inc * 1000);
                    long duration = NativeInterface.getClipDuration(getVideoClipId());
                    NativeInterface.setClipStartTimeDurationSuitableLocation(attachOverlayClip, nStart, duration);
                    NativeInterface.setClipTrackPosition(attachOverlayClip.getVideoClipId(), inc);
                }
            }
        }

        // Adopts the snapshot's id, type and decorator chain. The plain fields are copied
        // afterwards, and the caption clip is fetched again because the chain may now be
        // different.
        super.restore(nativeClip, inc);
        if (clip != null) {
            srcDuration = nativeClip.srcDuration;
            mediaPath = nativeClip.mediaPath;
            resourceType = nativeClip.resourceType;
            mCaptionText = nativeClip.mCaptionText;
            attachCaptionClip = getAttachCaptionClip();
            if(attachCaptionClip != null) {
                // Text goes to the caption's default key; an empty stored text is replaced by the
                // localized tap_to_add_title string.
                int nDefaultCaptionKey = NativeInterface.getDefaultCaptionKey(attachCaptionClip.getVideoClipId());
                if ("".equalsIgnoreCase(mCaptionText)) {
                    String defaultCaption = WSApplication.getInstance().getResources().getString(R.string.tap_to_add_title);
                    NativeInterface.setCaptionText(attachCaptionClip.getVideoClipId(), defaultCaption, nDefaultCaptionKey);
                } else {
                    NativeInterface.setCaptionText(attachCaptionClip.getVideoClipId(), mCaptionText, nDefaultCaptionKey);
                }
            }

            // Runs last, after every native change made by this restore.
            RenderService.getInstance().waitForRender();
        }
    }

    /**
     * Releases the caption backup resource before the base class fills or creates the snapshot and
     * its decorator chain.
     */
    public InterfaceClip backup(InterfaceClip clip){
        NativeInterface.releaseCaptionBackupResource();
        clip = super.backup(clip);
        // Reads the intensity back from the engine, so both this clip and the snapshot hold the
        // engine's current value.
        filterIntensity = NativeInterface.getClipLookupTableIntensity(this);
        if(clip != null){
            NativeClip nativeClip = (NativeClip)clip;

            // Sub and overlay clips are shared by reference, so restore compares against these
            // very objects; attachTransClip, currentMusicClip and mBackupClip are not copied.
            nativeClip.attachSubClip = attachSubClip;
            nativeClip.attachOverlayClip = attachOverlayClip;
            nativeClip.audioClipId = audioClipId;
            nativeClip.effectId = effectId;
            nativeClip.rotateAngle = rotateAngle;
            nativeClip.isMute = isMute;
            nativeClip.srcDuration = srcDuration;
            nativeClip.mediaPath = mediaPath;
            nativeClip.resourceType = resourceType;
            nativeClip.soundFadeIn = soundFadeIn;
            nativeClip.soundFadeOut = soundFadeOut;
            nativeClip.clipVolume = clipVolume;
            nativeClip.musicVolume = musicVolume;
            nativeClip.filterIntensity = filterIntensity;
            nativeClip.mCaptionText = mCaptionText;
        }

        return clip;
    }
}
