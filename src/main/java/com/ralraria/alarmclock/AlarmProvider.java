/*
 * Backs one SQLite table of alarms with a content provider. Both authorities in Alarm.AlarmUris
 * map to the same two match codes, so either URI form reaches the same rows. Query, update and
 * delete build their where clause through whereFor and argsFor. For an item URI these put the row
 * id first, both in the clause and in the argument array, which keeps placeholders and arguments
 * in step. Every write notifies observers of the URI it used, and query cursors watch their own
 * URI, so open lists reload after changes.
 */
package com.ralraria.alarmclock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the alarm table under Alarm.AlarmUris: "alarm" for all rows, "alarm/#" for one.
 */
public class AlarmProvider extends ContentProvider {

    private static final String TABLE = "alarms";
    /**
     * Match codes: ALARMS is the whole table, and ALARMS_ID is one row whose id ends the path.
     */
    private static final int ALARMS = 1;
    private static final int ALARMS_ID = 2;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the authority differs between the two URIs; the path patterns and codes are shared,
        // so both serve the same table.
        for (Uri uri : new Uri[]{Alarm.AlarmUris.CONTENT_URI, Alarm.AlarmUris.FREE_CONTENT_URI}) {
            URI_MATCHER.addURI(uri.getAuthority(), "alarm", ALARMS);
            URI_MATCHER.addURI(uri.getAuthority(), "alarm/#", ALARMS_ID);
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "alarms.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // HOUR and MINUTES are NOT NULL with no default, so an insert must carry both or it
            // fails. VOLUME defaults to 100 and the other numbers to 0. AUTOINCREMENT keeps ids of
            // deleted rows from being given out again.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + Alarm.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Alarm.HOUR + " INTEGER NOT NULL, "
                    + Alarm.MINUTES + " INTEGER NOT NULL, "
                    + Alarm.ENABLED + " INTEGER NOT NULL DEFAULT 0, "
                    + Alarm.TIME + " INTEGER NOT NULL DEFAULT 0, "
                    + Alarm.VIBRATE + " INTEGER NOT NULL DEFAULT 0, "
                    + Alarm.LABEL + " TEXT, "
                    + Alarm.SNOOZE_INTERVAL + " INTEGER NOT NULL DEFAULT 0, "
                    + Alarm.FADE_IN_LENGTH + " INTEGER NOT NULL DEFAULT 0, "
                    + Alarm.VOLUME + " INTEGER NOT NULL DEFAULT 100)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened and created on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * For "alarm/#" the row id joins the caller's selection as a parameter.
     */
    private static String whereFor(Uri uri, String selection) {
        // Example: for alarm/7 with selection "x=1" the clause is the ID column followed by "=?
        // AND (x=1)", and argsFor supplies "7" for that first placeholder. The parentheses keep an
        // OR in the caller's selection from escaping the id test. Any URI matching neither pattern
        // throws.
        switch (URI_MATCHER.match(uri)) {
            case ALARMS:
                return selection;
            case ALARMS_ID:
                return Alarm.ID + "=?" + (selection == null ? "" : " AND (" + selection + ")");
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String[] argsFor(Uri uri, String[] selectionArgs) {
        // Table URIs pass the caller's arguments through untouched, even when they are null.
        if (URI_MATCHER.match(uri) != ALARMS_ID) {
            return selectionArgs;
        }
        // Example: arguments {"1"} on alarm/7 become {"7", "1"}, matching whereFor, where the id
        // placeholder comes first.
        int argCount = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[argCount + 1];
        // The id goes in as text straight from the path; the '#' pattern only matches digits, so
        // it is numeric.
        args[0] = uri.getLastPathSegment();
        if (argCount > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, argCount);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The database is opened before whereFor runs, and an unknown URI then throws
        // IllegalArgumentException; grouping and having are never used.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, whereFor(uri, selection),
                argsFor(uri, selectionArgs), null, null, sortOrder);
        // Setting the notification URI makes the notifyChange calls in insert, update and delete
        // reach this cursor's observers. A cursor on the table URI also hears changes to a row
        // path below it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case ALARMS:
                // The directory and item MIME types follow Android's cursor convention, one for
                // each match code.
                return "vnd.android.cursor.dir/alarms";
            case ALARMS_ID:
                return "vnd.android.cursor.item/alarms";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table URI takes inserts; an insert on alarm/7 throws rather than creating a row
        // with that id.
        if (URI_MATCHER.match(uri) != ALARMS) {
            throw new IllegalArgumentException("Cannot insert into URI " + uri);
        }
        long rowId = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, for instance when HOUR is missing. Null
        // then tells the caller nothing was stored, and no observer is notified.
        if (rowId < 0) {
            return null;
        }
        // Example: an insert into alarm that gets rowId 12 returns alarm/12, and observers of that
        // row path and the table path are told.
        Uri newUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, whereFor(uri, selection),
                argsFor(uri, selectionArgs));
        // Observers are notified on the URI as given, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, whereFor(uri, selection),
                argsFor(uri, selectionArgs));
        // As in update, the notice goes out on the given URI whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
