/*
 * Shows a friends ranking as a RecyclerView list that mixes header, friend-ranking and
 * divider-title rows, choosing each row's layout from the runtime class of the object at its
 * position. getItemViewType maps that class to a type code, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder sends ranking and divider rows to their bind methods.
 * Ranking rows show a profile image through the shared image loader, the friend's name and
 * formatted savings. Tapping another user's row swaps the savings for a delete label, and tapping
 * that label goes to FriendActionListener. The signed-in user's own row, matched by session user
 * ID, is bold and ignores taps.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.models.FriendListModel;
import com.zalmefen.connect.models.ModelDividerTitle;
import com.zalmefen.connect.models.ModelHeader;
import com.zalmefen.hcvmentertainer.R;
import app.data.lookup.SessionPrefs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

@Instrumented
public class FriendsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Type codes returned by getItemViewType; an object of any other class gives -1.
     */
    private static int TYPE_HEADER = 0;
    private static int TYPE_RANKING = 1;
    private static int TYPE_DIVIDER = 2;

    private Context context;
    /**
     * Mixed model objects in display order; its last position decides which ranking row hides its
     * divider.
     */
    private List<Object> items;
    private FriendActionListener listener;

    private ImageLoader imageLoader;
    /**
     * Built once per adapter: disk and memory caching, RGB_565 bitmaps and a 500 ms fade-in.
     */
    private DisplayImageOptions imageOptions;
    private DecimalFormat savingsFormat;


    public FriendsListAdapter(Context context, List<Object> items, FriendActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
        // Groups digits in threes with no decimals; English symbols keep the comma separator
        // whatever the device locale is.
        savingsFormat = new DecimalFormat("###,###,###,###", new DecimalFormatSymbols(Locale.ENGLISH));

    }

  /**
   * Header rows bind nothing per item; the title and description views are looked up but not kept,
   * so the header shows its layout as inflated.
   */
  public class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View view) {
            super(view);
            TextView title = (TextView)view.findViewById(R.id.tv_friend_title);
            TextView description = (TextView)view.findViewById(R.id.tv_friend_description);
        }
    }

    private class FriendRowViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mainLayout;
        private ImageView profileImage;
        private ProgressBar progressBar;
        private TextView nameText;
        private TextView savingText;
        private TextView deleteText;
        private View divider;


    FriendRowViewHolder(View view) {
        super(view);
            mainLayout = (RelativeLayout)view.findViewById(R.id.mainLayout);
            profileImage = (ImageView)view.findViewById(R.id.profileImageView);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            nameText = (TextView)view.findViewById(R.id.nameTv);
            savingText = (TextView)view.findViewById(R.id.totalSavingTv);
            deleteText = (TextView)view.findViewById(R.id.deleteTv);
            divider = view.findViewById(R.id.view_divider);
        }
    }

    private class DividerViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        DividerViewHolder(View view){
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order and the first matching class decides the type.
        if (items.get(position) instanceof ModelHeader) {
            return TYPE_HEADER;
        } else if(items.get(position) instanceof FriendListModel.UserFriendsRanking){
            return TYPE_RANKING;
        }else if (items.get(position) instanceof ModelDividerTitle) {
            return TYPE_DIVIDER;
        }
        // For -1, onCreateViewHolder returns an empty placeholder and onBindViewHolder leaves it
        // untouched.
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
        }else if (getItemViewType(position) == TYPE_RANKING) {
            bindRankingRow(holder, position);
        }else if(getItemViewType(position) == TYPE_DIVIDER){
            bindDividerRow(holder,position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_friend_item_layout, parent, false);
            return new HeaderViewHolder(v1);
        } else if (viewType == TYPE_RANKING) {
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_list_item_layout, parent, false);
            return new FriendRowViewHolder(v2);
        } else if (viewType == TYPE_DIVIDER) {
            View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_friends_adaptor, parent, false);
            return new DividerViewHolder(v3);
        }
        // Fallback for unknown types: a bare View in an anonymous subclass, since
        // RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(new View(context)){};
    }

    private void bindRankingRow(RecyclerView.ViewHolder holder, int position){
        // The cast holds because onBindViewHolder calls this only for ranking positions, which
        // onCreateViewHolder gives a FriendRowViewHolder.
        final FriendRowViewHolder row = (FriendRowViewHolder)holder;
        // Reset on each bind because a recycled holder may come from the last row, which hides its
        // divider.
        row.divider.setVisibility(View.VISIBLE);

        FriendListModel.UserFriendsRanking ranking = (FriendListModel.UserFriendsRanking)items.get(position);
        // A null or empty image URL shows the bundled placeholder and hides the progress bar
        // instead of loading.
        if(ranking.getProfileImage() != null && ! ranking.getProfileImage().equals("")){
            loadProfileImage(row.profileImage,row.progressBar,ranking.getProfileImage());
        }else{
            row.profileImage.setImageBitmap(BitmapFactoryInstrumentation.decodeResource(context.getResources(),R.drawable.profilepic_placeholder_small));
            row.progressBar.setVisibility(View.GONE);
        }
        row.nameText.setText(ranking.getName());
        // Example: currency "USD" and savings 1234567 show "USD 1,234,567".
        row.savingText.setText(ranking.getCurrency() + " " + formatSavings(ranking.getSavings()));
        row.savingText.setVisibility(View.VISIBLE);
        // Each bind starts in the savings state, so a recycled row does not keep another friend's
        // delete label open.
        row.deleteText.setVisibility(View.GONE);

        // The session user ID is parsed on every bind; a value that is not a number throws
        // NumberFormatException here.
        if(ranking.getUserId() == Long.parseLong(SessionPrefs.getUserId(context))){
            row.nameText.setTextColor(context.getResources().getColor(android.R.color.black));
            row.nameText.setTypeface(Typeface.DEFAULT_BOLD);
            row.savingText.setTypeface(Typeface.DEFAULT_BOLD);
            // Clearing the listener stops a recycled row from keeping the toggle it had while
            // showing another friend.
            row.mainLayout.setOnClickListener(null);
        }else{
            row.nameText.setTextColor(context.getResources().getColor(R.color.color_heading_text_grey));
            row.nameText.setTypeface(Typeface.DEFAULT);
            row.savingText.setTypeface(Typeface.DEFAULT);
            row.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the label's visibility at tap time, so repeated taps flip
                    // between the delete label and the savings.
                    if(row.deleteText.getVisibility() != View.VISIBLE){
                        row.deleteText.setVisibility(View.VISIBLE);
                        row.savingText.setVisibility(View.GONE);
                    }else{
                        row.deleteText.setVisibility(View.GONE);
                        row.savingText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // The ranking travels on the label's tag, so the delete click reports the friend bound to
        // the row at tap time.
        row.deleteText.setTag(ranking);
        row.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping delete does nothing.
                if(listener != null){
                    listener.onDeleteFriend((FriendListModel.UserFriendsRanking)v.getTag());
                }
            }
        });

        // Only the row at the last list position hides its divider.
        if(position == items.size()-1){
            row.divider.setVisibility(View.GONE);
        }
    }

    private void bindDividerRow(RecyclerView.ViewHolder holder, int position){
        DividerViewHolder dvh = (DividerViewHolder)holder;
        // Cleared first so a recycled divider keeps no old title when the item is not a
        // ModelDividerTitle.
        dvh.titleText.setText("");

        if(items !=null && position<items.size()){
            Object data = items.get(position);
            if(data instanceof ModelDividerTitle){
                dvh.titleText.setText(((ModelDividerTitle)data).getTitle());
            }
        }

    }

    /**
     * The progress bar shows while a load runs and hides on success or failure, with a null bar
     * skipped. An empty URL leaves both image and bar unchanged.
     */
    private void loadProfileImage(final ImageView profileImage, final ProgressBar progressBar, String url){
        if (url != null && !url.equalsIgnoreCase("")) {
            imageLoader.displayImage(url, profileImage, imageOptions,new SimpleImageLoadingListener() {

                        @Override public void onLoadingStarted(String imageUri, View view) {
                            if(progressBar != null)
                                progressBar.setVisibility(View.VISIBLE);
                        }
                        @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if(progressBar != null)
                                progressBar.setVisibility(View.GONE);
                        }
                        @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if(progressBar != null)
                                progressBar.setVisibility(View.GONE);
                        }
                    });

        }
    }

    /**
     * Example: savings of 1 gives "1", 0 or any negative value gives "0", and 1234567 gives
     * "1,234,567" through savingsFormat.
     */
    private String formatSavings(long savings){
        if((savings <= 1) && savings > 0){
            return "1";
        }else if(savings <= 0){
            return "0";
        }else{
            return "" + savingsFormat.format(savings);
        }
    }



    /**
     * Receives the ranking of the friend whose delete label was tapped.
     */
    public interface FriendActionListener{
        void onDeleteFriend(FriendListModel.UserFriendsRanking ranking);
    }

}
