/*
 * Draws a 270-degree arc inset by its stroke width, and while started redraws itself about every
 * 16 ms, advancing 8 degrees each frame.
 */
package com.pribevel.wechatrestore.ui3.customize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading spinner: an arc that turns between start() and stop().
 */
public class UI3RotateLoading extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean started;
    private int angle;

    public UI3RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Converts 4 dp to pixels using the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF1AAD19);
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        // Inset by a whole stroke width so the round-capped stroke stays inside the view.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // At 8 degrees per 16 ms frame, one turn takes 45 frames, about 0.72 s; the modulo keeps
        // angle between 0 and 352.
        angle = (angle + 8) % 360;
        // Schedules the next frame itself; stop() ends the loop because the next onDraw returns
        // before posting again.
        postInvalidateDelayed(16);
    }
}
