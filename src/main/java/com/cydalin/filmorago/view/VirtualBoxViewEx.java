/*
 * Transparent TextView overlay that draws a dashed box with resize and delete icons around one
 * caption from a list of OverlayInfo entries, and turns touches into moves, resizes and taps.
 * Caption bounds are fractions: onDraw and updateCaption scale them by videoWidth and videoHeight,
 * while ACTION_UP divides by the view's own width and height. updateCaption sets the selected box
 * in pixels along with its size limits. onTouchEvent picks a mode on touch-down, keeps the drag
 * offset in dragX and dragY while moving, and on release adds that offset to the pixel box and
 * writes new bounds back. onDraw adds the same offset to preview the box live.
 */
package com.cydalin.filmorago.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.video.star.moviefx.R;
import com.cydalin.filmorago.caption.OverlayInfo;
import com.cydalin.filmorago.media.player.CaptionEffect;

import java.util.ArrayList;

public class VirtualBoxViewEx extends TextView {

    /**
     * Caption last passed to updateCaption; setCurrentTitleInfo derives the pixel box and the
     * limits below from it.
     */
    private OverlayInfo selectedCaption;
    /**
     * Touch-down point; ACTION_MOVE measures dragX and dragY from here.
     */
    private float touchDownX;
    private float touchDownY;

    // 1 = drag, 2 = resize, 3 = delete icon, 0 = hidden, -1 = outside, -2 = edit-only
    private int touchMode = 0;
    /**
     * When true, touch-downs that would drag, resize or hit delete become mode -2, and no icons
     * are drawn.
     */
    private boolean editOnly = false;

    /**
     * Box width divided by box height; a resize keeps this ratio by deriving dragX from dragY.
     */
    private float aspectRatio;
    private float minWidth;
    private float maxWidth;

    private float minHeight;
    private float maxHeight;


    /**
     * Compared with touchMode on ACTION_UP to detect a tap on the delete corner.
     */
    private final int mode = 3;
    private GestureListener listener;

    /**
     * setVisible calls this listener without a null check, so the listener must be set before
     * setVisible is called.
     */
    public void setVirtualBoxListener(GestureListener listener) {
        this.listener = listener;
    }

    public VirtualBoxViewEx(Context context) {
        this(context, null);
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /**
     * Caption index this box edits; drawing, committing a touch and listener calls all match
     * captions against it.
     */
    private int key = 0;

    /**
     * Background and text are transparent and the cursor is hidden, so only what onDraw paints is
     * visible.
     */
    public VirtualBoxViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        this.setCursorVisible(false);
        this.setTextColor(context.getResources().getColor(android.R.color.transparent));
        initPaints(context);
    }

    private Path borderPath;

    private Paint borderPaint;
    private Paint maskPaint;
    private Bitmap zoomIcon;
    private Bitmap deleteIcon;
    private DashPathEffect dashEffect;

    private ArrayList<OverlayInfo> captions;

