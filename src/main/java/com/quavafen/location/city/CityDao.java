/*
 * Looks up city rows (name, pinyin, city code) in the local city table, copies them into CityInfo
 * objects, and passes bulk JSON imports through to CityDatabase. Each read method runs a query
 * through its CityDatabase, maps rows with fillCityInfo, and closes the cursor in a finally block.
 * The lookups swallow every exception, so callers get an empty CityInfo or an empty list rather
 * than an error.
 */
package com.quavafen.location.city;

import android.content.Context;
import android.database.Cursor;

import com.quavafen.base.db.CursorUtil;

import java.util.ArrayList;

public class CityDao {

	private CityDatabase cityDatabase;
	private Context context;

	public CityDao(Context context) {
		this.context = context;
		cityDatabase = new CityDatabase(context);
	}

	/**
	 * Substring match: the name is wrapped in % wildcards, so "an" matches any name containing it,
	 * and only the first returned row is used. An empty name matches every row. No match or any
	 * exception returns the newly constructed CityInfo untouched.
	 */
	public CityInfo findCityByName(String cityName) {

		Cursor cursor = null;
		CityInfo cityInfo = new CityInfo();
		if (cityDatabase != null) {
			try {
				cursor = cityDatabase.query(null, CityDatabase.COLUMN_NAME
						+ " like ?", new String[] { "%" + cityName + "%" }, null);
				if (cursor != null && cursor.moveToFirst()) {
					fillCityInfo(cursor, cityInfo);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return cityInfo;
	}

    /**
     * Same substring match as findCityByName but on the citycode column, so a short code can match
     * longer codes and the first row wins.
     */
    public CityInfo findCityByCode(String cityCode) {

        Cursor cursor = null;
        CityInfo cityInfo = new CityInfo();
        if (cityDatabase != null) {
            try {
                cursor = cityDatabase.query(null, CityDatabase.COLUMN_CITYCODE
                        + " like ?", new String[] { "%" + cityCode + "%" }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    fillCityInfo(cursor, cityInfo);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return cityInfo;
    }

	public ArrayList<CityInfo> getAllCities() {
		Cursor cursor = null;
		ArrayList<CityInfo> cities = new ArrayList<CityInfo>();
		try {
			cursor = cityDatabase.query(null, null, null, null);
			// An empty or missing result returns the empty list.
			if (cursor == null || cursor.getCount() <= 0) {
				CursorUtil.close(cursor);
			} else if (cursor.moveToFirst()) {
				do {
					CityInfo cityInfo = new CityInfo();
					fillCityInfo(cursor, cityInfo);
					cities.add(cityInfo);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cities;
	}

	/**
	 * Reads the three columns by name, so the query must return all of them; getColumnIndex gives
	 * -1 for a missing column.
	 */
	private void fillCityInfo(Cursor cursor, CityInfo cityInfo) {
		cityInfo.name = cursor.getString(cursor
				.getColumnIndex(CityDatabase.COLUMN_NAME));

		cityInfo.pinyin = cursor.getString(cursor
				.getColumnIndex(CityDatabase.COLUMN_PINYIN));

		cityInfo.cityCode = cursor.getString(cursor
				.getColumnIndex(CityDatabase.COLUMN_CITYCODE));

	}

	public void importCities(String updateInfo) {
		if (cityDatabase != null) {
			cityDatabase.replaceCities(updateInfo);
		}
	}
}
