/*
 * Stand-in for the LikeButton widget library (not served by any registry here): a star that a tap
 * turns on or off. Liked and not liked show as two plain placeholder shapes in different colours.
 */
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LikeButton extends ImageView {
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiked(!liked);
                if (onLikeListener == null) {
                    return;
                }
                if (liked) {
                    onLikeListener.liked(LikeButton.this);
                } else {
                    onLikeListener.unLiked(LikeButton.this);
                }
            }
        });
        setLiked(false);
    }

    /** Shows the state without calling the listener. */
    public void setLiked(Boolean status) {
        liked = status;
        GradientDrawable star = new GradientDrawable();
        star.setShape(GradientDrawable.OVAL);
        star.setColor(liked ? Color.rgb(0xF3, 0x9C, 0x12) : Color.rgb(0x9E, 0x9E, 0x9E));
        star.setSize(48, 48);
        setImageDrawable(star);
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        onLikeListener = likeListener;
    }
}
