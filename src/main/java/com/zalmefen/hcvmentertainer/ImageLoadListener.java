/*
 * Glide listener for animated GIF loads that makes each loaded GIF play through once; it ignores
 * the activity passed to its constructor.
 */
package com.zalmefen.hcvmentertainer;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageLoadListener implements RequestListener<GifDrawable> {
    ImageLoadListener(ActivityLanding activityLanding) {
    }

    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        return false;
    }

    public boolean onResourceReady(GifDrawable gifDrawable, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
        // Set before returning false, so Glide hands the drawable, already limited to one loop, to
        // its target as usual.
        gifDrawable.setLoopCount(1);
        return false;
    }
}
