/*
 * Tells the user the merchant's smiles balance is too low by showing that balance with a close
 * icon. Closing notifies the NoBalanceListener and then cancels the dialog. The offer passed to
 * the constructor is handed to bindViews but never displayed.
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
 * Dialog shown when the smiles balance is not enough to buy an offer back.
 */
public class NoBalanceDialog extends Dialog implements View.OnClickListener {


    private NoBalanceListener listener;

    /**
     * Class constructor which configures the view.
     */
    public NoBalanceDialog(Context context, ModelSectionedOfferItem offerItem, ModelMerchant merchant, NoBalanceListener listener) {
        super(context, R.style.dialog_style_simple);
        super.setContentView(R.layout.dialog_earn_back_offer_no_balance);
        this.listener = listener;
        // The layout must already be set so bindViews can find its views.
        bindViews(offerItem, merchant);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close_buy_back) {
            // The listener is not null-checked, so one must be supplied.
            listener.onClose();
            cancel();
        }
    }


    /**
     * Configures the view and binds the listener to the relevant elements.
     */
    private void bindViews(ModelSectionedOfferItem offer, ModelMerchant merchant) {

        TextView tvTotatlSmiles = (TextView) findViewById(R.id.tv_total_smiles);
        View ivCloseBuyBack = findViewById(R.id.iv_close_buy_back);
        ivCloseBuyBack.setOnClickListener(this);
        // With no merchant, the balance text keeps the layout's default.
        if (merchant != null) {
            // Formats as the balance followed by the R.string.smiles text.
            tvTotatlSmiles.setText(String.format(Locale.getDefault(), "%d %s", merchant.getSmiles_total_balance(), getContext().getResources().getString(R.string.smiles)));
        }
    }

    public interface NoBalanceListener {
        void onClose();
    }
}
