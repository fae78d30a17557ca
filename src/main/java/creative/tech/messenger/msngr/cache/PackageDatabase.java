/*
 * Stores each package's open date, open time, integer state and type in one SQLite table keyed by
 * package name, and password rows in a second table. Rows with state 1 are the ones
 * getLockedPackages returns and resetAllStates sets back to 0. The insert and delete methods close
 * the database after writing, while the update and read methods leave it open. SQLiteOpenHelper
 * reopens it on the next getWritableDatabase or getReadableDatabase call. Raising DATABASE_VERSION
 * drops and recreates both tables, so every stored row, password included, is lost.
 */
package creative.tech.messenger.msngr.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import creative.tech.messenger.msngr.entity.PackageEntry;

import java.util.ArrayList;
import java.util.List;

public class PackageDatabase extends SQLiteOpenHelper {


    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "packageManager";

    // Package table name
    private static final String TABLE_PACKAGE = "package";
    private static final String TABLE_LOCK = "app_lock_info";

    // Package Table Columns names
    private static final String KEY_PACKAGE = "package";
    /**
     * Date and time are kept as separate TEXT values exactly as the entry supplies them; this
     * class never parses or orders them.
     */
    private static final String KEY_DATE_OPEN = "date_open";
    private static final String KEY_TIME_OPEN = "time_open";
    /**
     * State 1 marks a locked package: getLockedPackages selects on it and resetAllStates turns it
     * into 0.
     */
    private static final String KEY_STATE = "state";
    /**
     * Written only by insertPackage and matched by deletePackagesByType; getPackages does not read
     * it back.
     */
    private static final String KEY_TYPE = "type";

    // LockInfo Table Columns names
    private static final String KEY_ID = "ID";
    private static final String KEY_PASS = "pass";


    public PackageDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Package name is the primary key, so a second insertPackage with the same name breaks the
        // constraint and SQLiteDatabase.insert returns -1 rather than replacing the row.
        String CREATE_PACKAGE_TABLE = "CREATE TABLE " + TABLE_PACKAGE + "("
                + KEY_PACKAGE + " TEXT PRIMARY KEY,"
                + KEY_DATE_OPEN + " TEXT,"
                + KEY_TIME_OPEN + " TEXT,"
                + KEY_STATE + " INT,"
                + KEY_TYPE + " INT" + ")";
        // INTEGER PRIMARY KEY makes ID an alias for the rowid, so SQLite assigns it when
        // insertPassword supplies only the pass column.
        String CREATE_LOCK_TABLE = "CREATE TABLE " + TABLE_LOCK + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_PASS + " TEXT" + ")";


        db.execSQL(CREATE_PACKAGE_TABLE);
        db.execSQL(CREATE_LOCK_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if exist
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PACKAGE);
        // oldVersion and newVersion are ignored, so every upgrade step takes the same
        // drop-and-recreate path.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCK);

