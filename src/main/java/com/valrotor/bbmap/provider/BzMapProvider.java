/*
 * Serves the app's map tables through a content provider. Each incoming URI is resolved by
 * BzMapProviderUriMatcher to a BzMapUriEnum entry, and that entry's table drives a
 * SelectionBuilder for queries, updates and deletes, or a direct SQLiteDatabase insert. The
 * database helper and matcher are created in onCreate and shared by every call. Each write
 * notifies observers of the written URI, and query cursors register for that same URI, so open
 * cursors learn of changes. applyBatch runs a list of operations, which call back into these
 * methods, inside one transaction.
 */
package com.valrotor.bbmap.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.fenrovo.util.SelectionBuilder;

import java.util.ArrayList;

public class BzMapProvider extends ContentProvider {
    private static final String TAG = "BzMapProvider";

    /**
     * Created in onCreate; every operation gets its readable or writable database from this one
     * helper.
     */
    private BzMapDatabase mOpenHelper;
    /**
     * Resolves URIs to enum entries; an unregistered URI makes its match methods throw
     * UnsupportedOperationException, so each public method fails before touching the database.
     */
    private BzMapProviderUriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        mOpenHelper = new BzMapDatabase(getContext());
        mUriMatcher = new BzMapProviderUriMatcher();
        return true;
    }


    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        BzMapUriEnum matched = mUriMatcher.matchUri(uri);
        switch (matched) {
            case COUNTRIES:
            case CONCEPTS:
            case STATES:
            case CITIES:
            case AREAS:
            case SPOTS:
            case NOTES:
            case OFFLINE_MAPS:
            case COUNTRIES_WITH_SAVES:
            case MY_SPOTS:
            case SEARCH_SUGG:
                // All eleven entries can be queried, including COUNTRIES_WITH_SAVES, MY_SPOTS and
                // SEARCH_SUGG, which delete and update reject; the caller's selection and
                // arguments are added on top of the table chosen here.
                SelectionBuilder builder = buildExpandedSelection(uri, matched.code);
                Cursor cursor = builder.where(selection, selectionArgs).query(db, false, projection, sortOrder, null);
                Context context = getContext();
                if (context != null) {
                    // Ties the cursor to the request URI, so a notifyChange on that URI from
                    // insert, update or delete tells the cursor's observers to reload; without a
                    // context no registration is made but the cursor is still returned.
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                }
                return cursor;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri); // Should never happen
        }

    }

    /**
     * Every entry is built with isItem false, so this is always the directory type; an unknown URI
     * throws from matchUri instead of returning null.
     */
    @Nullable
    @Override
    public String getType(Uri uri) {
        BzMapUriEnum matched = mUriMatcher.matchUri(uri);
        return matched.contentType;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        BzMapUriEnum matched = mUriMatcher.matchUri(uri);
        long id = -1;
        switch (matched) {
            case SPOTS:
            case COUNTRIES:
            case CONCEPTS:
            case STATES:
            case CITIES:
            case AREAS:
            case NOTES:
            case OFFLINE_MAPS:
                // CONFLICT_IGNORE leaves an existing row untouched when a constraint fails; SQLite
                // then reports id -1, and that value flows into the URI built below.
                id = db.insertWithOnConflict(matched.table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                notifyChange(uri);
                break;
            default:
                // Reached for COUNTRIES_WITH_SAVES, MY_SPOTS and SEARCH_SUGG; insertOrThrow raises
                // SQLException on failure instead of returning -1.
                if (matched.table != null) {
                    id = db.insertOrThrow(matched.table, null, values);
                    notifyChange(uri);
                }
                break;
        }

        // Each base table gets its URI from its contract helper, so a spot inserted with id 42
        // yields buildSpotUri("42"); the other entries append the id to the request URI.
        switch (matched) {
            case SPOTS:
                return BzMapContract.Spots.buildSpotUri(Long.toString(id));
            case COUNTRIES:
                return BzMapContract.Countries.buildCountryUri(Long.toString(id));
            case CONCEPTS:
                return BzMapContract.Concepts.buildConceptUri(Long.toString(id));
            case STATES:
                return BzMapContract.States.buildStateUri(Long.toString(id));
            case CITIES:
                return BzMapContract.Cities.buildCityUri(Long.toString(id));
            case AREAS:
                return BzMapContract.Areas.buildAreaUri(Long.toString(id));
            case NOTES:
                return BzMapContract.Notes.buildNoteUri(Long.toString(id));
            case OFFLINE_MAPS:
                return BzMapContract.OfflineMaps.buildOfflineMapUri(Long.toString(id));
            default:
                if (matched.table != null) {
                    return ContentUris.withAppendedId(uri, id);
                }
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Every operation shares this transaction: each one calls back into insert, update or
        // delete, which use the same helper's database, so an exception from any operation skips
        // setTransactionSuccessful and endTransaction rolls all changes back.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing the partly filled results array lets a later operation read an earlier
                // result, such as an inserted row's id, by its index.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        // Only the eight base tables are accepted; COUNTRIES_WITH_SAVES, MY_SPOTS and SEARCH_SUGG
        // throw before anything is deleted.
        SelectionBuilder builder = buildSimpleSelection(uri);
        count = builder.where(selection, selectionArgs).delete(db);
        // Observers are notified even when no row matched and count is 0.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        BzMapUriEnum matched = mUriMatcher.matchUri(uri);
        // Same table rule as delete: the three entries outside the base eight throw before the
        // update runs.
        int retVal = buildSimpleSelection(uri).where(selection, selectionArgs).update(db, values);
        notifyChange(uri);
        return retVal;
    }

    /**
     * A null observer means every registered observer of the URI is told, including cursors
     * returned by query.
     */
    private void notifyChange(Uri uri) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
    }



    /**
     * Turns the numeric code back into its enum entry and restricts the builder to that entry's
     * table; it accepts the same eleven entries as query, which then adds the caller's selection.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        SelectionBuilder builder = new SelectionBuilder();
        BzMapUriEnum matched = mUriMatcher.matchCode(match);
        if (matched == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        switch (matched) {
            case SPOTS:
            case COUNTRIES:
            case CONCEPTS:
            case STATES:
            case CITIES:
            case AREAS:
            case NOTES:
            case OFFLINE_MAPS:
            case COUNTRIES_WITH_SAVES:
            case MY_SPOTS:
            case SEARCH_SUGG:
                builder.table(matched.table);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return builder;
    }

    private SelectionBuilder buildSimpleSelection(Uri uri) {
        BzMapUriEnum matched = mUriMatcher.matchUri(uri);
        SelectionBuilder builder = new SelectionBuilder();
        // The table is set before the switch, but the builder is returned only for the eight base
        // entries; any other entry throws.
        builder.table(matched.table);
        switch (matched) {
            case SPOTS:
            case COUNTRIES:
            case CONCEPTS:
            case STATES:
            case CITIES:
            case AREAS:
            case NOTES:
            case OFFLINE_MAPS:
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri for " + uri);
        }
        return builder;
    }
}
