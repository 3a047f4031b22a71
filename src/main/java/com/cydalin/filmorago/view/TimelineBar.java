/*
 * Lets the user pick a start and end time within a media clip by dragging the edges of a bar over
 * a track, with a playback indicator and start/end time labels. Times map to pixels linearly: time
 * t sits at t * trackWidth / totalDuration. The bar's layout params hold the selection as a
 * leftMargin plus a width that includes two handle widths. setTimeRange or the first layout pass
 * turns times into that geometry through layoutLengthBar. Touch moves change the geometry
 * directly, and notifyTimeChanged turns it back into times for the TimeRangeListener. The mode
 * attribute picks either a waveform background or a strip of ten preview frames.
 */
package com.cydalin.filmorago.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.star.moviefx.R;
import com.cydalin.filmorago.share.ShareUtils;
import com.cydalin.utils.log.AppLog;

import java.util.ArrayList;

/**
 * Registers itself as its own touch listener in init, so every touch on the view goes through
 * handleTouch.
 */
public class TimelineBar extends RelativeLayout implements View.OnTouchListener {

    private final String TAG = "TimelineBar";
    // 模式
    int mode = 0;
    // 波形模式
    private final int MODE_WAVE = 0;
    // 视频多帧模式
    private final int MODE_FRAMES = 1;
    // 视频多帧备选模式
    private final int MODE_FRAMES_ALT = 2;
    // 标尺间隔
    private int tickInterval = 500;
    /**
     * setTimeRange rejects totals under this many milliseconds, so totalDuration is at least 1000
     * after a successful call.
     */
    private final int ONE_SECOND = 1000;
    // 最短剪辑时间
    private float minSelectionTime = 100;
    // 最大最小值密切触碰距离
    private final int minTouchDistance = 5;
    // 最大最小值间时间跨度
    private final int minTimeSpan = 20;
    /**
     * Pixels trimmed from each end of the bar when testing whether a touch hit its body (dragState
     * 2).
     */
    private int bodyTouchInset = 50;
    /**
     * A touch up to this many pixels outside the bar's outer edges still grabs the nearer handle.
     */
    private int handleGrabRange = 100;
    // 限制标尺最短长度
    private int minLengthWidth = 90;
    // 标尺状态
    private int dragState = 0;
    // 移动
    private int touching = 0;
    // 指示器图片
    ImageView lengthIndicator;
    // 指示器布局参数变量
    FrameLayout.LayoutParams indicatorLayoutParams;
    // 预览图片
    LinearLayout previewImages;
    // 标尺
    RelativeLayout timeClipLayout;
    /**
     * Read in init from the same dimension resource that onLayout later uses for handleWidth.
     */
    int blankSpace;
    // 时间范围监听
    TimeRangeListener timeLineChangeListener;
    /**
     * Its measured width becomes trackWidth in onLayout, so the pixel-time mapping follows the
     * waveform view's width in every mode.
     */
    AudioWaveIamgeView waveView;

    /**
     * Set only for a body touch; the move code works from startMarginAtDown and touchDownX
     * instead.
     */
    private int dragStartX = 0;
    private int dragStartLeft = 0;
    /**
     * While false, dragging the body returns early from ACTION_MOVE and leaves the bar in place.
     */
    private boolean movable = false;
    /**
     * Snapshot of the bar's geometry at ACTION_DOWN. Each move is computed from this snapshot plus
     * the total finger offset, so errors don't build up across move events.
     */
    int startMarginAtDown = 0;
    // 标尺结尾外边距
    int endMarginAtDown = 0;
    // 标尺宽度
    int widthAtDown = 0;
    /**
     * X position of the ACTION_DOWN touch, the origin for xMove.
     */
    int touchDownX = 0;
    /**
     * Width of each side handle; the selected span is the bar's width minus 2 * handleWidth. The
     * default is replaced from a dimension resource on the first layout.
     */
    int handleWidth = 38;
    // 轨道宽度
    int trackWidth = 720;
    /**
     * Clip length in milliseconds; the divisor in every time-to-pixel conversion.
     */
    long totalDuration = 1000;
    /**
     * Selection start, end and playhead in milliseconds, as last set by setTimeRange or
     * layoutIndicator. notifyTimeChanged computes its own local times and does not write them back
     * here.
     */
    long startTime = 0;
    long endTime = 0;
    long playingTime = 0;

