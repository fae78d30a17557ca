package creative.tech.messenger.msngr.entity;

import android.graphics.drawable.Drawable;

/**
 * Values are fixed at construction; there are no setters. Position is kept exactly as the caller
 * passed it.
 */
public class AppEntry {

    private String label, packageName;
    private Drawable icon;
    private int position;

    public AppEntry(String label, Drawable icon, int position, String packageName) {
        this.label = label;
        this.icon = icon;
        this.position = position;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public Drawable getIcon() {
        return icon;
    }
    public String getPackageName() {
        return packageName;
    }
}
