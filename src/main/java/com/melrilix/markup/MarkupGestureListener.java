/*
 * Turns a double tap on the markup view into a text action. If the active text is ACTIVE or
 * PLACED, it is stored at the tap point and replaced by a fresh, empty text that keeps the current
 * color. Otherwise the view reactivates whatever text is at that point. Every other gesture
 * callback does nothing and returns false, leaving the event unconsumed. The public doubleTap flag
 * turns true on each double tap and is never cleared here, so whoever reads it must reset it.
 */
package com.melrilix.markup;

import android.graphics.Paint;
import android.graphics.Point;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MarkupGestureListener implements
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {

    private MarkupView view;
    /**
     * Becomes true on every double tap; only code outside this class sets it back to false.
     */
    public boolean doubleTap = false;

    public MarkupGestureListener(MarkupView view) {
        this.view = view;
    }

    // *****************************************************************
    // OnDoubleTapListener overrides
    @Override
    public boolean onDoubleTap(MotionEvent e) {

        // Tap coordinates are truncated to whole pixels for the Point.
        int _x = (int) e.getX();
        int _y = (int) e.getY();

        Point position = new Point(_x, _y);

        // store the active text and start a new one, or reactivate a text at the tap position
        if (view.activeText.first.AGE == MarkupData.TEXT_STATUS.ACTIVE ||
                view.activeText.first.AGE == MarkupData.TEXT_STATUS.PLACED) {
            view.store(position);
            // The color is read before the pair is replaced, because the new Paint starts with
            // defaults and setTextPaint must reapply it; the new MarkupData starts INVALID with
            // empty text.
            int _color = view.activeText.second.getColor();
            view.activeText = new Pair<>(new MarkupData(), new Paint());
            MarkupUtility.setTextPaint(
                    view.getContext(), view.activeText.second, _color);
        } else {
            // Covers BORN, EXPIRED and INVALID texts.
            view.reactivate(position);
        }

        doubleTap = true;

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
