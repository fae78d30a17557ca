/*
 * Holds app-wide ad settings in static fields and provides static helpers for string and boolean
 * preferences and a connectivity check. Every preference helper opens the same private
 * SharedPreferences file, named after the app_name string resource, so readers and writers share
 * values by key. Both loaders build their request URLs from baseUrl and appId, and the app list
 * loader writes privacyLink and acLink here after a response with a true status.
 */
package creative.tech.messenger.ads.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import creative.tech.messenger.R;

import java.util.ArrayList;

public class AppConfig {

    private static AppConfig instance;

    public static String appName;
    public static String baseUrl = "http://ads-api.example/service/";
    /**
     * Request URLs are baseUrl + macAdd + "/" + appId, so a macAdd of "abc" requests baseUrl
     * followed by "abc/646".
     */
    public static String appId = "646";
    public static String appLinkPath = "/app_link/example_pubads/";
    public static String imagesUrl = "http://ads-api.example/images/";
    public static String privacyLink;
    public static String acLink;
    public static boolean adsEnabled = true;

    public static ArrayList<AppItem> exitApps = new ArrayList<>();
    public static ArrayList<AppItem> splashApps = new ArrayList<>();

    /**
     * appName is reloaded from resources on every call, even when the instance already exists; the
     * instance carries no state of its own, because every field is static.
     */
    public static AppConfig getInstance(Context context) {
        appName = context.getString(R.string.app_name);
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static String getStringPref(Context context, String key)
    {
        // Returns "" when context is null or the key is absent, so a caller cannot tell a missing
        // value from a stored empty string.
        String response = "";
        if (context != null)
        {
            SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
            response = pref.getString(key, "");
        }
        return response;
    }

    public static void setStringPref(Context context, String key, String value)
    {
        // The context must not be null here, because it is dereferenced at once; only the getters
        // guard against null.
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit(); // commit changes
    }

    public static void setBooleanPref(Context context, String key, boolean value)
    {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit(); // commit changes
    }

    /**
     * Returns true only when there is an active network and it reports being connected; with no
     * active network the result is false.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean getBooleanPref(Context context, String key)
    {
        // Returns false both when context is null and when the key was never stored.
        boolean response = false;
        if (context != null)
        {
            SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
            response = pref.getBoolean(key, false);
        }
        return response;
    }
}
