/*
 * Turns touch events into left and right swipe callbacks: onTouch feeds each event to a
 * GestureDetector, whose onFling tests the movement against distance and speed limits before
 * calling the matching method.
 */
package com.jalvibex.core.UICore;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports horizontal flings. Override onSwipeRight / onSwipeLeft; both do
 * nothing by default. onTouch consumes the gesture from its first touch on, so it suits views
 * that are not clickable themselves (see MyListeners.setOnTouchListener for clickable children).
 */
public class MyOnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Limits are in pixels and pixels per second; both must be exceeded, and the horizontal
     * movement must also be larger than the vertical one.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public MyOnSwipeTouchListener(Context _context) {
        gestureDetector = new GestureDetector(_context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent _e) {
                // A fling is detected only when the gesture is followed from its first touch.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent _e1, MotionEvent _e2, float _velocityX, float _velocityY) {
                // The gesture's first event can be missing, and without it no distance can be
                // measured, so no swipe is reported.
                if (_e1 == null)
                    return false;
                float diffX = _e2.getX() - _e1.getX();
                float diffY = _e2.getY() - _e1.getY();
                // Example: a move of 150 px right and 40 px down at 500 px/s passes all three
                // tests and calls onSwipeRight; 90 px right, or 150 px right with 200 px down,
                // does nothing.
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(_velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0)
                        onSwipeRight();
                    else
                        onSwipeLeft();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View _view, MotionEvent _event) {
        return gestureDetector.onTouchEvent(_event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
