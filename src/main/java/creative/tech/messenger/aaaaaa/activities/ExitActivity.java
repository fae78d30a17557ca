/*
 * Shows the exit list of promoted apps in the splash layout, and relabels the start button so it
 * closes the screen. loadList picks the source of the list. With network it asks AppListLoader for
 * the exit list, which answers through onAppsLoaded. Without network it parses the cached
 * "exit_json" reply and calls onAppsLoaded itself. The offline flag is set by loadList and
 * onNetworkChanged, so a connectivity broadcast reloads only after a time without network.
 */
package creative.tech.messenger.aaaaaa.activities;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import creative.tech.messenger.R;
import creative.tech.messenger.ads.parser.AppConfig;
import creative.tech.messenger.ads.parser.AppItem;
import creative.tech.messenger.ads.parser.AppListLoader;
import creative.tech.messenger.ads.parser.NetworkChangeReceiver;

import java.util.ArrayList;

/**
 * Exit screen: the exit list of promoted apps and a button that closes the app.
 */
public class ExitActivity extends AppCompatActivity implements AppListLoader.AppListCallback {

    private NetworkChangeReceiver networkReceiver;
    private boolean offline;

    private void loadList() {
        offline = !AppConfig.isNetworkAvailable(this);
        if (offline) {
            onAppsLoaded(new AppListLoader().parseApps(SplashActivity.cachedData(this, "exit_json")), true);
        } else {
            new AppListLoader().loadApps(this, SplashActivity.macAddress(this), true);
        }
    }

    /**
     * Loads the list again when the network comes back after it was gone.
     */
    public void onNetworkChanged() {
        if (!AppConfig.isNetworkAvailable(this)) {
            offline = true;
        } else if (offline) {
            // loadList sets offline back to false because the network is up, so later broadcasts
            // while online do not load again.
            loadList();
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppItem> appList, boolean isExit) {
        // A null list keeps the rows already shown; the tests show the loader reports null for a
        // rejected or failed reply.
        if (appList != null) {
            AppConfig.exitApps = appList;
            SplashActivity.showApps(this, appList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash layout is reused because showApps fills R.id.splash_apps.
        setContentView(R.layout.activity_splash);

        Button exit = (Button) findViewById(R.id.splash_start);
        exit.setText("Exit");
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        loadList();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }
}
