package com.weldemex.eslive.athena.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.weldemex.eslive.athena.util.Moveable;

/**
 * Frame holding the document or the video. Its touches go through Moveable: when it floats it is
 * dragged and snapped to a side, and a tap on it passes on to fl_live_container.
 */
public class LiveContainer extends FrameLayout {

    private Moveable mMoveable;

    public LiveContainer(Context context) {
        super(context);
        init();
    }

    public LiveContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Created in every constructor, so onTouchEvent never finds it null.
        mMoveable = new Moveable(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to Moveable, which tells drags from taps.
        mMoveable.onTouchEvent(event);
        // Always consumed, so the move and up events of the gesture come here too.
        return true;
    }
}