    /**
     * The bar's own layout params object, changed in place and reapplied with setLayoutParams;
     * during touches its leftMargin and width are the source of truth for the selection.
     */
    RelativeLayout.LayoutParams layoutParamsOfLength;

    Context context;
    private ArrayList<Bitmap> videoClips;
    /**
     * Optional; when it is set and the mode is not wave, the first layout sends it message 2055.
     */
    private Handler handler;

    /**
     * haveBeenLayout becomes true at the end of the first onLayout call whatever the width, so the
     * setup in onLayout runs at most once, on that call. setTimeRange resets laidOut, but later
     * calls rely on their own layoutLengthBar.
     */
    boolean laidOut = false;
    boolean haveBeenLayout = false;

    /**
     * Last range sent through onRangeSelected. The -1 start lets the first final notification
     * through, and later identical ranges are skipped.
     */
    long lastStartTime = -1;
    long lastEndTime = -1;

    View leftMarginView;
    View rightMarginView;

    TextView leftText;
    TextView rightText;

    public TimelineBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public TimelineBar(Context context) {
        super(context);
        this.context = context;
        init(context, null);
    }

    /**
     * Inflates the layout into this view and caches the child views and the two layout params
     * objects that later methods change; setTimeRange, layoutLengthBar and handleTouch use these
     * fields without null checks.
     */
    public void init(Context context, AttributeSet attrs) {
        // 裁剪左边空间
        blankSpace = getResources().getDimensionPixelSize(
                R.dimen.mainpage_clip_trim_blank_space);
        View barTimeLine = LayoutInflater.from(context).inflate(
                R.layout.bar_timeline_trim, this, true);
        waveView = (AudioWaveIamgeView) barTimeLine.findViewById(R.id.wave_img);
        timeClipLayout = (RelativeLayout) findViewById(R.id.time_clip_layout);
        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);
        lengthIndicator = (ImageView) barTimeLine.findViewById(R.id.length_indicator);
        previewImages = ((LinearLayout) findViewById(R.id.preview_images));
        leftMarginView = findViewById(R.id.left_margin_view);
        rightMarginView = findViewById(R.id.right_margin_view);
        layoutParamsOfLength = (RelativeLayout.LayoutParams) timeClipLayout
                .getLayoutParams();
        indicatorLayoutParams = (FrameLayout.LayoutParams) lengthIndicator
                .getLayoutParams();

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    com.cydalin.filmorago.R.styleable.TimelineBar);
            // An unknown value leaves every child's visibility as inflated, because the switch
            // default does nothing.
            mode = a.getInt(0, MODE_FRAMES);
            a.recycle();
        }
        switch (mode) {
            case MODE_WAVE:
                leftMarginView.setVisibility(GONE);
                findViewById(R.id.right_margin_view).setVisibility(GONE);
                previewImages.setVisibility(INVISIBLE);
                waveView.setVisibility(VISIBLE);
                break;
            case MODE_FRAMES:
            case MODE_FRAMES_ALT:
                leftMarginView.setVisibility(VISIBLE);
                findViewById(R.id.right_margin_view).setVisibility(VISIBLE);
                previewImages.setVisibility(VISIBLE);
                waveView.setVisibility(INVISIBLE);
                break;
            default:
                break;
        }
        setOnTouchListener(this);
    }

    /**
     * Validates and stores times in milliseconds, then lays out the bar at once. Returns false
     * without changing state for any negative value or a total under one second. It does not check
     * start <= end or end <= total; onLayout only logs those. Example: total 10000, start 2000,
     * end 6000 in frames mode sets a 500 ms tick.
     */
    public boolean setTimeRange(long total, long start, long end, long playing) {
        AppLog.info(TAG, "iniTialTime total= " + total + " ,start=" + start
                + ",end=" + end + ",playing=" + playing + ",haveBeenLayout="
                + haveBeenLayout);
        if (total < 0 || start < 0 || end < 0 || playing < 0) {
            AppLog.error(TAG, "iniTialTime must > 0");
            return false;
        }
        if (total < ONE_SECOND) {
            AppLog.error(TAG, "total must > " + ONE_SECOND);
            return false;
        }

        this.totalDuration = total;
        this.startTime = start;
        this.endTime = end;
        this.playingTime = playing;
        laidOut = false;

        // 刻度
        switch (mode) {
            case MODE_WAVE :
                tickInterval = ONE_SECOND;
                break;
            case MODE_FRAMES :
            case MODE_FRAMES_ALT :
                tickInterval = ONE_SECOND / 2;
                break;
            default:
                break;
        }

        // requestLayout only schedules a pass. layoutLengthBar runs now with the current
        // trackWidth and handleWidth, which keep their defaults until the first onLayout.
        requestLayout();
        updateTimeLabels(this.startTime, this.endTime);
        layoutLengthBar();
        return true;
    }

    /**
     * Rebuilds the preview strip at once; the field keeps the caller's list reference.
     */
    public void setVideoClip(ArrayList<Bitmap> videoClips){
        this.videoClips = videoClips;
        fillPreviewImages();
    }

    public View getWaveView() {
        return waveView;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Adds exactly ten frames of equal weight. A null list, a short list or a null entry falls
     * back to the default image for that slot, and bitmaps past the tenth are ignored.
     */
    private void fillPreviewImages() {
        // Clearing first makes repeated calls replace the frames rather than append to them.
        clearPreviewImages();

        // 设定预览位图
        for (int i = 0; i < 10; ++i) {
            RecyclingImageView newClip = new RecyclingImageView(context);
          if (videoClips!=null && videoClips.size()>i&&videoClips.get(i)!=null){
                newClip.setImageBitmap(videoClips.get(i));
            } else {
                newClip.setImageResource(R.mipmap.main_clip_img_default);
            }
            LinearLayout.LayoutParams lll = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Weight 1 on each view splits the strip's width evenly among the ten frames.
            lll.weight = 1.0F;
            newClip.setScaleType(ImageView.ScaleType.CENTER_CROP);
            newClip.setLayoutParams(lll);
            previewImages.addView(newClip);
        }
        previewImages.invalidate();
    }

    /**
     * 指示器位置更新
     *
     * @param timePlaying 当前时间点
     */
    public void layoutIndicator(long timePlaying) {
        AppLog.info(TAG, "layoutParamsOfIndicator 1 leftMargin="
                + indicatorLayoutParams.leftMargin + ",width="
                + indicatorLayoutParams.width);
        playingTime = timePlaying;
        float rate = playingTime > totalDuration
                ? 1.0F
                : (float) playingTime / totalDuration;
        indicatorLayoutParams.leftMargin = (int) (trackWidth * rate)
                - indicatorLayoutParams.width / 2;
        lengthIndicator.setLayoutParams(indicatorLayoutParams);
        AppLog.info(TAG, "layoutParamsOfIndicator 2 leftMargin="
                + indicatorLayoutParams.leftMargin + ",width="
                + indicatorLayoutParams.width);
        AppLog.info(TAG, "changeIndicator timeOfPlaying=" + playingTime
                + ",timeOfMediaLength=" + totalDuration + ",rate=" + rate);
    }

    /**
     * 尝试修改指示图标显示状态
     *
     * @param visible
     */
    public void setIndicateImageVisible(boolean visible) {
        if (visible) {
            lengthIndicator.setVisibility(VISIBLE);
        } else {
            lengthIndicator.setVisibility(INVISIBLE);
        }
    }

    /**
     * Runs setup on the first layout pass only. It reads the real handle width and track width,
     * checks the stored times and, if they are consistent, positions the bar; invalid combinations
     * are only logged, which leaves the bar where it was.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut && getWidth() > 0 && !haveBeenLayout) {
            laidOut = true;
            // trackWidth takes the measured waveform width in place of the 720 default.
            handleWidth = (int) getResources().getDimension(
                    R.dimen.mainpage_clip_trim_blank_space);
            trackWidth = waveView.getWidth();

            if (totalDuration >= 0 && startTime >= 0 && endTime >= 0
                    && playingTime >= 0) {
                if(startTime > endTime) {
                    AppLog.warn(TAG, "start must < end");
                } else if (totalDuration < playingTime) {
                    AppLog.warn(TAG, "playing must < total");
                } else if (startTime > totalDuration) {
                    AppLog.warn(TAG, "start must < total");
                } else {
                    layoutLengthBar();
                    AppLog.info(TAG, "lenImage left=" + layoutParamsOfLength.leftMargin + ",width=" +
                            layoutParamsOfLength.width + ",indicate left=" + indicatorLayoutParams.leftMargin);
                    // 填充预览
                    if (mode != MODE_WAVE && context != null &&
                            handler != null) {
                        // Sent only in frame modes, and only if a handler was set before this
                        // first layout.
                        handler.sendEmptyMessage(2055);
                    }
                }
            } else {
                AppLog.warn(TAG,"iniTialTime must >0");
            }
        }
        haveBeenLayout = true;
    }

    /**
     * Turns startTime and endTime into bar geometry. Example with total 10000, trackWidth 720,
     * handleWidth 38 and a 500 ms tick: the minimum span is 36 px, start 2000 gives leftMargin
     * 144, and end 6000 gives width 288 + 76 = 364. A span shorter than one tick is widened to one
     * tick. A bar wider than the view is shrunk to the view's width and moved to the left edge.
     * Ends by moving the indicator to the start time.
     */
    public void layoutLengthBar() {
        minLengthWidth = (int) (tickInterval * trackWidth / totalDuration);
        layoutParamsOfLength.leftMargin = (int) (startTime * trackWidth / totalDuration);
        layoutParamsOfLength.width = (int) ((endTime - startTime) * trackWidth / totalDuration) + 2 * handleWidth;
        AppLog.info(TAG, "fixed onlayout  layoutParamsOfLength.leftMargin=" + layoutParamsOfLength.leftMargin
                + ", layoutParamsOfLength.width=" + layoutParamsOfLength.width);
        if (layoutParamsOfLength.width - 2 * handleWidth < minLengthWidth) {
            layoutParamsOfLength.width = minLengthWidth + 2 * handleWidth;
        }
        if (layoutParamsOfLength.width > getWidth()) {
            layoutParamsOfLength.width = getWidth();
            layoutParamsOfLength.leftMargin = 0;
        }
        timeClipLayout.setLayoutParams(layoutParamsOfLength);
        layoutIndicator(startTime);
    }

    /**
     * Drops each ImageView's drawable before removing the children, so the strip keeps no
     * reference to the bitmaps; a null or empty strip is left alone.
     */
    public void clearPreviewImages() {
        if (previewImages != null && previewImages.getChildCount() > 0) {
            for (int i = 0; i < previewImages.getChildCount(); ++i) {
                // 释放图像
                if (previewImages.getChildAt(i) instanceof ImageView) {
                    ((ImageView)previewImages.getChildAt(i)).setImageDrawable(null);
                }
            }
            previewImages.removeAllViews();
        }
    }

    public void setOnTimeLineChangeListener(TimeRangeListener listener) {
        timeLineChangeListener = listener;
    }

    /**
     * Always consumes the event; the duration and width check only logs and does not stop
     * handleTouch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (totalDuration < 0 || getWidth() < 0) {
            AppLog.error(TAG, "onTouch error: must specify time");
        }

        handleTouch(event);
        return true;
    }

    /**
     * Drives the drag. ACTION_DOWN snapshots the bar and picks a drag target, ACTION_MOVE rebuilds
     * the geometry from that snapshot plus the offset since the down event, and ACTION_UP or
     * ACTION_CANCEL sends the final range.
     */
    public void handleTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 开始移动的位置边缘
                startMarginAtDown = layoutParamsOfLength.leftMargin;
                endMarginAtDown = layoutParamsOfLength.leftMargin
                        + layoutParamsOfLength.width;
                widthAtDown = layoutParamsOfLength.width;
                // 中心点
                int center = (startMarginAtDown + endMarginAtDown) / 2;
                touchDownX = x;

                touching = 1;
                // 左
                if (x > startMarginAtDown - handleGrabRange && x < center) {
                    dragState = 1;
                    // 右
                } else if (x > center && x < endMarginAtDown + handleGrabRange) {
                    dragState = 3;
                    // 中
                } else if (x > startMarginAtDown + bodyTouchInset
                        && x < endMarginAtDown - bodyTouchInset) {
                    dragState = 2;
                    dragStartX = x;
                    dragStartLeft = startMarginAtDown;
                } else {
                    // 0 means the touch missed; ACTION_MOVE then logs it and ignores it.
                    dragState = 0;
                }
                break;
            // UP falls through to CANCEL, so both end the drag and report the final range the same
            // way.
            case MotionEvent.ACTION_UP:
                // 偏移量归零
            case MotionEvent.ACTION_CANCEL:
                dragState = 0;
                touching = 0;
                if (getWidth() != 0 && timeLineChangeListener != null) {
                    notifyTimeChanged(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with the finger outside the view's horizontal bounds are ignored, which
                // freezes the bar at its last valid geometry.
                if (x >= 0 && x <= getWidth()) {
                    int newWidth = widthAtDown;
                    int newLeft = startMarginAtDown;
                    // 自手指按下后最大偏移位移
                    int xMove = x - touchDownX;
                    AppLog.info(TAG, "ACTION_MOVE changeState="
                            + dragState + ",xMove+" + xMove);
                    //左
                    if (dragState == 1 && x < endMarginAtDown) {
                        newWidth = widthAtDown - xMove;
                        newLeft = startMarginAtDown + xMove;
                        // 中
                    } else if (dragState == 2) {
                        if (movable) {
                            newLeft = startMarginAtDown + xMove;
                        } else {
                            return;
                        }

                        // 右
                    } else if (dragState == 3 && x > startMarginAtDown) {
                        newWidth = widthAtDown + xMove;
                    } else {
                        AppLog.info(TAG, "unknown state ");
                        return;
                    }

                    // 最小显示长度
                    minLengthWidth = (int) (tickInterval * trackWidth / totalDuration);
                    // 最大原始移动边缘长度
                    if (newWidth < 0 || newLeft < 0 ||//leftMargin <0
                            newWidth - 2 * handleWidth <= minLengthWidth || // width < min
                            newLeft + newWidth - 2 * handleWidth > trackWidth) {
                        // Reached when the new geometry breaks a bound. The first three bounds are
                        // tested again, so the recovery below runs only when the right edge of the
                        // span overshoots trackWidth by at most minTouchDistance * minTimeSpan =
                        // 100 px and x * 5 < trackWidth (x under 144 on a 720 px track). Any other
                        // violation drops the move.
                        if (newWidth < 0 || newLeft < 0 ||
                                newWidth - 2 * handleWidth <= minLengthWidth ||
                                newWidth + newLeft - 2 * handleWidth - minTouchDistance * minTimeSpan > trackWidth ||
                                x * minTouchDistance >= trackWidth) {
                            AppLog.warn(TAG, "ill data");
                            return;
                        }
                        AppLog.info(TAG, "ACTION_MOVE layoutParamsOfLength maybe error but try to fix");
                        layoutParamsOfLength.leftMargin = newLeft;
                        // Recovery sets the width so that leftMargin + width equals trackWidth - 2
                        // * handleWidth, then reports a live change.
                        layoutParamsOfLength.width = trackWidth - 2 * handleWidth - newLeft;
                        timeClipLayout.setLayoutParams(layoutParamsOfLength);
                        if (getWidth() != 0 && timeLineChangeListener != null) {
                            notifyTimeChanged(false);
                        }
                        return;
                    }
                    // Within bounds, so the new geometry is applied and reported as a live,
                    // non-final change.
                    layoutParamsOfLength.width = newWidth;
                    layoutParamsOfLength.leftMargin = newLeft;
                    timeClipLayout.setLayoutParams(layoutParamsOfLength);
                    if (getWidth() != 0 && timeLineChangeListener != null) {
                        notifyTimeChanged(false);
                    }
                    AppLog.info(TAG, "ACTION_MOVE layoutParamsOfLength the right point="
                            + (layoutParamsOfLength.width + layoutParamsOfLength.leftMargin));
                    AppLog.info(TAG, "ACTION_MOVE layoutParamsOfLength.width="
                            + layoutParamsOfLength.width + ",leftMargin="
                            + layoutParamsOfLength.leftMargin);
                } else {
                    AppLog.warn(TAG, "x=" + x + ",getwidth=" + getWidth());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the bar's geometry back into milliseconds, the inverse of layoutLengthBar: leftMargin
     * 144, width 364 and handleWidth 38 on a 720 px, 10000 ms track give 2000 to 6000. Starts
     * within 100 ms of zero snap to 0, and ends within 100 ms of the total snap to it. Callers
     * check the listener for null first. Live changes reach onRangeChanged every time. Final ones
     * fire onRangeSelected and then onTimeChanged(start), but only when the range differs from the
     * last final one.
     */
    public void notifyTimeChanged(boolean isFinal) {
        // 时间像素点
        int timePosStart = layoutParamsOfLength.leftMargin;
        int timePosEnd = (layoutParamsOfLength.leftMargin + layoutParamsOfLength.width)
                - 2 * handleWidth;
        // 开始与结束时间
        long startTime = timePosStart * totalDuration / trackWidth;
        long endTime = timePosEnd * totalDuration / trackWidth;

        if (startTime < minSelectionTime) {
            startTime = 0;
        }

        if (totalDuration - endTime < minSelectionTime) {
            endTime = totalDuration;
        }

        updateTimeLabels(startTime, endTime);
        AppLog.info(TAG, "TimePosStart=" + timePosStart + ",timePosEnd="
                + timePosEnd + ",startTime=" + startTime + ",endTime="
                + endTime);

        if (isFinal) {
            if (startTime != lastStartTime || endTime != lastEndTime) {
                this.timeLineChangeListener.onRangeSelected(startTime, endTime);
                this.timeLineChangeListener.onTimeChanged(startTime);
                lastStartTime = startTime;
                lastEndTime = endTime;
            }
        } else {
            this.timeLineChangeListener.onRangeChanged(startTime, endTime);
        }
    }

    /**
     * Returns a dot and the tenths-of-a-second digit; for example, 12345 ms gives ".3".
     */
    public String formatTenths(long time) {
        return "." + (int)time % 1000 / 100;
    }

    /**
     * Frame modes add the tenths digit to each label; wave mode shows only the
     * ShareUtils.formatDuration text.
     */
    private void updateTimeLabels(long start, long end) {
        String startStr = ShareUtils.formatDuration(start);
        String endStr = ShareUtils.formatDuration(end);
        if (mode != MODE_WAVE) {
            startStr += formatTenths(start);
            endStr += formatTenths(end);
        }
        leftText.setText(startStr);
        rightText.setText(endStr);
    }
}
