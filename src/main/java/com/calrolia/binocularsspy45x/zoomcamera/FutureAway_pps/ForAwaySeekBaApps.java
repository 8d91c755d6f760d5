/*
 * Turns touches into listener calls. ACTION_DOWN calls onSeekStart with the position along the
 * strip, and ACTION_MOVE calls onSeekChange with the difference from lastPosition, which every
 * event then updates. The strip counts as vertical whenever it is taller than wide; that decides
 * both the axis that is read and how the bar is drawn.
 */
package com.calrolia.binocularsspy45x.zoomcamera.FutureAway_pps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A drag strip. A touch down reports the position along it; each move reports the signed
 * distance moved since the previous event along its long side, up or right positive.
 */
public class ForAwaySeekBaApps extends View {

    public interface SeekListener {
        void onSeekStart(ForAwaySeekBaApps seekBar, double position);

        void onSeekChange(double delta);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekListener listener;
    private float lastPosition;

    public ForAwaySeekBaApps(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x80FFFFFF);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnSeekBarChangeListener(SeekListener listener) {
        this.listener = listener;
    }

    private boolean isVertical() {
        return getHeight() > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a vertical strip the y value is flipped, so position counts from the bottom and
        // dragging up gives a positive delta.
        float position = isVertical() ? getHeight() - event.getY() : event.getX();
        if (listener != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                listener.onSeekStart(this, position);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                listener.onSeekChange(position - lastPosition);
            }
        }
        // Stored for every event, touch-down included, so the first move's delta is measured from
        // the touch-down point; this happens even with no listener set.
        lastPosition = position;
        // Returning true claims the gesture, so the later move events keep arriving here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is a quarter of the short side thick and is inset by that much at both ends; on
        // 100 x 400 it runs from y 25 to 375 and is 25 px thick.
        float width = Math.min(getWidth(), getHeight()) / 4f;
        paint.setStrokeWidth(width);
        if (isVertical()) {
            canvas.drawLine(getWidth() / 2f, width, getWidth() / 2f, getHeight() - width, paint);
        } else {
            canvas.drawLine(width, getHeight() / 2f, getWidth() - width, getHeight() / 2f, paint);
        }
    }
}
