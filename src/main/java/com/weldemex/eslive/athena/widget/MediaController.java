package com.weldemex.eslive.athena.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldemex.eslive.R;

/**
 * Control bar of the live screen with three controls: swap the main and floating views, open or
 * close the camera view, and rotate the screen. It is not a view itself: it inflates
 * media_controller and setAnchorView adds that bar to the given container. The actions are only
 * reported to the listeners; the activity does the work.
 */
public class MediaController {

    /**
     * Alpha of the swap control while disabled; 1 when enabled.
     */
    private static final float DISABLED_ALPHA = 0.4f;

    private Context mContext;
    private View mRoot;
    private TextView mScreenSwitchView;
    private TextView mVideoCurtainView;
    private TextView mScreenRotateView;

    private boolean mHideCurtain;
    private boolean mHideRotate;
    /**
     * Tracks visibility, so the shown and hidden listeners fire only on real changes.
     */
    private boolean mShowing;

    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;
    private OnScreenChangeListener mScreenChangeListener;
    private OnScreenSwitchListener mScreenSwitchListener;
    private OnVideoCurtainListener mVideoCurtainListener;

    // Pending hide of show(int timeoutMs); posted on the bar itself.
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * @param hideCurtain true leaves out the camera control
     * @param hideRotate  true leaves out the rotate control
     */
    public MediaController(Context context, boolean hideCurtain, boolean hideRotate) {
        mContext = context;
        mHideCurtain = hideCurtain;
        mHideRotate = hideRotate;
        initView();
    }

    private void initView() {
        // Inflated without a parent, so media_controller's own layout attributes are dropped;
        // setAnchorView supplies the params.
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.media_controller, null);
        mScreenSwitchView = (TextView) mRoot.findViewById(R.id.tv_screen_switch);
        mVideoCurtainView = (TextView) mRoot.findViewById(R.id.tv_video_curtain);
        mScreenRotateView = (TextView) mRoot.findViewById(R.id.tv_screen_rotate);

        mScreenSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are read at click time, so one set after creation still applies.
                if (mScreenSwitchListener != null) {
                    mScreenSwitchListener.onSwitch();
                }
            }
        });
        mVideoCurtainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoCurtainListener != null) {
                    mVideoCurtainListener.onSwitch();
                }
            }
        });
        mScreenRotateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Portrait asks for landscape and anything else for portrait. The value is an
                // ActivityInfo.SCREEN_ORIENTATION_* constant.
                int orientTo = mContext.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                if (mScreenChangeListener != null) {
                    mScreenChangeListener.onChange(orientTo);
                }
            }
        });

        // GONE, so a left-out control takes no space in the bar.
        mVideoCurtainView.setVisibility(mHideCurtain ? View.GONE : View.VISIBLE);
        mScreenRotateView.setVisibility(mHideRotate ? View.GONE : View.VISIBLE);
        // Labels the rotate control for the orientation at creation.
        updateStatus(mContext.getResources().getConfiguration().orientation);

        // Hidden until show() is called.
        mRoot.setVisibility(View.GONE);
        mShowing = false;
    }

    /**
     * Adds the bar to the bottom of anchor, full width. A view that is not a ViewGroup cannot
     * hold it and is ignored.
     */
    public void setAnchorView(View anchor) {
        if (!(anchor instanceof ViewGroup)) {
            return;
        }
        // A bar already in another container is moved there; addView throws for a view that has a
        // parent.
        if (mRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        ViewGroup.LayoutParams lp;
        // Only FrameLayout params carry the bottom gravity; other containers place the bar by
        // their own layout.
        if (anchor instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((ViewGroup) anchor).addView(mRoot, lp);
    }

    /**
     * Shows the bar until hide() is called; a pending timed hide is cancelled.
     */
    public void show() {
        show(0);
    }

    /**
     * Shows the bar and hides it after timeoutMs. A timeout of 0 or less keeps it shown. Each
     * call replaces the earlier pending hide. onShown is called only when the bar was hidden.
     */
    public void show(int timeoutMs) {
        if (!mShowing) {
            mRoot.setVisibility(View.VISIBLE);
            mShowing = true;
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
        // Runs on every call, e.g. show(3000) at 0 s and again at 2 s hides the bar at 5 s.
        mRoot.removeCallbacks(mHideRunnable);
        if (timeoutMs > 0) {
            mRoot.postDelayed(mHideRunnable, timeoutMs);
        }
    }

    /**
     * Hides the bar; onHidden is called only when it was shown.
     */
    public void hide() {
        // Also cancels a pending timed hide when the bar is already hidden.
        mRoot.removeCallbacks(mHideRunnable);
        if (mShowing) {
            mRoot.setVisibility(View.GONE);
            mShowing = false;
            if (mHiddenListener != null) {
                mHiddenListener.onHidden();
            }
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Runs the swap action as a tap would, so the swap listener gets onSwitch.
     */
    public void screenSwitchPerformClick() {
        mScreenSwitchView.performClick();
    }

    // A disabled swap control is dimmed and ignores taps.
    public void screenSwitchSetEnabled(boolean enabled) {
        // Alpha alone does not block taps; setEnabled does.
        mScreenSwitchView.setEnabled(enabled);
        mScreenSwitchView.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    /**
     * Labels the rotate control with the orientation the next press goes to. The argument is a
     * Configuration.ORIENTATION_* value.
     */
    public void updateStatus(int orientation) {
        // Anything other than portrait, undefined included, is labelled for going to portrait, as
        // the rotate tap decides.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mScreenRotateView.setText("横屏");
        } else {
            mScreenRotateView.setText("竖屏");
        }
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }

    public void setOnScreenChangeListener(OnScreenChangeListener listener) {
        mScreenChangeListener = listener;
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        mScreenSwitchListener = listener;
    }

    public void setOnVideoCurtainListener(OnVideoCurtainListener listener) {
        mVideoCurtainListener = listener;
    }

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public interface OnScreenChangeListener {
        /**
         * @param orientTo ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE or SCREEN_ORIENTATION_PORTRAIT
         */
        void onChange(int orientTo);
    }

    public interface OnScreenSwitchListener {
        void onSwitch();
    }

    /**
     * The bar keeps no camera state; each press is only reported, and the listener tracks whether
     * the view is open.
     */
    public interface OnVideoCurtainListener {
        void onSwitch();
    }
}
