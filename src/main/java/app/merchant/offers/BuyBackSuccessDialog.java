/*
 * Confirms a completed buy-back by showing the offer name, the merchant name and the merchant's
 * balance after the offer's smiles are deducted. The user cannot dismiss the dialog with back or
 * an outside touch; the close icon is the way out, and it notifies the SuccessListener before
 * cancelling.
 */
package app.merchant.offers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.hcvmentertainer.R;

import java.util.Locale;

/**
 * Dialog shown after an offer has been bought back, with the new smiles balance.
 */
public class BuyBackSuccessDialog extends Dialog implements View.OnClickListener {


    private SuccessListener listener;
    private ModelSectionedOfferItem offerItem;
    private ModelMerchant merchant;
    public BuyBackSuccessDialog(Context context, ModelSectionedOfferItem offerItem, ModelMerchant merchant, SuccessListener listener) {
        super(context, R.style.dialog_style_simple);
        super.setContentView(R.layout.dialog_earn_back_offer_success);
        // Together with setCancelable(false), this leaves the close icon as the user's only way
        // out, so onClose is reached when the user leaves.
        super.setCanceledOnTouchOutside(false);
        super.setCancelable(false);
        this.offerItem = offerItem;
        this.listener = listener;
        this.merchant = merchant;
        bindViews(offerItem, merchant);
    }

    /**
     * Reads the fields, not the bindViews parameters. If the cost exceeds the balance, the balance
     * is shown unchanged (cost 50, balance 30 gives 30); otherwise the cost is subtracted (balance
     * 120, cost 50 gives 70).
     */
    private int computeNewBalance(){
        if (offerItem.getSmiles_burn_value() > merchant.getSmiles_total_balance()){
            return merchant.getSmiles_total_balance();
        } else if (merchant.getSmiles_total_balance() - offerItem.getSmiles_burn_value() >=0){
            return merchant.getSmiles_total_balance() - offerItem.getSmiles_burn_value();
        } else {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close_buy_back) {
            // The listener is notified before the dialog is cancelled and is not null-checked.
            listener.onClose();
            cancel();
        }
    }


    /**
     * Configures the view and binds the listener to the relevant elements.
     */
    private void bindViews(ModelSectionedOfferItem offer, ModelMerchant merchant) {

        TextView tvTotatlSmiles = (TextView) findViewById(R.id.tv_bb_new_smile_balance);
        TextView tvMerchentName = (TextView) findViewById(R.id.tv_merchent_name);
        TextView tvOfferName = (TextView) findViewById(R.id.tv_offer_name);
        View ivCloseBuyBack = findViewById(R.id.iv_close_buy_back);
        ivCloseBuyBack.setOnClickListener(this);
        // Both are required here because computeNewBalance dereferences the offerItem and merchant
        // fields.
        if (offer != null && merchant != null) {
            // Shown as the computed number followed by the R.string.smiles text.
            tvTotatlSmiles.setText(String.format(Locale.getDefault(), "%d %s", computeNewBalance(), getContext().getResources().getString(R.string.smiles)));
            tvOfferName.setText(offer.getName());
        }

        // Without a merchant name, the layout's default text stays.
        if (merchant!=null && merchant.getName()!=null)
            tvMerchentName.setText(merchant.getName());

    }

    public interface SuccessListener {
        void onClose();
    }
}
