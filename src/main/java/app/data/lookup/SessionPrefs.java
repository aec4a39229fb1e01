/*
 * Stores and reads the signed-in user's session and profile in two private SharedPreferences files
 * held in static fields: loginPrefs ("login_user_preferences") for per-user fields and commonPrefs
 * ("common_apis_params_preferences") for validation parameter pairs. Nearly every method opens its
 * file lazily on first use, from the Context passed in or from the application context, and keeps
 * the handle cached in the static field. saveLoginInfo writes the identity at sign-in,
 * saveUserProfile and updateCustomerStatus refresh profile and membership fields later, and
 * clearLoginData removes them at sign-out. getSessionToken, buildUserJson and buildChatUserConfig
 * read back what those writers stored to build tokens and payloads for other components.
 */
package app.data.lookup;

import android.content.Context;
import android.content.SharedPreferences;

import chat.ChatUserConfig;

import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.connect.models.ModelCustomerItem;
import com.zalmefen.connect.models.ModelLocationItem;
import com.zalmefen.connect.models.ModelLoginInfo;
import com.zalmefen.connect.models.ModelUserProfileResponce;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.CountryLoader;
import com.zalmefen.connect.utils.SettingsPrefs;
import com.zalmefen.hcvmentertainer.AppClass;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members; both preference handles are shared by every caller and are assigned
 * only by the two init methods.
 */
public class SessionPrefs {

    /**
     * Per-user store; location and cheer keys embed a user id, so values for different accounts
     * can sit side by side in this one file.
     */
    private static SharedPreferences loginPrefs;
    /**
     * Holds the key/value pairs written by saveValidationParams; clearLoginData empties the whole
     * file, and getSessionToken searches it as a fallback.
     */
    private static SharedPreferences commonPrefs;


    /**
     * Returns null when no user id is stored, for example after clearLoginData removes it;
     * location and own_cheers keys are built from this value.
     */
    public static String getUserId(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("user_id", null) : null;
    }

    /**
     * Missing and empty values both fall back to "USD": after sign-out removes user_currency this
     * returns "USD", while a stored "EUR" is returned as it is.
     */
    public static String getUserCurrency(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }

        String currency = loginPrefs.getString("user_currency", "");
        if (currency.equals("")) {
            currency = "USD";
        }

