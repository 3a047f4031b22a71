/*
 * Applies and removes project-wide visual themes on the clips held by RenderService, keeping the
 * chosen theme and its sub-options in one shared instance and mirroring each change into
 * NativeInterface. showTheme first strips every clip of its filter and its overlay, sub and
 * caption clips, records the theme id on both sides, then dispatches to one builder. Each builder
 * refreshes the clip list from the service, sets a filter on each clip, often adds an overlay clip
 * per clip, adds at most one caption clip, may change the transition type, and ends by loading a
 * theme track through addMusic. hideTheme undoes this: it removes the theme's named filters,
 * clears music and attached clips, and resets the theme id, the mirror and old-movie types, the
 * clip count and the transition. The nativeClips list and clipCount are overwritten by these
 * calls, so they describe only the most recent pass.
 */
package com.cydalin.jni;

import android.os.Environment;
import android.text.TextUtils;

import com.dortera.starvideo.base.WSApplication;
import com.dortera.starvideo.services.RenderService;
import com.video.star.moviefx.R;
import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.filmorago.share.MediaData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Eager singleton: the single instance is built at class load and the constructor is private, so
 * every caller shares the theme id, sub-types, clip list and clip count kept in the fields below.
 */
public class NativeTheme {

    /**
     * Theme ids are handed unchanged to NativeInterface.setThemeId; -1 means no theme, hideTheme
     * returns at once for it, and showTheme with -1 only clears effects.
     */
    public static final int THEME_ID_NONE = -1;
    public static final int THEME_ID_OLDMOVIE = 0;
    public static final int THEME_ID_LOVE = 1;
    public static final int THEME_ID_CONCERT = 2;
    public static final int THEME_ID_CHILDREN = 3;
    public static final int THEME_ID_MIRROR = 4;
    public static final int THEME_ID_XMAS = 5;
    public static final int THEME_ID_80S = 6;
    public static final int THEME_ID_FASHION = 7;

    /**
     * Maps a click position to a theme id, for example index 2 gives THEME_ID_XMAS (5) and index 3
     * gives THEME_ID_OLDMOVIE (0); the eight entries name each id from 0 to 7 exactly once.
     */
    public static final int[] mapClickIdToThemeId = {
        THEME_ID_80S, THEME_ID_FASHION, THEME_ID_XMAS, THEME_ID_OLDMOVIE,
        THEME_ID_LOVE, THEME_ID_CONCERT, THEME_ID_CHILDREN, THEME_ID_MIRROR
    };

    //1. for mirror theme
    public static final int MIRROR_TYPE_LEFT_MIDDLE = 0;
    public static final int MIRROR_TYPE_LEFT_LEFT = 1;
    public static final int MIRROR_TYPE_RIGHT_MIDDLE = 2;
    public static final int MIRROR_TYPE_RIGHT_RIGHT = 3;
    public static final int MIRROR_TYPE_TOP_MIDDLE = 4;
    public static final int MIRROR_TYPE_TOP_TOP = 5;
    public static final int MIRROR_TYPE_BOTTOM_MIDDLE = 6;
    public static final int MIRROR_TYPE_BOTTOM_BOTTOM = 7;
    /**
     * Upper bound for setMirrorType: only 0 to MIRRO_TYPE_COUNT - 1, that is 0 to 7, are accepted,
     * and any other value is ignored without changing state.
     */
    public static final int MIRRO_TYPE_COUNT = 8;

    //2. music file name for theme
    private static final String MUSIC_MIRROR = "Train tracks alt.mp3";
    /**
     * Track file names are appended by addMusic to a fixed folder under external storage; the
     * mirror and children themes share the same file.
     */
    private static final String MUSIC_CHILDREN = "Train tracks alt.mp3";
    private static final String MUSIC_CHAMPLIN = "Chaplin.mp3";
    private static final String MUSIC_XMAS = "we wish you a merry christmas.mp3";
    private static final String MUSIC_WINTER = "Upbeat Winter.mp3";
    private static final String MUSIC_LOVE = "Love and oceans.mp3";
    private static final String MUSIC_80S = "Adventure Overture.mp3";
    private static final String MUSIC_CONCERT = "Endless Horizon.mp3";
    private static final String MUSIC_FASHION = "Smooth uplifting Groove.mp3";

    //3. for old movie theme
    public static final int OLDMOVIE_TYPE0 = 0;
    public static final int OLDMOVIE_TYPE1 = 1;
    public static final int OLDMOVIE_TYPE2 = 2;
    /**
     * Upper bound for setOldMovieType and the length of its effect table, so valid types are 0, 1
     * and 2.
     */
    public static final int OLDMOVIE_TYPE_COUNT = 3;

    //4. for animation
    private static final int SCROLL_TOP_TOP = 0;
    private static final int SCROLL_TOP_BOTTOM = 2;
    private static final int SCROLL_DIRECTION_TOP = 1;
    private static final int SCROLL_DIRECTION_BOTTOM = 2;
    private static final int SCROLL_BOTTOM_BOTTOM = 1;
    private static final int SCROLL_BOTTOM_TOP = 3;
    private static final int SCROLL_IMAGE_FRAMES = 24;
    private static final int SCROLL_HEAD_FRAMES = 36;
    private static final int SCROLL_TAIL_FRAMES = 12;

    /**
     * Created once when the class loads; getInstance never returns a different object.
     */
    private static NativeTheme instance = new NativeTheme();

