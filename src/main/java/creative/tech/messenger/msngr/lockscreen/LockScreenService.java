/*
 * Starts ScreenLockActivity each time the screen turns off, for as long as the service runs: the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package creative.tech.messenger.msngr.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import creative.tech.messenger.msngr.activities.ScreenLockActivity;

/**
 * While it runs, shows the lock screen each time the screen turns off.
 */
public class LockScreenService extends Service {

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent lock = new Intent(context, ScreenLockActivity.class);
            // NEW_TASK is required because the start comes from the service's context, not from an
            // activity.
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lock);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound; it runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }
}
