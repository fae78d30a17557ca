package creative.tech.messenger.msngr.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import creative.tech.messenger.msngr.cache.PackageDatabase;

/**
 * Drops a package's row when a broadcast arrives, using a new database helper on every call.
 */
public class UnInstallAppReceive extends BroadcastReceiver {

    private PackageDatabase dbHelper;

    @Override
    public void onReceive(final Context context, Intent intent) {
        dbHelper = new PackageDatabase(context);
        // The lookup uses the intent's full data string, so a row matches only if it was stored
        // under that same string.
        if (dbHelper.isPackageRegistered(intent.getDataString())) {
            dbHelper.deletePackage(intent.getDataString());
        }

    }

}
