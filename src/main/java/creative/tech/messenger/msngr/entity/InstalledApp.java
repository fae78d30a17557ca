/*
 * Mutable record of one installed package's label, package name, version name, version code and
 * icon, filled field by field through setters; InstalledAppRegistry builds one per package.
 */
package creative.tech.messenger.msngr.entity;

import android.graphics.drawable.Drawable;

public class InstalledApp {

    private String label, packageName, versionName;
    private int versionCode;
    private Drawable icon;

    /**
     * Every field stays null or 0 until a setter runs.
     */
    public InstalledApp() {
    }


    public String getLabel() {
        return label;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
