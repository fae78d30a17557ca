/*
 * Immutable record of a display name, a drawable resource id and an integer flag for one entry of
 * SocialAppRegistry's list.
 */
package creative.tech.messenger.msngr.entity;

public class SocialAppEntry {
    private String packageName, name;
    private int icon, flag;

    public SocialAppEntry(String name, int icon, int flag) {
        this.name = name;
        this.icon = icon;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getFlag() {
        return flag;
    }

    public String getPackageName() {
        return packageName;
    }
}
