/*
 * Loads the image at the "url" extra into the full-screen view through AppHelper.displayImage, and
 * wires the close button to a CloseClickListener bound to this screen.
 */
package com.zalmefen.connect.utils;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.AppHelper;

/**
 * A merchant's 360 picture (extra "url") full screen; the close button ends the screen.
 */
public class Activity360ImageDisplay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_360_image);
        AppHelper.displayImage((ImageView) findViewById(R.id.iv_360_image), getIntent().getStringExtra("url"));
        findViewById(R.id.iv_close).setOnClickListener(new CloseClickListener(this));
    }
}
