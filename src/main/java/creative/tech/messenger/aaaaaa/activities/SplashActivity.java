/*
 * Runs the launcher screen. On create it loads the splash app list and the interstitial's ad list:
 * from the server when there is network, and from the cached "splash_json" and "ads_json" replies
 * when not. Both lists load again when connectivity returns after an outage. The start button
 * opens HomeActivity for a result, and a RESULT_OK from Home leads to ExitActivity. ExitActivity
 * also uses macAddress, cachedData and showApps, so changes to them affect both screens.
 */
package creative.tech.messenger.aaaaaa.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import creative.tech.messenger.R;
import creative.tech.messenger.ads.parser.AppConfig;
import creative.tech.messenger.ads.parser.AppItem;
import creative.tech.messenger.ads.parser.AppListLoader;
import creative.tech.messenger.ads.parser.NetworkChangeReceiver;
import creative.tech.messenger.ads.pubads.AdItem;
import creative.tech.messenger.ads.pubads.AdsLoader;
import creative.tech.messenger.ads.pubads.PublisherInterstitial;
import creative.tech.messenger.msngr.activities.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: the splash list of promoted apps, a publisher interstitial over it, and the
 * start button that opens HomeActivity. Without network both lists come from the cached replies.
 */
public class SplashActivity extends AppCompatActivity implements AppListLoader.AppListCallback, AdsLoader.AdsCallback {

    /**
     * This request code is how onActivityResult tells Home's result apart.
     */
    private static final int REQUEST_HOME = 1;

    /**
     * Shown by the start button; HomeActivity dismisses it once it is created.
     */
    public static Dialog loadingDialog;

    private NetworkChangeReceiver networkReceiver;
    private boolean offline;

    /**
     * The Wi-Fi MAC address is sent with both list requests and is read through the application
     * context.
     */
    static String macAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    /**
     * The "data" array of a cached server reply, empty when nothing usable is cached.
     */
    static JSONArray cachedData(Context context, String key) {
        try {
            // Pref text that is not a JSON object with a "data" array throws JSONException and
            // falls back to an empty array, so an unusable cache shows no rows instead of failing.
            return new JSONObject(AppConfig.getStringPref(context, key)).getJSONArray("data");
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * One row per app in R.id.splash_apps; a tap opens the app's link.
     */
    static void showApps(final Activity activity, List<AppItem> apps) {
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.splash_apps);
        // Clearing first makes a reload replace the rows; without it, a reload after reconnecting
        // would append a second copy.
        list.removeAllViews();
        for (final AppItem app : apps) {
            TextView row = new TextView(activity);
            row.setText(app.getAppName());
            row.setTextSize(18);
            row.setPadding(0, 16, 0, 16);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppLink())));
                }
            });
            list.addView(row);
        }
    }

    private void loadLists() {
        offline = !AppConfig.isNetworkAvailable(this);
        if (offline) {
            // Offline, the parsed cache goes straight to the callbacks, so the rows appear during
            // onCreate; isExit false marks this as the splash list.
            onAppsLoaded(new AppListLoader().parseApps(cachedData(this, "splash_json")), false);
            onAdsLoaded(new AdsLoader().parseAds(cachedData(this, "ads_json")));
        } else {
            String mac = macAddress(this);
            new AppListLoader().loadApps(this, mac, false);
            new AdsLoader().loadAds(this, mac);
        }
    }

    /**
     * Loads both lists again when the network comes back after it was gone.
     */
    public void onNetworkChanged() {
        if (!AppConfig.isNetworkAvailable(this)) {
            offline = true;
        } else if (offline) {
            loadLists();
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppItem> appList, boolean isExit) {
        // A null result from a rejected or failed load keeps the current rows and leaves
        // AppConfig.splashApps as it was.
        if (appList != null) {
            AppConfig.splashApps = appList;
            showApps(this, appList);
        }
    }

    @Override
    public void onAdsLoaded(ArrayList<AdItem> appList) {
        // The ads are handed over through the static PublisherInterstitial.ads before the
        // interstitial is created and asked for an ad. Each call, including a reload on reconnect,
        // creates and requests a new interstitial.
        PublisherInterstitial.ads = appList;
        final PublisherInterstitial interstitial = new PublisherInterstitial(this);
        // The listener is attached before requestAd and launches the ad once it reports ready.
        interstitial.setAdListener(new PublisherInterstitial.AdListener() {
            @Override
            public void onAdReady() {
                interstitial.launchAd();
            }
        });
        interstitial.requestAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppConfig.getInstance(this);

        findViewById(R.id.splash_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the start so it covers the time until Home is up.
                loadingDialog = ProgressDialog.show(SplashActivity.this, null, "Loading...");
                startActivityForResult(new Intent(SplashActivity.this, HomeActivity.class), REQUEST_HOME);
            }
        });

        networkReceiver = new NetworkChangeReceiver(this);
        // Registered before loadLists and unregistered in onDestroy, so broadcasts reach
        // onNetworkChanged only while this screen exists.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        loadLists();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_HOME with RESULT_OK moves on; any other result, such as RESULT_CANCELED,
        // leaves this screen showing.
        super.onActivityResult(requestCode, resultCode, data);
        // Home finishes with RESULT_OK when the user leaves it with back.
        if (requestCode == REQUEST_HOME && resultCode == RESULT_OK) {
            startActivity(new Intent(this, ExitActivity.class));
            // Finishing after starting the exit screen takes the launcher off the back stack, so
            // leaving the exit screen does not come back here.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }
}
