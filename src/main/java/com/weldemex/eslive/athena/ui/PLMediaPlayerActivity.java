/*
 * Runs a live-lesson screen that plays a stream on a SurfaceView next to a wide drawing-board
 * bitmap and a courseware page image with strokes drawn over it. Two containers trade places
 * between the full-size frame and a small floating view. The static CURRENT_MODE flag records
 * which arrangement is active, and every sizing and sliding method reads it. Callers drive the
 * screen through protected methods such as play, setStatus, setLiveStreamStatus, syncLive and the
 * load and draw methods, while player callbacks update the loading text and handle errors. The
 * player is built lazily by prepare, which needs mVideoPath and runs from play and from
 * surfaceCreated; release, stop and releaseWithoutStop take it down to different degrees.
 */
package com.weldemex.eslive.athena.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.weldemex.eslive.GlideApp;
import com.weldemex.eslive.R;
import com.weldemex.eslive.athena.entity.BrushPath;
import com.weldemex.eslive.athena.graphics.PaintAction;
import com.weldemex.eslive.athena.graphics.PaintFactory;
import com.weldemex.eslive.athena.util.Config;
import com.weldemex.eslive.athena.util.Constants;
import com.weldemex.eslive.athena.util.Utils;
import com.weldemex.eslive.athena.widget.LiveContainer;
import com.weldemex.eslive.athena.widget.MediaController;
import com.gyf.barlibrary.ImmersionBar;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.trello.navi.component.support.NaviAppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PLMediaPlayerActivity extends NaviAppCompatActivity {
    private static final int VIDEO_IN_MAIN_MODE = 0;
    private static final int DOC_IN_MAIN_MODE = 1;
    /**
     * Static, so one value is shared by every instance of this class. The constructor resets it to
     * DOC_IN_MAIN_MODE, and after that only the screen-switch listener flips it.
     */
    private static int CURRENT_MODE;
    private static final int CAMERA_CLOSE = 0;
    private static final int CAMERA_OPEN = 1;
    /**
     * Also static and reset by the constructor. Only the curtain listener toggles it, and its
     * value decides whether the switch button is enabled.
     */
    private static int CAMERA_STATE;

    private RelativeLayout mRoot;
    private FrameLayout mMainViewFrame;
    private LiveContainer mSubViewContainer;
    protected LiveContainer mMainViewContainer;
    private ViewGroup mBottomLayout;
    private FrameLayout mControllerContainer;
    protected View mVideoLiveOffCover;
    protected TextView mVideoLiveOffCoverIcon;
    private TextView mLiveTitleView;
    protected ProgressBar mChatLoadProgressBar;
    private TextView mLoadTitleView;
    protected ImageView mBlackboardView;
    protected ImageView mResourcePlayer;
    private SurfaceView mSurfaceView;
    private Toolbar mToolBar;

    private MediaController mMediaController;

    private PLMediaPlayer mMediaPlayer;
    private AVOptions mAVOptions;
    private Bitmap mBlackboardBitmap;
    private Canvas mCanvas;
    /**
     * Set in initParams to five display widths. mBlackboardHeight is one display width, so a 1080
     * px wide display gives a 5400 by 1080 board.
     */
    private int mBlackboardWidth;
    private int mBlackboardHeight;
    private Bitmap mCoursewareBitmap;
    private Canvas mCoursewareCanvas;
    /**
     * Equals live_video_height divided by the display width. In portrait, slideBlackboard scales
     * the board width by this factor to match the shortened frame.
     */
    private float mOrientBlackboardRatio;
    private int mSubViewWidth;
    private int mSubViewHeight;
    /**
     * Board width after scaling the board down to the floating view's height, for example 5400 /
     * (1080 / 270) = 1350 when sub_view_height is 270 px.
     */
    private int mSubViewBlackboardWidth;
    /**
     * Read once in initParams and never refreshed on rotation. The landscape code therefore treats
     * mScreenHeight as the horizontal extent and mScreenWidth as the vertical one.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Guards the swap in onSwitch, so mSurfacePosition and CURRENT_MODE change together with the
     * view moves.
     */
    private final Object mSwitchLock = new Object();

    protected int mCurrentCoursewarePage;
    /**
     * Share of the scaled page height that must fit the frame height. Every relayout passes it to
     * requestLayoutResourcePlayer, including those triggered by swaps and configuration changes.
     */
    protected float mPortion;
    /**
     * Share of the page height that fits in the frame, rounded to three decimals.
     * requestLayoutResourcePlayer writes it and slideCourseware reads it.
     */
    private float mResourcePlayerVisiblePortion;
    /**
     * Fraction of the page height that should line up with the bottom of the frame.
     * requestLayoutResourcePlayer reuses it whenever the layout changes.
     */
    protected float mPageBottomPos;
    /**
     * Last position given to slideBlackboard. Rotations and swaps replay it so the board keeps its
     * scroll.
     */
    private float mBlackboardPosition = 0;
    private int mLiveStatus;
    /**
     * Wall-clock milliseconds at which tryConnect opened the current reconnect window. 0 means no
     * window is open. The retry click resets it.
     */
    private long mTimeoutDuration;
    /**
     * Becomes true once tryConnect gives up. It then blocks both tryConnect branches until the
     * retry click clears it.
     */
    private boolean isTimeout;

    protected String mCurrentImageUrl = "";
    /**
     * These stream flags start as on. setLiveStreamStatus compares each call against them and acts
     * only on a change. setLoadingText(0) reads them, together with isComplete, to pick its text.
     */
    private boolean isLiveStatusOn = true;
    private boolean isAudioStatusOn = true;
    private boolean isComplete = false;

    private Toast mToast = null;
    /**
     * Serves as both the player's "timeout" option and the length of the tryConnect window, 10000
     * ms.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private String mVideoPath = null;
    /**
     * Starts true and becomes false only in onResume. showToastTips drops every toast while it is
     * true.
     */
    private boolean mIsActivityPaused = true;
    /**
     * stop() sets it and onPrepared clears it. start() uses it to decide between building a new
     * player and resuming the existing one.
     */
    private boolean mIsStopped;
    private static final String TAG = "PLVideoViewActivity";
    private int mVideoHeight;

    private static final float SCREEN_RATIO = 3f / 4;
    /**
     * When the player's video timestamp runs ahead of a stamp passed to syncLive by more than this
     * amount, the stream is restarted.
     */
    private static final long SYNC_PLAYER_TIME = 3000;

    /**
     * The constructor puts both static flags back to their defaults, so a new screen always opens
     * with the document in the main frame and the camera view shown. It also fills the list of
     * string ids that setLoadingText accepts directly.
     */
    public PLMediaPlayerActivity() {
        CURRENT_MODE = DOC_IN_MAIN_MODE;
        CAMERA_STATE = CAMERA_OPEN;
        mLoadingErrorResIds = new ArrayList<>();
        mLoadingErrorResIds.add(R.string.live_no_start);
        mLoadingErrorResIds.add(R.string.live_buffering);
        mLoadingErrorResIds.add(R.string.live_no_pause);
        mLoadingErrorResIds.add(R.string.live_load_elevate);
        mLoadingErrorResIds.add(R.string.live_load_leave);
        mLoadingErrorResIds.add(R.string.live_load_error);
        mLoadingErrorResIds.add(R.string.live_end);
        mLoadingErrorResIds.add(R.string.stream_off);
        mLoadingErrorResIds.add(R.string.audio_live);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .keyboardEnable(true).init();
        // initView must run before setMediaController, because the listeners attach to mRoot and
        // mControllerContainer. initParams must run before any board drawing or sliding, which
        // depend on its sizes.
        setContentView(R.layout.athena_live_layout);
        initView();
        initParams();
        // The options are built before any prepare call. prepare only builds a player after play
        // has set mVideoPath, and it passes these options to the player.
        mAVOptions = getOptions(getIntent());
        setMediaController();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested with no listener, so focus changes are not handled here.
        // finish() abandons the focus again.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag lets toasts show again.
        mIsActivityPaused = false;
        if(mMediaPlayer != null)
        {
            // Shows the buffering text until onInfo reports rendering or the end of buffering.
            setPlayOnBuffering();
            // The player still exists after onPause, so it is started again here to resume the
            // stream. It is null before play() has created it.
            start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActivityPaused = true;
        // The player is only paused, not released, so onResume can call start() on the same
        // instance.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // The board bitmap is recycled here. The player itself is released in finish(), which runs
        // before the activity is destroyed when the activity closes itself.
        if (mBlackboardBitmap != null) {
            mBlackboardBitmap.recycle();
            mBlackboardBitmap = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs whenever finish() is called, including from the default error branch. The player is
        // stopped and released before audio focus is given up.
        release();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
    }

    /**
     * find the views of the layout
     */
    protected void initView() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        mMainViewFrame = (FrameLayout) findViewById(R.id.fl_live_container);
        mSubViewContainer = (LiveContainer) findViewById(R.id.container_sub_view);
        mMainViewContainer = (LiveContainer) findViewById(R.id.container_main_view);
        mBottomLayout = (ViewGroup) findViewById(R.id.chat_content);
        mLiveTitleView = (TextView) findViewById(R.id.tv_live_title);
        mChatLoadProgressBar = (ProgressBar) findViewById(R.id.pb_chat_load);
        mLoadTitleView = (TextView) findViewById(R.id.tv_live_loading);
        mSurfaceView = (SurfaceView) findViewById(R.id.SurfaceView);
        // Registering the callback makes prepare run as soon as the surface exists. This covers
        // the case where play was called before the surface was ready.
        mSurfaceView.getHolder().addCallback(mCallback);
        mResourcePlayer = (ImageView) findViewById(R.id.resource_player);
        mBlackboardView = (ImageView) findViewById(R.id.bv_blackboard);
        mRoot = (RelativeLayout) findViewById(R.id.rl_live_root);
        mControllerContainer = (FrameLayout) findViewById(R.id.vg_live_controller);
        mVideoLiveOffCover = findViewById(R.id.ll_video_live_off_cover);
        mVideoLiveOffCoverIcon = (TextView) findViewById(R.id.es_iv_video_live);

        // A tap on the main frame toggles the controller, passing 3000 when showing it.
        mMainViewFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaController.isShowing()) {
                    mMediaController.hide();
                } else {
                    mMediaController.show(3000);
                }
            }
        });
    }

    private void initParams() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        // The board is five display widths wide and one display width tall. Example: a 1080 px
        // display gives a 5400 by 1080 bitmap.
        mBlackboardWidth = getResources().getDisplayMetrics().widthPixels * 5;
        mBlackboardHeight = getResources().getDisplayMetrics().widthPixels;
        // Static scale factors shared through Constants. With width 1080, RATIO_WIDTH is 5.4 and
        // RATIO_HEIGHT is 1.08, so multiplying by 1000 in the draw methods gives back the board
        // size of 5400 by 1080.
        Constants.RATIO_WIDTH = mBlackboardHeight * 5 / 1000f;
        Constants.RATIO_HEIGHT = mBlackboardHeight / 1000f;
        mOrientBlackboardRatio = (float) getResources().getDimensionPixelSize(R.dimen.live_video_height)
                / mScreenWidth;
        mSubViewWidth = getResources().getDimensionPixelOffset(R.dimen.sub_view_width);
        mSubViewHeight = getResources().getDimensionPixelOffset(R.dimen.sub_view_height);
        // Divides the board width by the ratio of board height to sub-view height. This keeps the
        // board's aspect ratio when it is shown at the floating view's height.
        mSubViewBlackboardWidth = (int) (mBlackboardWidth / ((float) mBlackboardHeight / mSubViewHeight));
    }

    protected void setLiveTitle(String title){
        mLiveTitleView.setText(title);
    }

    protected void setMediaController() {
        // Each listener below translates a controller event into layout changes. The order inside
        // each one matters because later steps read CURRENT_MODE and the requested orientation.
        mMediaController = new MediaController(getBaseContext(), false, false);
        mMediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
                // The action bar follows the controller. In landscape the fullscreen flag is also
                // cleared while the controls are visible and restored when they hide.
                getSupportActionBar().show();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });
        mMediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
            @Override
            public void onHidden() {
                getSupportActionBar().hide();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });

        mMediaController.setOnScreenChangeListener(new MediaController.OnScreenChangeListener() {
            @Override
            public void onChange(int orientTo) {
                // Acts only when the requested orientation differs from the current configuration.
                // The orientation change and the video margins are applied first, and then the
                // board bitmap is set on its view again.
                int screenOrient = getResources().getConfiguration().orientation;
                if (orientTo != screenOrient) {
                    if (orientTo == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        changeScreenToPortrait();
                        optimizeVideoRatio(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        changeScreenToLandscape();
                        optimizeVideoRatio(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    mBlackboardView.setImageBitmap(mBlackboardBitmap);
                }
            }
        });

        mRoot.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {

            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Fires for any child removed from mRoot. onSwitch removes the floating container,
                // and this handler then moves that container into the main frame at full size and
                // floats the other one at the sub-view size.
                if (child.getId() == R.id.container_sub_view) {
                    FrameLayout.LayoutParams majorLayoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    majorLayoutParams.setMargins(0, 0, 0, 0);
                    majorLayoutParams.gravity = Gravity.CENTER;
                    mSubViewContainer.setLayoutParams(majorLayoutParams);
                    mSubViewContainer.animate().x(0);
                    mSubViewContainer.animate().y(0);
                    // The removed container is added to the frame before the old main container is
                    // taken out, so the frame always holds a child.
                    mMainViewFrame.addView(mSubViewContainer);
                    mMainViewFrame.removeView(mMainViewContainer);

                    RelativeLayout.LayoutParams suspendLayoutParams = new RelativeLayout.LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.sub_view_width),
                            getResources().getDimensionPixelSize(R.dimen.sub_view_height));
                    mMainViewContainer.setLayoutParams(suspendLayoutParams);
                    mRoot.addView(mMainViewContainer);
                    // The new floating container goes to the spot the old one occupied, which
                    // onSwitch saved in mSurfacePosition.
                    mMainViewContainer.animate().x(mSurfacePosition[0]);
                    mMainViewContainer.animate().y(mSurfacePosition[1]);
                } else if (child.getId() == R.id.container_main_view) {
                    FrameLayout.LayoutParams majorLayoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    majorLayoutParams.setMargins(0, 0, 0, 0);
                    majorLayoutParams.gravity = Gravity.CENTER;
                    mMainViewContainer.setLayoutParams(majorLayoutParams);
                    mMainViewContainer.animate().x(0);
                    mMainViewContainer.animate().y(0);
                    mMainViewFrame.addView(mMainViewContainer);
                    mMainViewFrame.removeView(mSubViewContainer);

                    RelativeLayout.LayoutParams suspendLayoutParams = new RelativeLayout.LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.sub_view_width),
                            getResources().getDimensionPixelSize(R.dimen.sub_view_height));
                    mSubViewContainer.setLayoutParams(suspendLayoutParams);
                    mRoot.addView(mSubViewContainer);
                    mSubViewContainer.animate().x(mSurfacePosition[0]);
                    mSubViewContainer.animate().y(mSurfacePosition[1]);
                }

                // Runs after any child removal. CURRENT_MODE has already been flipped at this
                // point, so the parent sizes match the new arrangement. It reads
                // mResourcePlayer.getDrawable().
                requestLayoutResourcePlayer(mResourcePlayer, mResourcePlayer.getDrawable(),
                        getResourcePlayerParentWidth(),
                        getResourcePlayerParentHeight(), mPortion);
            }
        });

        mMediaController.setOnScreenSwitchListener(new MediaController.OnScreenSwitchListener() {
            @Override
            public void onSwitch() {
                synchronized (mSwitchLock) {
                    if (CURRENT_MODE == DOC_IN_MAIN_MODE) {
                        // Saves the floating view's position and flips the mode before removeView.
                        // The hierarchy listener then reads both values while it rebuilds the
                        // layout.
                        mSurfacePosition[0] = mSubViewContainer.getX();
                        mSurfacePosition[1] = mSubViewContainer.getY();
                        CURRENT_MODE = VIDEO_IN_MAIN_MODE;
                        mRoot.removeView(mSubViewContainer);
                    } else if (CURRENT_MODE == VIDEO_IN_MAIN_MODE) {
                        mSurfacePosition[0] = mMainViewContainer.getX();
                        mSurfacePosition[1] = mMainViewContainer.getY();
                        CURRENT_MODE = DOC_IN_MAIN_MODE;
                        mRoot.removeView(mMainViewContainer);
                    }
                    // These steps run after the views have moved. The video margins and board
                    // offset are recomputed for the new mode, and the toolbar and controller are
                    // raised above the newly added floating view.
                    optimizeVideoRatio(getRequestedOrientation());
                    slideBlackboard(mBlackboardPosition);
                    mToolBar.bringToFront();
                    mControllerContainer.bringToFront();
                    requestLoadingLayout();
                }
            }
        });

        mMediaController.setOnVideoCurtainListener(new MediaController.OnVideoCurtainListener() {
            @Override
            public void onSwitch() {
                // When the camera is shown and the swapped layout is active, it first clicks the
                // switch to return to DOC_IN_MAIN_MODE and then hides mSubViewContainer. The
                // switch is disabled while hidden so the hidden container cannot be swapped into
                // the main frame.
                if (CAMERA_STATE == CAMERA_OPEN) {
                    if (CURRENT_MODE == DOC_IN_MAIN_MODE) {
                        mSubViewContainer.setVisibility(View.INVISIBLE);
                    } else if (CURRENT_MODE == VIDEO_IN_MAIN_MODE) {
                        mMediaController.screenSwitchPerformClick();
                        mSubViewContainer.setVisibility(View.INVISIBLE);
                    }
                    CAMERA_STATE = CAMERA_CLOSE;
                    mMediaController.screenSwitchSetEnabled(false);
                } else if (CAMERA_STATE == CAMERA_CLOSE) {
                    mSubViewContainer.setVisibility(View.VISIBLE);
                    CAMERA_STATE = CAMERA_OPEN;
                    mMediaController.screenSwitchSetEnabled(true);
                }
            }
        });

        // The controller is attached to its container and shown once at start-up.
        mMediaController.setAnchorView(mControllerContainer);
        mMediaController.show();
    }

    private void changeScreenToPortrait() {
        // Setting the orientation makes getRequestedOrientation return portrait for the later
        // slide and layout calls. The frame shrinks to live_video_height and the chat area becomes
        // visible.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mBottomLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = mMainViewFrame.getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(R.dimen.live_video_height);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mMainViewFrame.setLayoutParams(lp);
        // Snaps the floating view to a side, then slides the board again for the narrower frame.
        optimizeSuspendViewPosition(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        slideBlackboard(mBlackboardPosition);
    }

    private void changeScreenToLandscape() {
        // Hides the chat area and lets the frame fill the screen before snapping the floating view
        // and sliding the board again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mBottomLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = mMainViewFrame.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mMainViewFrame.setLayoutParams(lp);
        optimizeSuspendViewPosition(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        slideBlackboard(mBlackboardPosition);
    }

    private void requestLoadingLayout() {
        // The existing layout params object is changed in place, and requestLayout at the end
        // applies the new margin. In VIDEO_IN_MAIN_MODE, a requested orientation that is neither
        // portrait nor landscape leaves the sizes untouched.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLoadTitleView.getLayoutParams();
        if (CURRENT_MODE == DOC_IN_MAIN_MODE) {
            mVideoLiveOffCoverIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.live_stream_off_cover_sub_size));
            mLoadTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.font_xxs));
            layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.live_stream_off_cover_sub_margin_top),
                    0, 0);
        } else if (CURRENT_MODE == VIDEO_IN_MAIN_MODE) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mVideoLiveOffCoverIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.live_stream_off_cover_portion_size));
                mLoadTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.font_s));
                layoutParams.setMargins(0,
                        (int) getResources().getDimension(R.dimen.live_stream_off_cover_portion_margin_top), 0, 0);
            } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mVideoLiveOffCoverIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.live_stream_off_cover_landscape_size));
                mLoadTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.font_m));
                layoutParams.setMargins(0,
                        (int) getResources().getDimension(R.dimen.live_stream_off_cover_landscape_margin_top), 0, 0);
            }
        }
        mLoadTitleView.requestLayout();
    }

    private void optimizeVideoRatio(int orientation) {
        // Only landscape with the video in the main frame gets side margins. Every other case
        // resets them to zero.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && CURRENT_MODE == VIDEO_IN_MAIN_MODE) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
            // Example: a display read as 1080 by 1920 gives (1920 - 1440) / 2 = 240 px on each
            // side, which leaves a 1440 by 1080 area, a 4:3 shape.
            int margin = (mScreenHeight - mScreenWidth * 4 / 3) / 2;
            lp.setMargins(margin, 0, margin, 0);
            mSurfaceView.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            mSurfaceView.setLayoutParams(lp);
        }
    }

    private void optimizeSuspendViewPosition(int orientation) {
        View subView;
        // The floating view is whichever container is outside the main frame: mMainViewContainer
        // after a swap, mSubViewContainer otherwise.
        if (CURRENT_MODE == VIDEO_IN_MAIN_MODE) {
            subView = mMainViewContainer;
        } else {
            subView = mSubViewContainer;
        }

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (subView.getX() > mScreenWidth / 2) {
                // In portrait the view snaps to the nearer side. Example: width 270 at x = 700 on
                // a 1080 display moves by 1080 - 270 - 700 = 110, so its right edge meets the
                // screen edge.
                subView.animate().xBy(mScreenWidth - subView.getWidth() - subView.getX());
            } else {
                subView.animate().x(0);
            }
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // In landscape, mScreenWidth is the vertical extent. Example: y = 900 and height 270
            // end at 1170 > 1080, so the view moves by -(900 - 810) = -90 and its bottom meets the
            // edge.
            if (subView.getY() + subView.getHeight() > mScreenWidth) {
                subView.animate().yBy(0 - (subView.getY() - (mScreenWidth - subView.getHeight())));
            }
            if (subView.getX() >= mScreenWidth / 2) {
                // After that, it snaps horizontally to the right edge of the landscape width or to
                // 0.
                subView.animate().x(mScreenHeight - subView.getWidth());
            } else {
                subView.animate().x(0);
            }
        }
    }

    protected void setMainViewMode(int mode) {
        // Shows exactly one of the two image views, the page or the board, for the given mode. Any
        // other value changes nothing.
        if (mode == DOC_IN_MAIN_MODE) {
            mResourcePlayer.setVisibility(View.VISIBLE);
            mBlackboardView.setVisibility(View.INVISIBLE);
        } else if (mode == VIDEO_IN_MAIN_MODE) {
            mResourcePlayer.setVisibility(View.INVISIBLE);
            mBlackboardView.setVisibility(View.VISIBLE);
        }
    }

    protected void initBlackboard() {
        // The board is created once. An ARGB_8888 bitmap of 5400 by 1080 takes 5400 × 1080 × 4 =
        // 23,328,000 bytes. Drawing needs this call first, since mCanvas is set only here.
        if (mBlackboardBitmap == null) {
            mBlackboardBitmap = Bitmap.createBitmap(mBlackboardWidth, mBlackboardHeight, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBlackboardBitmap);
        }
    }

    protected void drawOnBlackboard(BrushPath brushPath) {
        // Stroke thickness is a fraction of the board height. Example: 0.005 on a 1080 px board
        // gives 5.4 px.
        float paintStrokeWidth = mBlackboardHeight * brushPath.getThick();
        int color = Utils.color(brushPath.getColor());
        PaintAction paintAction = PaintFactory.createPaint(color, paintStrokeWidth, mCanvas, brushPath);
        if (paintAction != null) {
            // Multiplying the shared ratios by 1000 restores the board's pixel size, so path
            // coordinates are scaled to the full bitmap.
            paintAction.setRatio(Constants.RATIO_WIDTH * 1000, Constants.RATIO_HEIGHT * 1000).draw();
            mBlackboardView.setImageBitmap(mBlackboardBitmap);
        }
    }

    protected void drawOnBlackboard(List<BrushPath> items) {
        for (BrushPath brushPath : items) {
            float paintStrokeWidth = mBlackboardHeight * brushPath.getThick();
            int color = Utils.color(brushPath.getColor());
            PaintAction paintAction = PaintFactory.createPaint(color, paintStrokeWidth, mCanvas, brushPath);
            if (paintAction != null) {
                paintAction.setRatio(Constants.RATIO_WIDTH * 1000, Constants.RATIO_HEIGHT * 1000).draw();
            }
        }
        // Paints every path first and pushes the bitmap to the view once at the end.
        mBlackboardView.setImageBitmap(mBlackboardBitmap);
    }

    protected void clearBlackboard() {
        // Clears by filling with the board colour, not with transparency, and skips the fill until
        // initBlackboard has run.
        if (mCanvas != null && mBlackboardBitmap != null) {
            mCanvas.drawColor(getResources().getColor(R.color.blackboard_color));
            mBlackboardView.setImageBitmap(mBlackboardBitmap);
        }
    }

    protected void slideBlackboard(float blackboardPosition) {
        // The position is stored first so later rotations and swaps replay it. A position of 0
        // puts the board's left edge at the frame's left edge, and 1 lines up the right edges.
        mBlackboardPosition = blackboardPosition;
        if (CURRENT_MODE == DOC_IN_MAIN_MODE) {
            int blackboardFrameWidth;
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                blackboardFrameWidth = mScreenWidth;
            } else {
                blackboardFrameWidth = mScreenHeight;
            }
            float blackboardWidth;
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                blackboardWidth = mBlackboardWidth * mOrientBlackboardRatio;
            } else {
                blackboardWidth = mBlackboardWidth;
            }
            // Example in portrait: with ratio 608 / 1080 the board is 3040 px wide, so position 1
            // moves it to x = -(3040 - 1080) = -1960. In landscape a 5400 px board in a 1920 px
            // frame ends at -3480.
            mBlackboardView.animate().setInterpolator(new DecelerateInterpolator()).setDuration(250).x(
                    (-blackboardWidth + blackboardFrameWidth) * blackboardPosition).start();
        } else if (CURRENT_MODE == VIDEO_IN_MAIN_MODE) {
            // In the floating view, the scaled board of mSubViewBlackboardWidth slides inside a
            // frame of sub_view_width.
            mBlackboardView.animate().setInterpolator(new DecelerateInterpolator()).setDuration(250).x(
                    (-mSubViewBlackboardWidth + mSubViewWidth)
                            * blackboardPosition).start();
        }
    }

    protected void requestLayoutResourcePlayer(ImageView resourcePlayer, Drawable originalDrawable,
                                               int containerWidth, int containerHeight,
                                               float portion) {
        // First scales the page to the container width. If the required portion does not fit that
        // way, it scales the page to the container height instead.
        int originalDrawableWidth= originalDrawable.getIntrinsicWidth();
        int originalDrawableHeight= originalDrawable.getIntrinsicHeight();
        int imageShrinkedWidth = containerWidth;
        // Example: a 1000 by 1500 page in a 1080 px container becomes ceil(1.5 × 1080) = 1620 px
        // tall.
        int imageShrinkedHeight = (int) Math.ceil(((double) originalDrawableHeight / originalDrawableWidth) * imageShrinkedWidth);
        // Visible share with three decimals. Example: a 608 px parent over 1620 gives 0.375.
        mResourcePlayerVisiblePortion = (float) Math.round(((float) getResourcePlayerParentHeight() / imageShrinkedHeight) * 1000) / 1000;
        // If 0.375 is at least the required portion, for example 0.3, the page keeps full width at
        // 1620 px tall.
        if (mResourcePlayerVisiblePortion >= portion) {
            resourcePlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            resourcePlayer.getLayoutParams().height = imageShrinkedHeight;
            resourcePlayer.requestLayout();
        } else {
            // Example: with portion 0.5, the height becomes ceil(608 / 0.5) = 1216 and the width
            // ceil(1216 / 1.5) = 811. The visible share is then exactly the portion.
            imageShrinkedHeight = (int) Math.ceil((double) containerHeight / portion);
            imageShrinkedWidth = (int) Math.ceil(imageShrinkedHeight / ((double) originalDrawableHeight / originalDrawableWidth));
            resourcePlayer.getLayoutParams().width = imageShrinkedWidth;
            resourcePlayer.getLayoutParams().height = imageShrinkedHeight;
            resourcePlayer.requestLayout();
            mResourcePlayerVisiblePortion = portion;
        }
        // Re-aligns the page to the stored bottom position with the new height.
        slideCourseware(mResourcePlayer, mPageBottomPos);
    }

    protected void slideCourseware(ImageView imageView, float pageBottomPos) {
        // If the page fits up to pageBottomPos, it stays at the top. Otherwise it is lifted so
        // that pageBottomPos lines up with the frame bottom.
        if (mResourcePlayerVisiblePortion >= pageBottomPos) {
            imageView.animate().setInterpolator(new DecelerateInterpolator()).y(0).start();
        } else {
            // Example: visible 0.375 with pageBottomPos 0.6 gives a delta of 0.225, and a 1620 px
            // page then moves to y = -364.5.
            float deltaPortionY = pageBottomPos - mResourcePlayerVisiblePortion;
            int moveableHeight = imageView.getLayoutParams().height;
            imageView.animate().setInterpolator(new DecelerateInterpolator()).y(-(moveableHeight * deltaPortionY));
        }
    }

    protected void loadCourseware(ImageView imageView, String url, float portion, float pageBottomPos, List<BrushPath> brushPaths) {
        // Glide loads the page asynchronously, while mCurrentImageUrl is updated at once, before
        // the image arrives. When the image is ready it is sized, set as the view background, slid
        // into place, and the strokes are redrawn over it.
        GlideApp.with(this)
                .asDrawable()
                .load(url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        requestLayoutResourcePlayer(mResourcePlayer,
                                resource,
                                getResourcePlayerParentWidth(),
                                getResourcePlayerParentHeight(), portion);
                        // The page itself is the background. The stroke bitmap from
                        // drawOnCourseware becomes the image on top of it.
                        imageView.setBackground(resource);
                        slideCourseware(mResourcePlayer, pageBottomPos);
                        // Builds a fresh overlay sized to the page just set as background.
                        drawOnCourseware(brushPaths);
                    }
                });
        mCurrentImageUrl = url;
    }

    protected void drawOnCourseware(BrushPath brushPath) {
        // This needs the bitmap from the list overload below, so nothing is drawn before a page has
        // been loaded.
        float paintStrokeWidth = mResourcePlayer.getMeasuredHeight() * brushPath.getThick();
        int color = Utils.color(brushPath.getColor());
        PaintAction paintAction = PaintFactory.createPaint(color, paintStrokeWidth, mCoursewareCanvas, brushPath);
        if (paintAction != null && mCoursewareCanvas != null) {
            paintAction.setRatio(mCoursewareBitmap.getWidth(), mCoursewareBitmap.getHeight()).draw();
            mResourcePlayer.setImageBitmap(mCoursewareBitmap);
        }
    }

    protected void drawOnCourseware(List<BrushPath> brushPaths) {
        // Each call replaces the overlay with a new transparent bitmap at the page's intrinsic
        // size. Strokes from earlier calls are dropped unless they are in brushPaths.
        mCoursewareBitmap = Bitmap.createBitmap(mResourcePlayer.getBackground().getIntrinsicWidth(),
                mResourcePlayer.getBackground().getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        mCoursewareCanvas = new Canvas(mCoursewareBitmap);
        for (BrushPath brushPath : brushPaths) {
            // Stroke width is scaled by the view's measured height, while setRatio below maps path
            // coordinates to the bitmap's pixel size.
            float paintStrokeWidth = mResourcePlayer.getMeasuredHeight() * brushPath.getThick();
            int color = Utils.color(brushPath.getColor());
            PaintAction paintAction = PaintFactory.createPaint(color, paintStrokeWidth, mCoursewareCanvas, brushPath);
            if (paintAction != null) {
                paintAction.setRatio(mCoursewareBitmap.getWidth(), mCoursewareBitmap.getHeight()).draw();
            }
        }
        mResourcePlayer.setImageBitmap(mCoursewareBitmap);
    }

    protected void clearCourseware() {
        if (mCoursewareCanvas != null) {
            // CLEAR turns every overlay pixel transparent, so the page background shows through
            // again. It does nothing before the first overlay exists.
            mCoursewareCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mResourcePlayer.setImageBitmap(mCoursewareBitmap);
        }
    }

    protected int getResourcePlayerParentWidth() {
        // In DOC_IN_MAIN_MODE the page fills the display width. Otherwise it is inside the
        // floating view.
        return CURRENT_MODE == DOC_IN_MAIN_MODE
                ? getResources().getDisplayMetrics().widthPixels
                : getResources().getDimensionPixelSize(R.dimen.sub_view_width);
    }

    protected int getResourcePlayerParentHeight() {
        // In DOC_IN_MAIN_MODE the height is live_video_height in portrait and the display height
        // otherwise. In the swapped mode it is the floating view's height.
        return CURRENT_MODE == DOC_IN_MAIN_MODE
                ? getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? getResources().getDimensionPixelSize(R.dimen.live_video_height)
                : getResources().getDisplayMetrics().heightPixels
                : getResources().getDimensionPixelSize(R.dimen.sub_view_height);
    }

    protected void setLiveStreamStatus(boolean isLiveStatusOnChanged, boolean isAudioStatusOnChanged, boolean isCompleteToChanged) {
        Log.d("flag--", "setLiveStreamStatus: isLiveOn"+isLiveStatusOnChanged);
        Log.d("flag--", "setLiveStreamStatus: isAudioOn"+isAudioStatusOnChanged);
        Log.d("flag--", "setLiveStreamStatus: isComplete"+isCompleteToChanged);
        Log.d("flag--", "setLiveStreamStatus: ------------------------------------------------");

        // Acts only when the video or audio flag changes. The player is rebuilt if both were off,
        // the cover and text are set for the new combination, and the audio flag is stored last.
        if (isLiveStatusOn != isLiveStatusOnChanged || isAudioStatusOn != isAudioStatusOnChanged) {
            if (!isLiveStatusOn && !isAudioStatusOn) {
                // The player released when both went off is built again for the stream.
                prepare();
            }
            // setLoadingText(0) below derives the text from the new video flag.
            isLiveStatusOn = isLiveStatusOnChanged;
            // neither video nor audio
            if (!isLiveStatusOnChanged && !isAudioStatusOnChanged) {
                // With both off, the cover shows the stream-off icon and text, and the player is
                // released.
                mVideoLiveOffCover.setVisibility(View.VISIBLE);
                mVideoLiveOffCoverIcon.setText(R.string.icon_stream_off);
                setLoadingText(R.string.stream_off);
                release();
            } else if (!isLiveStatusOnChanged) {
                // audio only
                mVideoLiveOffCover.setVisibility(View.VISIBLE);
                mVideoLiveOffCoverIcon.setText(R.string.icon_audio_live);
                setLoadingText(R.string.audio_live);
            } else {
                // video on
                if (isAudioStatusOn != isAudioStatusOnChanged) {
                    // When video is on and only audio changed, the cover hides and a toast says
                    // whether the microphone is now on or off.
                    mVideoLiveOffCover.setVisibility(View.GONE);
                    showToastTips(isAudioStatusOnChanged ? getResources().getString(R.string.audio_mic_on)
                            : getResources().getString(R.string.audio_mic_off));
                    setLoadingText(0);
                } else {
                    mVideoLiveOffCover.setVisibility(View.GONE);
                    setLoadingText(0);
                }
            }
            isAudioStatusOn = isAudioStatusOnChanged;
        }
    }

    protected void play(String uri) {
        // An empty uri only shows an error toast and leaves any running player untouched.
        if(TextUtils.isEmpty(uri))
        {
            showToastTips(getResources().getString(R.string.live_uri_error));
            return;
        }
        // The buffering state is shown first. Then any old player is released, so prepare builds a
        // new one for the new path.
        setStatus(1);
        mVideoPath = uri;
        release();
        prepare();
    }

    public void releaseWithoutStop() {
        // Used when the surface is destroyed. It detaches the display but keeps the player object,
        // so prepare can attach the next surface to it.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Synchronized on the activity, so two callers cannot stop and release the same player twice.
     * Nulling the field makes the next prepare build a new one.
     */
    public synchronized void release(){
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    private void prepare() {
        // Does nothing until play has set a path.
        if (TextUtils.isEmpty(mVideoPath)) {
            return;
        }
        // If a player already exists, prepare only attaches the current surface. This is the path
        // surfaceCreated takes after a surface is recreated.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        } else {
            try {
                // Every listener is attached before prepareAsync, so the first onPrepared and
                // onInfo events reach this activity.
                mMediaPlayer = new PLMediaPlayer(this, mAVOptions);
                mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                mMediaPlayer.setOnInfoListener(mOnInfoListener);
                mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);

                // A partial wake lock is requested for playback, and the volume is set to full on
                // both channels.
                mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mMediaPlayer.setVolume(1.0f, 1.0f);
                mMediaPlayer.setDataSource(mVideoPath);
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
                mMediaPlayer.prepareAsync();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void stop() {
        // Unlike release, this also resets the player and sets mIsStopped, so the next start()
        // goes through prepare.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mIsStopped = true;
        // After this, start() builds a new player through prepare().
        mMediaPlayer = null;
    }

    private void start() {
        // A stopped player is rebuilt by prepare, and playback then starts in onPrepared.
        // Otherwise the existing player resumes.
        if (mIsStopped) {
            prepare();
        } else {
            mMediaPlayer.start();
        }
    }

    protected void syncLive(long stampTime) {
        // The restart runs only when both timestamps are known. Stopping and preparing again, which
        // starts the player in onPrepared, drops the buffered lag behind the given stamp.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()
                && mMediaPlayer.getRtmpVideoTimestamp() > 0 && stampTime > 0
                && mMediaPlayer.getRtmpVideoTimestamp() - stampTime > SYNC_PLAYER_TIME) {
            // Example: a player timestamp of 15000 against a stamp of 11000 is a lag of 4000,
            // above the 3000 limit, so the stream is stopped and prepared again.
            mMediaPlayer.stop();
            mMediaPlayer.prepareAsync();
        }
    }

    protected void setStatus(int status) {
        // The code is stored before it is handled, so getLiveStatus reports it even for values
        // outside 0 to 5, which only get stored.
        mLiveStatus = status;
        switch (status) {
            case 0:
                setPlayNotStart();
                break;
            case 1:
                // Clears the black background so the video shows once it renders.
                mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
                setPlayOnBuffering();
                break;
            case 2:
                // Pauses playback without releasing the player.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
                setPlayPause();
                break;
            case 3:
                setPlayEnd();
                break;
            case 4:
                setPlayLeave();
                // Codes 4 and 5 also release the player. Playing again requires play().
                release();
                break;
            case 5:
                setPlayElevate();
                release();
                break;
            default:
                break;
        }
    }

    public int getLiveStatus() {
        return mLiveStatus;
    }

    private void setPlayNotStart() {
        setLoadingText(R.string.live_no_start);
        // Removing the click listener cancels any tap-to-retry left by an earlier error.
        mLoadTitleView.setOnClickListener(null);
        mSurfaceView.setBackgroundColor(Color.BLACK);
    }

    private void setPlayOnBuffering() {
        setLoadingText(R.string.live_buffering);
        mLoadTitleView.setOnClickListener(null);
    }


    private void setPlayPause() {
        // The paused and ended states keep the action bar visible.
        getSupportActionBar().show();
        setLoadingText(R.string.live_no_pause);
        mLoadTitleView.setOnClickListener(null);
        mSurfaceView.setBackgroundColor(Color.BLACK);
    }

    private void setPlayElevate() {
        setLoadingText(R.string.live_load_elevate);
        mSurfaceView.setBackgroundColor(Color.BLACK);
    }

    private void setPlayLeave() {
        setLoadingText(R.string.live_load_leave);
        mSurfaceView.setBackgroundColor(Color.BLACK);
    }

    private void setPlayError() {
        setLoadingText(R.string.live_load_error);
        mSurfaceView.setBackgroundColor(Color.BLACK);
    }

    private void setPlayEnd() {
        getSupportActionBar().show();
        setLoadingText(R.string.live_end);
        mLoadTitleView.setOnClickListener(null);
        mSurfaceView.setBackgroundColor(Color.BLACK);
        // The ended state also releases the player.
        release();
    }

    protected void setLiveChatLoadShowStatus(int visibilityStatus) {
        // Takes a View visibility constant directly.
        mChatLoadProgressBar.setVisibility(visibilityStatus);
    }

    private List<Integer> mLoadingErrorResIds;

    private void setLoadingText(int id) {
        // Ids in the list are shown as given. Any other non-zero id is ignored.
        if (mLoadingErrorResIds.contains(id)) {
            mLoadTitleView.setText(id);
        }

        // 0 means the text is derived from the flags: stream off if both are off or isComplete is
        // set, audio-only if video is off, otherwise empty.
        if (id == 0) {
            if ((!isLiveStatusOn && !isAudioStatusOn) || isComplete) {
                mLoadTitleView.setText(R.string.stream_off);
            } else if (!isLiveStatusOn) {
                mLoadTitleView.setText(R.string.audio_live);
            } else {
                if (!isAudioStatusOn) {
                    mLoadTitleView.setText("");
                } else {
                    mLoadTitleView.setText("");
                }
            }
        }
    }

    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // Builds the player if a path is already set, or reattaches the existing one to the
            // new surface.
            prepare();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Keeps the player alive while the surface is gone.
            releaseWithoutStop();
        }
    };
    /**
     * Floating position saved by onSwitch and applied to the container that takes over the
     * floating role.
     */
    float[] mSurfacePosition  = new float[2];

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape returns to portrait and consumes the key. In portrait the default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            optimizeVideoRatio(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            changeScreenToPortrait();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves the same way: in landscape it rotates back to portrait,
        // in portrait it goes back.
        if (item.getItemId() == android.R.id.home) {
            int orientation = getResources().getConfiguration().orientation;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                optimizeVideoRatio(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                changeScreenToPortrait();
            }else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After rotation, the controller, the page layout and the loading text are updated for the
        // new orientation.
        mMediaController.updateStatus(newConfig.orientation);
        requestLayoutResourcePlayer(mResourcePlayer, mResourcePlayer.getDrawable(),
                getResourcePlayerParentWidth(), getResourcePlayerParentHeight(), mPortion);
        requestLoadingLayout();
    }

    private AVOptions getOptions(Intent i) {
        // Intent extras choose the options. Both liveStreaming and mediaCodec default to 1 when
        // absent.
        AVOptions options = new AVOptions();

        final int isLiveStreaming = i.getIntExtra("liveStreaming", 1);
        options.setInteger("timeout", CONNECT_TIMEOUT);
        // Only a value other than 1 adds the cache directory.
        if (isLiveStreaming != 1) {
            options.setString("cache-dir", Config.DEFAULT_CACHE_DIR);
        }
        int mediaCodec = getIntent().getIntExtra("mediaCodec", 1);
        options.setInteger("mediacodec", mediaCodec);
        return options;
    }

    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height) {
            Log.i(TAG, "onVideoSizeChanged, width = " + width + ",height = " + height);
        }
    };

    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer mp, int preparedTime) {
            // Playback starts here after prepareAsync completes, both for a first prepare and for
            // a restart from syncLive.
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
            // Clearing the flag lets start() resume this player directly next time.
            mIsStopped = false;
        }
    };

    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            // Every info event is reported as handled by returning true.
            switch (what) {
                // rendering started
                case 3:
                case 10002:
                    setLoadingText(0);
                    mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
                    break;
                // buffering started
                case 701:
                    setLoadingText(R.string.live_buffering);
                    break;
                // buffering ended
                case 702:
                    setLoadingText(0);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent + "%");
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer mp) {
            // Only shows a fixed toast. The player is not released or reset here.
            showToastTips("直播完成");
        }
    };

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            // Each code maps to one reaction. Only the default case, which closes the screen,
            // returns true.
            boolean handled = false;
            switch (errorCode) {
                case -4:
                case -2:
                    setPlayError();
                    stop();
                    // After the error text, the player is stopped and a tap on the loading text
                    // retries.
                    mLoadTitleView.setOnClickListener(mVideoErrorClickListener);
                    break;
                case -3:
                    // This code opens or checks the reconnect window instead of stopping at once.
                    tryConnect();
                    break;
                default:
                    showToastTips("unknown error !");
                    finish();
                    handled = true;
                    break;
            }
            return handled;
        }
    };

    private View.OnClickListener mVideoErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A retry runs only when the network is available. It clears the timeout state so a
            // new window can open, and start() rebuilds the player because stop() set mIsStopped.
            if (Utils.isNetworkAvailable(PLMediaPlayerActivity.this)) {
                mTimeoutDuration = 0;
                isTimeout = false;
                setPlayOnBuffering();
                start();
            } else {
                showToastTips(getString(R.string.network_error));
            }
        }
    };

    private void tryConnect() {
        // The first call records the time. Later calls give up once more than 10000 ms have
        // passed. Example: first at t = 0, nothing at t = 4000, error and stop at t = 12000.
        if (!isTimeout && mTimeoutDuration != 0 && System.currentTimeMillis() - mTimeoutDuration > CONNECT_TIMEOUT) {
            setPlayError();
            stop();
            isTimeout = true;
            mLoadTitleView.setOnClickListener(mVideoErrorClickListener);
        } else if (mTimeoutDuration == 0) {
            mTimeoutDuration = System.currentTimeMillis();
        }
    }

    private void showToastTips(final String tips) {
        // Toasts are dropped while paused. runOnUiThread lets any thread call this method.
        if (!mIsActivityPaused) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancelling the previous toast leaves only the newest one visible.
                    if (mToast != null)
                        mToast.cancel();
                    mToast = Toast.makeText(PLMediaPlayerActivity.this, tips, Toast.LENGTH_SHORT);
                    mToast.show();
                }
            });
        }
    }
}
