/*
 * Draws a fixed 270-degree arc, inset by half its stroke so the round caps stay inside the bounds,
 * and turns it by moving startAngle. start() schedules the spin runnable through the drawable's
 * callback; each run advances the angle, asks for a redraw and schedules itself again while
 * running is true. stop() clears the flag and removes the pending run, so at most one run is ever
 * queued.
 */
package no.dravanor.loyaltyapp.components.common.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinning arc in one colour, for progress bars below API 21.
 */
public class IndeterminateDrawable extends Drawable implements Animatable {
    private static final long FRAME_MILLIS = 16;
    /**
     * At 6 degrees every 16 ms a full turn takes 60 frames, about 960 ms.
     */
    private static final float DEGREES_PER_FRAME = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float strokeWidth;
    private float startAngle;
    private boolean running;

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            // Wraps into 0..359, e.g. 357 + 6 = 363 gives 3.
            startAngle = (startAngle + DEGREES_PER_FRAME) % 360;
            invalidateSelf();
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
            }
        }
    };

    public IndeterminateDrawable(int color, float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        float inset = strokeWidth / 2;
        arcBounds.set(getBounds());
        // E.g. 100 px bounds with an 8 px stroke give an arc rectangle from 4 to 96.
        arcBounds.inset(inset, inset);
        canvas.drawArc(arcBounds, startAngle, 270, false, paint);
    }

    @Override
    public void start() {
        // Guards against a second start queuing a second runnable, which would double the speed.
        if (!running) {
            running = true;
            scheduleSelf(spin, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(spin);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the arc covers only part of its bounds, with anti-aliased edges.
        return PixelFormat.TRANSLUCENT;
    }
}
