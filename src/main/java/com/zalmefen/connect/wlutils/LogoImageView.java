/*
 * Image view that, once inflated from a layout, always shows the packaged horizontal logo
 * drawable, decoded into a bitmap.
 */
package com.zalmefen.connect.wlutils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class LogoImageView extends AppCompatImageView {
    public LogoImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Runs after super has applied any XML src, so the logo replaces it.
        loadLogo();
    }

    private void loadLogo() {
        // The drawable is found by name at run time, not through R; getIdentifier returns 0 when
        // no drawable has that name.
        int identifier = getContext().getResources().getIdentifier("hcvm_entertainer_horizontal_logo", "drawable", getContext().getPackageName());
        setImageBitmap(BitmapFactoryInstrumentation.decodeResource(getContext().getResources(), identifier));
    }
}
