// Stand-in for the outside library PLDroidPlayer (Qiniu's video player with native decoders),
// which no registry serves. Only the members the app calls. It decodes nothing: it keeps the
// player state and calls the listeners on the main thread, so prepare -> start -> playing runs.
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;

public class PLMediaPlayer {

    // what of onInfo when the first frame is rendered
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    // errorCode of onError for a player prepared without a data source
    private static final int ERROR_CODE_INVALID_URI = -2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mDataSource;

    private boolean mPlaying;
    private boolean mReleased;
    private long mStartTime;

    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    // Options, display, wake mode, volume, size, completion and buffering only matter to a real
    // decoder, so this player takes them and keeps nothing.
    public PLMediaPlayer(Context context, AVOptions options) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setWakeMode(Context context, int mode) {
    }

    public void setVolume(float leftVolume, float rightVolume) {
    }

    public void setDataSource(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("empty data source");
        }
        mDataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    /**
     * Reports onPrepared on the main thread, with the time the preparation took. Without a data
     * source it reports onError instead.
     */
    public void prepareAsync() {
        final long prepareStart = SystemClock.elapsedRealtime();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                if (mDataSource == null) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(PLMediaPlayer.this, ERROR_CODE_INVALID_URI);
                    }
                    return;
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(PLMediaPlayer.this,
                            (int) (SystemClock.elapsedRealtime() - prepareStart));
                }
            }
        });
    }

    /**
     * Starts playing and reports the first rendered frame through onInfo.
     */
    public void start() {
        if (mReleased) {
            return;
        }
        if (!mPlaying) {
            mPlaying = true;
            mStartTime = SystemClock.elapsedRealtime();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && mPlaying && mOnInfoListener != null) {
                    mOnInfoListener.onInfo(PLMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            }
        });
    }

    public void pause() {
        mPlaying = false;
    }

    public void stop() {
        mPlaying = false;
    }

    // Back to the idle state: the data source has to be set again.
    public void reset() {
        mPlaying = false;
        mDataSource = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void release() {
        mPlaying = false;
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    // Milliseconds played since start(), or 0 when not playing.
    public long getRtmpVideoTimestamp() {
        // Counts from the latest start(), so after pause() or stop() a resumed player starts again
        // at 0. PLDroidPlayer instead reads the timestamp carried in the RTMP stream.
        return mPlaying ? SystemClock.elapsedRealtime() - mStartTime : 0;
    }

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp, int preparedTime);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer mp, int width, int height);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }
}
