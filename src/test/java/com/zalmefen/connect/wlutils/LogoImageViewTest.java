package com.zalmefen.connect.wlutils;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The logo view shows the horizontal logo it finds by name. */
@RunWith(RobolectricTestRunner.class)
public class LogoImageViewTest {

    @Test
    public void showsTheHorizontalLogo() {
        LogoImageView logo = new LogoImageView(RuntimeEnvironment.getApplication(), null);
        BitmapDrawable drawable = (BitmapDrawable) logo.getDrawable();
        assertEquals(240, drawable.getBitmap().getWidth());
        assertEquals(60, drawable.getBitmap().getHeight());
    }
}
