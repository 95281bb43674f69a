/*
 * Answers text lookups against search_sugg. The one method binds the text into a substring LIKE,
 * keeps the ten highest-ranked matches, and maps each row into a SearchSugg on the calling thread.
 */
package com.valrotor.bbmap.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.valrotor.bbmap.db.view.SearchSugg;

import java.util.ArrayList;
import java.util.List;

public final class SearchSuggDao_Impl implements SearchSuggDao {
    private final RoomDatabase db;

    public SearchSuggDao_Impl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
    }

    @Override
    public List<SearchSugg> search(String text) {
        // The pattern wraps the argument in % on both sides, so "par" matches any title containing
        // it. A % or _ in the text acts as a wildcard. Rows with equal ranking come back in no set
        // order.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * from search_sugg WHERE title LIKE '%' || ? || '%' ORDER BY ranking DESC LIMIT 10", 1);
        // A null text makes the whole pattern NULL, which matches no row, so the result is an
        // empty list.
        if (text == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, text);
        }
        this.db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.db, acquire, false, null);
        try {
            // Columns are resolved by name, so a missing column throws rather than silently
            // reading the wrong one.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "title");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "subtitle");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "gtype");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "gid");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "tag");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "ranking");
            ArrayList<SearchSugg> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                SearchSugg searchSugg = new SearchSugg();
                searchSugg.setTitle(query.getString(columnIndexOrThrow));
                searchSugg.setSubtitle(query.getString(columnIndexOrThrow2));
                searchSugg.setGtype(query.getString(columnIndexOrThrow3));
                searchSugg.setGid(query.getString(columnIndexOrThrow4));
                searchSugg.setTag(query.getString(columnIndexOrThrow5));
                searchSugg.setRanking(query.getInt(columnIndexOrThrow6));
                arrayList.add(searchSugg);
            }
            return arrayList;
        } finally {
            // Both the cursor and the query object are released even when mapping a row throws.
            query.close();
            acquire.release();
        }
    }
}
