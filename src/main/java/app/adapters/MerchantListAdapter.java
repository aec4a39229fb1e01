/*
 * Binds merchant rows in a RecyclerView, each showing a name, a small logo, a cuisine line and a
 * strip of badge icons. onBindViewHolder clears every field of the reused holder, then fills those
 * the item has; bindBadges builds category icons from the item's comma-separated category ids
 * through CategoryCache and appends fixed icons for the cheers, delivery and getIs_more_sa flags.
 * setItems only swaps the list reference, so the caller has to notify the adapter.
 */
package app.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.lookup.AppHelper;
import app.data.lookup.CategoryCache;

import com.zalmefen.connect.models.ModelProductMerchantItem;
import com.zalmefen.hcvmentertainer.R;

import java.util.List;

public class MerchantListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    private List<ModelProductMerchantItem> items;

    public MerchantListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<ModelProductMerchantItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Holders are reused, so the old name, cuisine, logo and badges are removed first; fields the
     * new item lacks stay empty instead of showing the previous merchant. The logo is loaded only
     * when its URL is non-empty.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MerchantViewHolder merchantHolder = (MerchantViewHolder) holder;
        merchantHolder.name.setText("");
        merchantHolder.cuisine.setText("");
        merchantHolder.logo.setImageDrawable(null);
        merchantHolder.tagContainer.removeAllViews();
        merchantHolder.name.setText("");

        ModelProductMerchantItem item = items.get(position);
        if(!TextUtils.isEmpty(item.getName())){
            merchantHolder.name.setText(item.getName());
        }

        if(!TextUtils.isEmpty(item.getLogo_small_url())){
            AppHelper.displayImage(merchantHolder.logo, item.getLogo_small_url());
        }

        if(!TextUtils.isEmpty(item.getCuisine())){
            merchantHolder.cuisine.setText(item.getCuisine());
        }

        bindBadges(item, merchantHolder.tagContainer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_marcent_item, parent, false);
        return new MerchantViewHolder(view);
    }

    /**
     * Each category icon is inserted at index 0, so categories come out reversed: "4,9" gives
     * icons 9, 4 and then any flag icons, which are appended. Category icons are squares of the
     * d_20 dimension; flag icons use the container's default layout params.
     */
    private void bindBadges(ModelProductMerchantItem item, LinearLayout layoutBadgesContainer) {
        if (item != null && item.getCategory() != null) {
            // split keeps inner empty strings, so "4,,9" passes an empty id to CategoryCache
            // between the other two.
            String[] categoriesStringArray = item.getCategory().split(",");
            if (categoriesStringArray.length > 0) {
                int imageSize = activity.getResources().getDimensionPixelOffset(R.dimen.d_20);
                for (String categoryId : categoriesStringArray) {
                    ImageView imageView = new ImageView(activity);
                    AppHelper.displayImage(imageView,CategoryCache.getCategoryImage(categoryId));
                    imageView.setPadding(1, 1, 1, 1);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    layoutBadgesContainer.addView(imageView, 0);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize,
                            imageSize));
                }
            }
        }

        try {
            // Cheers and delivery accept "true" in any letter case; the getIs_more_sa check is
            // case-sensitive and needs exactly "true".
            if (item.getIs_cheers() != null && item.getIs_cheers().equalsIgnoreCase("true")) {
                addIcon(layoutBadgesContainer, R.drawable.cheers_icon_small);
            }

            if (item.getIs_delivery() != null && item.getIs_delivery().equalsIgnoreCase("true")) {
                addIcon(layoutBadgesContainer, R.drawable.delivery_logo_small);
            }

            if (item.getIs_more_sa() != null && item.getIs_more_sa().equals("true")) {
                addIcon(layoutBadgesContainer, R.drawable.moresa_off_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addIcon(LinearLayout badgesContainer, int drawable) {
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(drawable);
        imageView.setPadding(1, 1, 1, 1);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        badgesContainer.addView(imageView, badgesContainer.getChildCount());
    }

    private class MerchantViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout tagContainer;
        private ImageView logo;
        private TextView name;
        private TextView cuisine;

        private MerchantViewHolder(View itemView) {
            super(itemView);
            tagContainer = itemView.findViewById(R.id.layout_container_types);
            logo = itemView.findViewById(R.id.imageview_marchet);
            name = itemView.findViewById(R.id.textview_marcehntname);
            cuisine = itemView.findViewById(R.id.tv_digital_section);
        }
    }
}
