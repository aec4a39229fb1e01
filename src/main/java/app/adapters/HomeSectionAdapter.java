/*
 * Shows home screen sections in a RecyclerView, choosing a view type from each section's
 * identifier string. Two identifiers map to the same card layout, which is bound with a title, a
 * button label, three images and a tinted button background. Any other section gets an empty
 * placeholder view. Each card holder records the position it was last bound to, and a tap on its
 * button passes the section at that position to the registered listener.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.data.lookup.AppUtils;

import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.hcvmentertainer.R;

import java.util.List;

public class HomeSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<ModelHomeScreenInfo.Section> sections;
    private OnSectionClickListener listener;
    private Context context;

    public HomeSectionAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list keeps the current sections, but the adapter still notifies, so the rows are
     * redrawn.
     */
    public void setSections(List<ModelHomeScreenInfo.Section> sections) {

        if (sections != null) {
            this.sections = sections;
        }

        notifyDataSetChanged();
    }

    public void setListener(OnSectionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (sections != null) {
            return sections.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // contentEquals compares the whole identifier; any other identifier returns -1, which
        // onCreateViewHolder turns into an empty placeholder.
        if (sections.get(position).getSectionIdentifier().contentEquals("travel_category")) {
            return 9878;
        } else if (sections.get(position).getSectionIdentifier().contentEquals("getaways_category")) {
            return 9562;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        // Placeholder rows skip binding entirely.
        if (viewType == 9878 ||
                viewType == 9562) {
            ModelHomeScreenInfo.Section section = sections.get(position);
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;

            // An empty title clears whatever text the recycled view already holds; the same
            // applies to the button text.
            if (!TextUtils.isEmpty(section.getSectionTitle())) {
                sectionViewHolder.titleView.setText(section.getSectionTitle());
            } else {
                sectionViewHolder.titleView.setText("");
            }

            if (!TextUtils.isEmpty(section.getSectionButtonTitle())) {
                sectionViewHolder.offerTextView.setText(section.getSectionButtonTitle());
            } else {
                sectionViewHolder.offerTextView.setText("");
            }

            AppUtils.loadRgbImage(sectionViewHolder.topImageView, section.getSectionTopImage());

            AppUtils.loadRgbImage(sectionViewHolder.backgroundView, section.getSectionBackgroundImage());

            AppUtils.loadRgbImage(sectionViewHolder.arrowView, section.getSectionButtonAccessoryImage());

            // Uses the given default color when the section's button color cannot be used; the
            // result tints the button layout's background drawable.
            int bgColor = AppUtils.parseHexColorOrDefault(section.getSectionButtonBackgroundColor(), 0xff333333);

            AppUtils.tintDrawable(sectionViewHolder.buttonLayout.getBackground(), bgColor);

            // Saved so the button's click handler reports the section this holder currently shows.
            sectionViewHolder.position = position;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both section types share one layout; the two types only decide whether a card or a
        // placeholder is created.
        if (viewType == 9878) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_getaways_prepopup, parent, false);
            return new SectionViewHolder(v);
        } else if (viewType == 9562) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_getaways_prepopup, parent, false);
            return new SectionViewHolder(v);
        }
        // Anonymous holder around a bare view with no content, used for unknown identifiers.
        return new RecyclerView.ViewHolder(new View(context)) {
        };
    }

    public interface OnSectionClickListener {
        void onSectionClicked(ModelHomeScreenInfo.Section section);
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView titleView;
        private TextView offerTextView;
        private ImageView topImageView;
        private ImageView backgroundView;
        private ImageView arrowView;
        private ConstraintLayout buttonLayout;
        /**
         * Starts at 0 and is updated on each bind; the click listener reads it.
         */
        private int position = 0;

        SectionViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleView = itemView.findViewById(R.id.tvTitle);
            this.offerTextView = itemView.findViewById(R.id.tvExplorOfer);
            this.topImageView = itemView.findViewById(R.id.ivIcon);
            this.backgroundView = itemView.findViewById(R.id.ivBackground);
            this.arrowView = itemView.findViewById(R.id.ivArrow);
            this.buttonLayout = itemView.findViewById(R.id.tvBtnExplorOfer);
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the section when the click happens, so it reflects the list most
                    // recently passed to setSections.
                    listener.onSectionClicked(sections.get(position));
                }
            });

        }
    }

}
