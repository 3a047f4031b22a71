/*
 * Callback interface for taps, drag begin, move, end and update events tagged with a pointer id,
 * plus a gesture-cancel notice.
 */
package com.cydalin.filmorago.view;

public interface GestureListener {

    void onTapAction(int pointId);
    void onDragBegin(int pointId,float curX, float curY);
    void onDragMove(float lastX, float lastY,float curX, float curY,int pointId);
    void onDragEnd(int pointId,float curX, float curY);

    void onDragUpdate(int pointId, float query, float lastQuery);

    void onGestureCancel();
}
