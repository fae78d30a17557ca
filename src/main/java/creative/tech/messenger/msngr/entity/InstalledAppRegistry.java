/*
 * Lazily builds one shared registry that reads every installed package once, at construction, into
 * the public apps list of InstalledApp values. This class never reloads that list, so later
 * installs or removals do not show up in it.
 */
package creative.tech.messenger.msngr.entity;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppRegistry {

    private static InstalledAppRegistry instance = null;
    private Context context;
    public ArrayList<InstalledApp> apps;

    public InstalledAppRegistry(Context context) {
        this.context = context;
        // Passing true keeps every package, including those without a versionName.
        apps = loadInstalledApps(true);
    }

    /**
     * The first caller's context is kept for the registry's lifetime; contexts passed by later
     * callers are ignored.
     */
    public static InstalledAppRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new InstalledAppRegistry(context);
        }
        return instance;
    }

    private ArrayList<InstalledApp> loadInstalledApps(boolean includeVersion) {
        ArrayList<InstalledApp> res = new ArrayList<InstalledApp>();
        // Flag 0 asks the package manager for no optional PackageInfo fields.
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (!includeVersion && p.versionName == null) {
                continue;
            }
            InstalledApp app = new InstalledApp();
            app.setLabel(p.applicationInfo.loadLabel(context.getPackageManager()).toString());
            app.setPackageName(p.packageName);
            app.setVersionName(p.versionName);
            app.setVersionCode(p.versionCode);
            app.setIcon(p.applicationInfo.loadIcon(context.getPackageManager()));
            res.add(app);
        }
        return res;
    }

}
