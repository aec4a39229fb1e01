package app.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.AppHelper;
import app.data.lookup.CategoryCache;

/**
 * The parts that the outlet and merchant rows of the lists share: the badges of a merchant's
 * categories (and its delivery mark), the logo with its spinner, and the outlet's distance.
 */
public class MerchantRowHelper {

    private final Activity activity;
    private DisplayImageOptions logoOptions;

    public MerchantRowHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * One icon per category of the merchant (the merchant given, else the outlet's), in the order
     * of its comma-separated category names, then the delivery mark when it has delivery offers.
     */
    public void bindTypes(ModelOutletItem outlet, ModelMerchant merchant, LinearLayout container) {
        if (merchant == null && outlet != null) {
            merchant = outlet.getMerchant();
        }
        if (merchant == null || container == null) {
            return;
        }
        int size = activity.getResources().getDimensionPixelOffset(R.dimen.d_20);
        if (merchant.getCategory() != null) {
            for (String category : merchant.getCategory().split(",")) {
                String image = CategoryCache.getCategoryImage(category.trim());
                if (image != null) {
                    ImageView icon = newIcon(container, size);
                    AppHelper.displayImage(icon, image);
                }
            }
        }
        if ("true".equalsIgnoreCase(merchant.getHas_delivery_offers())) {
            newIcon(container, size).setImageResource(R.drawable.delivery_logo_small);
        }
    }

    private ImageView newIcon(LinearLayout container, int size) {
        ImageView icon = new ImageView(activity);
        icon.setPadding(1, 1, 1, 1);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(icon, new LinearLayout.LayoutParams(size, size));
        return icon;
    }

    /**
     * Loads a logo; the spinner, when there is one, goes once the image is in or has failed (the
     * placeholder shows then). A null or empty address loads nothing.
     */
    public void loadLogo(ImageView logo, final ProgressBar progress, String url) {
        if (url == null || url.isEmpty()) {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            return;
        }
        if (logoOptions == null) {
            logoOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.entertainer_smile)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        ImageLoader.getInstance().displayImage(url, logo, logoOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The outlet's distance: metres up to 1000, whole kilometres above; nothing when the distance
     * is not known (0).
     */
    public String getDistanceText(ModelOutletItem outlet) {
        long distance = outlet.getDistance();
        if (distance == 0) {
            return "";
        }
        if (distance <= 1000) {
            return String.format("%s%s", distance, activity.getResources().getString(R.string.m));
        }
        return String.format("%s%s", distance / 1000, activity.getResources().getString(R.string.km));
    }
}
