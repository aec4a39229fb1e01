/*
 * Renders a product detail screen as a vertical list whose rows come from the product detail
 * entries of one response. getItemViewType and onBindViewHolder check each entry in the same
 * order: product info first, then merchants, then supplements (the last only when binding). That
 * shared order is what lets the bind step cast to the holder that was created for the type.
 * Product info rows fill text fields and a price picked by the user's currency. Merchant and
 * supplement rows each host a nested list; its layout and spacing are configured once in the
 * holder constructor, and a new adapter is set on every bind.
 */
package app.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.customviews.SpacingItemDecoration.ItemDecorationBuilder;
import com.zalmefen.connect.models.ModelMerchantInfoSection;
import com.zalmefen.connect.models.ModelProductDetail;
import com.zalmefen.connect.models.ModelProductDetailResponce;
import com.zalmefen.connect.models.ModelProductInfoSection;
import com.zalmefen.connect.models.ModelProductSupplements;
import com.zalmefen.connect.utils.GravitySnapHelper;
import com.zalmefen.hcvmentertainer.R;
import app.data.lookup.SessionPrefs;

import java.util.Locale;

import org.json.JSONObject;

public class ProductDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host activity used for resources, the stored currency preference, layout direction and the
     * nested tile and merchant adapters.
     */
    private Activity activity;
    /**
     * Response payload. It may be null, in which case getItemCount reports zero and no other
     * method reads it.
     */
    private ModelProductDetailResponce.Data productData;

    public ProductDetailAdapter(FragmentActivity activity, ModelProductDetailResponce.Data productData) {
        this.activity = activity;
        this.productData = productData;
    }

    // Snaps list items to the start edge in left-to-right layouts
    private void applyStartGravity(RecyclerView recyclerView) {
        // On API levels below 17 isLtr is false, so no snap helper is attached. Any exception
        // while attaching is printed and the list is left without snapping.
        try {
            if (isLtr())
                new GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header row for an entry whose product info section is set. Each text field is
     * shown only when its string is non-null and non-empty, and hidden otherwise. Both branches
     * set visibility because a recycled holder keeps whatever state the previous row left. The
     * savings and travel summaries also show or hide their separator views with them.
     */
    private void bindProductInfo(RecyclerView.ViewHolder holder, int position) {

        ModelProductInfoSection model = ((ModelProductDetail) productData.getProductDetails().get(position)).getProductInfoSection();

        ProductInfoViewHolder viewHolder = (ProductInfoViewHolder) holder;

        if (model.getCategorySummary() != null && !model.getCategorySummary().equals("")) {
            viewHolder.categorySummary.setVisibility(View.VISIBLE);
            viewHolder.categorySummary.setText(model.getCategorySummary());
        } else
            viewHolder.categorySummary.setVisibility(View.GONE);

        if (model.getOfferSummary() != null && !model.getOfferSummary().equals("")) {
            viewHolder.offerSummary.setVisibility(View.VISIBLE);
            viewHolder.offerSummary.setText(model.getOfferSummary());
        } else
            viewHolder.offerSummary.setVisibility(View.GONE);

        if (model.getProductSummary() != null && !model.getProductSummary().equals("")) {
            viewHolder.productSummary.setVisibility(View.VISIBLE);
            viewHolder.productSummary.setText(model.getProductSummary());

        } else
            viewHolder.productSummary.setVisibility(View.GONE);

        if (model.getSavingsSummary() != null && !model.getSavingsSummary().equals("")) {
            viewHolder.savingsSummary.setVisibility(View.VISIBLE);
            viewHolder.sepView1.setVisibility(View.VISIBLE);

            viewHolder.savingsSummary.setText(model.getSavingsSummary());

        } else {
            viewHolder.savingsSummary.setVisibility(View.GONE);
            viewHolder.sepView1.setVisibility(View.GONE);


        }

        if (model.getTravelSummary() != null && !model.getTravelSummary().equals("")) {
            viewHolder.travelSummary.setVisibility(View.VISIBLE);
            viewHolder.sepView2.setVisibility(View.VISIBLE);
            viewHolder.travelSummary.setText(model.getTravelSummary());
        } else {
            viewHolder.travelSummary.setVisibility(View.GONE);
            viewHolder.sepView2.setVisibility(View.GONE);
        }

        // Prices are re-parsed as a JSON object and read under the key equal to the user's
        // currency name. For currency "USD" and prices {"USD":"120"} the label reads "USD 120". A
        // missing key makes getString throw, and the catch clears the label; a null price object
        // clears it too.
        if (model.getPrices() != null) {
            try {

                String currency = SessionPrefs.getUserCurrencyName(activity);
                String amount = new JSONObject(model.getPrices().toString()).getString(currency);

                viewHolder.productAmount.setText(String.format(Locale.ENGLISH, "%s %s", currency, amount));
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.productAmount.setText("");
            }
        } else
            viewHolder.productAmount.setText("");

    }

    /**
     * Binds a supplements row by building a new SupplementTileAdapter on every bind from the
     * entry's supplements model, which may be null. The title is shown only when the model exists,
     * its title is non-empty and it has at least one tile. Otherwise the title is hidden and
     * cleared so a recycled holder shows no stale title.
     */
    private void bindSupplements(RecyclerView.ViewHolder viewHolder, int position) {
        ModelProductSupplements model = ((ModelProductDetail) productData.getProductDetails().get(position)).getProductSupplements();

        SupplementsViewHolder holder = (SupplementsViewHolder) viewHolder;

        SupplementTileAdapter adapter = new SupplementTileAdapter(activity, model);
        holder.supplementsList.setAdapter(adapter);

        if (model != null &&
                !model.getProductSupplementsSectionTitle().equals("") &&
                model.getProductSupplementsSectionTiles() != null &&
                model.getProductSupplementsSectionTiles().size() > 0) {
            holder.supplementsTitle.setText("");
            holder.supplementsTitle.setVisibility(View.VISIBLE);
            holder.supplementsTitle.setText(model.getProductSupplementsSectionTitle());
        } else {
            holder.supplementsTitle.setVisibility(View.GONE);
            holder.supplementsTitle.setText("");

        }
    }

    /**
     * Same pattern as bindSupplements, applied to the merchant section. A fresh TopMerchantAdapter
     * is set per bind, and the title is shown only when the model has a non-empty title and at
     * least one merchant.
     */
    private void bindMerchants(RecyclerView.ViewHolder viewHolder, int position) {
        ModelMerchantInfoSection model = ((ModelProductDetail) productData.getProductDetails().get(position)).getMerchantInfoSection();

        MerchantsViewHolder holder = (MerchantsViewHolder) viewHolder;
        TopMerchantAdapter adapter = new TopMerchantAdapter(activity, model);
        holder.merchantsList.setAdapter(adapter);

        if (model != null && !model.getMerchantSectionTitle().equals("") && model.getMerchants() != null && model.getMerchants().size() > 0) {
            holder.merchantsTitle.setText("");
            holder.merchantsTitle.setVisibility(View.VISIBLE);
            holder.merchantsTitle.setText(model.getMerchantSectionTitle());
        } else {
            holder.merchantsTitle.setVisibility(View.GONE);
            holder.merchantsTitle.setText("");


        }

    }

    /**
     * True only on API 17 and above when the current configuration lays out left to right. Earlier
     * versions have no layout direction API, so they report false.
     */
    private boolean isLtr() {
        Configuration config = activity.getResources().getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
    }


    @Override
    public int getItemCount() {
        if (productData != null)
            return productData.getProductDetails().size();

        return 0;
    }


    /**
     * Returns 1 for an entry with product info, 2 for one with merchant info, and 0 for everything
     * else, including supplements-only and empty entries. Product info wins when an entry has
     * several sections, matching the order used in onBindViewHolder.
     */
    @Override
    public int getItemViewType(final int position) {

        if (((ModelProductDetail) productData.getProductDetails().get(position)).getProductInfoSection() != null)
            return 1;
        else if (((ModelProductDetail) productData.getProductDetails().get(position)).getMerchantInfoSection() != null)
            return 2;


        return 0;
    }

    /**
     * Picks the bind method with the same null checks as getItemViewType, so a type-0 holder
     * reaches bindSupplements only when supplements are set. An entry with no section is left
     * unbound. Any exception, such as a failed cast or an out-of-range index, is printed and the
     * row is skipped.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        try {

            if (((ModelProductDetail) productData.getProductDetails().get(position)).getProductInfoSection() != null)
                bindProductInfo(holder, position);
            else if (((ModelProductDetail) productData.getProductDetails().get(position)).getMerchantInfoSection() != null)
                bindMerchants(holder, position);
            else if (((ModelProductDetail) productData.getProductDetails().get(position)).getProductSupplements() != null)
                bindSupplements(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Type 0 reuses the merchant section layout for supplements, so both holders look up the same
     * title and list ids.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        if (viewType == 1) {
            final View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_detail_header, parent, false);
            final ProductInfoViewHolder mViewHolder = new ProductInfoViewHolder(mView);
            return mViewHolder;
        } else if (viewType == 2) {
            final View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_detail_top_merchants, parent, false);
            final MerchantsViewHolder mViewHolder = new MerchantsViewHolder(mView);
            return mViewHolder;
        } else {
            final View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_detail_top_merchants, parent, false);
            final SupplementsViewHolder mViewHolder = new SupplementsViewHolder(mView);
            return mViewHolder;
        }


    }


    /**
     * Header row holder. The two separators pair with the savings and travel summaries.
     */
    private class ProductInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView productSummary, offerSummary, categorySummary, savingsSummary, travelSummary, productAmount;
        private View sepView1, sepView2;

        private ProductInfoViewHolder(View itemView) {
            super(itemView);
            productSummary = itemView.findViewById(R.id.tv_product_summary);
            offerSummary = itemView.findViewById(R.id.tv_offer_summary);
            categorySummary = itemView.findViewById(R.id.tv_category_summary);
            savingsSummary = itemView.findViewById(R.id.tv_savings_summary);
            travelSummary = itemView.findViewById(R.id.tv_travel_summary);
            productAmount = itemView.findViewById(R.id.tv_product_amount);
            sepView1 = itemView.findViewById(R.id.view_sep_1);
            sepView2 = itemView.findViewById(R.id.view_sep_2);
        }
    }

    /**
     * Horizontal merchant strip. The spacing decoration and layout manager are set once here, so
     * rebinding only swaps the adapter and decorations do not pile up.
     */
    private class MerchantsViewHolder extends RecyclerView.ViewHolder {
        private TextView merchantsTitle;
        private RecyclerView merchantsList;

        private MerchantsViewHolder(View itemView) {
            super(itemView);

            merchantsTitle = itemView.findViewById(R.id.tv_section_title);
            merchantsList = itemView.findViewById(R.id.recycler_products_merchants);

            // Disables nested scrolling for the inner list, leaving vertical scrolling to the
            // outer list.
            merchantsList.setNestedScrollingEnabled(false);

            merchantsList.addItemDecoration(new ItemDecorationBuilder(activity)
                    .setOrientation(RecyclerView.HORIZONTAL)
                    .setSpacingRes(R.dimen.d_3).build());

            LinearLayoutManager merchantsLayoutManager = new LinearLayoutManager(itemView.getContext());
            merchantsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            merchantsList.setLayoutManager(merchantsLayoutManager);

            // Snapping applies only in left-to-right layouts, as decided by isLtr.
            applyStartGravity(merchantsList);


        }
    }

    /**
     * Same layout and setup as the merchant holder, except that the supplement list is laid out
     * vertically.
     */
    private class SupplementsViewHolder extends RecyclerView.ViewHolder {
        private TextView supplementsTitle;
        private RecyclerView supplementsList;

        private SupplementsViewHolder(View itemView) {
            super(itemView);

            supplementsTitle = itemView.findViewById(R.id.tv_section_title);
            supplementsList = itemView.findViewById(R.id.recycler_products_merchants);

            supplementsList.setNestedScrollingEnabled(false);

            supplementsList.addItemDecoration(new ItemDecorationBuilder(activity)
                    .setOrientation(RecyclerView.HORIZONTAL)
                    .setSpacingRes(R.dimen.d_3).build());

            LinearLayoutManager supplementsLayoutManager = new LinearLayoutManager(itemView.getContext());
            supplementsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            supplementsList.setLayoutManager(supplementsLayoutManager);

            applyStartGravity(supplementsList);


        }
    }


}
