/*
 * Stand-in for the Braze (Appboy) SDK's image loader hook (see Appboy.java).
 */
package com.appboy;

import android.content.Context;
import android.widget.ImageView;

public interface IAppboyImageLoader {

    void renderUrlIntoView(Context context, String imageUrl, ImageView imageView);
}
