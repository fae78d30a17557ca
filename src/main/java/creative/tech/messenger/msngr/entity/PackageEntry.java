/*
 * Holds one row of the package table in memory, plus a label and icon. Each constructor fills a
 * different subset of fields and leaves the rest null or 0.
 */
package creative.tech.messenger.msngr.entity;

import android.graphics.drawable.Drawable;

public class PackageEntry {

    private String dateOpen, timeOpen, packageName, label;
    private int state, type;
    private Drawable icon;

    public PackageEntry() {
    }

    /**
     * Enough for updatePackageState, which reads only the name and state.
     */
    public PackageEntry(String packageName, int state) {
        this.packageName = packageName;
        this.state = state;
    }

    /**
     * Enough for updatePackageOpenTime, which reads only the name, date and time; state stays 0.
     */
    public PackageEntry(String dateOpen, String timeOpen, String packageName) {
        this.dateOpen = dateOpen;
        this.timeOpen = timeOpen;
        this.packageName = packageName;
    }

    /**
     * The only way to set type, since type has no setter; entries built by getPackages therefore
     * carry type 0.
     */
    public PackageEntry(String dateOpen, String timeOpen, String packageName, int state, int type) {
        this.dateOpen = dateOpen;
        this.timeOpen = timeOpen;
        this.packageName = packageName;
        this.state = state;
        this.type = type;
    }

    /**
     * label and icon live only in memory; insertPackage writes neither.
     */
    public PackageEntry(String dateOpen, String timeOpen, String packageName, Drawable icon, String label, int state) {
        this.dateOpen = dateOpen;
        this.timeOpen = timeOpen;
        this.packageName = packageName;
        this.icon = icon;
        this.label = label;
        this.state = state;

    }


    public String getDateOpen() {
        return dateOpen;
    }

    /**
     * getPackages fills its entries through these setters after the no-argument constructor.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setDateOpen(String dateOpen) {
        this.dateOpen = dateOpen;
    }

    public String getTimeOpen() {
        return timeOpen;
    }

    public void setTimeOpen(String timeOpen) {
        this.timeOpen = timeOpen;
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

    public String getLabel() {
        return label;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }
}
