/*
 * Shows hero images as full-width pager slides and opens a viewer when one is tapped.
 * instantiateItem inflates a slide, adds it to the container and binds it: the image loads
 * asynchronously from its URL, and a 360 badge appears when the merchant's 360 map has that URL as
 * a key. Each image view stores its position in its tag so the single shared onClick can tell
 * which URL was tapped. A tap opens the 360 viewer when the map has the URL, otherwise the gallery
 * activity, and logs an analytics event when a merchant is set.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.offerstabs.HeroImagesFragmentActivity;
import com.zalmefen.connect.utils.Activity360ImageDisplay;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;

class HeroImagesPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Activity activity;
    private ArrayList<String> imageUrls;
    /**
     * May be null, in which case no 360 badges appear, taps open the gallery with an empty name,
     * and no events are logged. It is read at bind and click time, so set it before slides are
     * created or refresh afterwards.
     */
    private ModelMerchant merchant;

    HeroImagesPagerAdapter(Activity activity, ArrayList<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Makes every page get recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The tag holds the position as an Integer, which onClick unboxes.
     */
    private void bindSlide(View slideView, int position) {
        ImageView imageView = slideView.findViewById(R.id.imageView_slide);
        imageView.setTag(position);
        imageView.setOnClickListener(this);
        View tv360Icon = slideView.findViewById(R.id.tv_360_icon);
        loadSlideImage(position, imageView, tv360Icon);
    }

    private void loadSlideImage(int position, ImageView imageView, View tv360) {
        if (merchant != null && merchant.getHero_images_360() != null && merchant.getHero_images_360().containsKey(imageUrls.get(position))) {
            tv360.setVisibility(View.VISIBLE);
        } else {
            tv360.setVisibility(View.GONE);
        }
        // Empty or failed URLs show a placeholder drawable; images are cached on disk, left
        // unscaled, decoded as RGB_565 (2 bytes per pixel rather than 4) and shown with a
        // zero-length fade. The listener callbacks do nothing.
        String imageUrl = imageUrls.get(position);
        ImageLoader.getInstance().displayImage(imageUrl, imageView,
                new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.entertainer_smile)
                        .showImageOnFail(R.drawable.entertainer_smile)
                        .resetViewBeforeLoading(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .considerExifParams(true)
                        .displayer(new FadeInBitmapDisplayer(0))
                        .build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }
                });
    }

    @Override
    public float getPageWidth(int position) {
        return 1.0f;
    }

    @Override
    public int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, then added explicitly, so the returned object is the slide
        // view itself; isViewFromObject and destroyItem both depend on that.
        ViewGroup view = (ViewGroup) LayoutInflater.from(this.activity).inflate(R.layout.item_hero_photo, container, false);
        container.addView(view);
        bindSlide(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageView_slide && v.getTag() != null) {
            int clickedPosition = (int) v.getTag();
            // The 360 viewer opens only on KitKat and later; on older versions, or when the URL
            // has no 360 entry, the tap falls through to the gallery.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (merchant != null && merchant.getHero_images_360() != null) {
                    // The size check keeps a tag position from indexing past the current list. The
                    // map's value for the URL becomes the "url" extra, and the return keeps the
                    // gallery from opening as well.
                    if (imageUrls != null && imageUrls.size() > clickedPosition && merchant.getHero_images_360().containsKey(imageUrls.get(clickedPosition))) {
                        Intent intent = new Intent(activity, Activity360ImageDisplay.class);
                        intent.putExtra("url", merchant.getHero_images_360().get(imageUrls.get(clickedPosition)));
                        activity.startActivity(intent);
                        AnalyticsEventJsonHandler.logEvent(activity,
                                "Merchant Detail",
                                "click_360_icon",
                                "{\"merchant_id\":\"" + merchant.getId() + "\"}", true);
                        return;
                    }
                }
            }

            // The gallery receives the whole URL list and starts at the tapped position, with the
            // merchant name or an empty string.
            if (merchant != null) {
                HeroImagesFragmentActivity.start(activity,
                        imageUrls, merchant.getName(), clickedPosition);
            } else {
                HeroImagesFragmentActivity.start(activity,
                        imageUrls, "", clickedPosition);
            }
            if (merchant != null) {
                AnalyticsEventJsonHandler.logEvent(activity,
                        "Merchant Detail",
                        "click_image",
                        "{\"merchant_id\":\"" + merchant.getId() + "\"}", true);
            }
        }
    }

    void setMerchant(ModelMerchant merchant) {
        this.merchant = merchant;
    }

    /**
     * Refills the existing list in place, so a list handed to the constructor is cleared and
     * overwritten. It does not notify the pager; because getItemPosition returns POSITION_NONE, a
     * later notifyDataSetChanged rebuilds every slide.
     */
    void setImages(ArrayList<String> list) {
        if(imageUrls != null) {
            imageUrls.clear();
        } else {
            imageUrls = new ArrayList<>();
        }
        imageUrls.addAll(list);
    }
}
