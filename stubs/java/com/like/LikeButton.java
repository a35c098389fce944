// Small replacement for the Like Button library (not served here): a heart-like toggle that a
// tap flips, drawn filled red when liked and white when not, telling its listener.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class LikeButton extends AppCompatImageView implements View.OnClickListener {
    private final GradientDrawable icon = new GradientDrawable();
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon.setShape(GradientDrawable.OVAL);
        icon.setSize(48, 48);
        icon.setStroke(3, Color.DKGRAY);
        setImageDrawable(icon);
        setOnClickListener(this);
        setLiked(false);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        icon.setColor(liked ? Color.RED : Color.WHITE);
        setContentDescription(liked ? "liked" : "not liked");
        invalidate();
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public void onClick(View view) {
        setLiked(!liked);
        if (listener != null) {
            if (liked) {
                listener.liked(this);
            } else {
                listener.unLiked(this);
            }
        }
    }
}
