/*
 * Static access to app-wide stored state through the application context: scan history in a SQLite
 * table, subscription values in shared preferences, a device identifier, and the rule for which
 * scanned text needs a web search. Each database call opens the database and closes it before
 * returning, so no connection is kept between calls.
 */
package com.garvelor.smartscan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garvelor.smartscan.SmartScanApplication;
import com.garvelor.smartscan.model.ScanRecord;
import com.garvelor.smartscan.model.Subscription;

import java.util.ArrayList;
import java.util.List;

public class ScanUtils {

    /**
     * The CREATE IF NOT EXISTS runs on every open, so callers never meet a missing table, even on
     * first use.
     */
    private static SQLiteDatabase openRecords() {
        SQLiteDatabase db = SmartScanApplication.getContext().openOrCreateDatabase("smartscan.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS records (content TEXT, time INTEGER)");
        return db;
    }

    // newest first; -1, -1 for all
    public static List<ScanRecord> queryRecords(int offset, int limit) {
        List<ScanRecord> records = new ArrayList<>();
        SQLiteDatabase db = openRecords();
        // Limit and offset are bound as text and converted by SQLite. A negative LIMIT means no
        // upper bound. For example, offset 20 with limit 10 returns the 21st to 30th newest
        // records.
        Cursor cursor = db.rawQuery("SELECT content, time FROM records ORDER BY time DESC LIMIT ? OFFSET ?",
                new String[]{"" + limit, "" + offset});
        while (cursor.moveToNext()) {
            records.add(new ScanRecord(cursor.getString(0), cursor.getLong(1)));
        }
        cursor.close();
        db.close();
        return records;
    }

    // null deletes every record
    public static void clearRecords(String whereClause) {
        SQLiteDatabase db = openRecords();
        // The where clause is passed with no bound arguments, so it must be a complete SQL
        // condition containing its own literal values.
        db.delete("records", whereClause, null);
        db.close();
    }

    private static SharedPreferences prefs() {
        return SmartScanApplication.getContext().getSharedPreferences("subscription", Context.MODE_PRIVATE);
    }

    /**
     * Preferences are read fresh on each call; status defaults to 0 and searchEnabled to 1 when
     * they were never written. The app id is this package's name.
     */
    public static Subscription getSubscription() {
        return new Subscription(SmartScanApplication.getContext().getPackageName(), prefs().getInt("status", 0), prefs().getInt("searchEnabled", 1));
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so a
     * following getSubscription already sees the new status.
     */
    public static void setSubscriptionStatus(int status) {
        prefs().edit().putInt("status", status).apply();
    }

    /**
     * Returns the telephony device id. When reading it throws SecurityException, for example
     * without the phone-state permission, it falls back to the ANDROID_ID setting.
     */
    public static String getImei() {
        Context context = SmartScanApplication.getContext();
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * Text needs a search only when it is neither a web address nor a Wi-Fi setup string. For
     * example, "some text" needs one, while "example.com" and "WIFI:..." do not.
     */
    public static boolean needsSearch(String content) {
        return !ContentUtils.isUrl(content) && !ContentUtils.isWifi(content);
    }
}
