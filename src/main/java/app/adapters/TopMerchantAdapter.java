/*
 * Shows top merchants as cards, each with a large image, an optional small logo, a name, a savings
 * text and a background colour from the merchant's colour code. Each holder sizes its card to
 * three quarters of the display width when it is created, using the Activity's window manager, so
 * binds only fill in content. Any exception during a bind is printed and leaves the card as far as
 * it got.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.lookup.AppHelper;

import com.zalmefen.connect.models.ModelMerchantInfoSection;
import com.zalmefen.connect.models.ModelProductMerchant;
import com.zalmefen.hcvmentertainer.R;

class TopMerchantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to read the display width when holders are created.
     */
    private Activity  activity;
    private ModelMerchantInfoSection merchantInfo;

    TopMerchantAdapter(Activity activity, ModelMerchantInfoSection merchantInfo) {
        this.merchantInfo = merchantInfo;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return (merchantInfo != null && merchantInfo.getMerchants() != null) ? merchantInfo.getMerchants().size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            MerchantViewHolder merchantViewHolder = ((MerchantViewHolder) holder);
            // Clears both images and restores the small logo's visibility so recycled cards show
            // nothing from a previous merchant.
            merchantViewHolder.logo.setImageDrawable(null);
            merchantViewHolder.smallLogo.setImageDrawable(null);
            merchantViewHolder.smallLogo.setVisibility(View.VISIBLE);
            if (merchantInfo.getMerchants().get(position).getLogoUrl() != null && !merchantInfo.getMerchants().get(position).getLogoUrl().equals("")) {
                AppHelper.displayImage(merchantViewHolder.logo, merchantInfo.getMerchants().get(position).getLogoUrl());
            }
            // Without a small-logo URL the view is set GONE, freeing its space.
            if (merchantInfo.getMerchants().get(position).getLogoSmallUrl() != null && !merchantInfo.getMerchants().get(position).getLogoSmallUrl().equals("")) {
                AppHelper.displayImage(merchantViewHolder.smallLogo, merchantInfo.getMerchants().get(position).getLogoSmallUrl());
            } else {
                merchantViewHolder.smallLogo.setVisibility(View.GONE);
            }
            if (merchantInfo.getMerchants().get(position).getName() != null)
                merchantViewHolder.name.setText(merchantInfo.getMerchants().get(position).getName());
            else
                merchantViewHolder.name.setText("");
            // The savings text is shown exactly as the model supplies it, with no formatting.
            if (merchantInfo.getMerchants().get(position).getTotalSavings() != null)
                merchantViewHolder.savings.setText(merchantInfo.getMerchants().get(position).getTotalSavings());
            else
                merchantViewHolder.savings.setText("");
            merchantViewHolder.card.setTag(position);
            // A single merchant's card stretches to full width, replacing the three-quarter width
            // set in the holder.
            if (merchantInfo.getMerchants().size() == 1)
                merchantViewHolder.card.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The colour code is expected without a leading '#', e.g. "1A2B3C" becomes "#1A2B3C".
            // A null or malformed code makes parseColor throw, and the catch below leaves the
            // previous colour in place.
            merchantViewHolder.container.setBackgroundColor(Color.parseColor("#" + merchantInfo.getMerchants().get(position).getColorCode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_top_merchant, parent, false);
        return new MerchantViewHolder(view);
    }

    private class MerchantViewHolder extends RecyclerView.ViewHolder {

        private View card;
        private View container;

        private ImageView logo;
        private ImageView smallLogo;
        private TextView name;
        private TextView savings;

        MerchantViewHolder(View view) {
            super(view);

            int width;

            WindowManager wm = activity.getWindowManager();
            // getSize is used from API 13 onward and the deprecated getWidth on older versions;
            // both give the display width in pixels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                width = size.x;
            } else {
                width = wm.getDefaultDisplay().getWidth(); // deprecated
            }

            // each card takes three quarters of the screen width
            if (width > 0) {

                // The cast relies on the view carrying RecyclerView layout params, which it gets
                // from being inflated against the parent with attachToRoot false.
                ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

                // Integer division, e.g. a 1080-pixel display gives a margin of 270 and a card
                // width of 810.
                int margin = width / 4;
                marginLayoutParams.width = width - margin;

                view.setLayoutParams(marginLayoutParams);
            }

            this.card = view;
            smallLogo = (ImageView) view.findViewById(R.id.iv_merchant_logo);
            container = view.findViewById(R.id.rl_container);

            logo = (ImageView) view.findViewById(R.id.iv_merchant_image);
            name = (TextView) view.findViewById(R.id.tv_merchant_name);
            savings = (TextView) view.findViewById(R.id.tv_merchant_saving);
        }

    }
}
