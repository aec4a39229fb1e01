package app.adapters;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.AppHelper;
import app.data.lookup.CategoryCache;

/**
 * The badges of a merchant row (the merchant lists share it): one icon per category of the
 * merchant, or of the outlet's merchant, then the delivery icon for a merchant with delivery
 * offers, as MerchantListAdapter.bindBadges lays them out.
 */
class MerchantRowHelper {

    private final Activity activity;

    MerchantRowHelper(Activity activity) {
        this.activity = activity;
    }

    void bindTypes(ModelOutletItem outlet, ModelMerchant merchant, LinearLayout container) {
        ModelMerchant owner = merchant != null ? merchant : outlet != null ? outlet.getMerchant() : null;
        if (owner == null) {
            return;
        }
        int imageSize = activity.getResources().getDimensionPixelOffset(R.dimen.d_20);
        if (owner.getCategory() != null) {
            for (String categoryId : owner.getCategory().split(",")) {
                ImageView imageView = new ImageView(activity);
                AppHelper.displayImage(imageView, CategoryCache.getCategoryImage(categoryId));
                imageView.setPadding(1, 1, 1, 1);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, 0);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            }
        }
        if ("true".equalsIgnoreCase(owner.getHas_delivery_offers())) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(R.drawable.delivery_logo_small);
            imageView.setPadding(1, 1, 1, 1);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, container.getChildCount());
        }
    }
}
