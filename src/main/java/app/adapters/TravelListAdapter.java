/*
 * Feeds an expandable list whose groups are section titles and whose children are either travel
 * countries with a flag or travel ad banners. updateData copies a title list and a
 * title-to-children map into the adapter's own collections. Every child lookup resolves the group
 * title first and then that title's child list. getChildView picks the country or ad layout from
 * the child's class and re-inflates when a recycled view holds the other kind of holder. Group
 * headers take their background from a category color found by the key given to the constructor,
 * and the "add_tag" title hides its header text.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalmefen.connect.models.ModelGlobalTravelAds;
import com.zalmefen.connect.models.ModelTravelCountry;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.AppUtils;
import app.data.lookup.CategoryCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class TravelListAdapter
        extends BaseExpandableListAdapter

{

    /**
     * Children are found by title, so two groups with the same title share one child list, and
     * every title needs an entry in the map or the child lookups throw.
     */
    private List<String> groups = new ArrayList<String>();
    private HashMap<String, List<Object>> childrenByGroup = new HashMap<String, List<Object>>();

    private ImageLoader imageLoader;
    /**
     * One set of options for flags and banners: disk and memory caching, RGB_565 bitmaps and a
     * circular displayer with radius 100.
     */
    private DisplayImageOptions imageOptions;
    private LayoutInflater inflater;
    private String sectionColorKey;
    public TravelListAdapter(final Context context, final String sectionColorKey)
    {
        super();
        this.sectionColorKey = sectionColorKey;
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(100))
                .build();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    private void loadImage(final ImageView profileImage, final String pImagePath)
    {
        if (pImagePath != null && !pImagePath.equalsIgnoreCase("")) {
            imageLoader.displayImage(pImagePath, profileImage, imageOptions,new SimpleImageLoadingListener() {

                        @Override public void onLoadingStarted(String imageUri, View view) {
                        }
                        @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
                        @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
                    });

        }
    }

    /**
     * Replaces the contents of both collections, while the child lists themselves stay the
     * caller's objects. Nothing is notified here, so the list redraws only after
     * notifyDataSetChanged.
     */
    public void updateData(final List<String> strings, final HashMap<String, List<Object>> pChildren)
    {
        groups.clear();
        childrenByGroup.clear();
        groups.addAll(strings);
        childrenByGroup.putAll(pChildren);


    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // Any child that is not a ModelTravelCountry is treated as an ad, so a child of another
        // class fails the cast below.
        Object data = getChild(groupPosition, childPosition);
        if (data instanceof ModelTravelCountry) {
            CountryViewHolder holder;
            ModelTravelCountry country = (ModelTravelCountry) data;

            // A recycled view built for an ad carries an AdViewHolder tag, so it is re-inflated
            // rather than cast to the wrong holder.
            if ((convertView == null) || ((convertView.getTag() != null) && !(convertView.getTag() instanceof CountryViewHolder))) {
                convertView = inflater.inflate(R.layout.item_flaged_country_next, parent, false);
                holder = new CountryViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.flagImage = (ImageView) convertView.findViewById(R.id.iv_flag);
                convertView.setTag(holder);
            } else {
                holder = (CountryViewHolder) convertView.getTag();
                // Clearing the reused row stops the previous country's name or flag from showing
                // when this country lacks one.
                holder.nameText.setText("");
                holder.flagImage.setImageDrawable(null);
            }
            if (country.getName() != null)
                holder.nameText.setText(country.getName());

            if (country.getShortname() != null)
            {
                String formattedFlagURl = String.format("assets://flags/%s@2x.png", country.getShortname());
                loadImage(holder.flagImage, formattedFlagURl);
            }


        } else {
            final ModelGlobalTravelAds ads = (ModelGlobalTravelAds) data;

            AdViewHolder holder;
            if ((convertView == null) || ((convertView.getTag() != null) && !(convertView.getTag() instanceof AdViewHolder))) {
                convertView = inflater.inflate(R.layout.adds_sections_views, parent, false);

                holder = new AdViewHolder();
                holder.bannerImage = (ImageView) convertView.findViewById(R.id.iv_add_travel);

                convertView.setTag(holder);
            } else {
                holder = (AdViewHolder) convertView.getTag();
                holder.bannerImage.setImageDrawable(null);
            }

            // Uses the first non-empty of the Android URL, the iOS non-retina URL and the iOS
            // retina URL; with none, the banner stays empty.
            if (ads.getBanner_url_android() != null && !ads.getBanner_url_android().equals("")) {
                loadImage(holder.bannerImage, ads.getBanner_url_android());
            } else if (ads.getBanner_url_ios_non_retina() != null && !ads.getBanner_url_ios_non_retina().equals("")) {
                loadImage(holder.bannerImage, ads.getBanner_url_ios_non_retina());
            } else if (ads.getBanner_url_ios_retina() != null && !ads.getBanner_url_ios_retina().equals("")) {
                loadImage(holder.bannerImage, ads.getBanner_url_ios_retina());
            }


        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // childrenByGroup is created at construction and only ever cleared, so this check always
        // passes; a title missing from the map makes get return null and throws.
        if (childrenByGroup != null)
            return childrenByGroup.get(groups.get(groupPosition)).size();
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Positions serve as ids, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        final String text = (String) getGroup(groupPosition);
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_sperator_group, parent, false);
            holder = new GroupViewHolder();
            holder.headerText = (TextView) convertView.findViewById(R.id.lblListHeader);
            convertView.setTag(holder);

            // The color is applied only when a header is first inflated, and recycled headers keep
            // it; the key does not change for the adapter's life.
            String hexColor = CategoryCache.getCategoryColor(sectionColorKey);
            if (!TextUtils.isEmpty(hexColor))
            {

                // Passed as the fallback to parseHexColorOrDefault; an empty or missing color
                // skips the call and keeps the layout's own background.
                int defaultColor = 0xffb1985c;
                int backgroundColor = AppUtils.parseHexColorOrDefault(hexColor, defaultColor);

                holder.headerText.setBackgroundColor(backgroundColor);
            }

        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.headerText.setVisibility(View.VISIBLE);
        holder.headerText.setText("");
        // The "add_tag" title marks a group whose header text is hidden.
        if (text != null && text.equals("add_tag")) {
            holder.headerText.setText("");
            holder.headerText.setVisibility(View.GONE);
        } else {
            holder.headerText.setText(text);
            holder.headerText.setVisibility(View.VISIBLE);
        }

        // Set on every bind so a recycled header matches its own group's expanded state, not the
        // previous group's.
        if (isExpanded) {
            convertView.setBackgroundColor(ContextCompat.getColor(AppClass.getAppContext(), R.color.color_travel));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(AppClass.getAppContext(), R.color.color_light_gray));

        }

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * Caches each kind of row's views on the row's tag; the holder class also tells getChildView
     * which layout a recycled view was built from.
     */
    private class GroupViewHolder
    {
        public TextView headerText;
    }

    private class CountryViewHolder
    {
        ImageView flagImage;
        TextView  nameText;
    }

    private class AdViewHolder
    {
        ImageView bannerImage;
    }
}
