/*
 * Builds its child views in code and switches between three states. Loading shows only the spinner
 * and ignores taps, error shows only the message, and in the controls state show() reveals the
 * controls for a timeout. While the controls are visible, a one-second loop mirrors the video
 * view's duration, position and play state onto the seek bar and button, and the bar and button
 * drive the video view back. The video view calls setVideoView and hideLoading, so control clicks
 * rely on setVideoView having been called.
 */
package com.velrilia.minasat3sk.mediaplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The overlay over a UniversalVideoView: the title, play/pause and a seek bar bound to the video,
 * a loading state until playback starts, and an error message in place of the controls. A tap
 * shows the controls for a while.
 */
public class UniversalMediaController extends FrameLayout {

    private static final int DEFAULT_TIMEOUT = 3000;

    private UniversalVideoView mVideoView;
    private final TextView mTitle;
    private final LinearLayout mControls;
    private final ImageButton mPlayPause;
    private final SeekBar mSeekBar;
    private final ProgressBar mLoading;
    private final TextView mError;

    /**
     * Posted by show() after the timeout. Once the controls are hidden, the progress loop stops at
     * its next run.
     */
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            mTitle.setVisibility(GONE);
            mControls.setVisibility(GONE);
        }
    };

    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            // The loop reschedules itself only while the controls are visible, so it ends on its
            // own once they are hidden.
            if (mVideoView != null && mControls.getVisibility() == VISIBLE) {
                mSeekBar.setMax(mVideoView.getDuration());
                mSeekBar.setProgress(mVideoView.getCurrentPosition());
                mPlayPause.setImageResource(mVideoView.isPlaying()
                        ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                postDelayed(this, 1000);
            }
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mControls = new LinearLayout(context);
        mPlayPause = new ImageButton(context);
        mPlayPause.setImageResource(android.R.drawable.ic_media_play);
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
                // Restarts the hide timer so the controls stay up after a tap on the button.
                show(DEFAULT_TIMEOUT);
            }
        });
        mControls.addView(mPlayPause);
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The progress loop's own setProgress calls report fromUser
                // false and must not send the video back to an older position.
                if (fromUser) {
                    mVideoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the controls from hiding mid-drag; releasing the thumb restarts the timer.
                removeCallbacks(mHide);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                show(DEFAULT_TIMEOUT);
            }
        });
        // Weight 1 with zero width lets the seek bar take all the room the button leaves.
        mControls.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mControls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mLoading = new ProgressBar(context);
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mError = new TextView(context);
        mError.setTextColor(Color.WHITE);
        mError.setGravity(Gravity.CENTER);
        addView(mError, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows the controls only in the playing state; while loading or showing an
                // error it does nothing.
                if (mError.getVisibility() != VISIBLE && mLoading.getVisibility() != VISIBLE) {
                    show(DEFAULT_TIMEOUT);
                }
            }
        });
        // Starts in the loading state until the video view calls hideLoading from start().
        showLoading();
    }

    void setVideoView(UniversalVideoView videoView) {
        mVideoView = videoView;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Shows the title and the controls; a timeout of 0 keeps them until hidden.
     */
    public void show(int timeout) {
        mTitle.setVisibility(VISIBLE);
        mControls.setVisibility(VISIBLE);
        // Removing each callback before posting keeps a single progress loop and a single pending
        // hide, however often show() is called. For example, show(3000) at 0 and again at 2000
        // hides at 5000, not 3000.
        removeCallbacks(mUpdateProgress);
        post(mUpdateProgress);
        removeCallbacks(mHide);
        if (timeout > 0) {
            postDelayed(mHide, timeout);
        }
    }

    public void showLoading() {
        mError.setVisibility(GONE);
        // Hides any earlier error and the controls so that the spinner replaces them.
        mControls.setVisibility(GONE);
        mLoading.setVisibility(VISIBLE);
    }

    void hideLoading() {
        mLoading.setVisibility(GONE);
        // Playback has started, so the controls appear for the default 3000 ms.
        show(DEFAULT_TIMEOUT);
    }

    public void showError(String message) {
        mLoading.setVisibility(GONE);
        mControls.setVisibility(GONE);
        mError.setText(message);
        mError.setVisibility(VISIBLE);
    }
}