    private void initPaints(Context context) {

        borderPath = new Path();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(5);
        // Dashes of 5 px on and 5 px off with a phase of 1, applied only while the border path is
        // stroked.
        dashEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.delete_subtitle);
        zoomIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.zoom_subtitle);

        captions = new ArrayList<>();

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.WHITE);

    }

    private float dragX, dragY;
    private float boxLeft, boxRight;
    private float boxBottom, boxTop;
    private int videoWidth, videoHeight;
    private int iconMargin = 5;

    /**
     * Removes only the first caption whose getIndex matches; an unknown index just triggers a
     * repaint.
     */
    public void removeCaption(int caption_index) {
        for (int i = 0; i < captions.size(); i++) {
            OverlayInfo info = captions.get(i);
            if (caption_index == info.getIndex()) {
                captions.remove(info);
                break;
            }
        }
        postInvalidate();
    }

    /**
     * Copies the entries into the view's own list; no repaint is requested here.
     */
    public void setCaptions(ArrayList<OverlayInfo> list) {
        captions.clear();
        captions.addAll(list);
    }

    /**
     * Replaces the caption with a matching index, or appends info when none matches, then makes
     * info the selected box. The video size set here is what onDraw and the box maths scale the
     * fractional bounds by.
     */
    public void updateCaption(int caption_index,OverlayInfo info, int width, int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        int index = -1;
        for (int i = 0; i < captions.size(); i++) {
            if (caption_index == captions.get(i).getIndex()) {
                captions.set(i, info);
                index = i;
                break;
            }
        }
        if(index==-1)
            captions.add(info);
        setCurrentTitleInfo(info);
        postInvalidate();
    }

    /**
     * Example: a 1000x500 video with bounds 0.1,0.2 to 0.5,0.4 gives a box of 100..500 by 100..200
     * and a ratio of 4, so minHeight is 50, minWidth 200, maxHeight 400 and maxWidth 1600.
     */
    private void setCurrentTitleInfo(OverlayInfo info) {
        this.selectedCaption = info;
        RectF bounds = selectedCaption.getBounds();

        boxTop = bounds.top * videoHeight;
        boxRight = bounds.right * videoWidth;
        boxLeft = bounds.left * videoWidth;
        boxBottom = bounds.bottom * videoHeight;
        // A zero-height box gives an infinite ratio rather than an exception, because this is
        // float division.
        aspectRatio = (boxRight - boxLeft) / (boxBottom - boxTop);

        if (aspectRatio > 1) {
            minHeight = videoHeight * 0.1f;
            minWidth = minHeight * aspectRatio;

            maxHeight = videoHeight * 0.8f;
            maxWidth = maxHeight * aspectRatio;
        } else {
            // For tall or square boxes the minimum width is 10% of the video height. For example,
            // ratio 0.5 on a 500 px video gives minWidth 50 and minHeight 100.
            minWidth = videoHeight * 0.1f;
            minHeight = minWidth / aspectRatio;

            maxHeight = videoHeight * 0.8f;
            maxWidth = maxHeight * aspectRatio;
        }
    }

    public void setEditOnlyMode(boolean editOnly) {
        this.editOnly = editOnly;
    }

    /**
     * Bands outside a centred square whose side is the view's shorter dimension; onDraw recomputes
     * them while maskEnabled is true.
     */
    private Rect leftMask;
    private Rect rightMask;
    private boolean maskEnabled = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every caption is checked, but only the one whose index equals key gets a border, icons
        // and mask.
        for (int i = 0; i < captions.size(); i++) {
            float strokeTop;
            float strokeLeft;
            float strokeRight;
            float strokeBottom;

            OverlayInfo info = captions.get(i);
            RectF bounds = info.getBounds();

            if (bounds != null) {

                // Converts the pixel drag offset to video fractions so it can be added to the
                // fractional bounds.
                float deltaX = dragX / videoWidth;
                float deltaY = dragY / videoHeight;

                strokeTop = bounds.top;
                strokeLeft = bounds.left;
                strokeRight = bounds.right;
                strokeBottom = bounds.bottom;

                boolean top = true;
                boolean right = true;
                boolean left = true;
                boolean bottom = true;

                // Resize mode (2) moves only the right and bottom edges, keeping the top-left
                // fixed; other modes shift the whole box.
                if (touchMode != 2) {
                    strokeLeft = bounds.left + deltaX;
                    strokeTop = bounds.top + deltaY;
                }

                strokeRight = bounds.right + deltaX;
                strokeBottom = bounds.bottom + deltaY;

                // An edge pushed past the video area is clamped to 0 or 1 and flagged. That side
                // of the border is then skipped, and so is the icon at that corner.
                if (strokeLeft < 0) {
                    strokeLeft = 0;
                    left = false;
                }
                if (strokeTop < 0) {
                    strokeTop = 0;
                    top = false;
                }

                if (strokeRight > 1) {
                    strokeRight = 1;
                    right = false;
                }

                if (strokeBottom > 1) {
                    strokeBottom = 1;
                    bottom = false;
                }

                strokeTop *= videoHeight;
                strokeRight *= videoWidth;
                strokeLeft *= videoWidth;
                strokeBottom *= videoHeight;

                if (key == captions.get(i).getIndex()) {
                    borderPath.reset();
                    // Each side is its own subpath, so a clamped side can be left out.
                    if (top) {
                        borderPath.moveTo(strokeLeft, strokeTop);
                        borderPath.lineTo(strokeRight, strokeTop);
                    }
                    if (right) {
                        borderPath.moveTo(strokeRight, strokeTop);
                        borderPath.lineTo(strokeRight, strokeBottom);
                    }

                    if (bottom) {
                        borderPath.moveTo(strokeRight, strokeBottom);
                        borderPath.lineTo(strokeLeft, strokeBottom);
                    }

                    if (left) {
                        borderPath.moveTo(strokeLeft, strokeBottom);
                        borderPath.lineTo(strokeLeft, strokeTop);
                    }

                    // The dash is removed after the border because the same paint is used for the
                    // icons.
                    borderPaint.setPathEffect(dashEffect);
                    canvas.drawPath(borderPath, borderPaint);
                    borderPaint.setPathEffect(null);

                    if (!editOnly) {

                        // In resize mode left and top are shifted by the drag here, and the delete
                        // icon subtracts the drag again below, so the icon stays on the fixed
                        // corner.
                        if (touchMode == 2) {
                            strokeLeft += dragX;
                            strokeTop += dragY;
                        }

                        // The resize icon is centred on the bottom-right corner and nudged inward
                        // by iconMargin.
                        if (right && bottom)
                            canvas.drawBitmap(zoomIcon, strokeRight - zoomIcon.getWidth() / 2 - iconMargin, strokeBottom - zoomIcon.getHeight() / 2 - iconMargin, borderPaint);
                        if (left && top) {
                            // Subtracting dragX and dragY keeps the delete icon in place, except
                            // while a started drag moves the whole box.
                            if (!moved || touchMode != 1)
                                canvas.drawBitmap(deleteIcon, strokeLeft - dragX - deleteIcon.getWidth() / 2 + iconMargin, strokeTop - dragY - deleteIcon.getHeight() / 2 + iconMargin, borderPaint);
                            else canvas.drawBitmap(deleteIcon, strokeLeft - deleteIcon.getWidth() / 2 + iconMargin, strokeTop - deleteIcon.getHeight() / 2 + iconMargin, borderPaint);
                        }
                    }

                    if (maskEnabled) {
                        // A wide view gets left and right bands of (width - height) / 2 each, e.g.
                        // 420 px for 1920x1080. Otherwise the same two rects serve as top and
                        // bottom bands.
                        if (getWidth() > getHeight()) {
                            int maskWidth = (getWidth() - getHeight()) / 2;
                            leftMask = new Rect(0, 0, maskWidth, getHeight());
                            rightMask = new Rect(getWidth() - maskWidth, 0, getWidth(), getHeight());
                            canvas.drawRect(leftMask, maskPaint);
                            canvas.drawRect(rightMask, maskPaint);
                        } else {
                            int maskHeight = (getHeight() - getWidth()) / 2;
                            leftMask = new Rect(0, 0, getWidth(), maskHeight);
                            rightMask = new Rect(0, getHeight() - maskHeight, getWidth(), getHeight());
                            canvas.drawRect(leftMask, maskPaint);
                            canvas.drawRect(rightMask, maskPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty rects let ACTION_DOWN's null check pass before the first draw; they match no point
     * until onDraw sizes them.
     */
    public void setMaskEnabled(boolean enabled) {
        this.maskEnabled = enabled;

        if (maskEnabled) {
            leftMask = new Rect(0, 0, 0, 0);
            rightMask = new Rect(0, 0, 0, 0);
        }

        this.postInvalidate();
    }


    /**
     * Hides by alpha, so the view still gets touches, but ACTION_DOWN then picks mode 0. Also
     * publishes key, or -1, as CaptionEffect's selected key and cancels any gesture.
     */
    public void setVisible(boolean visible) {
        super.setAlpha(visible ? 1.0f : 0.0f);
        if (visible) {
            CaptionEffect.mCurSelectedKey = key;
        } else {
            CaptionEffect.mCurSelectedKey = -1;
        }
        listener.onGestureCancel();
        postInvalidate();
    }

    /**
     * Comparisons are strict, so a point on an edge counts as outside; a null rect is never hit.
     */
    private boolean isInsideRect(float touchDownX, float touchDownY, Rect rect) {
        return rect != null && touchDownX > rect.left && touchDownX < rect.right && touchDownY > rect.top && touchDownY < rect.bottom;
    }

    /**
     * Corner hit areas reach twice this, 40 px, on each side of the corner point.
     */
    private int touchSlop = 20;
    /**
     * Set once a drag or resize passes the movement threshold; cleared on the next touch-down or
     * on release.
     */
    private boolean moved = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        int twoTouchSlop = touchSlop * 2;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                touchDownX = x;
                touchDownY = y;

                moved = false;
                // Lets the TextView handle the touch while the masks have not been created.
                if (maskEnabled && (leftMask == null || rightMask == null))
                    return super.onTouchEvent(event);

                // A touch on a mask band counts as outside the box.
                if (maskEnabled && (isInsideRect(touchDownX, touchDownY, leftMask) || isInsideRect(touchDownX, touchDownY, rightMask))) {
                    touchMode = -1;
                    break;
                }

                // Order matters: the bottom-right resize corner is tested first, then the top-left
                // delete corner, then the box body. For example, with right 500 and bottom 200, a
                // touch at 530,170 is within 40 px of the corner and gives mode 2.
                if (touchDownX >= boxRight - twoTouchSlop && touchDownX <= boxRight + twoTouchSlop
                        && touchDownY >= boxBottom - twoTouchSlop && touchDownY <= boxBottom + twoTouchSlop)
                    touchMode = 2;
                else if (touchDownX >= boxLeft - twoTouchSlop && touchDownX <= boxLeft + twoTouchSlop
                        && touchDownY >= (boxTop - twoTouchSlop) && touchDownY <= boxTop + twoTouchSlop)
                    touchMode = 3;
                else if (boxLeft > x || boxRight < x || boxTop > y || boxBottom < y) {
                    touchMode = -1;
                } else {
                    touchMode = 1;
                }
                // A hidden view overrides the choice with mode 0.
                if (isTransparent()) {
                    touchMode = 0;
                }

                // Edit-only turns every hit on the box into -2, so nothing can be moved or
                // resized.
                if (editOnly && touchMode > 0) {
                    touchMode = -2;
                }

                break;

            case MotionEvent.ACTION_UP:

                // Delete fires only if the finger also lifts inside the top-left corner area.
                if (mode == touchMode) {
                    if (x >= boxLeft - twoTouchSlop && x <= boxLeft + twoTouchSlop
                            && y >= (boxTop - twoTouchSlop) && y <= boxTop + twoTouchSlop) {
                        listener.onTapAction(key);
                    }
                } else if (touchMode > 0) {

                    // Adds the drag to the pixel box the same way onDraw does; in mode 2 only
                    // right and bottom move.
                    if (touchMode != 2) {
                        boxLeft += dragX;
                        boxTop += dragY;
                    }

                    boxRight += dragX;
                    boxBottom += dragY;

                    // Zeroed so onDraw stops adding the offset to the stored bounds.
                    dragX = 0;
                    dragY = 0;

                    for (int i = 0; i < captions.size(); i++) {
                        OverlayInfo info = captions.get(i);
                        if (key == info.getIndex()) {

                            RectF rectF = new RectF(boxLeft / getWidth(), boxTop / getHeight(), boxRight / getWidth(), boxBottom / getHeight());
                            info.setBounds(rectF);
                            break;
                        }
                    }
                }

                // A finished move consumes the event with no callback. Otherwise -1 calls
                // onDragBegin, 1 and -2 call onDragEnd, and 0 calls onDragUpdate.
                if (moved) {
                    moved = false;
                    return true;
                } else if (touchMode == -1) {
                    if (listener != null) {
                        listener.onDragBegin(key, x, y);
                    }
                } else if (touchMode == 1 || touchMode == -2) {
                    if (listener != null) {
                        listener.onDragEnd(key, x, y);
                    }
                } else if (touchMode == 0) {
                    if (listener != null) {
                        listener.onDragUpdate(key, x, y);
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (2 == touchMode || 1 == touchMode) {
                    // The previous offsets are kept so they can be restored if the new position is
                    // rejected below.
                    float fx = dragX;
                    float fy = dragY;

                    // Movement starts only after the finger moves more than 3 px on both axes;
                    // after that, every move updates.
                    boolean enough = (Math.abs(x - touchDownX) > 3.0f && Math.abs(y - touchDownY) > 3.0f);

                    if (moved || enough) {
                        dragX = x - touchDownX;
                        dragY = y - touchDownY;

                        if (touchMode == 2) {
                            // Wide boxes slow the vertical resize. For example, ratio 8 and a 30
                            // px finger move give dragY 10 and dragX 80.
                            if (aspectRatio < 10 && aspectRatio > 5) {
                                dragY /= 3;
                            } else if (aspectRatio >= 10) {
                                dragY /= 6;
                            }

                            // Keeps the height at least minHeight. For example, box 100..200 with
                            // minHeight 50 and dragY -80 would leave 20 px, so dragY becomes 150 -
                            // 200 = -50. Growing past maxHeight is clamped only while dragY rises.
                            if (boxTop + minHeight >= boxBottom + dragY) {
                                dragY = boxTop + minHeight - boxBottom;
                            } else if (((boxBottom - boxTop + dragY) > maxHeight) && dragY > fy) {
                                dragY = maxHeight - boxBottom + boxTop;
                            }

                            dragX = dragY * aspectRatio;
                        }

                        moved = true;
                        postInvalidate();

                        if (listener == null)
                            break;

                        // Candidate bounds as fractions of the view size; a resize keeps left and
                        // top, while a drag shifts all four.
                        float left = boxLeft / getWidth();
                        float right = (boxRight + dragX) / getWidth();

                        float top = boxTop / getHeight();
                        float bottom = (boxBottom + dragY) / getHeight();

                        if (touchMode == 1) {
                            left = (boxLeft + dragX) / getWidth();
                            top = (boxTop + dragY) / getHeight();
                        }

                        // Rejects the position when the left edge passes 0.9, the right edge falls
                        // below 0.1, or the same happens vertically. Masks move the limits inward
                        // by a band's share, e.g. 420/1920 = 0.21875, so left may not exceed
                        // 0.68125.
                        boolean inRect = left > 1.0 - 0.1f || right < 0.1f || top > 1.0 - 0.1f || bottom < 0.1f;

                        if (maskEnabled) {
                            if (getWidth() > getHeight()) {
                                float x1 = (getWidth() - getHeight()) / 2;
                                float leftPx = x1 * 1.0f / getWidth();
                                inRect = left > 1.0 - 0.1f - leftPx || right < 0.1f + leftPx || top > 1.0 - 0.1f || bottom < 0.1f;
                            } else if (getWidth() < getHeight()) {
                                float x1 = (getHeight() - getWidth()) / 2;
                                float topPx = x1 * 1.0f / getHeight();
                                inRect = left > 1.0 - 0.1f || right < 0.1f || top > 1.0 - 0.1f - topPx || bottom < 0.1f + topPx;
                            }
                        }
                        // On rejection the previous offsets come back and the listener is not
                        // called.
                        if (inRect) {
                            dragX = fx;
                            dragY = fy;
                            break;
                        }

                        listener.onDragMove(left, right, top, bottom, key);
                    }
                }
                break;
        }
        // The TextView handles the event in edit-only mode, or when the mode is neither 0 nor 3
        // and nothing has moved; otherwise the event is consumed here.
        return editOnly || touchMode != 0 && touchMode != 3 && !moved ? super.onTouchEvent(event) : true;
    }

    private boolean isTransparent() {
        return (0 == this.getAlpha());
    }
}
