/*
 * Binds a list of attribute items to rows holding a name and an icon. Until setShowAll(true) lifts
 * it, the list is capped at five rows. onBindViewHolder resets each recycled row, stores the
 * item's own image URL on the icon view as a tag, and asks loadImage for an icon URL built from
 * the item key. loadImage goes through the shared Universal Image Loader instance. When that load
 * fails, the listener reads the tag and loads that URL once as a fallback, and hides the icon if
 * no fallback is left.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.models.ModelAttributeItem;
import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.ApiUrls;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Locale;

public class AttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setItems is called, and getItemCount reports zero rows until then.
     */
    private List<ModelAttributeItem> items;
    private boolean showAll = false;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public AttributeAdapter(Activity activity) {
        super();
    }

    /**
     * The display options and the loader are built on first use and reused for every later row.
     * Nothing is loaded for a null or empty URL, which leaves the view as the caller left it.
     */
    private void loadImage(ImageView loadingImageView, String imageUrl) {
        if (displayOptions == null)
            displayOptions = new DisplayImageOptions.Builder()
                    .delayBeforeLoading(0)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_4444)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .build();

        if (imageLoader == null)
            imageLoader = ImageLoader.getInstance();

        if (imageUrl != null && !imageUrl.equalsIgnoreCase(""))
            imageLoader.displayImage(imageUrl, loadingImageView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Clears any image left from a recycled row and shows the view again, in case
                    // an earlier failure hid it.
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                        ((ImageView) view).setImageResource(0);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    // on failure, retry once with the fallback url stored in the tag
                    if (view != null && view.getTag(R.id.attr_img) != null) {

                        // Retries with the tag's URL, then clears the tag so a later failure on
                        // this view hides it instead of retrying again.
                        loadImage((ImageView) view, view.getTag(R.id.attr_img).toString());
                        view.setTag(R.id.attr_img, null);
                    } else if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (view != null) {
                        // The icon becomes clickable only once an image has arrived.
                        view.setClickable(true);
                    }
                }
            });

    }

    public void setItems(List<ModelAttributeItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag; the row count follows it the next time getItemCount is queried.
     */
    public void setShowAll(boolean value) {
        showAll = value;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (items != null) {
            if (showAll) {
                count = items.size();
            } else {
                // Without showAll at most five rows are shown: eight items give a count of 5, and
                // three items give 3.
                count = items.size() > 5 ? 5 : items.size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttributeViewHolder viewHolder = (AttributeViewHolder) holder;
        // Rows are recycled, so the old fallback tag, text and image are cleared and the icon is
        // made visible before the new item is bound.
        viewHolder.logoView.setTag(R.id.attr_img, null);
        viewHolder.nameView.setText("");
        viewHolder.logoView.setImageResource(0);
        viewHolder.logoView.setVisibility(View.VISIBLE);

        ModelAttributeItem item = items.get(position);
        viewHolder.nameView.setText(item.getName());
        // The item's own image URL is kept as the fallback that onLoadingFailed reads. The primary
        // URL below is formatted from the item key with Locale.ENGLISH, so the result does not
        // depend on the device locale.
        viewHolder.logoView.setTag(R.id.attr_img, item.getImage_url());
        loadImage(viewHolder.logoView, String.format(Locale.ENGLISH, ApiUrls.getAttributeIconUrlFormat(), item.getKey()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchant_attribute, parent, false);
        return new AttributeViewHolder(v);

    }

    private class AttributeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView logoView;

        private AttributeViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_filter_name);
            logoView = itemView.findViewById(R.id.iv_logo);
        }
    }
}
