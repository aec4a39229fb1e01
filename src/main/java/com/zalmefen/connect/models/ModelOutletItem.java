/*
 * Holds one outlet and carries it between Android components as a Parcelable. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor reads them back in that same order. The
 * two nested objects, the merchant and the review summary, travel as Gson JSON strings, with null
 * written when either is absent. The platform uses CREATOR to rebuild instances. Distance is the
 * only field with a setter.
 */
package com.zalmefen.connect.models;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;

/**
 * An outlet (one location of a merchant); it travels in fragment arguments as a Parcelable.
 */
public class ModelOutletItem implements Parcelable {

    /**
     * One Gson instance shared by all outlets; it only turns the merchant and the review summary
     * to and from JSON strings.
     */
    private static final Gson GSON = new Gson();

    private long id;
    private String name;
    private ModelMerchant merchant;
    private String merchant_name;
    private String merchantCategoriesAnalytics;
    private String lockedImageUrl;
    private double lat;
    private double lng;
    /**
     * Has a setter, so a caller can replace the loaded value after the outlet is built.
     */
    private long distance;
    private String telephone;
    private String delivery_telephone;
    private String email;
    private String neighborhood;
    private String hotel;
    private String mall;
    private String human_location;
    private String billingcountry;
    private String tripadvisor_id;
    private String top_offer_redeemability;
    /** The outlet's review summary, for an outlet that has reviews. */
    private ModelOutletTAInfo ta_info;

    /**
     * Lets the object be created without a Parcel, for example by a JSON deserialiser.
     */
    public ModelOutletItem() {
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. A field added at one place
     * in one method but not the other shifts every later read, so a string could be read where a
     * double was written.
     */
    protected ModelOutletItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        String merchantJson = in.readString();
        // A null string means no merchant was written, so fromJson is skipped and merchant stays
        // null.
        merchant = merchantJson == null ? null : GSON.fromJson(merchantJson, ModelMerchant.class);
        merchant_name = in.readString();
        merchantCategoriesAnalytics = in.readString();
        lockedImageUrl = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        distance = in.readLong();
        telephone = in.readString();
        delivery_telephone = in.readString();
        email = in.readString();
        neighborhood = in.readString();
        hotel = in.readString();
        mall = in.readString();
        human_location = in.readString();
        billingcountry = in.readString();
        tripadvisor_id = in.readString();
        top_offer_redeemability = in.readString();
        String taInfoJson = in.readString();
        ta_info = taInfoJson == null ? null : GSON.fromJson(taInfoJson, ModelOutletTAInfo.class);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ModelMerchant getMerchant() {
        return merchant;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getMerchantCategoriesAnalytics() {
        return merchantCategoriesAnalytics;
    }

    public String getLockedImageUrl() {
        return lockedImageUrl;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getDelivery_telephone() {
        return delivery_telephone;
    }

    public String getEmail() {
        return email;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getHotel() {
        return hotel;
    }

    public String getMall() {
        return mall;
    }

    public String getHuman_location() {
        return human_location;
    }

    public String getBillingcountry() {
        return billingcountry;
    }

    public String getTripadvisor_id() {
        return tripadvisor_id;
    }

    public ModelOutletTAInfo getTa_info() {
        return ta_info;
    }

    public String getTop_offer_redeemability() {
        return top_offer_redeemability;
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /** The merchant goes into the parcel as its JSON, the form it comes in from the backend. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        // Writes null for a missing merchant, so the null check at the same position in the reader
        // restores null.
        dest.writeString(merchant == null ? null : GSON.toJson(merchant));
        dest.writeString(merchant_name);
        dest.writeString(merchantCategoriesAnalytics);
        dest.writeString(lockedImageUrl);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeLong(distance);
        dest.writeString(telephone);
        dest.writeString(delivery_telephone);
        dest.writeString(email);
        dest.writeString(neighborhood);
        dest.writeString(hotel);
        dest.writeString(mall);
        dest.writeString(human_location);
        dest.writeString(billingcountry);
        dest.writeString(tripadvisor_id);
        dest.writeString(top_offer_redeemability);
        dest.writeString(ta_info == null ? null : GSON.toJson(ta_info));
    }

    /**
     * The platform looks this field up by the name CREATOR to rebuild outlets from a Parcel;
     * newArray only sizes an array of nulls for the platform to fill.
     */
    public static final Creator<ModelOutletItem> CREATOR = new Creator<ModelOutletItem>() {
        @Override
        public ModelOutletItem createFromParcel(Parcel in) {
            return new ModelOutletItem(in);
        }

        @Override
        public ModelOutletItem[] newArray(int size) {
            return new ModelOutletItem[size];
        }
    };
}
