/*
 * Stand-in for the RatingView library (not served here): five stars, filled up to the rating.
 */
package com.github.ornolfr.ratingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws five circles, amber below the rounded rating and grey after it, so 3.6 fills four. This
 * stub ignores the layout attributes, unlike the library, which draws star drawables.
 */
public class RatingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getHeight(), getWidth() / 5f);
        for (int i = 0; i < 5; i++) {
            paint.setColor(i < Math.round(rating) ? 0xFFFFB300 : 0xFFE0E0E0);
            canvas.drawCircle(size * (i + 0.5f), getHeight() / 2f, size * 0.4f, paint);
        }
    }
}
