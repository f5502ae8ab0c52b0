/*
 * Lets a view be dragged within its parent when its touch events are forwarded here. Down records
 * the raw pointer position and the parent size. Each move shifts the view by the pointer delta,
 * clamped to the parent. Up snaps a moved view to the nearer side edge, or turns an unmoved tap
 * into a click on a live-container parent.
 */
package com.weldemex.eslive.athena.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.weldemex.eslive.R;

public class Moveable {

    private View mView;

    /**
     * startX and startY hold the last raw pointer position and are reset after every move, so each
     * move adds only the new delta. The parent size comes from the last down.
     */
    private int startX, startY, parentHeight, parentWidth;

    private boolean isDrag;

    public Moveable(View view) {
        mView = view;
    }

    public void onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mView.setPressed(true);
                isDrag = false;
                mView.getParent().requestDisallowInterceptTouchEvent(true);
                startX = x;
                startY = y;
                if (mView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) mView.getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // No drag happens if the parent is unmeasured or the view fills it exactly, since
                // there is then no room to move.
                if (parentHeight <= 0 || parentWidth <= 0 || (parentHeight == mView.getHeight() && parentWidth == mView.getWidth())) {
                    isDrag = false;
                    return;
                }
                isDrag = true;
                int dx = x - startX;
                int dy = y - startY;
                float nowX = mView.getX() + dx;
                float nowY = mView.getY() + dy;

                // Clamp to the parent: with parent width 1080, view width 100 and a computed x of
                // 1050, the result is 980, flush right.
                if (nowX < 0) {
                    nowX = 0;
                } else if (nowX > parentWidth - mView.getWidth()) {
                    nowX = parentWidth - mView.getWidth();
                }

                if (nowY < 0) {
                    nowY = 0;
                } else if (nowY > parentHeight - mView.getHeight()) {
                    nowY = parentHeight - mView.getHeight();
                }
                mView.setX(nowX);
                mView.setY(nowY);
                startX = x;
                startY = y;
                break;
            case MotionEvent.ACTION_UP:
                mView.setPressed(false);
                if (!isNotDrag()) {
                    // x is a raw screen coordinate compared with half the parent width. At or
                    // beyond that point the view slides to the right edge over 500 ms; otherwise
                    // it slides to x = 0.
                    if (x >= parentWidth / 2) {
                        // 靠右吸附
                        mView.animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(parentWidth - mView.getWidth() - mView.getX()).start();
                    } else {
                        // 靠左吸附
                        mView.animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(-mView.getX()).start();
                    }
                } else if (mView.getParent() instanceof FrameLayout && ((FrameLayout) mView.getParent()).getId() == R.id.fl_live_container) {
                    ((FrameLayout) mView.getParent()).performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mView.setPressed(false);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
        }
    }

    /**
     * True only if no move was handled in this gesture and the view touches the left or right
     * edge. A tap on a view that sits elsewhere therefore still snaps it to an edge.
     */
    public boolean isNotDrag() {
        return (!isDrag && (mView.getX() == 0 || mView.getX() == parentWidth - mView.getWidth()));
    }
}
