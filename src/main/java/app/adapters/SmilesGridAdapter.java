/*
 * Shows smiles rewards in a grid, each cell with a name, a description, points and a buy-now
 * button. setData supplies the reward list and the balance state that decides whether buying is
 * offered. A buy-now tap looks up the reward at the holder's current adapter position, logs an
 * analytics event with its product code and sends a purchase request. PurchaseCallback then shows
 * the server's message and, on success, broadcasts a smiles update.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.ModelBuyBackOfferResponse;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.data.lookup.AppHelper;
import app.dialog.MessageDialog;

import app.smiles.Smile;
import app.smiles.SmilesData;

import java.util.List;

class SmilesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reset to null on every buy-now tap.
     */
    private Smile selectedItem;
    private Context context;
    private List<Smile> items;
    /**
     * Holds the user's smiles balance; when it is null or the balance is zero, every buy button
     * stays hidden.
     */
    private SmilesData selectionState;

    SmilesGridAdapter(Context context) {
        this.context = context;
    }


    /**
     * Replaces both the list and the balance state without notifying the RecyclerView, so callers
     * refresh the adapter afterwards.
     */
    public void setData(List<Smile> dataList, SmilesData selectionState) {
        this.items = dataList;
        this.selectionState = selectionState;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every field is cleared and hidden first, so a recycled cell shows nothing stale when the
        // reward at this position is null.
        SmilesViewHolder smilesViewHolder = ((SmilesViewHolder) holder);
        smilesViewHolder.heading.setText("");
        smilesViewHolder.description.setText("");
        smilesViewHolder.value.setText("");
        smilesViewHolder.value.setVisibility(View.INVISIBLE);
        smilesViewHolder.buyNowButton.setVisibility(View.INVISIBLE);

        if(items.get(position)!=null) {
            Smile dataItem = items.get(position);

            smilesViewHolder.heading.setText(dataItem.getRewardName());
            smilesViewHolder.description.setText(dataItem.getSmileDesc());

            // Points are shown only when positive; zero or negative leaves the value hidden.
            if(dataItem.getSmilePoints()>0) {
                smilesViewHolder.value.setText(String.valueOf(dataItem.getSmilePoints()));
                smilesViewHolder.value.setVisibility(View.VISIBLE);
            }

            // The button shows only when the reward's flag equals 1 and the balance is above zero,
            // e.g. flag 1 with a balance of 0 stays hidden.
            if(dataItem.getShowBuyButton()==1&&(selectionState!=null&&selectionState.getSmiles()>0)){
                smilesViewHolder.buyNowButton.setVisibility(View.VISIBLE);
            }else{
                smilesViewHolder.buyNowButton.setVisibility(View.INVISIBLE);
            }


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_smiles_grid, parent, false);
        return new SmilesViewHolder(view);
    }

    private void consumeItem(Smile item) {
        item.getApiparams();
    }

    /**
     * The purchase's answer is shown; a bought reward changes the balance, which the smiles screen
     * reloads on the smiles update broadcast.
     */
    private static class PurchaseCallback extends ApiCallback {
        private final Context context;

        PurchaseCallback(Context context) {
            this.context = context;
        }

        /**
         * Casts the response to the buy-back model. The dialog always shows the server message,
         * and the update broadcast goes out only when data is present and marked successful.
         */
        @Override
        public void requestCompleted(Object response) {
            ModelBuyBackOfferResponse result = (ModelBuyBackOfferResponse) response;
            new MessageDialog(context, result.getMessage()).show();
            if (result.getData() != null && result.getData().isSuccess()) {
                AppHelper.broadcastSmilesUpdate(context);
            }
        }

        @Override
        public void requestEndedWithErrorResponce(ModelErrorResponce error) {
            // Uses the error's own message when there is one, otherwise a generic failure string.
            new MessageDialog(context, error != null && error.getMessage() != null ? error.getMessage()
                    : context.getString(R.string.opps_wrong)).show();
        }
    }

    private class SmilesViewHolder extends RecyclerView.ViewHolder {

        private TextView heading;
        private TextView value;
        private TextView description;
        private TextView buyNowButton;

        SmilesViewHolder(View view) {
            super(view);

            this.heading = (TextView) view.findViewById(R.id.tv_smile_heading_1);
            this.value = (TextView) view.findViewById(R.id.tv_smile_value_1);
            this.description = (TextView) view.findViewById(R.id.tv_smile_description_1);
            this.buyNowButton = (TextView) view.findViewById(R.id.tv_buy_now_smiles_1);

            buyNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Smile clickedItem;
                    selectedItem = null;
                    // The position can be NO_POSITION after a removal or during layout, and the
                    // list may have shrunk since binding, so both are checked before indexing.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION && items.size() > adapterPosition) {
                        clickedItem = items.get(adapterPosition);
                        consumeItem(clickedItem);
                        if (clickedItem != null) {
                            Context clickContext = SmilesGridAdapter.this.context;
                            // The event payload is a small hand-built JSON object holding the
                            // product code, e.g. {"smile_product_code":"ABC"}.
                            AnalyticsEventJsonHandler.logEvent(clickContext, "Smiles", "click_buy_now",
                                    new StringBuilder().append("{\"smile_product_code\":\"")
                                            .append(clickedItem.getApiparams().get("smile_product_code")).append("\"}").toString(), true);
                            // The callback gets the adapter's context, not the clicked view's, and
                            // uses it to show dialogs and send the broadcast.
                            ApiRequests.buySmilesReward(clickContext, clickedItem.getApiparams(), new PurchaseCallback(clickContext));
                        }
                    }
                }
            });
        }
    }

}
