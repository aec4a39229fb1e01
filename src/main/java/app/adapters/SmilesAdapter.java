/*
 * Builds the smiles screen from one response as a short list of mixed rows. A header always comes
 * first; the balance follows when the response has data, then a two-column grid of current smiles
 * when there are any. The constructor fills the items list once, and getItemViewType derives each
 * row's type from its item's class. onCreateViewHolder and onBindViewHolder then cast to the
 * matching holder. The balance data is also kept in a field and handed to the nested grid adapter
 * along with the smiles list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.customviews.SpacingItemDecoration.ItemDecorationBuilder;
import com.zalmefen.connect.models.ModelHeader;
import com.zalmefen.connect.models.ModelSmilesItemGridRV;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;
import app.data.lookup.SessionPrefs;
import app.navigation.NavigationHost;
import app.smiles.Smile;
import app.smiles.SmilesData;
import app.smiles.SmilesResponse;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SmilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Mixed rows in display order: a ModelHeader, then optionally a SmilesData and a
     * ModelSmilesItemGridRV. The list holds one to three entries.
     */
    private List<Object> items;
    private DecimalFormat amountFormat;
    /**
     * Balance data from the response, passed to the grid adapter together with the smiles list. It
     * stays null when the response has no data.
     */
    private SmilesData smilesBalance;

    /**
     * A null response yields a list holding only the header row.
     */
    public SmilesAdapter(SmilesResponse smilesResponse, Context context) {
        this.context = context;
        this.items = new ArrayList<>();


        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        amountFormat = new DecimalFormat("###,###,###,###", symbols);

        items.add(new ModelHeader());


        if (smilesResponse != null)
            buildItems(smilesResponse);


    }


    /**
     * Zero and negatives give "0" and 1 gives "1". Larger values go through the English-symbol
     * grouping format, so 25000 becomes "25,000".
     */
    private String formatCount(int count) {

        String strCount = "";

        if (count <= 1 && count > 0)
            strCount = "1";
        else if (count <= 0)
            strCount = "0";
        else
            strCount = amountFormat.format(count);


        return "" + strCount;
    }

    /**
     * Adds the balance whenever the response carries data. The grid section is added only when the
     * current smiles list is non-empty, and it is titled with the buy-with-smile string. Without
     * data nothing follows the header.
     */
    private void buildItems(SmilesResponse smilesResponse) {

        if (smilesResponse.getData() != null) {

            smilesBalance = smilesResponse.getData();

            items.add(smilesResponse.getData());

            List<Smile> currentSmiles = smilesResponse.getData().getCurrentSmiles();
            if (currentSmiles != null && currentSmiles.size() > 0) {

                ModelSmilesItemGridRV modelSmilesItemGridRV = new ModelSmilesItemGridRV();
                modelSmilesItemGridRV.setSmilesList(currentSmiles);
                modelSmilesItemGridRV.setTitle(context.getResources().getString(R.string.buy_with_smile));
                items.add(modelSmilesItemGridRV);


            }


        }

    }


    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();

        return 0;
    }


    /**
     * Type follows the item class: 0 for the header, 1 for the balance, and 2 for anything else.
     * The constructor only ever fills that last case with the grid model.
     */
    @Override
    public int getItemViewType(final int position) {

        if (items.get(position) instanceof ModelHeader)
            return 0;
        else if (items.get(position) instanceof SmilesData)
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == 0) {
            final HeaderViewHolder mViewHolder = (HeaderViewHolder) holder;

            // Which header layout was inflated decides whether this description view exists, so it
            // may be null.
            if (mViewHolder.noSmilesView != null) {
                // Calendar.MONTH is zero-based, so the test above 10 matches only December, index
                // 11.
                final Calendar c = Calendar.getInstance();

                // In December the prompt refers to the coming year
                if (c.get(Calendar.MONTH) > 10)
                    ((TextView) mViewHolder.noSmilesView).setText(String.format(Locale.getDefault(),
                            context.getResources().getString(R.string.buy_product_to_earn_smile), c.get(Calendar.YEAR) + 1));

                else
                    ((TextView) mViewHolder.noSmilesView).setText(String.format(Locale.getDefault(),
                            context.getResources().getString(R.string.buy_product_to_earn_smile), c.get(Calendar.YEAR)));


            }

        } else if (getItemViewType(position) == 1) {
            final BalanceViewHolder mViewHolder = (BalanceViewHolder) holder;


            final SmilesData mModel = (SmilesData) items.get(position);

            mViewHolder.smileBalanceText.setText(formatCount(mModel.getSmiles()));
            mViewHolder.expireBalanceText.setText(formatCount(mModel.getExpiredSmiles()));


        } else if (getItemViewType(position) == 2) {
            final SmilesGridViewHolder mViewHolder = (SmilesGridViewHolder) holder;


            final ModelSmilesItemGridRV mModel = (ModelSmilesItemGridRV) items.get(position);

            // The title is cleared and hidden first so a recycled holder never shows a previous
            // row's title, then shown only when one is set.
            mViewHolder.sectionTitle.setText("");
            mViewHolder.sectionTitle.setVisibility(View.GONE);


            if (mModel.getTitle() != null) {
                mViewHolder.sectionTitle.setText(mModel.getTitle());
                mViewHolder.sectionTitle.setVisibility(View.VISIBLE);


            }

            // The nested adapter belongs to the holder and is reused. New data replaces its
            // content and a full refresh redraws it.
            if (mModel.getSmilesList() != null) {
                mViewHolder.smilesAdapter.setData(mModel.getSmilesList(), smilesBalance);
                mViewHolder.smilesAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Member type "2" gets the member header, and any other stored value gets the non-member
        // layout. Both use HeaderViewHolder, which copes with views missing from either layout.
        if (viewType == 0) {

            if (!SessionPrefs.getMemberType(AppClass.getAppContext()).equalsIgnoreCase("2")) {
                final View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smiles_rv_header_no_member, parent, false);
                final HeaderViewHolder mViewHolder = new HeaderViewHolder(mView);
                return mViewHolder;
            } else {
                final View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smiles_rv_header, parent, false);
                final HeaderViewHolder mViewHolder = new HeaderViewHolder(mView);
                return mViewHolder;
            }
        } else if (viewType == 1) {
            final View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_smiles_item_layout, parent, false);
            final BalanceViewHolder mViewHolder = new BalanceViewHolder(mView);
            return mViewHolder;
        } else {
            final View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smiles_grids_section, parent, false);
            final SmilesGridViewHolder mViewHolder = new SmilesGridViewHolder(mView);
            return mViewHolder;
        }


    }


    private class BalanceViewHolder extends RecyclerView.ViewHolder {
        private TextView smileBalanceText;
        private TextView expireBalanceText;


        BalanceViewHolder(final View v) {
            super(v);

            smileBalanceText = v.findViewById(R.id.smileBalanceTv);
            expireBalanceText = v.findViewById(R.id.expireBalanceTv);
        }

    }


    /**
     * Grid section holder. The two-column layout, the spacing decoration and one SmilesGridAdapter
     * are created once per holder and reused on every bind.
     */
    public class SmilesGridViewHolder extends RecyclerView.ViewHolder {
        private TextView sectionTitle;
        private RecyclerView smilesRecycler;
        private SmilesGridAdapter smilesAdapter;

        SmilesGridViewHolder(final View v) {
            super(v);
            sectionTitle = v.findViewById(R.id.tv_section_title);
            smilesRecycler = v.findViewById(R.id.recycler_smiles);


            smilesRecycler.setNestedScrollingEnabled(false);
            smilesRecycler.addItemDecoration(new ItemDecorationBuilder(context)
                    .setOrientation(RecyclerView.HORIZONTAL)
                    .setSpacingRes(R.dimen.d_3).build());

            final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(v.getContext());
            horizontalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

            smilesRecycler.setLayoutManager(new GridLayoutManager(SmilesAdapter.this.context, 2));

            smilesAdapter = new SmilesGridAdapter(SmilesAdapter.this.context);
            smilesRecycler.setAdapter(smilesAdapter);

        }

    }

    /**
     * Header holder. The description and the view-products button are both optional, so each is
     * null-checked before use.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View noSmilesView;

        HeaderViewHolder(final View v) {
            super(v);
            noSmilesView = v.findViewById(R.id.tv_no_smiles_description);

            final View viewProductsBtn = v.findViewById(R.id.tv_view_products);
            if (viewProductsBtn != null) {
                viewProductsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation happens only when the context is a NavigationHost; otherwise
                        // the click does nothing.
                        if (SmilesAdapter.this.context != null && SmilesAdapter.this.context instanceof NavigationHost) {
                            ((NavigationHost) SmilesAdapter.this.context).navigateTo(4);
                        }
                    }
                });
            }
        }
    }
}
