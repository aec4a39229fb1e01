/*
 * Shows an offer's name, its smiles cost and the merchant's smiles balance, and on the buy button
 * sends a buy-back request through ApiRequests. The anonymous callback shows a loading dialog when
 * the request starts and closes it when a result or a transport error arrives. A successful result
 * notifies the BuyBackListener and closes this dialog, while an unsuccessful one shows the
 * server's message in a MessageDialog. The close icon notifies the listener and cancels the
 * dialog.
 */
package app.merchant.offers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.models.ModelBuyBackOfferResponse;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;

import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;

import java.util.Locale;

/**
 * Dialog offering to buy an offer back with smiles.
 */
public class BuyBackOfferDialog extends Dialog implements View.OnClickListener {


    private ModelSectionedOfferItem offerItem;

    private ModelMerchant merchant;

    private BuyBackListener listener;

    /**
     * Class constructor which configures the view.
     */
    public BuyBackOfferDialog(Context context, ModelSectionedOfferItem offerItem, ModelMerchant merchant, BuyBackListener listener) {
        // The theme and layout must be set before bindViews runs, because findViewById only finds
        // views once content is set.
        super(context, R.style.dialog_style_simple);
        super.setContentView(R.layout.dialog_earn_back_offer);
        this.offerItem = offerItem;
        this.merchant = merchant;
        this.listener = listener;
        bindViews(offerItem, merchant);
    }

    @Override
    public void onClick(View v) {
        // bindViews registers this listener on just these two views; clicks from any other id are
        // ignored.
        if (v.getId() == R.id.btn_buy_offer_by_smiles) {
            redeemOffer();
        } else if (v.getId() == R.id.iv_close_buy_back) {
            // The listener is called before cancel() and is not null-checked, so a listener is
            // required.
            listener.onCloseClicked();
            cancel();
        }

    }


    /**
     * Each call creates a new callback with its own loadingDialog field, so a second tap starts a
     * separate request with its own loading dialog.
     */
    private void redeemOffer() {
        ApiRequests.requestBuyBackOffer(getContext(), offerItem, merchant, new ApiCallback() {
            LoadingDialog loadingDialog;

            @Override
            public void requestCompleted(Object requestResult) {
                // A result of any other type skips straight to closing the loading dialog, and no
                // message is shown.
                if (requestResult != null && requestResult instanceof ModelBuyBackOfferResponse) {

                    ModelBuyBackOfferResponse response = (ModelBuyBackOfferResponse) requestResult;
                    if (response.getData().isSuccess()) {
                        // The listener receives the same offer and merchant given to the
                        // constructor, then this dialog closes.
                        listener.onOfferRedeemed(offerItem, merchant);
                        BuyBackOfferDialog.this.cancel();
                    } else {
                        new MessageDialog(BuyBackOfferDialog.this.getContext(), response.getMessage()).show();
                    }
                }
                // This runs after either branch above, so the loading dialog closes whether the
                // purchase succeeded or not.
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                // Transport failures only close the loading dialog; the user sees no message.
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce errorResponce) {
                // Falls back to the generic R.string.opps_wrong text when the error response or
                // its message is null.
                new MessageDialog(BuyBackOfferDialog.this.getContext(), errorResponce != null && errorResponce.getMessage() != null
                        ? errorResponce.getMessage() : BuyBackOfferDialog.this.getContext().getString(R.string.opps_wrong)).show();
            }

            @Override
            public void requestStarted() {
                // Created lazily on the first start and reused if requestStarted fires again for
                // this callback.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(BuyBackOfferDialog.this.getContext());
                }

                loadingDialog.show();
            }
        });
    }


    /**
     * Configures the view and binds the listener to the relevant elements.
     */
    private void bindViews(ModelSectionedOfferItem offer, ModelMerchant merchant) {

        TextView tvTotatlSmiles = (TextView) findViewById(R.id.tv_total_smiles);
        TextView tvSmilesRequired = (TextView) findViewById(R.id.tv_smiles_required);
        TextView tvMerchentName = (TextView) findViewById(R.id.tv_merchent_name);
        TextView tvOfferName = (TextView) findViewById(R.id.tv_offer_name);
        View btnBuyBySmiles = findViewById(R.id.btn_buy_offer_by_smiles);
        View ivCloseBuyBack = findViewById(R.id.iv_close_buy_back);


        // Both views route to onClick, which tells them apart by id.
        btnBuyBySmiles.setOnClickListener(this);
        ivCloseBuyBack.setOnClickListener(this);

        if (offer != null) {
            // The balance comes from the merchant and is shown as the number followed by the
            // R.string.smiles text, for example 120 and that text.
            tvTotatlSmiles.setText(String.format(Locale.getDefault(), "%d %s", merchant.getSmiles_total_balance(), getContext().getResources().getString(R.string.smiles)));
            tvOfferName.setText(offer.getName());
            // The burn value is turned into a String so it fills a string placeholder in
            // R.string.user_smiles_to_buy.
            tvSmilesRequired.setText(String.format(Locale.getDefault(), getContext().getResources().getString(R.string.user_smiles_to_buy), offer.getSmiles_burn_value() + ""));
        }

        // Without a merchant name, the layout's default text stays in place.
        if (merchant != null && merchant.getName() != null)
            tvMerchentName.setText(merchant.getName());

    }

    /**
     * Lets the screen that opened the dialog react to a completed buy-back or to the user closing
     * it.
     */
    public interface BuyBackListener {
        void onOfferRedeemed(ModelSectionedOfferItem offer, ModelMerchant merchant);

        void onCloseClicked();
    }
}
