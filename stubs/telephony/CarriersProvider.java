package telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's telephony provider, which Robolectric does not have: authority
 * "telephony", one table, carriers (_id, apn, type), kept in an in-memory SQLite database. The
 * tests and the start register it as the device's part.
 */
public class CarriersProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows live only in memory here; the device's provider keeps them in a database file.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY, apn TEXT, type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("carriers", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("carriers", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("carriers", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
