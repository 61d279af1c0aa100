/*
 * Records finger strokes into a single Path. A touch down starts a new subpath, a move appends
 * segments including batched historical points, and a lift ends the stroke; onDraw strokes that
 * Path with one paint. The listener hears when signing starts, when a stroke ends and when the pad
 * is cleared. getSignatureBitmap redraws the same Path on a fresh white bitmap, so it holds every
 * stroke since the last clear.
 */
package com.lorromex.stransapp.activitygrab.sign.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pad the driver signs on with a finger: each stroke is drawn as a black line.
 * {@link #getSignatureBitmap()} gives the signature as a picture, black on white, the size of the
 * pad; {@link #clear()} wipes it.
 */
public class SignaturePad extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * All strokes share this one Path, which grows until clear() resets it.
     */
    private final Path path = new Path();
    private OnSignedListener onSignedListener;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The width is 5 dp in pixels; at density 2.0 the stroke is 10 px wide.
        paint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        onSignedListener = listener;
    }

    public void clear() {
        path.reset();
        invalidate();
        if (onSignedListener != null) {
            onSignedListener.onClear();
        }
    }

    /** The signature, black strokes on white, as large as the pad. */
    public Bitmap getSignatureBitmap() {
        // Math.max(1, …) keeps createBitmap from failing on a pad not laid out yet, whose size is
        // 0; such a pad gives a 1×1 white picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents such as a scroll view from taking over the gesture while the
                // finger signs.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                // A zero-length segment lets a single tap leave a dot, drawn by the round cap.
                path.lineTo(x, y);
                if (onSignedListener != null) {
                    onSignedListener.onStartSigning();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event can batch several samples; adding the historical points keeps fast
                // strokes from cutting corners.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                if (onSignedListener != null) {
                    onSignedListener.onSigned();
                }
                break;
            default:
                // Other actions, such as cancel, are left unhandled and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public interface OnSignedListener {
        void onStartSigning();

        void onSigned();

        void onClear();
    }
}
