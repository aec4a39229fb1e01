/*
 * Draws a square circular progress ring: a full circle in the background colour, with an arc in
 * the progress colour over it whose sweep is progress divided by max. The constructor reads the
 * XML attributes once into fields and two Paint objects. onMeasure sizes the view and fills
 * bounds, and onDraw then uses bounds, so drawing relies on a measure pass having run first. The
 * setters update fields and paints and then invalidate, and setProgressWithAnimation drives
 * setProgress through an ObjectAnimator.
 */
package com.zalmefen.connect.gamification.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zalmefen.hcvmentertainer.R;

public class CircleProgressBar extends View {

    private Paint progressPaint;
    private Paint trackPaint;
    /**
     * Uses the same units as max; a value of 0 draws no arc.
     */
    private float progress = 0.0f;
    /**
     * Measured in pixels; half of it insets bounds so that the stroke stays inside the view.
     */
    private float strokeWidth = 4.0f;
    /**
     * -90 degrees starts the arc at 12 o'clock, and positive sweeps run clockwise.
     */
    private int startAngle = -90;
    private int backgroundColor;
    private int color;
    private int max = 100;
    private int min = 0;
    /**
     * Allocated in readAttributes and set in onMeasure; onDraw only reads it.
     */
    private RectF bounds;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        bounds = new RectF();
        // Each read passes the field's current value as its default. A missing attribute therefore
        // keeps a 4px stroke, progress 0, min 0, max 100 and colour 0, which is fully transparent.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircleProgressBar, 0, 0);

        try {
            // These indices refer to positions in R.styleable.CircleProgressBar, so reordering
            // that array changes which attribute each line reads.
            strokeWidth = a.getDimension(3, strokeWidth);
            progress = a.getFloat(2, progress);
            color = a.getInt(4, color);
            backgroundColor = a.getInt(5, backgroundColor);
            min = a.getInt(1, min);
            max = a.getInt(0, max);

        } finally {
            // Recycled in finally, so the TypedArray is released even if a read throws.
            a.recycle();
        }

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(backgroundColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(bounds, trackPaint);
        // Example: progress 25 and max 100 give 360*25/100 = 90 degrees, an arc from 12 o'clock to
        // 3 o'clock.
        float angle = 360 * progress / max;
        canvas.drawArc(bounds, startAngle, angle, false, progressPaint);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The smaller side wins, so the view is square and the circle is not stretched.
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
        // Example: a 300x200 space with a 4px stroke measures 200x200 and gives bounds
        // (2,2,198,198), so the stroke's outer edge touches the view edge.
        bounds.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        // With a single value, the animator starts from getProgress and calls setProgress by name
        // on each frame, so renaming those methods breaks the animation; it runs for 1500 ms with
        // deceleration.
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, "progress", progress);
        progressAnimator.setDuration(1500);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        trackPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
        requestLayout();// Because it should recalculate its bounds
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        trackPaint.setColor(backgroundColor);
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }
}
