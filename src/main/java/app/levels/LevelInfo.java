/*
 * Gson model of one level record as the server sends it. SerializedName binds each field to its
 * JSON key, and Expose includes it when Gson is set to filter on that annotation. There are no
 * setters: values arrive only through deserialization and leave through the getters or toString.
 */
package app.levels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LevelInfo {

    /**
     * Point totals arrive as strings, so callers must parse them before doing arithmetic.
     */
    @SerializedName("level_total_points")
    @Expose
    private String levelTotalPoints;
    @SerializedName("level_earned_points")
    @Expose
    private String levelEarnedPoints;
    /**
     * An int flag; when the key is absent from the JSON, Gson leaves it at the default 0.
     */
    @SerializedName("is_latest_level_earn")
    @Expose
    private int isLatestLevelEarn;
    @SerializedName("level_title")
    @Expose
    private String levelTitle;
    @SerializedName("level_sub_title")
    @Expose
    private String levelSubTitle;
    @SerializedName("level_name")
    @Expose
    private String levelName;
    @SerializedName("name_en")
    @Expose
    private String nameEn;
    @SerializedName("level_desc")
    @Expose
    private String levelDesc;
    @SerializedName("level_id")
    @Expose
    private String levelId;
    @SerializedName("level_img")
    @Expose
    private String levelImg;
    /**
     * Also an int, and it likewise stays 0 when the key is absent.
     */
    @SerializedName("current_smiles")
    @Expose
    private int currentSmiles;

    public int getCurrentSmiles() {
        return currentSmiles;
    }

    public int getIsLatestLevelEarn() {
        return isLatestLevelEarn;
    }

    public String getLevelDesc() {
        return levelDesc;
    }

    public String getLevelEarnedPoints() {
        return levelEarnedPoints;
    }

    public String getLevelImg() {
        return levelImg;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getLevelTotalPoints() {
        return levelTotalPoints;
    }

    public String getNameEn() {
        return nameEn;
    }

    @Override
    public String toString() {
        // The output starts with Level{ and quotes the string fields, e.g. levelName='Gold', while
        // the int fields are printed bare.
        return "Level{" +
                "levelTotalPoints='" + levelTotalPoints + '\'' +
                ", levelEarnedPoints='" + levelEarnedPoints + '\'' +
                ", isLatestLevelEarn=" + isLatestLevelEarn +
                ", levelTitle='" + levelTitle + '\'' +
                ", levelSubTitle='" + levelSubTitle + '\'' +
                ", levelName='" + levelName + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", levelDesc='" + levelDesc + '\'' +
                ", levelId='" + levelId + '\'' +
                ", levelImg='" + levelImg + '\'' +
                ", currentSmiles=" + currentSmiles +
                '}';
    }
}
