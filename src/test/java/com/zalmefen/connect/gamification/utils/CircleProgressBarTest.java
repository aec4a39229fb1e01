package com.zalmefen.connect.gamification.utils;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;

import com.zalmefen.hcvmentertainer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ring takes each layout attribute at the place its styleable gives it. */
@RunWith(RobolectricTestRunner.class)
public class CircleProgressBarTest {

    @Test
    public void readsItsLayoutAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.max, "200")
                .addAttribute(R.attr.min, "10")
                .addAttribute(R.attr.progress, "50.5")
                .addAttribute(R.attr.strokeWidth, "8px")
                .addAttribute(R.attr.color, "#ff00ff00")
                .addAttribute(R.attr.backgroundColor, "#ff333333")
                .build();
        CircleProgressBar ring = new CircleProgressBar(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(200, ring.getMax());
        assertEquals(10, ring.getMin());
        assertEquals(50.5f, ring.getProgress(), 0f);
        assertEquals(8f, ring.getStrokeWidth(), 0f);
        assertEquals(0xff00ff00, ring.getColor());
    }
}
