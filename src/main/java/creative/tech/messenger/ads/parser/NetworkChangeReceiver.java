/*
 * Forwards every broadcast it receives to the activity given to the constructor, calling
 * onNetworkChanged when that is an ExitActivity or a SplashActivity; when built with the
 * no-argument constructor, or given any other context, it does nothing.
 */
package creative.tech.messenger.ads.parser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import creative.tech.messenger.aaaaaa.activities.ExitActivity;
import creative.tech.messenger.aaaaaa.activities.SplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
    Context activity;

    public NetworkChangeReceiver() {
    }

    public NetworkChangeReceiver(Context activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The intent's action and extras are not read, so any delivery counts as a change.
        if (activity instanceof ExitActivity) {
            ((ExitActivity)activity).onNetworkChanged();
        } else if (activity instanceof SplashActivity) {
            ((SplashActivity)activity).onNetworkChanged();
        }

    }
}