    /**
     * Reassigned from RenderService.getVideoClips at the start of most methods, so it holds
     * whatever list the last call fetched, not a copy owned by this class.
     */
    private ArrayList<NativeClip> nativeClips = null;
    /**
     * Kept in step with NativeInterface.setThemeId by showTheme, setThemeId and hideTheme.
     */
    private int themeId = THEME_ID_NONE;
    /**
     * -1 until setMirrorType accepts a value, and reset to -1 by hideTheme.
     */
    private int mirrorType = -1;
    /**
     * -1 until setOldMovieType accepts a value, and reset to -1 by hideTheme.
     */
    private int oldMovieType = -1;
    /**
     * Flips between -1 and 0 on each showXMasTheme call that finds clips; hideTheme does not reset
     * it, so the next variant depends on the previous one.
     */
    private int XMasType = -1;
    /**
     * Set to the clip list size after a theme builder runs on a non-empty list, and reset to 0 by
     * hideTheme.
     */
    private int clipCount = 0;

    private NativeTheme() {}
    /**
     * Always returns the instance built at class load.
     */
    public static NativeTheme getInstance() {
        return instance;
    }

    /**
     * Replaces the current theme: effects from any previous theme are removed first, then the id
     * is stored in Java and in native code before the matching builder runs; an id without a
     * builder leaves the clips cleared and the id recorded. Music loaded by an earlier theme is
     * not cleared here.
     */
    public void showTheme(int newThemeId) {
        // Clearing first keeps filters and overlay, sub and caption clips from an earlier theme
        // from stacking under the new one.
        clearAllClipEffect();
        this.themeId = newThemeId;
        // The native side learns the id before the builder sets per-clip effects.
        NativeInterface.setThemeId(newThemeId);
        switch (newThemeId) {
            case THEME_ID_MIRROR:
                showMirrorTheme();
                break;
            case THEME_ID_OLDMOVIE:
                showOldMovieTheme();
                break;
            case THEME_ID_XMAS:
                showXMasTheme();
                break;
            case THEME_ID_CONCERT:
                showConcertTheme();
                break;
            case THEME_ID_LOVE:
                showLoveTheme();
                break;
            case THEME_ID_80S:
                show80sTheme();
                break;
            case THEME_ID_FASHION:
                showFashionTheme();
                break;
            case THEME_ID_CHILDREN:
                showChildrenTheme();
                break;
            default:
                break;
        }
    }

    /**
     * Takes the id of the theme to remove, not a new one. It returns early, changing nothing, when
     * the id is -1, the service is missing, or there are no clips; otherwise it strips that
     * theme's named filters, clears music and every attached clip, and resets all theme state in
     * Java and native code.
     */
    public void hideTheme(int newThemeId) {
        if (newThemeId == THEME_ID_NONE) {return;}
        RenderService service = RenderService.getInstance();
        if (service == null) {return;}

        nativeClips = service.getVideoClips();
        if (nativeClips == null || nativeClips.size() <= 0) {return;}

        // Only these four themes get filter ids removed by name; for the other themes the
        // named-effect removal is skipped and the clearing below does the work.
        if (newThemeId == THEME_ID_MIRROR || newThemeId == THEME_ID_LOVE
                || newThemeId == THEME_ID_CONCERT || newThemeId == THEME_ID_80S) {
            // Each case names the video-clip filter and the image-clip filter that the matching
            // show method applied.
            String videoEffectId = "";
            String imageEffectId = "";
            switch (newThemeId) {
                case THEME_ID_MIRROR:
                    videoEffectId = "ThemeFilterVideoMirror";
                    imageEffectId = "ThemeFilterImageMirror";
                    break;
                case THEME_ID_LOVE:
                    videoEffectId = "ThemeFilterVideoLoveScroll";
                    imageEffectId = "ThemeFilterVideoImageScroll";
                    break;
                case THEME_ID_CONCERT:
                    videoEffectId = "ThemeFilterVideoConcert";
                    imageEffectId = "ThemeFilterImageConcert";
                    break;
                case THEME_ID_80S:
                    // Both ids are the same string here, so video clips and image clips lose the
                    // same effect.
                    videoEffectId = "ThemeFilterNoise80.png.res.fog";
                    imageEffectId = "ThemeFilterNoise80.png.res.fog";
                default:
                    break;
            }

            for (int i = 0; i < nativeClips.size(); i++) {
                // With the love theme and exactly one clip the loop ends at its first pass, so no
                // named filter is removed; the clearing below still runs.
                if (newThemeId == THEME_ID_LOVE && nativeClips.size() == 1) {
                    break;
                }
                NativeClip clip = nativeClips.get(i);
                int clipType = clip.getClipType();
                // Clip type 0 takes the video filter id and type 1 the image filter id; a clip of
                // any other type keeps its effects at this step.
                if (clipType == 0) {
                    NativeInterface.removeClipVideoEffectById(clip.getVideoClipId(), videoEffectId);
                } else if (clipType == 1) {
                    NativeInterface.removeClipVideoEffectById(clip.getVideoClipId(), imageEffectId);
                }
            }
        }

        // Music goes first, then clip effects, then the native theme id, so the later resets find
        // no theme left on the clips.
        service.clearMusicClips();
        clearAllClipEffect();
        NativeInterface.setThemeId(THEME_ID_NONE);
        this.themeId = THEME_ID_NONE;

        // The native old-movie and mirror types are reset together with the Java copies so getters
        // and native state agree after hiding.
        NativeInterface.setChamplinTypeForTheme(-1);
        this.oldMovieType = -1;
        NativeInterface.setMirrorTypeForTheme(-1);
        this.mirrorType = -1;

        clipCount = 0;
        // Passing -1 as the type resets the transition that some themes change.
        ToolbarActions.doChangeTransitionType(null, null, true, -1, -1, false);
    }