        return currency;
    }

    /**
     * Same fallback as getUserCurrency; saveLoginInfo and saveUserProfile write the same currency
     * code to both keys, so they match until setUserCurrencyName changes this one.
     */
    public static String getUserCurrencyName(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }

        String currency = loginPrefs.getString("user_currency_name", "");
        if (currency.equals("")) {
            currency = "USD";
        }

        return currency;
    }

    /**
     * The key is "location_" followed by the stored user id, so user "42" reads "location_42";
     * with no user id, string concatenation yields "location_null". Returns "" when nothing has
     * been saved.
     */
    public static String getLocationId(Context context) {
        if (loginPrefs == null) {
            initLoginPrefs(context);
        }
        return (getUserId(context) != null) ? loginPrefs.getString("location_" + getUserId(context), "") : loginPrefs.getString("location_" + getUserId(context), "");
    }

    /**
     * Uses "loc_name_" plus the user id like getLocationId; saveSelectedLocation writes both
     * values together.
     */
    public static String getLocationName(Context context) {
        if (loginPrefs == null) {
            initLoginPrefs(context);
        }
        return (getUserId(context) != null) ? loginPrefs.getString("loc_name_" + getUserId(context), "") : loginPrefs.getString("loc_name_" + getUserId(context), "");
    }

    /**
     * Returns null when the key is absent, but clearLoginData writes "" for this key, so after
     * sign-out callers see an empty string.
     */
    public static String getUserValidationEmail(Context context) {
        if (loginPrefs == null) {
            initLoginPrefs(context);
        }
        if (loginPrefs != null) {
            return loginPrefs.getString("user_validation_email", null);
        }
        return "";
    }

    /**
     * Defaults to "", the same value clearLoginData writes, so a cleared result and one never set
     * look alike to callers.
     */
    public static String getUserValidationResult(Context context) {
        if (loginPrefs == null) {
            initLoginPrefs(context);
        }
        if (loginPrefs != null) {
            return loginPrefs.getString("user_validation_result", "");
        }
        return "";
    }


    /**
     * Generic read with null as fallback; the key must hold a String, because SharedPreferences
     * throws ClassCastException for a value stored with another type.
     */
    public static String getStoredString(Context context, String key) {
        if (loginPrefs == null) {
            initLoginPrefs(context);
        }
        return loginPrefs.getString(key, null);
    }

    /**
     * Like getStoredString but with a caller-supplied default; buildUserJson and
     * buildChatUserConfig pass "" so missing names or ids become empty fields.
     */
    public static String getStoredStringOrDefault(Context context, String key, String default_value) {
        if (loginPrefs == null) {
            initLoginPrefs(context);
        }
        return loginPrefs.getString(key, default_value);
    }

    /**
     * Calling this again is harmless because Android returns the same SharedPreferences instance
     * for the same file name.
     */
    private static void initLoginPrefs(Context mCon) {
        loginPrefs = mCon.getSharedPreferences("login_user_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Opens the validation-parameter file; used lazily by the writers, saveValidationParams and
     * getAllPrefs.
     */
    private static void initCommonPrefs(Context context) {
        commonPrefs = context.getSharedPreferences("common_apis_params_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Off unless a "filter_alpha" flag has been stored as true.
     */
    public static boolean isAlphaFilterOn(Context context) {
        if (loginPrefs == null) {
            initLoginPrefs(context);
        }
        return (loginPrefs != null) ? loginPrefs.getBoolean("filter_alpha", false) : false;
    }

    /**
     * Defaults to true, so the near-me filter counts as active until false is stored.
     */
    public static boolean isNearMeFilterOn(Context context) {
        if (loginPrefs == null) {
            initLoginPrefs(context);
        }
        return (loginPrefs != null) ? loginPrefs.getBoolean("filter_near_me", true) : true;
    }

    /**
     * clear logged user data and close session
     */
    static void clearLoginData(Context mCon) {
        // Declared outside the try so the catch block can still commit the puts queued before a
        // failure.
        SharedPreferences.Editor editor = null;
        try {
            if (loginPrefs == null) {
                initLoginPrefs(mCon);
            }
            if (commonPrefs == null) {
                initCommonPrefs(mCon);
            }
            if (loginPrefs != null) {
                // Read first because the own_cheers key below is built from this id.
                String userId = getUserId(mCon);
                editor = loginPrefs.edit();
                // On Android, putString with null removes the key, so each getter afterwards
                // returns its own default, e.g. getUserCurrency gives "USD" and getUserId gives
                // null.
                editor.putString("user_id", null);
                editor.putString("login_user_key", null);
                editor.putString("user_email_key", null);
                editor.putString("user_member_type", null);
                editor.putString("user_currency", null);
                // These two are set to "" instead of removed, and the demographics and
                // verification flags below to "0", so their getters see those values and not their
                // defaults; getUserValidationEmail then returns "" and not null.
                editor.putString("user_validation_result", "");
                editor.putString("user_validation_email", "");
                editor.putString("user_currency_name", null);
                editor.putString("user_session_key", null);
                editor.putString("is_new_user", null);
                editor.putString("user_dont_email", null);
                editor.putString("user_thired_parties_email", null);
                editor.putString("user_mobile_no", null);
                editor.putString("country_of_resident", null);
                editor.putString("country_of_resident_name", null);
                editor.putString("user_first_name", null);
                editor.putString("user_last_name", null);
                editor.putString("member_expiry_date", null);
                editor.putString("bv_pf_img", null);
                editor.putString("push_notifications", null);
                editor.putString("dob", null);
                editor.putString("nationality", null);
                editor.putString("home_address", null);
                editor.putString("work_address", null);
                editor.putString("is_demographics_updated", "0");
                editor.putString("verification_state", "0");
                editor.putString("kaligo_encrypted_string", null);

                editor.putBoolean("own_cheers_" + userId, false);
                editor.putString("DEEPLINK_VIP_KEY", null);
                // commit writes synchronously, so the cleared fields are stored before the method
                // continues, unlike the apply calls used elsewhere.
                editor.commit();

            }
        } catch (Exception e) {
            // Writes whatever puts were queued before the exception.
            if (editor != null) editor.commit();
        }

        try {
            // Removes every validation parameter, including any "session_token" that
            // getSessionToken would otherwise fall back to.
            commonPrefs.edit().clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removes the encrypted string again through its setter, which covers the case where the
        // first block threw before reaching that put.
        setKaligoEncryptedString(null);

    }

    /**
     * Copies a fetched profile into loginPrefs, then stores its validation parameters and creates
     * a country loader whose callback passes null to AppHelper.updateHermesUser. It expects
     * saveLoginInfo to have stored the user id first, since the own_cheers key is read from
     * getUserId.
     */
    public static void saveUserProfile(ModelUserProfileResponce.ModelUserProfile userProfile, Context mCon) {
        SharedPreferences.Editor editor = null;
        try {
            if (loginPrefs == null) {
                initLoginPrefs(mCon);
            }
            if (commonPrefs == null) {
                initCommonPrefs(mCon);
            }
            if (loginPrefs != null) {
                editor = loginPrefs.edit();
                editor.putString("user_email_key", userProfile.getEmail());
                editor.putString("dob", userProfile.getDate_of_birth());
                editor.putString("user_dont_email", userProfile.getDo_not_email());
                editor.putString("user_thired_parties_email", userProfile.getThird_do_not_email());
                editor.putString("user_mobile_no", userProfile.getMobile_phone());
                editor.putString("country_of_resident", userProfile.getCountry_of_residence());
                editor.putString("user_first_name", userProfile.getFirstname());
                editor.putString("user_last_name", userProfile.getLastname());
                editor.putString("user_currency", userProfile.getCurrency());
                // Both currency keys receive the same code from the profile.
                editor.putString("user_currency_name", userProfile.getCurrency());
                editor.putString("member_expiry_date", userProfile.getMembership_expiration_date());
                editor.putString("using_trial", userProfile.getUsing_trial());
                editor.putString("user_member_type", userProfile.getMember_type());
                editor.putString("user_affiliated_code", userProfile.getAffiliate_code());
                // Optional fields are written only when present, so a profile without them keeps
                // the values saved at sign-in.
                if (userProfile.getPush_notifications() != null) {
                    editor.putString("push_notifications", userProfile.getPush_notifications());
                }
                if (userProfile.getNationality() != null) {
                    editor.putString("nationality", userProfile.getNationality());
                }
                if (userProfile.getHome_address() != null) {
                    editor.putString("home_address", userProfile.getHome_address());
                }
                if (userProfile.getWork_address() != null) {
                    editor.putString("work_address", userProfile.getWork_address());
                }

                // Uses the user id already in loginPrefs, because this method never writes
                // user_id; with none stored the key becomes "own_cheers_null".
                editor.putBoolean("own_cheers_" + getUserId(mCon), userProfile.isOwn_cheers());

                if (userProfile.getIs_demographics_updated() != null) {
                    editor.putString("is_demographics_updated", userProfile.getIs_demographics_updated());
                }
                // Unlike the demographics flag above, verification_state is written even when
                // null, which removes it.
                editor.putString("verification_state", userProfile.getVerification_state());

                // apply updates the in-memory values at once and writes to disk in the background,
                // so the getters see the new values right away.
                editor.apply();
            }
            // A null parameter map is ignored by saveValidationParams.
            saveValidationParams(userProfile.getValidation_params());

            // The loader is only constructed here; when it reports the loaded countries, the
            // callback calls AppHelper.updateHermesUser with null.
            new CountryLoader(AppClass.getAppContext(), new CountryLoader.CountriesListener() {
                @Override
                public void onCountriesLoaded(List<CountryItemModel> countryItem) {
                    AppHelper.updateHermesUser(null);
                }
            });

        } catch (Exception e) {
            // Keeps the puts made before the failure; the validation parameters and country loader
            // are skipped in that case.
            if (editor != null) editor.apply();
            e.printStackTrace();
        }

        // Placed after the try, so the analytics email is set even when saving failed.
        AppFlyerAnalyticHandler.setUserEmail(mCon);
    }

    /**
     * Partial update from a customer record: each field is written only when non-null, so absent
     * fields keep their stored values. The lock is the class, shared only with the other
     * synchronized methods here.
     */
    public static synchronized void updateCustomerStatus(ModelCustomerItem userProfile, Context mCon) {
        SharedPreferences.Editor editor = null;
        try {
            if (loginPrefs == null) {
                initLoginPrefs(mCon);
            }
            editor = loginPrefs.edit();
            if (userProfile.getIs_demographics_updated() != null) {
                editor.putString("is_demographics_updated", userProfile.getIs_demographics_updated());
            }
            if (userProfile.getVerification_state() != null) {
                editor.putString("verification_state", userProfile.getVerification_state());
            }
            if (userProfile.getMember_type() != null) {
                editor.putString("user_member_type", userProfile.getMember_type());
            }
            if (userProfile.getMembership_expiration_date() != null) {
                editor.putString("member_expiry_date", userProfile.getMembership_expiration_date());
            }
            if (userProfile.getUsing_trial() != null) {
                editor.putString("using_trial", userProfile.getUsing_trial());
            }
            editor.apply();


        } catch (Exception e) {
            if (editor != null) editor.apply();
            e.printStackTrace();
        }
    }


    /**
     * Stores the identity from a sign-in response, then saves its validation parameters and calls
     * AppHelper.registerHermesUser; later calls such as saveUserProfile depend on the user_id
     * written here.
     */
    public static void saveLoginInfo(ModelLoginInfo loginInfo, Context mCon) {
        SharedPreferences.Editor editor = null;
        try {
            if (loginPrefs == null) {
                initLoginPrefs(mCon);
            }
            if (commonPrefs == null) {
                initCommonPrefs(mCon);
            }
            if (loginPrefs != null) {
                editor = loginPrefs.edit();
                editor.putString("user_id", loginInfo.getUser_id());
                editor.putString("user_member_type", loginInfo.getMember_type());
                editor.putString("user_currency", loginInfo.getCurrency());
                editor.putString("user_currency_name", loginInfo.getCurrency());
                // Stored as a boolean, so it must be read with getBoolean; getStoredString on this
                // key would throw ClassCastException.
                editor.putBoolean("is_new_user", loginInfo.isNew_user());
                if (loginInfo.getPush_notifications() != null) {
                    editor.putString("push_notifications", loginInfo.getPush_notifications());
                }

                if (loginInfo.getDate_of_birth() != null) {
                    editor.putString("dob", loginInfo.getDate_of_birth());
                }

                if (loginInfo.getNationality() != null) {
                    editor.putString("nationality", loginInfo.getNationality());
                }

                if (loginInfo.getHome_address() != null) {
                    editor.putString("home_address", loginInfo.getHome_address());
                }

                if (loginInfo.getWork_address() != null) {
                    editor.putString("work_address", loginInfo.getWork_address());
                }

                // Written even when null, so a missing token removes any earlier one;
                // getDeviceInstallationToken reads it back.
                editor.putString("device_instalation_token", loginInfo.getDevice_install_token());

                if (loginInfo.getIs_demographics_updated() != null) {
                    editor.putString("is_demographics_updated", loginInfo.getIs_demographics_updated());
                }

                editor.apply();
            }
            saveValidationParams(loginInfo.getValidation_params());
            // Reached only if nothing above threw; the customer id for analytics is set after the
            // try in either case.
            AppHelper.registerHermesUser();
        } catch (Exception e) {
            if (editor != null) editor.apply();
            e.printStackTrace();
        }

        AppFlyerAnalyticHandler.setCustomerId(mCon);
    }

    /**
     * Prefers user_session_key from loginPrefs; only when that is null does it scan commonPrefs
     * for a key equal to "session_token" ignoring case. Example: no session key and a stored
     * "Session_Token" of "abc" returns "abc". If several keys match, the last one in the map's
     * iteration order wins.
     */
    public static String getSessionToken(Context mCon) {
        String session_key = getSessionKey(mCon);
        if (session_key == null) {
            Map<String, ?> prefsMap = SessionPrefs.getAllPrefs(AppClass.getAppContext());
            if (prefsMap != null && prefsMap.size() > 0) {
                for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                    if (entry.getKey().equalsIgnoreCase("session_token")) {
                        session_key = String.valueOf(entry.getValue());
                    }
                }
            }
        }
        return session_key;
    }

    /**
     * Copies each entry into commonPrefs as a string: existing keys are overwritten and others
     * kept, so the file builds up across calls until clearLoginData empties it. A null map writes
     * nothing. Uses the application context because no Context is passed.
     */
    public static void saveValidationParams(HashMap<String, String> mParams) {
        if (commonPrefs == null) {
            initCommonPrefs(AppClass.getAppContext());
        }
        if (mParams != null) {
            SharedPreferences.Editor editor = commonPrefs.edit();
            Set<String> keySet = mParams.keySet();
            for (String key : keySet) {
                editor.putString(key, mParams.get(key));
            }
            editor.apply();
        }
    }

    /**
     * Writes only when loginPrefs was opened by an earlier call, since there is no Context to open
     * it here; otherwise the value is dropped.
     */
    public static synchronized void setUserCurrency(String userCurr) {
        if (loginPrefs != null) {
            loginPrefs.edit().putString("user_currency", userCurr).apply();
        }
    }

    /**
     * Same rule as setUserCurrency: if loginPrefs has not been opened yet, nothing is stored.
     */
    public static synchronized void setUserCurrencyName(String userCurr) {
        if (loginPrefs != null) {
            loginPrefs.edit().putString("user_currency_name", userCurr).apply();
        }
    }

    /**
     * Opens loginPrefs from the application context when needed; getDemographicsUpdated reads "0"
     * when this key is absent.
     */
    public static synchronized void setDemographicsUpdated(String isDemographicsUpdated) {
        if (loginPrefs == null) {
            initLoginPrefs(AppClass.getAppContext());
        }
        loginPrefs.edit().putString("is_demographics_updated", isDemographicsUpdated).apply();
    }

    /**
     * putBoolean unboxes the argument, so a null Boolean throws NullPointerException.
     */
    public static synchronized void setUserMobileLinked(Context context, Boolean isMobileNoLinked) {
        if (loginPrefs == null) {
            initLoginPrefs(context);
        }
        if (loginPrefs != null) {
            loginPrefs.edit().putBoolean("is_user_mobile_no_linked", isMobileNoLinked).apply();
        }

    }

    /**
     * A null token removes the key, which is how clearLoginData clears it;
     * getKaligoEncryptedString then returns null.
     */
    public static void setKaligoEncryptedString(String ctoken) {
        if (loginPrefs == null) {
            initLoginPrefs(AppClass.getAppContext());
        }

        loginPrefs.edit().putString("kaligo_encrypted_string", ctoken).apply();
    }

    public static synchronized void setUserMobileNo(Context context, String mobileNo) {
        if (loginPrefs == null) {
            initLoginPrefs(context);
        }
        if (loginPrefs != null) {
            loginPrefs.edit().putString("user_mobile_no", mobileNo).apply();
        }
    }


    /**
     * The stored value becomes profile_image in buildUserJson and buildChatUserConfig.
     */
    public static synchronized void setBvProfileImage(Context mCon, String profileImg) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        loginPrefs.edit().putString("bv_pf_img", profileImg).apply();
    }

    /**
     * Writes the chosen location under user-scoped keys, so for user "42" the id goes to
     * "location_42" and the name to "loc_name_42"; the other fields use fixed keys. Appending ""
     * turns each value into its string form, so a boolean becomes "true" or "false" and a null
     * object becomes "null".
     */
    public static void saveSelectedLocation(Context mCon, ModelLocationItem selectedLoc) {
        SharedPreferences.Editor editor = null;
        try {
            if (loginPrefs == null) {
                initLoginPrefs(mCon);
            }
            String userId = getUserId(mCon);
            editor = loginPrefs.edit();
            editor.putString("location_" + userId, selectedLoc.getId());
            editor.putString("is_user_has_sa_offers", selectedLoc.is_show_category() + "");
            editor.putString("loc_name_" + userId, selectedLoc.getName());
            editor.putString("selected_loc_lat", selectedLoc.getLat() + "");
            editor.putString("selected_loc_lng", selectedLoc.getLng() + "");
            editor.putString("selected_loc_bg", selectedLoc.getBackground() + "");
            editor.putString("download_curr_loc_bg", selectedLoc.isReload_background() + "");
            editor.apply();
            // Runs after apply and stores the location's flag in the separate settings store; it
            // is skipped if any earlier step threw.
            SettingsPrefs.putInt3("is_careen_enabled_for_location", selectedLoc.getIs_careem_enabled());

        } catch (Exception e) {
            if (editor != null) editor.apply();
            e.printStackTrace();
        }
    }

    /**
     * The key is "is_cheer_accepted" followed directly by the other user's id, with no separator,
     * e.g. "is_cheer_accepted17"; clearLoginData does not remove these keys.
     */
    public static synchronized void setCheerAccepted(String fromUser, String isAccept) {
        if (loginPrefs == null) {
            initLoginPrefs(AppClass.getAppContext());
        }
        loginPrefs.edit().putString("is_cheer_accepted" + fromUser, isAccept).apply();
    }

    /**
     * Returns "" when no code is stored; saveUserProfile writes this key.
     */
    public static String getAffiliateCode(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("user_affiliated_code", "") : "";
    }

    public static void setUserValidationEmail(Context mCon, String validationEmail) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        if (loginPrefs != null) {
            loginPrefs.edit().putString("user_validation_email", validationEmail).apply();
        }
    }

    /**
     * Returns every entry of the validation-parameter file; getSessionToken searches it for its
     * fallback.
     */
    public static Map<String, ?> getAllPrefs(Context context) {
        if (commonPrefs == null) {
            initCommonPrefs(context);
        }
        return commonPrefs.getAll();
    }

    public static void setUserValidationResult(Context mCon, String validationResult) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        if (loginPrefs != null) {
            loginPrefs.edit().putString("user_validation_result", validationResult).apply();
        }
    }

    /**
     * Returns the country written by saveUserProfile, or "" when none is stored.
     */
    public static String getCountryOfResident(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("country_of_resident", "") : "";
    }

    /**
     * Unlike the other methods, reopens loginPrefs on every call before writing.
     */
    public static void putStoredString(Context context, String key, String value) {
        initLoginPrefs(context);
        if (loginPrefs != null) {
            loginPrefs.edit().putString(key, value).apply();
        }
    }

    public static String getDateOfBirth(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("dob", "") : "";
    }

    /**
     * Returns null when sign-in stored no token.
     */
    public static String getDeviceInstallationToken(Context context) {
        if (loginPrefs == null) {
            initLoginPrefs(context);
        }
        return (loginPrefs != null) ? loginPrefs.getString("device_instalation_token", null) : null;
    }

    /**
     * Defaults to "0" when nothing is stored, while getThirdPartiesEmailFlag defaults to "".
     */
    public static String getDontEmailFlag(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("user_dont_email", "0") : "0";
    }

    public static String getThirdPartiesEmailFlag(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("user_thired_parties_email", "") : "";
    }

    /**
     * Fills the given object, or a new one when null, with stored profile fields and returns it
     * wrapped as {"user_data": user}; a caller's object is changed in place. Missing strings
     * become "", except phone_number, which is absent when null because JSONObject.put removes a
     * key for a null value.
     */
    public static JSONObject buildUserJson(Context mContext, JSONObject user) {
        JSONObject jsonObject = new JSONObject();
        if (user == null) {
            user = new JSONObject();
        }
        try {
            user.put("firstname", getStoredStringOrDefault(mContext, "user_first_name", ""));
            user.put("lastname", getStoredStringOrDefault(mContext, "user_last_name", ""));
            // Example: first "Ann", last "Lee", id "42" gives "AnnLee-42"; with none of them
            // stored the result is "-".
            user.put("username", getStoredStringOrDefault(mContext, "user_first_name", "") + getStoredStringOrDefault(mContext, "user_last_name", "") + "-" + getStoredStringOrDefault(mContext, "user_id", ""));
            user.put("email", getStoredStringOrDefault(mContext, "user_email_key", ""));
            user.put("phone_number", getStoredString(mContext, "user_mobile_no"));
            user.put("country", getStoredStringOrDefault(mContext, "country_of_resident_name", ""));
            user.put("profile_image", getProfileImage(mContext));
            user.put("user_id", getStoredStringOrDefault(mContext, "user_id", ""));
            // Coordinates are added only when AppPrefs holds a non-empty value, so otherwise the
            // keys are absent and not blank.
            if (AppPrefs.getLongitude(AppClass.getAppContext()) != null && !AppPrefs.getLongitude(AppClass.getAppContext()).equalsIgnoreCase("")) {
                user.put("longitude", AppPrefs.getLongitude(AppClass.getAppContext()));
            }
            if (AppPrefs.getLatitude(AppClass.getAppContext()) != null && !AppPrefs.getLatitude(AppClass.getAppContext()).equalsIgnoreCase("")) {
                user.put("latitude", AppPrefs.getLatitude(AppClass.getAppContext()));
            }
            user.put("dob", getStoredStringOrDefault(mContext, "dob", ""));
            user.put("wlcompany", "hcvm");
            user.put("company_name", "hcvm");

            // Turns on when nothing is stored, because getPushNotifications then returns "1"; any
            // other stored text, such as "0", turns it off.
            if (getPushNotifications(mContext) != null && getPushNotifications(mContext).equals("1")) {
                user.put("enable_notification", true);
            } else {
                user.put("enable_notification", false);

            }
            jsonObject.put("user_data", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Builds the chat config from the same stored fields as buildUserJson, sets it as logged in
     * and adds fixed colours and icon settings; it does not check that a user is stored.
     */
    public static ChatUserConfig buildChatUserConfig(Context mContext) {
        ChatUserConfig chatUserConfig = new ChatUserConfig();
        chatUserConfig.setFirstName(getStoredStringOrDefault(mContext, "user_first_name", ""));
        chatUserConfig.setLastName(getStoredStringOrDefault(mContext, "user_last_name", ""));
        chatUserConfig.setUserId(getStoredStringOrDefault(mContext, "user_id", ""));
        chatUserConfig.setLoggedIn(true);
        chatUserConfig.setApiKey(CLibController.getInstance().getHermezKey("production"));
        chatUserConfig.setPhoneNumber(getStoredString(mContext, "user_mobile_no"));
        chatUserConfig.setCountry(getStoredStringOrDefault(mContext, "country_of_resident_name", ""));
        // Longitude and latitude are passed on as AppPrefs returns them, even null or empty,
        // unlike buildUserJson, which leaves them out.
        chatUserConfig.setLongitude(AppPrefs.getLongitude(AppClass.getAppContext()));
        chatUserConfig.setLatitude(AppPrefs.getLatitude(AppClass.getAppContext()));
        chatUserConfig.setEmail(getStoredStringOrDefault(mContext, "user_email_key", ""));
        chatUserConfig.setBackgroundColor("#FFFFFF");
        chatUserConfig.setTextColor("#000000");
        chatUserConfig.setAccentColor("#000000");
        chatUserConfig.setIconName("ic_launcher");
        chatUserConfig.setShowIcon(false);
        chatUserConfig.setIconResourceType("drawable");
        chatUserConfig.setProfileImage(getProfileImage(mContext));
        return chatUserConfig;
    }

    public static String getFirstName(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("user_first_name", "") : "";
    }

    /**
     * Returns "0" when no value is stored.
     */
    public static String getDemographicsUpdated(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("is_demographics_updated", "0") : "0";
    }


    /**
     * Opens loginPrefs from the application context because no Context is passed.
     */
    public static String getKaligoEncryptedString() {
        if (loginPrefs == null) {
            initLoginPrefs(AppClass.getAppContext());
        }

        return loginPrefs.getString("kaligo_encrypted_string", null);
    }

    public static String getLastName(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("user_last_name", "")
                : "";
    }

    public static String getMembershipExpiryDate(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("member_expiry_date", "")
                : "";
    }

    public static String getMemberType(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("user_member_type", "")
                : "";
    }

    public static String getMobileNo(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("user_mobile_no", "") : "";
    }

    public static String getNationality(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("nationality", "") : "";
    }

    /**
     * Returns "" when no image is stored; setBvProfileImage writes it and clearLoginData removes
     * it.
     */
    public static String getProfileImage(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return loginPrefs.getString("bv_pf_img", "");
    }

    /**
     * Returns the text "00.00" when saveSelectedLocation has not stored a latitude; callers get a
     * string and must parse it.
     */
    public static String getSelectedLocationLat(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }

        return loginPrefs.getString("selected_loc_lat", "00.00");
    }

    public static String getSelectedLocationLng(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return loginPrefs.getString("selected_loc_lng", "00.00");
    }

    /**
     * The "1" default treats notifications as on until a value is stored.
     */
    public static String getPushNotifications(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("push_notifications", "1") : "1";
    }

    /**
     * Returns null when no session key is stored; getSessionToken then falls back to commonPrefs.
     */
    public static String getSessionKey(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("user_session_key", null) : "";
    }

    /**
     * Returns null when setCheerAccepted has stored nothing for that user.
     */
    public static String getCheerAccepted(String fromUser) {
        if (loginPrefs == null) {
            initLoginPrefs(AppClass.getAppContext());
        }
        return loginPrefs.getString("is_cheer_accepted" + fromUser, null);
    }

    /**
     * Returns "" when no email is stored; saveUserProfile writes this key and clearLoginData
     * removes it.
     */
    public static String getEmail(Context mCon) {
        if (loginPrefs == null) {
            initLoginPrefs(mCon);
        }
        return (loginPrefs != null) ? loginPrefs.getString("user_email_key", "") : "";
    }
}
