/*
 * Maps one touch gesture at a time onto player controls. Each ACTION_DOWN records the starting
 * point, player position, music volume and window brightness, and each later move or lift measures
 * the swipe against those baselines. The dominant axis picks the gesture, checked in the order
 * seek, volume, brightness, so a matching seek orientation wins over the others. Events are only
 * observed, never consumed, so views below still receive them.
 */
package com.velrilia.minasat3sk.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * An activity that turns swipes on its screen into player gestures once set() has attached it:
 * along the seek direction a swipe moves the player's position (a whole screen is
 * SEEK_RANGE_MS), along the volume direction it changes the music volume, and a vertical swipe
 * on the left half (or anywhere, when volume is off) changes the window's brightness. A disabled
 * gesture does nothing.
 */
public class Swipper extends AppCompatActivity {

    /**
     * A swipe across the whole screen width or height moves playback by this many milliseconds,
     * which is two minutes.
     */
    private static final int SEEK_RANGE_MS = 120000;

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private Activity attachedActivity;
    private MediaPlayer seekPlayer;
    private Orientation seekOrientation = Orientation.HORIZONTAL;
    private Orientation volumeOrientation = Orientation.VERTICAL;
    private boolean brightnessEnabled, seekEnabled, volumeEnabled;

    private float downX, downY;
    private int downPosition, downVolume;
    private float downBrightness;

    public void set(Activity activity) {
        attachedActivity = activity;
    }

    public void Seek(Orientation orientation, MediaPlayer mediaPlayer) {
        seekOrientation = orientation;
        seekPlayer = mediaPlayer;
    }

    public void Volume(Orientation orientation) {
        volumeOrientation = orientation;
    }

    public void enableBrightness() {
        brightnessEnabled = true;
    }

    public void disableBrightness() {
        brightnessEnabled = false;
    }

    public void enableSeek() {
        seekEnabled = true;
    }

    public void disableSeek() {
        seekEnabled = false;
    }

    public void enableVolume() {
        volumeEnabled = true;
    }

    public void disableVolume() {
        volumeEnabled = false;
    }

    /** The player's position, or -1 once it has been released for the next stream. */
    private int position() {
        // A released MediaPlayer throws IllegalStateException here, so -1 marks a player that
        // cannot be seeked.
        try {
            return seekPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (attachedActivity != null) {
            onSwipe(event);
        }
        return super.dispatchTouchEvent(event);
    }

    private void onSwipe(MotionEvent event) {
        View screen = attachedActivity.getWindow().getDecorView();
        AudioManager audioManager = (AudioManager) attachedActivity.getSystemService(Context.AUDIO_SERVICE);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The baseline is 0 when seeking is off or no player is set, so position() is only
                // called on a player that has been set.
                downPosition = seekEnabled && seekPlayer != null ? position() : 0;
                downVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                downBrightness = attachedActivity.getWindow().getAttributes().screenBrightness;
                // A negative value means the window follows the system brightness, so the swipe
                // starts from the midpoint 0.5.
                if (downBrightness < 0) {
                    downBrightness = 0.5f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                boolean horizontal = Math.abs(dx) > Math.abs(dy);
                Orientation direction = horizontal ? Orientation.HORIZONTAL : Orientation.VERTICAL;
                // Right and up are forward; the share of the screen swiped sets the amount.
                float share = horizontal ? dx / Math.max(1, screen.getWidth()) : -dy / Math.max(1, screen.getHeight());
                // The left half is decided from where the finger went down, not from where it is
                // now.
                boolean onLeftHalf = downX < screen.getWidth() / 2f;
                if (seekEnabled && seekPlayer != null && direction == seekOrientation) {
                    // Seeking waits for the finger to lift, so a drag seeks only once, and -1 from
                    // position() skips a released player.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && position() >= 0) {
                        int position = downPosition + (int) (share * SEEK_RANGE_MS);
                        seekPlayer.seekTo(Math.max(0, Math.min(position, seekPlayer.getDuration())));
                    }
                } else if (volumeEnabled && direction == volumeOrientation && !(brightnessEnabled && onLeftHalf && !horizontal)) {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = downVolume + Math.round(share * max);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, max)), 0);
                } else if (brightnessEnabled && !horizontal) {
                    WindowManager.LayoutParams attributes = attachedActivity.getWindow().getAttributes();
                    // Brightness moves by the share directly, for example 0.5 + 0.3 = 0.8, clamped
                    // to 0.01..1.
                    attributes.screenBrightness = Math.max(0.01f, Math.min(downBrightness + share, 1f));
                    attachedActivity.getWindow().setAttributes(attributes);
                }
                break;
        }
    }
}
