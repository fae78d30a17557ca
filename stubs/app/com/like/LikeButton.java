// Stand-in for com.github.jd-alexander:LikeButton (not served by any registry here): a view whose
// click toggles a liked state, shown as a gold (liked) or grey (not liked) square.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LikeButton extends View {
    private boolean liked;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLiked(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiked(!liked);
            }
        });
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        setBackgroundColor(liked ? 0xFFFFC107 : 0xFFBDBDBD);
    }
}
