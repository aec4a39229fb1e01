package appboy;

import android.content.Context;
import android.widget.ImageView;

import com.appboy.IAppboyImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Lets Braze show its images through the app's Universal Image Loader.
 */
public class AppboyImageLoader implements IAppboyImageLoader {

    @Override
    public void renderUrlIntoView(Context context, String imageUrl, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageUrl, imageView);
    }
}
