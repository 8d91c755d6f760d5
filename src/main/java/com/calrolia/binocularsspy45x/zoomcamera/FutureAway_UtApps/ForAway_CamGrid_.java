/*
 * Draws a translucent white overlay: a circle with a cross at the centre and, while showOnlyTarget
 * is false, two vertical and two horizontal lines at the thirds. setShowOnlyTarget redraws at
 * once.
 */
package com.calrolia.binocularsspy45x.zoomcamera.FutureAway_UtApps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the preview: a centre target and, unless only the target is shown, the lines that
 * cut the picture into thirds.
 */
public class ForAway_CamGrid_ extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showOnlyTarget;

    public ForAway_CamGrid_(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, so it looks equally thick on any screen density.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setShowOnlyTarget(boolean showOnlyTarget) {
        this.showOnlyTarget = showOnlyTarget;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The target's radius follows the shorter side; on 1080 x 1920, r is 90 and the cross arms
        // reach 135 px from the centre.
        float r = Math.min(w, h) / 12;
        canvas.drawCircle(w / 2, h / 2, r, paint);
        canvas.drawLine(w / 2 - r * 1.5f, h / 2, w / 2 + r * 1.5f, h / 2, paint);
        canvas.drawLine(w / 2, h / 2 - r * 1.5f, w / 2, h / 2 + r * 1.5f, paint);
        if (!showOnlyTarget) {
            // i = 1 and 2 put lines at one third and two thirds of each side.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
                canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
            }
        }
    }
}
