/*
 * Stands in for two other apps' providers on the phone, one SQLite database each: the secret-mode
 * settings app (content://com.almero.app.secret.settings/<table>) and the LED setting
 * (content://com.almero.apps.SkySetting.SkySettingsOracle, which names no table).
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SettingsProvider extends ContentProvider {

    private static final String LED_TABLE = "led_settings";
    /** Every database that a provider opened: they stay open as long as the process, as on the phone. */
    private static final List<SQLiteDatabase> OPENED = new ArrayList<SQLiteDatabase>();

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        OPENED.add(mDb);
        mDb.execSQL("CREATE TABLE table_secret_mode_settings (_id INTEGER PRIMARY KEY, is_registration INTEGER, is_secret_mode INTEGER)");
        mDb.execSQL("CREATE TABLE table_secret_apps_settings (_id INTEGER PRIMARY KEY, package_name TEXT)");
        mDb.execSQL("CREATE TABLE " + LED_TABLE + " (_name TEXT PRIMARY KEY, _value TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().isEmpty() ? LED_TABLE : uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
