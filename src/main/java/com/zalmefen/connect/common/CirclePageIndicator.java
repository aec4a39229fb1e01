/*
 * Draws one dot per pager page, centred across the view, and fills the dot of the current page.
 * setViewPager stores the pager, listens for page changes and takes the starting page.
 * onPageSelected updates the current page and redraws. The dot size comes from the view's height,
 * and the page count is read from the adapter on every draw.
 */
package com.zalmefen.connect.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Dots under a pager, one per page, the current one filled (the ViewPagerIndicator call
 * setViewPager).
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int current;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        current = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter the count is 0, so nothing is drawn.
        int count = pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        // Worked example: height 40 gives radius 10 and step 30; with width 200 and 3 pages, start
        // = (200 − 60) / 2 = 70, so the dot centres fall at 70, 100 and 130.
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float start = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(start + i * step, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only page selection triggers a redraw; scroll offsets are ignored, so the filled dot
        // jumps rather than slides.
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