    public int getThemeId() {
        return themeId;
    }

    /**
     * Records the id and forwards it to native code without applying or clearing any clip effects;
     * use showTheme to build a theme.
     */
    public void setThemeId(int themeId) {
        this.themeId = themeId;
        NativeInterface.setThemeId(themeId);
    }

    public int getMirrorType() {
        return mirrorType;
    }

    /**
     * Accepts 0 to 7 only; on success the Java copy and the native mirror type are updated
     * together.
     */
    public void setMirrorType(int type) {
        if (type < 0 || type > (MIRRO_TYPE_COUNT - 1)) {return;}
        this.mirrorType = type;
        NativeInterface.setMirrorTypeForTheme(type);
    }

    public int getOldMovieType() {
        return oldMovieType;
    }

    /**
     * Accepts 0, 1 or 2. The type is stored and sent to native code before the service check, so
     * it is kept even when there are no clips to update.
     */
    public void setOldMovieType(int type) {
        if (type < 0 || type > (OLDMOVIE_TYPE_COUNT - 1)) {return;}
        this.oldMovieType = type;
        NativeInterface.setChamplinTypeForTheme(type);

        RenderService service = RenderService.getInstance();
        // A missing service or an empty clip list stops here after the type has been recorded.
        if (service == null) {return;}

        nativeClips = service.getVideoClips();
        if (nativeClips == null || nativeClips.size() <= 0) {return;}

        // Indexed by the validated type, for example type 1 gives "f7.png.fog"; the range check
        // above keeps the index inside these three entries.
        String[] effectIdTable = {"f6.png.fog", "f7.png.fog", "f8.png.fog"};
        for (NativeClip nativeClip : nativeClips) {
            // The id is stored on the Java clip as well as applied natively, so later code reading
            // the clip's effect id sees the same value.
            nativeClip.setEffectId(effectIdTable[type]);
            NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), effectIdTable[type], false);
        }
    }

    public int getClipCount() {
        return clipCount;
    }

    /**
     * Sets the count without checking it against the clip list.
     */
    public void setClipCount(int count) {
        this.clipCount = count;
    }

    /**
     * Applies the mirror filter to each video clip and image clip without storing an effect id on
     * the Java clip, adds no overlay or caption clip and leaves the transition alone; the music is
     * added even when there are no clips.
     */
    private void showMirrorTheme() {
        RenderService service = RenderService.getInstance();
        if (service == null) {return;}

        nativeClips = service.getVideoClips();
        if (nativeClips != null && nativeClips.size() > 0) {
            for (NativeClip nativeClip : nativeClips) {
                int clipType = nativeClip.getClipType();
                // Type 0 clips get the video variant and type 1 clips the image variant; other
                // types get no filter.
                if (clipType == 0) {
                    NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), "ThemeFilterVideoMirror", false);
                } else if (clipType == 1) {
                    NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), "ThemeFilterImageMirror", false);
                }
            }
            // Recorded only when at least one clip was found.
            clipCount = nativeClips.size();
        }
        addMusic(MUSIC_MIRROR);
    }

    /**
     * Gives each clip the old-movie filter and a fresh overlay clip, adds one title caption, sets
     * a transition and adds music. The transition and music run even when the service returns no
     * clips, but a missing service stops everything.
     */
    private void showOldMovieTheme() {
        RenderService service = RenderService.getInstance();
        if (service == null) {return;}

        nativeClips = service.getVideoClips();
        if (nativeClips != null && nativeClips.size() > 0) {
            // Set only after a caption clip has been created, so at most one caption is added for
            // the whole list.
            boolean addCaption = false;

            for (NativeClip nativeClip : nativeClips) {
                //1. video effect theme
                nativeClip.setEffectId("f6.png.fog");
                NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), "f6.png.fog", false);

                //2. flv effect theme
                NativeClip overlaySubClip = nativeClip.getAttachOverlayClip();
                // Any overlay still attached is removed before a new one is added so each clip
                // carries a single overlay.
                if (overlaySubClip != null) {
                    NativeInterface.removeClip(overlaySubClip);
                    nativeClip.setAttachOverlayClip(null);
                }

                // When addClip returns null the clip keeps no overlay, because the old one was
                // already detached above.
                InterfaceClip overlayClip = NativeInterface.addClip(5, "OldMovie.flv");
                if (overlayClip != null) {
                    overlayClip.setEffectId("OldMovie.flv");

                    // The clip start is scaled by 1000 and truncated, for example 2.5 becomes
                    // 2500; the duration is passed as returned, and the overlay spans the same
                    // range as its clip.
                    long startTime = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                    long duration = NativeInterface.getClipDuration(nativeClip.getVideoClipId());
                    NativeInterface.setClipStartTimeDurationSuitableLocation(overlayClip, startTime, duration);

                    nativeClip.setAttachOverlayClip(overlayClip);
                    // The overlay is also pinned to the clip start on the track using the unscaled
                    // start value.
                    double startTime1 = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                    NativeInterface.setClipTrackPosition(overlayClip.getVideoClipId(), startTime1);
                }

                //3. caption theme
                if (addCaption == false) {
                    InterfaceClip decoratorSubClip = null;
                    // Tried on each pass until one succeeds, so if this returns null for the first
                    // clip the caption is attempted again on the next clip.
                    decoratorSubClip = NativeInterface.addClip(7, "/Resources/Captions/Titles/ChamplinOpenTitle.flv");
                    if (decoratorSubClip != null) {
                        // Setting the flag here, only on success, is what lets a failed attempt be
                        // retried on a later clip.
                        addCaption = true;
                        int captionKey = NativeInterface.getDefaultCaptionKey(decoratorSubClip.getVideoClipId());
                        decoratorSubClip.addCaptionAttribute(captionKey, -1, WSApplication.getContext());

                        // The frame count and service duration feed the capped length set just
                        // below; the service duration is cast to long before multiplying by 1000,
                        // so that product is long arithmetic.
                        int frameCount = service.getCaptionFrameCount(decoratorSubClip);
                        long maxDuration = (long)service.getClipDuration() * 1000L;
                        // The caption length is frameCount * 40, capped by the service duration
                        // scaled by 1000. For example, 50 frames give 2000 unless the cap is
                        // smaller. The product is int arithmetic before it is widened for
                        // Math.min.
                        decoratorSubClip.setSrcDuration(Math.min(maxDuration, frameCount * 40));

                        // Following the same pattern as overlays, the caption is placed on the
                        // track at its host clip's start before the text is set.
                        decoratorSubClip.setEffectId("/Resources/Captions/Titles/ChamplinOpenTitle.flv");
                        double startTime = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                        NativeInterface.setClipTrackPosition(decoratorSubClip.getVideoClipId(), startTime);

                        nativeClip.addDecoratorClip(decoratorSubClip);
                        // Text the clip already holds for this key is kept; only when it is the
                        // empty string is the localized default used, and a null text takes the
                        // else branch because equalsIgnoreCase returns false for null.
                        String szCaptionText = nativeClip.getCaptionText(captionKey);
                        if ("".equalsIgnoreCase(szCaptionText))
                        {
                            String captionText = WSApplication.getContext().getResources().
                                    getString(R.string.chaplin_theme);
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(),
                                    captionText, captionKey);
                        }
                        else
                        {
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(),
                                    szCaptionText, captionKey);
                        }

                        // The caption's range is set from the scaled start and the duration chosen
                        // above, so getSrcDuration must run after setSrcDuration.
                        long startTime1 = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                        long duration1 = decoratorSubClip.getSrcDuration();
                        NativeInterface.setClipStartTimeDurationSuitableLocation(decoratorSubClip, startTime1, duration1);
                    }
                }
            }
            // Counts every clip, including any on which overlay or caption creation failed.
            clipCount = nativeClips.size();
        }

        //4. animation theme
        ToolbarActions.doChangeTransitionType(null, null, true, 2, -1, false);

        //5. music theme
        addMusic(MUSIC_CHAMPLIN);
    }

    /**
     * Builds one of two winter variants chosen by toggling XMasType: per clip a filter and an
     * overlay clip, then, on the first clip where it succeeds, a sub clip and a caption, and
     * finally winter music. The new-year variant also writes the current year into two extra
     * caption keys.
     */
    private void showXMasTheme() {
        RenderService service = RenderService.getInstance();
        if (service == null) {return;}

        nativeClips = service.getVideoClips();
        if (nativeClips != null && nativeClips.size() > 0) {
            // Filled by the variant choice below; together they pick the filter, overlay, sub clip
            // and caption files.
            String themesId = "";
            String overlayId = "";
            String subId = "";
            String captionId = "";

            // alternate between the new year and the christmas variant on each call
            if (-1 != XMasType)
            {
                // Starting from 0, the next call with clips sets -1 and takes the christmas files.
                XMasType = -1;
            }
            else
            {
                // Starting from -1, which holds after class load, this call takes the new-year
                // files.
                XMasType = 0;
            }

            // 0 selects the new-year set, -1 the christmas set.
            if (0 == XMasType) {
                themesId = "f1.png.fog";
                overlayId = "snow3.flv";
                subId = "winter.flv";
                captionId = "/Resources/Captions/Titles/newyear.flv";
            } else {
                themesId = "f4.png.fog";
                overlayId = "snow1.flv";
                subId = "Holiday2.flv";
                captionId = "/Resources/Captions/Titles/xmas1.flv";
            }

            // Guards the sub clip and the caption together, so both are retried on later clips
            // until the caption is added.
            boolean addCaption = false;
            for (NativeClip nativeClip : nativeClips) {
                //1. video effect theme
                nativeClip.setEffectId(themesId);
                NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), themesId, false);

                //2. flv effect theme
                NativeClip overlaySubClip = nativeClip.getAttachOverlayClip();
                // The overlay is replaced rather than added to, so each clip carries one.
                if (overlaySubClip != null) {
                    NativeInterface.removeClip(overlaySubClip);
                    nativeClip.setAttachOverlayClip(null);
                }
                InterfaceClip overlayClip = NativeInterface.addClip(5, overlayId);
                if (overlayClip != null) {
                    overlayClip.setEffectId(overlayId);

                    long startTime = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                    long duration = NativeInterface.getClipDuration(nativeClip.getVideoClipId());
                    NativeInterface.setClipStartTimeDurationSuitableLocation(overlayClip, startTime, duration);

                    nativeClip.setAttachOverlayClip(overlayClip);
                    double startTime1 = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                    NativeInterface.setClipTrackPosition(overlayClip.getVideoClipId(), startTime1);
                }

                // The sub clip step runs again on every clip until the caption succeeds, removing
                // and re-adding the sub clip of each clip it visits.
                if (addCaption == false) {
                    //3. flv sub effect theme
                    double hTime = NativeInterface.getClipDuration(nativeClip.getVideoClipId()) / 1000.0;
                    NativeClip subClip = nativeClip.getAttachSubClip();
                    if (subClip != null) {
                        NativeInterface.removeClip(subClip);
                        nativeClip.setAttachSubClip(null);
                    }
                    // The sub clip's own length is read from native code and stored as its source
                    // duration before it is positioned.
                    InterfaceClip newSubClip = NativeInterface.addClip(4, subId);
                    if (newSubClip != null) {
                        newSubClip.setSrcDuration(NativeInterface.getClipDuration(newSubClip.getVideoClipId()));
                        newSubClip.setEffectId(subId);

                        long startTime1 = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                        // The sub clip is cut to the shorter of host and sub length, for example a
                        // 4000 host and a 3000 sub give 3000.
                        long duration1 = Math.min((long)(hTime * 1000.0), NativeInterface.getClipDuration(newSubClip.getVideoClipId()));
                        NativeInterface.setClipStartTimeDurationSuitableLocation(newSubClip, startTime1, duration1);

                        nativeClip.setAttachSubClip(newSubClip);
                        double startTime2 = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                        NativeInterface.setClipTrackPosition(newSubClip.getVideoClipId(), startTime2);
                    }

                    //4. caption theme
                    InterfaceClip decoratorSubClip = NativeInterface.addClip(7, captionId);
                    // Same caption steps as the other themes: default key, attribute, capped
                    // length, track position, then text.
                    if (decoratorSubClip != null) {
                        int key = NativeInterface.getDefaultCaptionKey(decoratorSubClip.getVideoClipId());
                        decoratorSubClip.addCaptionAttribute(key, -1, WSApplication.getContext());
                        int frameCount = service.getCaptionFrameCount(decoratorSubClip);
                        // The service duration is cast to long before the 1000 multiplier, so that
                        // product cannot overflow int.
                        long maxDuration = (long)service.getClipDuration() * 1000L;
                        decoratorSubClip.setSrcDuration(Math.min(maxDuration, frameCount * 40));

                        decoratorSubClip.setEffectId(captionId);
                        double startTime1 = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                        NativeInterface.setClipTrackPosition(decoratorSubClip.getVideoClipId(), startTime1);

                        nativeClip.addDecoratorClip(decoratorSubClip);
                        String szCaptionText = nativeClip.getCaptionText(key);
                        if ("".equalsIgnoreCase(szCaptionText))
                        {
                            String captionText = WSApplication.getContext().getResources().
                                    getString(R.string.xmas_theme);
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(), captionText, key);
                        }
                        else
                        {
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(), szCaptionText, key);
                        }

                        // captionId holds one of the two literals assigned above, and identical
                        // string literals are the same object, so this identity test is true
                        // exactly for the new-year variant.
                        if ("/Resources/Captions/Titles/newyear.flv" == captionId)
                        {
                            // Formats the current year with four digits using the default locale
                            // and time zone.
                            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy");
                            String timestamp = timeStampFormat.format(Calendar.getInstance().getTime());

                            // After the increment the two added keys are the default key plus one
                            // and plus two; the first two year digits go to the first and the last
                            // two to the second.
                            key++;
                            decoratorSubClip.addCaptionAttribute(key, -1, WSApplication.getContext());
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(), timestamp.substring(0, 2), key);
                            decoratorSubClip.addCaptionAttribute(key + 1, -1, WSApplication.getContext());
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(), timestamp.substring(2, 4), key + 1);
                        }

                        // Positioned last so the range uses the source duration set above.
                        long startTime = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                        long duration2 = decoratorSubClip.getSrcDuration();
                        NativeInterface.setClipStartTimeDurationSuitableLocation(decoratorSubClip, startTime, duration2);

                        // Set after all caption work, so a failed addClip leaves it false and the
                        // next clip tries again.
                        addCaption = true;
                    }
                }
            }
            // Counts all clips whether or not the sub clip and caption were created.
            clipCount = nativeClips.size();
        }

        //5. music theme
        addMusic(MUSIC_WINTER);
    }

    /**
     * Applies the concert filter by clip type and adds one caption, with no overlay clip and no
     * transition change; music is added even when there are no clips.
     */
    private void showConcertTheme() {
        RenderService service = RenderService.getInstance();
        if (service == null) {return;}

        nativeClips = service.getVideoClips();
        if (nativeClips != null && nativeClips.size() > 0) {
            boolean addCaption = false;

            for (NativeClip nativeClip : nativeClips) {
                // Video clips (type 0) and image clips (type 1) get different filters; no effect
                // id is stored on the Java clip.
                int clipType = nativeClip.getClipType();
                if (clipType == 0) {
                    NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), "ThemeFilterVideoConcert", false);
                } else if (clipType == 1) {
                    NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), "ThemeFilterImageConcert", false);
                }

                //caption theme
                InterfaceClip decoratorSubClip = null;
                // A null from addClip leaves the flag false so the next clip tries again.
                if (addCaption == false)
                {
                    // Same caption steps as the other themes, using the concert title file and
                    // default text.
                    decoratorSubClip = NativeInterface.addClip(7, "/Resources/Captions/Titles/Working_Comp.flv");
                    if (decoratorSubClip != null)
                    {
                        addCaption = true;
                        int key = NativeInterface.getDefaultCaptionKey(decoratorSubClip.getVideoClipId());
                        decoratorSubClip.addCaptionAttribute(key, -1, WSApplication.getContext());
                        int frameCount = service.getCaptionFrameCount(decoratorSubClip);
                        long maxDuration = (long)service.getClipDuration() * 1000L;
                        decoratorSubClip.setSrcDuration(Math.min(maxDuration, frameCount * 40));

                        decoratorSubClip.setEffectId("/Resources/Captions/Titles/Working_Comp.flv");
                        double startTime = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                        NativeInterface.setClipTrackPosition(decoratorSubClip.getVideoClipId(), startTime);

                        nativeClip.addDecoratorClip(decoratorSubClip);
                        String szCaptionText = nativeClip.getCaptionText(key);
                        if ("".equalsIgnoreCase(szCaptionText))
                        {
                            String captionText = WSApplication.getContext().getResources().
                                    getString(R.string.concert_theme);
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(),
                                    captionText, key);
                        }
                        else
                        {
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(),
                                    szCaptionText, key);
                        }

                        long startTime1 = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                        long duration1 = decoratorSubClip.getSrcDuration();
                        NativeInterface.setClipStartTimeDurationSuitableLocation(decoratorSubClip, startTime1, duration1);
                    }
                }
            }
            clipCount = nativeClips.size();
        }

        addMusic(MUSIC_CONCERT);
    }

    /**
     * Gives each clip the love filter and an overlay clip and adds one caption; the transition and
     * music are set even when there are no clips.
     */
    private void showLoveTheme() {
        RenderService service = RenderService.getInstance();
        if (service == null) {return;}

        nativeClips = service.getVideoClips();
        if (nativeClips != null && nativeClips.size() > 0) {
            boolean addCaption = false;

            for (NativeClip nativeClip : nativeClips) {
                //1. video effect theme
                nativeClip.setEffectId("f9.png.fog");
                NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), "f9.png.fog", false);

                //2. flv effect theme
                NativeClip overlaySubClip = nativeClip.getAttachOverlayClip();
                if (overlaySubClip != null) {
                    NativeInterface.removeClip(overlaySubClip);
                    nativeClip.setAttachOverlayClip(null);
                }

                // Any previous overlay was removed above, so a null here leaves the clip without
                // one.
                InterfaceClip overlayClip = NativeInterface.addClip(5, "LoveTheme.flv");
                if (overlayClip != null) {
                    overlayClip.setEffectId("LoveTheme.flv");

                    long startTime = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                    long duration = NativeInterface.getClipDuration(nativeClip.getVideoClipId());
                    NativeInterface.setClipStartTimeDurationSuitableLocation(overlayClip, startTime, duration);

                    nativeClip.setAttachOverlayClip(overlayClip);
                    double startTime1 = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                    NativeInterface.setClipTrackPosition(overlayClip.getVideoClipId(), startTime1);
                }

                //3. caption theme
                InterfaceClip decoratorSubClip = null;
                // Only the first successful caption is kept; each failed attempt moves to the next
                // clip.
                if (addCaption == false)
                {
                    // Same caption steps as the other themes, using the lower-third title file and
                    // default text.
                    decoratorSubClip = NativeInterface.addClip(7, "/Resources/Captions/Titles/Hand_sketch_lower_3rd.flv");
                    if (decoratorSubClip != null)
                    {
                        addCaption = true;
                        int key = NativeInterface.getDefaultCaptionKey(decoratorSubClip.getVideoClipId());
                        decoratorSubClip.addCaptionAttribute(key, -1, WSApplication.getContext());
                        int frameCount = service.getCaptionFrameCount(decoratorSubClip);
                        long maxDuration = (long)service.getClipDuration() * 1000L;
                        decoratorSubClip.setSrcDuration(Math.min(maxDuration, frameCount * 40));

                        decoratorSubClip.setEffectId("/Resources/Captions/Titles/Hand_sketch_lower_3rd.flv");
                        double startTime = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                        NativeInterface.setClipTrackPosition(decoratorSubClip.getVideoClipId(), startTime);

                        nativeClip.addDecoratorClip(decoratorSubClip);
                        String szCaptionText = nativeClip.getCaptionText(key);
                        if ("".equalsIgnoreCase(szCaptionText))
                        {
                            String captionText = WSApplication.getContext().getResources().
                                    getString(R.string.love_theme);
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(),
                                    captionText, key);
                        }
                        else
                        {
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(),
                                    szCaptionText, key);
                        }

                        long startTime1 = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                        long duration1 = decoratorSubClip.getSrcDuration();
                        NativeInterface.setClipStartTimeDurationSuitableLocation(decoratorSubClip, startTime1, duration1);
                    }
                }
            }
            clipCount = nativeClips.size();
        }

        //4. animation theme
        ToolbarActions.doChangeTransitionType(null, null, true, 10, -1, false);

        //5. music theme
        addMusic(MUSIC_LOVE);
    }

    /**
     * Gives each clip two filters and an overlay clip and adds one caption; the transition change
     * and clip count happen only when clips were found, while music is always added once the
     * service exists.
     */
    private void show80sTheme() {
        RenderService service = RenderService.getInstance();
        if (service == null) {return;}

        nativeClips = service.getVideoClips();
        if (nativeClips != null && nativeClips.size() > 0) {
            boolean addCaption = false;

            for (NativeClip nativeClip : nativeClips) {
                //1. video effect theme
                nativeClip.setEffectId("f14.png.fog");
                // The effect id stored on the Java clip is only the first filter; the noise filter
                // is applied natively right after it.
                NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), "f14.png.fog", false);
                NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), "ThemeFilterNoise80.png.res.fog", false);

                //2. flv effect theme
                NativeClip overlaySubClip = nativeClip.getAttachOverlayClip();
                if (overlaySubClip != null) {
                    NativeInterface.removeClip(overlaySubClip);
                    nativeClip.setAttachOverlayClip(null);
                }

                // Added after the old overlay is detached, so a null leaves the clip with none.
                InterfaceClip overlayClip = NativeInterface.addClip(5, "80sOverlay.flv");
                if (overlayClip != null) {
                    overlayClip.setEffectId("80sOverlay.flv");

                    long startTime = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                    long duration = NativeInterface.getClipDuration(nativeClip.getVideoClipId());
                    NativeInterface.setClipStartTimeDurationSuitableLocation(overlayClip, startTime, duration);

                    nativeClip.setAttachOverlayClip(overlayClip);
                    double startTime1 = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                    NativeInterface.setClipTrackPosition(overlayClip.getVideoClipId(), startTime1);
                }

                //3. caption theme
                InterfaceClip decoratorSubClip = null;
                if (addCaption == false)
                {
                    // Same caption steps as the other themes, using the 80s title file and default
                    // text.
                    decoratorSubClip = NativeInterface.addClip(7, "/Resources/Captions/Titles/80sCaption.flv");
                    if (decoratorSubClip != null)
                    {
                        addCaption = true;
                        int key = NativeInterface.getDefaultCaptionKey(decoratorSubClip.getVideoClipId());
                        decoratorSubClip.addCaptionAttribute(key, -1, WSApplication.getContext());
                        int frameCount = service.getCaptionFrameCount(decoratorSubClip);
                        long maxDuration = (long)service.getClipDuration() * 1000L;
                        decoratorSubClip.setSrcDuration(Math.min(maxDuration, frameCount * 40));

                        decoratorSubClip.setEffectId("/Resources/Captions/Titles/80sCaption.flv");
                        double startTime = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                        NativeInterface.setClipTrackPosition(decoratorSubClip.getVideoClipId(), startTime);

                        nativeClip.addDecoratorClip(decoratorSubClip);
                        String szCaptionText = nativeClip.getCaptionText(key);
                        if ("".equalsIgnoreCase(szCaptionText))
                        {
                            String captionText = WSApplication.getContext().getResources().
                                    getString(R.string.e80s_theme);
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(),
                                    captionText, key);
                        }
                        else
                        {
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(),
                                    szCaptionText, key);
                        }

                        long startTime1 = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                        long duration1 = decoratorSubClip.getSrcDuration();
                        NativeInterface.setClipStartTimeDurationSuitableLocation(decoratorSubClip, startTime1, duration1);
                    }
                }
            }

            //4. animation theme
            ToolbarActions.doChangeTransitionType(null, null, true, 6, -1, false);
            // Unlike the old-movie and love builders, the transition change here sits inside the
            // non-empty check.
            clipCount = nativeClips.size();
        }

        //5. music theme
        addMusic(MUSIC_80S);
    }

    /**
     * Same structure as the 80s builder with one filter, the fashion overlay and title, and its
     * own transition type and music.
     */
    private void showFashionTheme() {
        RenderService service = RenderService.getInstance();
        if (service == null) {return;}

        nativeClips = service.getVideoClips();
        if (nativeClips != null && nativeClips.size() > 0) {
            boolean addCaption = false;

            for (NativeClip nativeClip : nativeClips) {
                //1. video effect theme
                nativeClip.setEffectId("f6.png.fog");
                // The fashion filter is the same id the old-movie theme and old-movie type 0 use.
                NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), "f6.png.fog", false);

                //2. flv effect theme
                NativeClip overlaySubClip = nativeClip.getAttachOverlayClip();
                if (overlaySubClip != null) {
                    NativeInterface.removeClip(overlaySubClip);
                    nativeClip.setAttachOverlayClip(null);
                }

                // Each clip gets its own overlay spanning the clip's range.
                InterfaceClip overlayClip = NativeInterface.addClip(5, "FashionOverlay1.flv");
                if (overlayClip != null) {
                    overlayClip.setEffectId("FashionOverlay1.flv");

                    long startTime = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                    long duration = NativeInterface.getClipDuration(nativeClip.getVideoClipId());
                    NativeInterface.setClipStartTimeDurationSuitableLocation(overlayClip, startTime, duration);

                    nativeClip.setAttachOverlayClip(overlayClip);
                    double startTime1 = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                    NativeInterface.setClipTrackPosition(overlayClip.getVideoClipId(), startTime1);
                }

                //3. caption theme
                InterfaceClip decoratorSubClip = null;
                if (addCaption == false)
                {
                    // Same caption steps as the other themes, using the fashion title file and
                    // default text.
                    decoratorSubClip = NativeInterface.addClip(7, "/Resources/Captions/Titles/fashion title new.flv");
                    if (decoratorSubClip != null)
                    {
                        addCaption = true;
                        int key = NativeInterface.getDefaultCaptionKey(decoratorSubClip.getVideoClipId());
                        decoratorSubClip.addCaptionAttribute(key, -1, WSApplication.getContext());
                        int frameCount = service.getCaptionFrameCount(decoratorSubClip);
                        long maxDuration = (long)service.getClipDuration() * 1000L;
                        decoratorSubClip.setSrcDuration(Math.min(maxDuration, frameCount * 40));

                        decoratorSubClip.setEffectId("/Resources/Captions/Titles/fashion title new.flv");
                        double startTime = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                        NativeInterface.setClipTrackPosition(decoratorSubClip.getVideoClipId(), startTime);

                        nativeClip.addDecoratorClip(decoratorSubClip);
                        String szCaptionText = nativeClip.getCaptionText(key);
                        if ("".equalsIgnoreCase(szCaptionText))
                        {
                            String captionText = WSApplication.getContext().getResources().
                                    getString(R.string.fashion_theme);
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(),
                                    captionText, key);
                        }
                        else
                        {
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(),
                                    szCaptionText, key);
                        }

                        long startTime1 = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                        long duration1 = decoratorSubClip.getSrcDuration();
                        NativeInterface.setClipStartTimeDurationSuitableLocation(decoratorSubClip, startTime1, duration1);
                    }
                }
            }

            //4. animation theme
            ToolbarActions.doChangeTransitionType(null, null, true, 8, -1, false);
            // Set together with the transition, so both change only when clips were found.
            clipCount = nativeClips.size();
        }

        //5. music theme
        addMusic(MUSIC_FASHION);
    }

    /**
     * Applies the children filter to each clip and adds one caption, with no overlay clip and no
     * transition change; the children track is added even when there are no clips.
     */
    private void showChildrenTheme() {
        RenderService service = RenderService.getInstance();
        if (service == null) {return;}

        nativeClips = service.getVideoClips();
        if (nativeClips != null && nativeClips.size() > 0) {
            boolean addCaption = false;

            for (NativeClip nativeClip : nativeClips) {
                //1. video effect theme
                nativeClip.setEffectId("f10.png.fog");
                // Applied to every clip whatever its type, unlike the mirror and concert builders.
                NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), "f10.png.fog", false);

                //3. caption theme
                InterfaceClip decoratorSubClip = null;
                if (addCaption == false)
                {
                    // Same caption steps as the other themes, using the children title file and
                    // default text.
                    decoratorSubClip = NativeInterface.addClip(7, "/Resources/Captions/Titles/Children_title.flv");
                    if (decoratorSubClip != null)
                    {
                        addCaption = true;
                        int key = NativeInterface.getDefaultCaptionKey(decoratorSubClip.getVideoClipId());
                        decoratorSubClip.addCaptionAttribute(key, -1, WSApplication.getContext());
                        int frameCount = service.getCaptionFrameCount(decoratorSubClip);
                        long maxDuration = (long)service.getClipDuration() * 1000L;
                        decoratorSubClip.setSrcDuration(Math.min(maxDuration, frameCount * 40));

                        decoratorSubClip.setEffectId("/Resources/Captions/Titles/Children_title.flv");
                        double startTime = NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true);
                        NativeInterface.setClipTrackPosition(decoratorSubClip.getVideoClipId(), startTime);

                        nativeClip.addDecoratorClip(decoratorSubClip);
                        String szCaptionText = nativeClip.getCaptionText(key);
                        if ("".equalsIgnoreCase(szCaptionText))
                        {
                            String captionText = WSApplication.getContext().getResources().
                                    getString(R.string.children_theme);
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(),
                                    captionText, key);
                        }
                        else
                        {
                            NativeInterface.setCaptionText(decoratorSubClip.getVideoClipId(),
                                    szCaptionText, key);
                        }

                        long startTime1 = (long)(NativeInterface.getClipStartTime(nativeClip.getVideoClipId(), true) * 1000.0);
                        long duration1 = decoratorSubClip.getSrcDuration();
                        NativeInterface.setClipStartTimeDurationSuitableLocation(decoratorSubClip, startTime1, duration1);
                    }
                }
            }
            clipCount = nativeClips.size();
        }

        // Reached with or without clips, but not when the service is missing.
        addMusic(MUSIC_CHILDREN);
    }

    /**
     * Strips every clip of its native filter, stored effect id and attached overlay, sub and
     * caption clips; music, the theme id and the sub-types are left alone. Does nothing when the
     * service is missing or the list is empty.
     */
    private void clearAllClipEffect() {
        RenderService service = RenderService.getInstance();
        if (service == null) {return;}

        nativeClips = service.getVideoClips();
        if (nativeClips != null && nativeClips.size() > 0) {
            for (NativeClip nativeClip : nativeClips) {
                // An empty id clears the native filter; the Java copy is blanked to match.
                NativeInterface.setClipVideoEffect(nativeClip.getVideoClipId(), "", false);
                nativeClip.setEffectId("");

                // Each attached clip is removed natively and then detached so later builders see
                // no stale reference.
                NativeClip overlaySubClip = nativeClip.getAttachOverlayClip();
                if (overlaySubClip != null) {
                    NativeInterface.removeClip(overlaySubClip);
                    nativeClip.setAttachOverlayClip(null);
                }
                NativeClip subClip = nativeClip.getAttachSubClip();
                if (subClip != null) {
                    NativeInterface.removeClip(subClip);
                    nativeClip.setAttachSubClip(null);
                }
                InterfaceClip decoratorSubClip = nativeClip.getAttachCaptionClip();
                if (decoratorSubClip != null) {
                    NativeInterface.removeClip(decoratorSubClip);
                    // The caption is detached by its clip type rather than by reference.
                    nativeClip.removeDecorator(decoratorSubClip.getClipType());
                }
            }
        }
    }

    /**
     * Loads one music file as the project track. A null or empty name is ignored, and nothing is
     * loaded when the service is missing.
     */
    private void addMusic(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // The path is the external storage root plus a fixed hidden music folder plus the
            // given name; the file's presence is not checked here.
            String musicFullPathFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FilmoraGo/.Music/" + fileName;
            ArrayList<MediaData> medias = new ArrayList<>();
            MediaData mediaData = new MediaData();
            mediaData.setMediaType("music");
            mediaData.setPath(musicFullPathFile);
            // All three times are -1, passed through to the service unchanged.
            mediaData.setTimes(-1L, -1L, -1L);
            medias.add(mediaData);

            RenderService service = RenderService.getInstance();
            if (service != null) {
                // The one-item list goes to the service, then any queued messages are dropped
                // before one message with code 16640 is posted with a delay argument of 500, so
                // repeated calls leave a single pending message.
                service.loadMediaList(medias);

                service.removePendingMessages();
                service.postDelayedMessage(16640, 500L);
            }
        }
    }
}
