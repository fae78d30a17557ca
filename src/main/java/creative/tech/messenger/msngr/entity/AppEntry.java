package creative.tech.messenger.msngr.entity;

import android.graphics.drawable.Drawable;

/**
 * Values are fixed at construction; there are no setters. The added flag is kept exactly as the
 * caller passed it.
 */
public class AppEntry {

    private String label, packageName;
    private Drawable icon;
    private int addedFlag;

    public AppEntry(String label, Drawable icon, int addedFlag, String packageName) {
        this.label = label;
        this.icon = icon;
        this.addedFlag = addedFlag;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public int getAddedFlag() {
        return addedFlag;
    }

    public Drawable getIcon() {
        return icon;
    }
    public String getPackageName() {
        return packageName;
    }
}
