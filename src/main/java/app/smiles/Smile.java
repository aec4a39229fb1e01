/*
 * Gson model of one smile entry; each field is filled from the JSON key named in its
 * SerializedName, and Expose lets the field through when Gson is set to require that annotation.
 */
package app.smiles;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Smile
{

    @SerializedName("reward_name")
    @Expose
    private String rewardName;
    /**
     * Read only by toString; no getter exposes it.
     */
    @SerializedName("points")
    @Expose
    private int points;
    @SerializedName("smile_desc")
    @Expose
    private String smileDesc;
    @SerializedName("smile_points")
    @Expose
    private int smilePoints;
    /**
     * A numeric value from the JSON, returned unchanged by getShowBuyButton; the class gives no
     * meaning to its values.
     */
    @SerializedName("show_buy_button")
    @Expose
    private int showBuyButton;

    /**
     * Kept as raw text and not parsed into a date; like points, only toString reads it.
     */
    @SerializedName("expiration_date")
    @Expose
    private String expirationDate;
    /**
     * Filled from the JSON key apiparams, whose casing differs from the field name, as a nested
     * ApiParams object.
     */
    @SerializedName("apiparams")
    @Expose
    private ApiParams apiParams;

    public Smile() {
    }


    public ApiParams getApiparams() {
        return apiParams;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getShowBuyButton() {
        return showBuyButton;
    }

    public String getSmileDesc() {
        return smileDesc;
    }

    public int getSmilePoints() {
        return smilePoints;
    }



    public String toString() {
        return "Smile{" +
                "rewardName='" + rewardName + '\'' +
                ", points=" + points +
                ", smileDesc='" + smileDesc + '\'' +
                ", smilePoints=" + smilePoints +
                ", showBuyButton=" + showBuyButton +
                ", expirationDate='" + expirationDate + '\'' +
                ", apiparams=" + apiParams +
                '}';
    }
}
