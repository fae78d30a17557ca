/*
 * Deletes the package table row named in a received broadcast's package URI, after first checking
 * that such a row exists.
 */
package creative.tech.messenger.msngr.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import creative.tech.messenger.msngr.cache.PackageDatabase;

public class UnInstallAppReceive extends BroadcastReceiver {

    private PackageDatabase dbHelper;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A fresh helper is made for each broadcast; deletePackage closes the database it opened.
        dbHelper = new PackageDatabase(context);
        // The data is "package:<name>"; rows are stored under the bare package name.
        if (dbHelper.isPackageRegistered(intent.getData().getSchemeSpecificPart())) {
            dbHelper.deletePackage(intent.getData().getSchemeSpecificPart());
        }

    }

}
