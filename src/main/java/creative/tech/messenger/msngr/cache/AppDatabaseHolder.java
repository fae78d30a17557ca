/*
 * Static slot holding one shared PackageDatabase; it stays null until assigned.
 */
package creative.tech.messenger.msngr.cache;

public class AppDatabaseHolder {

    public static PackageDatabase database;
}
