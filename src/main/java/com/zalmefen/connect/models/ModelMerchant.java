/*
 * Holds one merchant as built from JSON: its identity and texts, image and link URLs, the member's
 * customer record and smiles balance, several flags, and the nested outlets, offer sections,
 * attributes and delivery section. Nearly every value is read-only through a getter. Only the
 * favourite marker and the two shared-offer flags can be changed after loading. ModelOutletItem
 * writes a merchant into a Parcel as Gson JSON and rebuilds it from that JSON, so every field
 * here, the inherited itemType included, goes through that round trip by its field name.
 */
package com.zalmefen.connect.models;

import java.util.List;
import java.util.Map;

/**
 * A merchant, as listed and as loaded with its outlets and offer sections. It is also the
 * header row (row type 0) of the merchant offers list.
 */
public class ModelMerchant extends ModelOfferTypeItem {

    /**
     * Primitive, so it reads 0 rather than null when no value was set.
     */
    private long id;
    private String name;
    private String category;
    private List<String> categories;
    private String categoriesAnalytics;
    private String description;
    private String cuisine;
    private String digital_section;
    private String outlets_info;
    private String merchant_pin;
    private String logo_url;
    private String logo_small_url;
    private String photo_url;
    private String lockedImageUrl;
    private List<String> hero_urls;
    private Map<String, String> hero_images_360;
    private String website;
    private String email;
    private String pdf_url;
    private String booking_request;
    private String booking_link;
    private String showAndGoUrl;
    private ModelCustomerItem customer;
    /**
     * An int that reads 0 when no value was given, so 0 cannot tell an empty balance from a
     * missing one.
     */
    private int smiles_total_balance;
    private String has_delivery_offers;
    /**
     * Kept as text although named like a flag; isFeatured() hands back this String unchanged, so
     * callers compare its text rather than test a boolean.
     */
    private String isFeatured;
    private boolean is_tutorial;
    private boolean is_pingable;
    /**
     * An int, not a boolean, and one of only three loaded values with a setter, so the favourite
     * state can be changed in place on an already loaded merchant.
     */
    private int isFavourite;
    private boolean hasSharedAbleDineInOffers;
    private boolean hasSharedAbleDeliverableOffers;
    /**
     * Each outlet is a ModelOutletItem, which can hold a merchant of its own; getOutlets returns
     * this stored list itself, so changes to the returned list show through this merchant.
     */
    private List<ModelOutletItem> outlets;
    private List<ModelOffersSectionItem> offersSections;
    private List<ModelSectionAttributeItem> merchant_attributes;
    private DeliverySectionModel delivery_section;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getCategoriesAnalytics() {
        return categoriesAnalytics;
    }

    public String getDescription() {
        return description;
    }

    public String getCuisine() {
        return cuisine;
    }

    public String getDigital_section() {
        return digital_section;
    }

    public String getOutlets_info() {
        return outlets_info;
    }

    public String getMerchant_pin() {
        return merchant_pin;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getLogo_small_url() {
        return logo_small_url;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getLockedImageUrl() {
        return lockedImageUrl;
    }

    public List<String> getHero_urls() {
        return hero_urls;
    }

    /**
     * Returned as stored; per the Map contract, get on a key that is not present gives null.
     */
    public Map<String, String> getHero_images_360() {
        return hero_images_360;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public String getBooking_request() {
        return booking_request;
    }

    public String getBooking_link() {
        return booking_link;
    }

    public ModelCustomerItem getCustomer() {
        return customer;
    }

    public int getSmiles_total_balance() {
        return smiles_total_balance;
    }

    public String getHas_delivery_offers() {
        return has_delivery_offers;
    }

    public String isFeatured() {
        return isFeatured;
    }

    public boolean is_tutorial() {
        return is_tutorial;
    }

    public boolean getIs_pingable() {
        return is_pingable;
    }

    public int getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(int isFavourite) {
        this.isFavourite = isFavourite;
    }

    public void setHasSharedAbleDineInOffers(boolean hasSharedAbleDineInOffers) {
        this.hasSharedAbleDineInOffers = hasSharedAbleDineInOffers;
    }

    public boolean isHasSharedAbleDeliverableOffers() {
        return hasSharedAbleDeliverableOffers;
    }

    public void setHasSharedDeliverableOffers(boolean hasSharedAbleDeliverableOffers) {
        this.hasSharedAbleDeliverableOffers = hasSharedAbleDeliverableOffers;
    }

    public List<ModelOutletItem> getOutlets() {
        return outlets;
    }

    public List<ModelOffersSectionItem> getOffersSections() {
        return offersSections;
    }

    public List<ModelSectionAttributeItem> getMerchant_attributes() {
        return merchant_attributes;
    }

    public DeliverySectionModel getDelivery_section() {
        return delivery_section;
    }

    public String getShowAndGoUrl() {
        return showAndGoUrl;
    }

    public String getShowAndGoUrlWithoutPostFix() {
        return showAndGoUrl;
    }
}
