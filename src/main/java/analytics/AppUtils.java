/*
 * Static helpers that read the installed app's version name and check email address format.
 */
package analytics;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalmefen.hcvmentertainer.AppClass;

public class AppUtils {

    public static String getAppVersion() {
        String appVersion = "";
        try {
            PackageInfo pInfo = AppClass.getAppContext().getPackageManager().getPackageInfo(AppClass.getAppContext().getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Stays the empty string when the package lookup fails or a null along the context chain
        // throws.
        return appVersion;
    }

    public static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        try {
            // Uses Android's built-in email pattern, which must match the whole sequence; null
            // input or any thrown exception gives false.
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