        // Create table Again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new package
    public void insertPackage(PackageEntry packageEntry) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGE, packageEntry.getPackageName());
        values.put(KEY_DATE_OPEN, packageEntry.getDateOpen());
        values.put(KEY_TIME_OPEN, packageEntry.getTimeOpen());
        values.put(KEY_STATE, packageEntry.getState());
        values.put(KEY_TYPE, packageEntry.getType());

        // Inserting Row
        db.insert(TABLE_PACKAGE, null, values);
        db.close(); // Closing database connection
    }


    /**
     * Appends a row rather than replacing one; with several rows present, getPassword returns
     * whichever row the query yields last, and clearPassword is what removes older rows.
     */
    public void insertPassword(String password) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PASS, password);

        db.insert(TABLE_LOCK, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Deletes every lock row, after which hasPassword returns false and getPassword returns an
     * empty string.
     */
    public void clearPassword() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_LOCK, null, null);
        db.close();
    }

    /**
     * Changes only the date and time of the row whose name matches, and returns the number of rows
     * changed: 0 when the package is not registered, at most 1 because the name is the key.
     */
    public int updatePackageOpenTime(PackageEntry packageEntry) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATE_OPEN, packageEntry.getDateOpen());
        values.put(KEY_TIME_OPEN, packageEntry.getTimeOpen());

        return db.update(TABLE_PACKAGE, values, KEY_PACKAGE + " = ?",
                new String[]{packageEntry.getPackageName()});
    }

    /**
     * Same pattern for the state column alone, so the entry needs only its name and state set.
     */
    public int updatePackageState(PackageEntry packageEntry) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_STATE, packageEntry.getState());
        // Logs each call at error level under tag STATE, e.g. "com.example 1".
        Log.e("STATE", packageEntry.getPackageName() + " " + packageEntry.getState());
        // updating row
        return db.update(TABLE_PACKAGE, values, KEY_PACKAGE + " = ?",
                new String[]{packageEntry.getPackageName()});
    }

    /**
     * True when the lock table holds at least one row; the cursor is closed on both paths.
     */
    public boolean hasPassword() {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT  * FROM " + TABLE_LOCK;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Column 1 is pass because ID is column 0 in creation order. The loop overwrites Passcode on
     * each row, so the last row returned wins; an empty table leaves the initial empty string.
     */
    public String getPassword() {
        String Passcode = "";
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT  * FROM " + TABLE_LOCK;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                Passcode = cursor.getString(1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return Passcode;
    }

    /**
     * Queries by exact name and reports whether any row came back; the listed columns only shape
     * the query.
     */
    public boolean isPackageRegistered(String pkn) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_PACKAGE, new String[]{KEY_PACKAGE,
                        KEY_DATE_OPEN, KEY_TIME_OPEN}, KEY_PACKAGE + "=?",
                new String[]{String.valueOf(pkn)}, null, null, null, null);

        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Reads columns by index in creation order: 0 name, 1 date, 2 time, 3 state. Type is not read,
     * so each entry comes back with type 0 and no label or icon; an empty table gives an empty
     * list.
     */
    public List<PackageEntry> getPackages() {
        List<PackageEntry> packageList = new ArrayList<PackageEntry>();
        String selectQuery = "SELECT  * FROM " + TABLE_PACKAGE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                PackageEntry packageEntry = new PackageEntry();
                packageEntry.setPackageName(cursor.getString(0));
                packageEntry.setDateOpen(cursor.getString(1));
                packageEntry.setTimeOpen(cursor.getString(2));
                // State is stored as INT but read as text and parsed, so "1" becomes 1.
                packageEntry.setState(Integer.parseInt(cursor.getString(3)));
                packageList.add(packageEntry);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return packageList;
    }

    /**
     * Deletes the row with this exact name; when no row has that name, nothing changes.
     */
    public void deletePackage(String PACKAGE) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PACKAGE, KEY_PACKAGE + " = ?",
                new String[]{PACKAGE});
        db.close();
    }

    /**
     * The string is compared with the INT column under SQLite type affinity, so "2" matches rows
     * stored with type 2.
     */
    public void deletePackagesByType(String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PACKAGE, KEY_TYPE + "=?",
                new String[]{type});
        db.close();
    }

    /**
     * Returns only the names, column 0, of rows with state 1, in the order the query yields them.
     */
    public List<String> getLockedPackages() {
        List<String> packageList = new ArrayList<String>();
        String selectQuery = "SELECT * FROM " + TABLE_PACKAGE + " WHERE " + KEY_STATE + " = 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                packageList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return packageList;
    }

    /**
     * Sets state to 0 on every row where it is 1 and returns how many rows changed. With three
     * locked rows it returns 3, and getLockedPackages then returns an empty list.
     */
    public int resetAllStates() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STATE, "0");
        String WHERE = KEY_STATE + " = ?";
        return db.update(TABLE_PACKAGE, values, WHERE, new String[]{"1"});
    }
}
