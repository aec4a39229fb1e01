/*
 * Holds one offer's values: identity, texts, category look, redeemability, validity, outlets,
 * savings estimates, voucher rules and details, a tag label, smiles values, and ping and share
 * state. Most fields are read-only, but redeemability, sub_detail_label, isShareChecked and
 * sectionDetail have setters, so callers can change a loaded offer in place, and every holder of
 * that instance sees the change. Several flags are stored as text or int rather than boolean, so
 * callers compare values instead of testing truth. No setter or constructor fills the other
 * fields, so they get values only by reflection, as Gson does, reading keys named like the fields.
 */
package com.zalmefen.connect.models;

import java.util.List;
import java.util.Map;

/**
 * An offer of a merchant offer section.
 */
public class ModelSectionedOfferItem {

    /**
     * A long, so ids past the int range fit; reads 0 when unset.
     */
    private long offer_id;
    private String name;
    private String offerDetail;
    private String category;
    private String categoryColor;
    /**
     * An int code rather than a flag, with no range check in its setter; its meaning is left to
     * the callers.
     */
    private int redeemability;
    private String sub_detail_label;
    private String validity_date;
    /**
     * Outlet ids kept as strings; null when unset, so check before matching against an outlet.
     */
    private List<String> outlet_ids;
    /**
     * Both estimates are text, so any sum or comparison needs parsing first.
     */
    private String savings_estimate;
    private String savings_estimate_aed;
    private List<String> voucherRulesOfUse;
    private List<ModelOfferVoucherDetailItem> voucherDetails;
    private List<ModelOfferAdditionalDetailItem> additionalDetails;
    private String voucherTypeImage;
    private String dcp_license;
    private String itemCode;
    /**
     * Text, not a boolean: callers must compare its string value.
     */
    private String isMerlinOffer;
    /**
     * Maps a string key to a URL string; null when unset, so lookups need a null check first.
     */
    private Map<String, String> outletMerlinUrls;
    private String merlinTitle;
    private boolean showAndGo;
    private boolean barcodeEnabled;
    private boolean liveOffer;
    private String restrictionTitle;
    private String restrictionMessage;
    private List<String> offerDayValidity;
    private OfferTagInfo offerTagInfo;
    /**
     * Both smiles values are plain ints that read 0 when unset, so a real 0 cannot be told apart
     * from a missing value.
     */
    private int smiles_burn_value;
    private int smiles_earn_value;
    private boolean is_show_smiles;
    private boolean is_topup_offer_allowed;
    private int offer_pay_back_app_action_id;
    private boolean is_pingable;
    private boolean is_pinged;
    /**
     * An int used as a flag, written back through setIsShareChecked so a screen can record the
     * share choice on the same instance.
     */
    private int isShareChecked;
    /**
     * Not derived from any other field; it stays null until a caller links the offer to its
     * section through setSectionDetail.
     */
    private ModelOffersSectionItem sectionDetail;

    public long getOffer_id() {
        return offer_id;
    }

    public String getName() {
        return name;
    }

    public String getOfferDetail() {
        return offerDetail;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryColor() {
        return categoryColor;
    }

    public int getRedeemability() {
        return redeemability;
    }

    public void setRedeemability(int redeemability) {
        this.redeemability = redeemability;
    }

    public String getSub_detail_label() {
        return sub_detail_label;
    }

    public void setSub_detail_label(String sub_detail_label) {
        this.sub_detail_label = sub_detail_label;
    }

    public String getValidity_date() {
        return validity_date;
    }

    public List<String> getOutlet_ids() {
        return outlet_ids;
    }

    public String getSavings_estimate() {
        return savings_estimate;
    }

    public String getSavings_estimate_aed() {
        return savings_estimate_aed;
    }

    public List<String> getVoucherRulesOfUse() {
        return voucherRulesOfUse;
    }

    public List<ModelOfferVoucherDetailItem> getVoucherDetails() {
        return voucherDetails;
    }

    public List<ModelOfferAdditionalDetailItem> getAdditionalDetails() {
        return additionalDetails;
    }

    public String getVoucherTypeImage() {
        return voucherTypeImage;
    }

    public String getDcp_license() {
        return dcp_license;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getIsMerlinOffer() {
        return isMerlinOffer;
    }

    public Map<String, String> getOutletMerlinUrls() {
        return outletMerlinUrls;
    }

    public String getMerlinTitle() {
        return merlinTitle;
    }

    public boolean isShowAndGo() {
        return showAndGo;
    }

    public boolean isBarcodeEnabled() {
        return barcodeEnabled;
    }

    public boolean isLiveOffer() {
        return liveOffer;
    }

    public String getRestrictionTitle() {
        return restrictionTitle;
    }

    public String getRestrictionMessage() {
        return restrictionMessage;
    }

    public List<String> getOfferDayValidity() {
        return offerDayValidity;
    }

    public OfferTagInfo getOfferTagInfo() {
        return offerTagInfo;
    }

    public int getSmiles_burn_value() {
        return smiles_burn_value;
    }

    public int getSmiles_earn_value() {
        return smiles_earn_value;
    }

    public boolean is_show_smiles() {
        return is_show_smiles;
    }

    public boolean is_topup_offer_allowed() {
        return is_topup_offer_allowed;
    }

    public int getOffer_pay_back_app_action_id() {
        return offer_pay_back_app_action_id;
    }

    public boolean getIs_pingable() {
        return is_pingable;
    }

    public boolean is_pinged() {
        return is_pinged;
    }

    public int getIsShareChecked() {
        return isShareChecked;
    }

    public void setIsShareChecked(int isShareChecked) {
        this.isShareChecked = isShareChecked;
    }

    public ModelOffersSectionItem getSectionDetail() {
        return sectionDetail;
    }

    public void setSectionDetail(ModelOffersSectionItem sectionDetail) {
        this.sectionDetail = sectionDetail;
    }

    /**
     * The tag label of an offer.
     */
    public static class OfferTagInfo {

        /**
         * The colors stay strings exactly as given; parsing them and coping with a bad format are
         * up to the caller.
         */
        private String tagTitle;
        private String tagTitleColor;
        private String tagBgColor;

        public String getTagTitle() {
            return tagTitle;
        }

        public String getTagTitleColor() {
            return tagTitleColor;
        }

        public String getTagBgColor() {
            return tagBgColor;
        }
    }
}
