package app.listeners;

import android.widget.Button;

/**
 * The host of the merchant offers screen: it owns the share ("ping") button below the list,
 * reloads the merchant on request and hears which outlet the member picked.
 */
public interface PingViewHost {

    Button getPingView();

    void reloadMerchant();

    void onOutletSelected(int position);
}
