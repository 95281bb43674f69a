/*
 * Exposes the countries_with_saves view as a paged list source. The factory creates
 * LimitOffsetDataSource instances that page through one shared SELECT by row offset and map each
 * page's cursor into CountriesWithSavesView objects. Passing the view name registers each source
 * for invalidation when Room reports changes under that name. The paging side then asks the
 * factory for a fresh source.
 */
package com.valrotor.bbmap.db.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import com.valrotor.bbmap.db.view.CountriesWithSavesView;

import java.util.ArrayList;
import java.util.List;

public final class CountriesWithSavesDao_Impl implements CountriesWithSavesDao {
    private final RoomDatabase db;

    public CountriesWithSavesDao_Impl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
    }

    @Override
    public DataSource.Factory<Integer, CountriesWithSavesView> getAllCountriesWithSaves() {
        // One query object is acquired here and shared by every source the factory creates. The
        // query has no ORDER BY, so page boundaries depend on the order SQLite returns rows in.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * from countries_with_saves", 0);
        return new DataSource.Factory<Integer, CountriesWithSavesView>() {
            @Override
            public LimitOffsetDataSource<CountriesWithSavesView> create() {
                return new LimitOffsetDataSource<CountriesWithSavesView>(CountriesWithSavesDao_Impl.this.db, acquire, false, "countries_with_saves") {
                    @Override
                    protected List<CountriesWithSavesView> convertRows(Cursor cursor) {
                        // Runs once per loaded page with a cursor covering only that page's rows,
                        // so indexes are looked up again for every page.
                        int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                        int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "country_id");
                        int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                        int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                        int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "zoom");
                        int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "count");
                        int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "expanded");
                        int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "p");
                        ArrayList<CountriesWithSavesView> arrayList = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(columnIndexOrThrow);
                            String countryId = cursor.getString(columnIndexOrThrow2);
                            String title = cursor.getString(columnIndexOrThrow3);
                            double lat = cursor.getDouble(columnIndexOrThrow4);
                            double lng = cursor.getDouble(columnIndexOrThrow5);
                            float zoom = cursor.getFloat(columnIndexOrThrow6);
                            int count = cursor.getInt(columnIndexOrThrow7);
                            int expanded = cursor.getInt(columnIndexOrThrow8);
                            int p = cursor.getInt(columnIndexOrThrow9);
                            // The constructor takes its arguments by position, so their order must
                            // match its parameter list rather than the cursor's column order.
                            CountriesWithSavesView countriesWithSavesView = new CountriesWithSavesView(id, countryId, title, lat, lng, zoom, count, expanded, p);
                            arrayList.add(countriesWithSavesView);
                        }
                        return arrayList;
                    }
                };
            }
        };
    }
}
