/*
 * Owns one MediaPlayer per stream. setVideoPath releases any previous player, builds a new one
 * whose listeners forward to the caller's listeners and VideoViewCallback, and prepares it
 * asynchronously. Until preparation finishes, mPrepared is false, the getters report 0 or not
 * playing, and start() and seekTo() are only recorded for onPrepared to apply. The surface
 * callbacks attach and detach the display independently of the player, so the path may be set
 * before or after the surface exists.
 */
package com.velrilia.minasat3sk.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays one stream at a time in a MediaPlayer, shown on this view's surface once it exists.
 * start() and seekTo() given before the stream is prepared take effect when it is.
 */
public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Null before the first setVideoPath and after suspend(); replaced on every new path.
     */
    public MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    /**
     * A position of 0 means no pending seek.
     */
    private int mSeekWhenPrepared;

    private UniversalMediaController mMediaController;
    private VideoViewCallback videoViewCallback;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        // Releasing first keeps only one player alive. Clearing the pending start and seek stops
        // the previous stream's requests from carrying over.
        suspend();
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                // The caller's listener runs first, then the pending seek, then the pending start,
                // so the listener sees the player before the queued requests are applied.
                if (mSeekWhenPrepared > 0) {
                    mp.seekTo(mSeekWhenPrepared);
                }
                if (mStartWhenPrepared) {
                    start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Without a listener this returns false, which MediaPlayer treats as unhandled and
                // follows with the completion callback.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && videoViewCallback != null) {
                    videoViewCallback.onBufferingStart(mp);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && videoViewCallback != null) {
                    videoViewCallback.onBufferingEnd(mp);
                }
                // Other info codes are ignored; only buffering start and end reach the callback.
                return false;
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            // If there is no surface yet, surfaceCreated attaches the display later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A stream that cannot be opened is reported like a playback error.
            if (mOnErrorListener != null) {
                // The player is left unprepared, so start() only queues and the getters keep
                // returning 0.
                mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        // Called before preparation, start only sets the flag; onPrepared calls start() again.
        if (!mPrepared) {
            mStartWhenPrepared = true;
            return;
        }
        mMediaPlayer.start();
        if (mMediaController != null) {
            // The controller leaves its loading state here, on each actual start.
            mMediaController.hideLoading();
        }
        if (videoViewCallback != null) {
            videoViewCallback.onStart(mMediaPlayer);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            if (videoViewCallback != null) {
                videoViewCallback.onPause(mMediaPlayer);
            }
        }
    }

    public void seekTo(int msec) {
        // Before preparation the seek is stored and replaces any earlier pending one. For example,
        // seekTo(5000) then seekTo(9000) seeks once, to 9000.
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * Returns 0 before preparation, which also gives the controller's seek bar a max of 0.
     */
    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    /**
     * Releases the player; a new setVideoPath is needed to play again.
     */
    public void suspend() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Clearing mPrepared keeps the getters and seekTo from touching a released player or a
        // new, unprepared one.
        mPrepared = false;
    }

    public void setFullscreen(boolean fullscreen) {
        if (videoViewCallback != null) {
            videoViewCallback.onScaleChange(fullscreen);
        }
    }

    public void setMediaController(UniversalMediaController controller) {
        mMediaController = controller;
        // Links both ways so the controller's buttons and seek bar act on this view.
        controller.setVideoView(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        videoViewCallback = callback;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player keeps its state without a display, and a later surfaceCreated reattaches it.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
