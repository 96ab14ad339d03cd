/*
 * Keeps one shared gateway to the local SQLite store that holds saved cars, their violation
 * records, cities and provinces. Four synchronized primitives (query, insert, delete, update) open
 * the database through the helper and return null, -1 or 0 once the helper is gone. The higher
 * methods build a table name and where clause, go through those primitives, and turn rows into
 * model objects with ViolateDataConverter. Cars live in "cars" and their violations in "weizhangs"
 * keyed by car_id, so reading a car also loads its violations and deleting cars also removes
 * theirs. After destroyInstance, the next getInstance builds a fresh manager.
 */
package com.quavafen.carlife.violate.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class CarDbManager {

    /**
     * Created lazily in getInstance and dropped by destroyInstance; both synchronize on the class,
     * so two threads cannot each build an instance.
     */
    private static CarDbManager instance = null;

    private Context context = null;
    private ViolateDatabaseHelper dbHelper = null;

    private CarDbManager(Context context) {
        this.context = context;
        this.dbHelper = new ViolateDatabaseHelper(context);
    }

    /**
     * Only the context from the first call is kept; later arguments are ignored until
     * destroyInstance resets the singleton.
     */
    public static synchronized CarDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new CarDbManager(context);
        }
        return instance;
    }

    /**
     * Returns an open cursor that the caller must close, or null once the helper has been cleared.
     * Like the other three primitives, it is synchronized on this manager, so one call's database
     * work does not interleave with another's.
     */
    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        Cursor cursor = null;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null) {
                cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            }
        }
        return cursor;
    }

    /**
     * Returns the new row id, or -1 when the helper is cleared or SQLite rejects the row.
     */
    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        long result = -1;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                result = db.insert(table, nullColumnHack, values);
            }
        }
        return result;
    }

    /**
     * Returns the number of rows removed: 0 when nothing matched or the helper is cleared.
     */
    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        int count = 0;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                count = db.delete(table, whereClause, whereArgs);
            }
        }
        return count;
    }

    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int count = 0;
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                count = db.update(table, values, whereClause, whereArgs);
            }
        }
        return count;
    }

    /**
     * Passes the JSON array and a writable database straight to the helper; it does nothing once
     * clearReferences has run.
     */
    public synchronized void importCars(JSONArray citysArray) {
        if (dbHelper != null) {
            dbHelper.insertCities(citysArray, dbHelper.getWritableDatabase());
        }
    }

    /**
     * A null where clause matches every row, so this empties the table but keeps its schema.
     */
    public void clearTable(String tableName) {
        delete(tableName, null, null);
    }

    /**
     * The stored columns come from carToContentValues; the returned row id is not written back
     * into the car.
     */
    public long insertCar(CarInfo car) {
        return insert("cars", null, ViolateDataConverter.carToContentValues(car));
    }

    /**
     * Matches on the car's record id, so the car needs the id it got from a database read; an id
     * that matches no row updates nothing and returns 0.
     */
    public int updateCar(CarInfo car) {
        return update("cars", ViolateDataConverter.carToContentValues(car),
                "_id = " + car.getRecordId(), null);
    }

    public int deleteCar(CarInfo car) {
        return delete("cars", "_id = " + car.getRecordId(), null);
    }

    /**
     * Builds one OR-joined LIKE filter with a bound argument per name, so each name matches
     * anywhere inside a city name. Returns null for a null or empty list, otherwise a list that
     * may be empty.
     */
    public ArrayList<CityRule> findCitiesByName(List<String> names) {
        ArrayList<CityRule> list = null;
        if (names != null && !names.isEmpty()) {
            list = new ArrayList<CityRule>();
            StringBuffer buff = new StringBuffer();
            ArrayList<String> args = new ArrayList<String>();
            for (String name : names) {
                // Null and empty names are skipped, so they add neither a term nor an argument and
                // the placeholders stay aligned with their arguments.
                if (name != null && !TextUtils.isEmpty(name)) {
                    if (buff.length() != 0) {
                        buff.append(" or ");
                    }
                    buff.append("name like ?");
                    // Example: names "ab", null and "cd" give "name like ? or name like ?" with
                    // arguments "%ab%" and "%cd%".
                    args.add("%" + name + "%");
                }
            }
            Cursor cursor = query("citys", null, buff.toString(), args.toArray(new String[args.size()]),
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CityRule city = ViolateDataConverter.cursorToCityInfo(cursor);
                    if (city != null) {
                        list.add(city);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * True only when at least one stored car has exactly this number.
     */
    public boolean hasCarWithNum(String carNum) {
        ArrayList<CarInfo> list = findCarsByNum(carNum);
        return list != null && !list.isEmpty();
    }

    /**
     * Returns null for a null or blank number, or when no cursor comes back; otherwise a list that
     * may be empty. The blank check trims the number, but the query compares the untrimmed number
     * exactly.
     */
    public ArrayList<CarInfo> findCarsByNum(String carNum) {
        ArrayList<CarInfo> list = null;
        if (carNum != null && !TextUtils.isEmpty(carNum.trim())) {
            Cursor cursor = query("cars", null, "car_num = ?",
                    new String[] { carNum }, null, null, null);
            if (cursor != null) {
                list = new ArrayList<CarInfo>();
                if (cursor.moveToFirst()) {
                    do {
                        CarInfo car = ViolateDataConverter.cursorToCar(cursor);
                        if (car != null) {
                            // Each matching car runs one more query for its violations, so n
                            // matches cost n + 1 queries.
                            car.setViolations(findWeiZhangsByCar(car));
                            list.add(car);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Never returns null; the sort below puts the highest record ids first.
     */
    public ArrayList<CarInfo> getAllCars() {
        ArrayList<CarInfo> list = new ArrayList<CarInfo>();
        Cursor cursor = query("cars", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    CarInfo car = ViolateDataConverter.cursorToCar(cursor);
                    if (car != null) {
                        car.setViolations(findWeiZhangsByCar(car));
                        list.add(car);
                    }
                } while (cursor.moveToNext());

                Collections.sort(list, new Comparator<CarInfo>() {
                    @Override
                    public int compare(CarInfo infoA, CarInfo infoB) {
                        return compareByIdDesc(infoA, infoB);
                    }

                    public int compareByIdDesc(CarInfo infoA, CarInfo infoB) {
                        // Example: ids 3 and 7 give compare(3, 7) = 7 - 3 = 4, so the car with id
                        // 7 is placed before the car with id 3.
                        return (int)(infoB.getRecordId() - infoA.getRecordId());
                    }
                });
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Removes the cars by record id in one delete, then their violation rows. Null entries are
     * skipped, and an all-null list deletes nothing.
     */
    public void deleteCars(ArrayList<CarInfo> list) {
        if (list != null && !list.isEmpty()) {
            StringBuffer buff = new StringBuffer();
            for (CarInfo info : list) {
                if (info != null) {
                    if (buff.length() > 0) {
                        buff.append(" or ");
                    }
                    buff.append("_id = " + info.getRecordId());
                }
            }
            if (buff.length() > 0) {
                delete("cars", buff.toString(), null);
                // Runs after the car delete; without it, violation rows would remain whose car_id
                // points to no car.
                deleteWeiZhangsOfCars(list);
            }
        }
    }

    /**
     * Returns null only for a null car. Rows are matched on car_id, which insertWeiZhangs sets
     * from the car's record id.
     */
    public ArrayList<WeiZhangInfo> findWeiZhangsByCar(CarInfo car) {
        ArrayList<WeiZhangInfo> list = null;
        if (car != null) {
            list = new ArrayList<WeiZhangInfo>();
            Cursor cursor = query("weizhangs", null,
                    "car_id = " + car.getRecordId(), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        WeiZhangInfo weiZhang = ViolateDataConverter.cursorToWeiZhang(cursor);
                        if (weiZhang != null) {
                            list.add(weiZhang);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return list;
    }

    public void deleteWeiZhangsByCar(CarInfo car) {
        if (car != null) {
            delete("weizhangs", "car_id = " + car.getRecordId(), null);
        }
    }

    /**
     * Builds one OR-joined filter; for example, cars with ids 4 and 9 give "car_id = 4 or car_id =
     * 9".
     */
    public void deleteWeiZhangsOfCars(ArrayList<CarInfo> cars) {
        if (cars != null && !cars.isEmpty()) {
            StringBuffer buff = new StringBuffer();
            for (CarInfo car : cars) {
                if (car != null) {
                    if (buff.length() > 0) {
                        buff.append(" or ");
                    }
                    buff.append("car_id = " + car.getRecordId());
                }
            }
            delete("weizhangs", buff.toString(), null);
        }
    }

    /**
     * Writes all rows inside one transaction, so they are committed together. The car must already
     * carry its record id, which becomes each row's car_id. The result of each insert is not
     * checked, so a row SQLite rejects is skipped and the rest are still committed.
     */
    public synchronized void insertWeiZhangs(ArrayList<WeiZhangInfo> list, CarInfo car) {
        if (list != null && car != null && dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            long carId = car.getRecordId();
            ContentValues values = null;
            for (WeiZhangInfo info : list) {
                if (info != null) {
                    values = ViolateDataConverter.weiZhangToContentValues(info);
                    // Added after conversion because weiZhangToContentValues carries no car link
                    // of its own.
                    values.put("car_id", carId);
                    db.insert("weizhangs", null, values);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Never returns null; no ordering is requested, so provinces come back in whatever order
     * SQLite returns them.
     */
    public ArrayList<ProvinceInfo> getAllProvinces() {
        ArrayList<ProvinceInfo> list = new ArrayList<ProvinceInfo>();
        Cursor cursor = query("provinces", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ProvinceInfo info = ViolateDataConverter.cursorToProvince(cursor);
                    if (info != null) {
                        list.add(info);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * After this, every primitive sees a null helper and returns its empty result instead of
     * touching the database.
     */
    public void clearReferences() {
        context = null;
        dbHelper = null;
    }

    /**
     * Clears the old manager's references before dropping it, so a caller still holding that
     * instance gets empty results rather than database access.
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.clearReferences();
            instance = null;
        }
    }
}
