/*
 * Builds five star views in a horizontal row and keeps them in step with one rating value. A tap
 * on a star calls setStar, which clamps the value and hands each star its own filled fraction,
 * then tells the listener. Each star redraws from that fraction, painting a grey shape and then
 * gold over a clipped width. setClickable is passed down to the stars, and the tap handler also
 * checks the bar's own flag.
 */
package com.lorromex.stransapp.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of five stars. Tapping a star sets the rating to it (the stars up to it fill) and tells
 * the listener; {@link #setStar(float)} shows a rating without telling it. When not clickable the
 * stars only show the rating.
 */
public class RatingBar extends LinearLayout {
    /**
     * The child count that setStar, the tap handlers and getChildAt all rely on.
     */
    private static final int STARS = 5;
    private static final int STAR_DP = 32;

    private float star;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Density-independent size to pixels, truncated: at density 2.0 a star is 64 px square,
        // with a 16 px gap after it.
        int size = (int) (STAR_DP * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < STARS; i++) {
            // A one-based copy of the loop index for the listener below: the third star rates 3.
            final int count = i + 1;
            StarView starView = new StarView(context);
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = size / 4;
            starView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps change nothing when the bar is not clickable.
                    if (!isClickable()) {
                        return;
                    }
                    // The stars are redrawn before the listener hears the new count.
                    setStar(count);
                    if (onRatingChangeListener != null) {
                        onRatingChangeListener.onRatingChange(count);
                    }
                }
            });
            addView(starView, params);
        }
        // Taps rate by default. super is called because setOnClickListener has already made each
        // star clickable.
        super.setClickable(true);
    }

    /** Shows the rating: the first (int) star stars filled, a half star for a fraction of .5 or more. */
    public void setStar(float star) {
        // Clamped to 0..5, so 7 shows five stars and -1 shows none.
        this.star = Math.max(0, Math.min(STARS, star));
        for (int i = 0; i < STARS; i++) {
            StarView starView = (StarView) getChildAt(i);
            // Each star gets its share of the rating: 3.6 gives 1, 1, 1, 0.6 and then 0 (-0.4 is
            // raised to 0).
            starView.fill = Math.max(0f, Math.min(1f, this.star - i));
            starView.invalidate();
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // The stars get the same flag, so a bar that only shows a rating does not take taps.
        super.setClickable(clickable);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setClickable(clickable);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    public interface OnRatingChangeListener {
        /**
         * Taps always pass a whole count from 1 to 5.
         */
        void onRatingChange(float ratingCount);
    }

    /** One five-pointed star: gold where filled, grey outline otherwise. */
    private static class StarView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Kept between 0 and 1 by setStar, and read in onDraw.
         */
        float fill;

        StarView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The path is rebuilt on every draw, so it follows the view's current size.
            Path path = star(getWidth(), getHeight());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
            canvas.drawPath(path, paint);
            if (fill > 0) {
                canvas.save();
                // Gold covers the full width from 1, half the width from 0.5 up to 1, and nothing
                // below 0.5. So 0.6 draws half a star, and 0.3 clips to zero width.
                canvas.clipRect(0, 0, getWidth() * (fill >= 1 ? 1f : fill >= 0.5f ? 0.5f : 0f), getHeight());
                paint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
                canvas.drawPath(path, paint);
                // Drops the clip so later drawing on this canvas is not cut.
                canvas.restore();
            }
        }

        private static Path star(int w, int h) {
            // The radius comes from the shorter side, so the star fits a view that is not square.
            // The inner corners sit at 40% of it.
            float cx = w / 2f, cy = h / 2f, outer = Math.min(w, h) / 2f, inner = outer * 0.4f;
            Path path = new Path();
            for (int i = 0; i < 10; i++) {
                // Ten corners 36° apart. The first is at -90°, which with y growing downwards is
                // the top point.
                double angle = Math.PI / 5 * i - Math.PI / 2;
                float r = i % 2 == 0 ? outer : inner;
                float x = (float) (cx + r * Math.cos(angle));
                float y = (float) (cy + r * Math.sin(angle));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // Joins the last inner corner back to the top point.
            path.close();
            return path;
        }
    }
}
