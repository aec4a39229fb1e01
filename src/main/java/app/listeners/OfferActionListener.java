package app.listeners;

import com.zalmefen.connect.models.ModelSectionedOfferItem;

import app.redemption.CustomerInfo;

/**
 * What the redemption card reports to the merchant offers screen.
 */
public interface OfferActionListener {

    /** A delivery offer was completed on the device (reference made locally). */
    void onOfferRedeemed(int position, ModelSectionedOfferItem item);

    /** The server accepted the redemption: the merchant is loaded again. */
    void onRefreshRequired();

    /**
     * A delivery offer was completed on the device during a call, with the network up: it is
     * synced when the call ends.
     */
    void onOfflineRedemptionCompleted();

    /** The call is over: the phone listener stops. */
    void onCallFinished();

    /** The member closed the card after the redemption: the success card follows. */
    void onRedemptionConfirmed(ModelSectionedOfferItem item, long redeemId, CustomerInfo customerInfo, String revealCode, String redemptionId);

    /** "Book now" of an offer booked through the outlet's own page. */
    void onOutletLinkClicked(ModelSectionedOfferItem item);

    /** "Redeem" of a show-and-go offer: the merchant's page. */
    void onMerchantLinkClicked(ModelSectionedOfferItem item);

    /** "Purchase" of an offer the member does not hold. */
    void onPurchaseClicked(ModelSectionedOfferItem item);
}
