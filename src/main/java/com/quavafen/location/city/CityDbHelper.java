/*
 * Builds and fills the city table from JSON. On creation or a version change it loads the bundled
 * "citylist" asset, and importCities accepts the same JSON format from callers. Both paths go
 * through insertCitiesFromJson, which parses the entries into CityInfo objects and then inserts
 * them in one transaction. The work is synchronized on the helper instance.
 */
package com.quavafen.location.city;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.quavafen.crypto.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityDbHelper extends SQLiteOpenHelper {

	static final int DATABASE_VERSION = 3;
	private Context context;

	public CityDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		synchronized (this) {
			db.execSQL(CityDatabase.DROP_TABLE_SQL);
			db.execSQL(CityDatabase.CREATE_TABLE_SQL);
			loadCitiesFromAsset(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Rebuilds from the asset whenever the stored version is not DATABASE_VERSION; a rebuild
		// discards rows added through importCities.
		if (oldVersion != DATABASE_VERSION) {
			synchronized (this) {
				db.execSQL(CityDatabase.DROP_TABLE_SQL);
				db.execSQL(CityDatabase.CREATE_TABLE_SQL);
				loadCitiesFromAsset(db);
			}
		}
	}

	/**
	 * Expects an object whose "list" array holds entries with name, pinyin and id. The id is
	 * stored as the city code, and optString turns missing keys into empty strings. If parsing
	 * throws a JSONException, the rows parsed so far are still inserted.
	 */
	private void insertCitiesFromJson(SQLiteDatabase db, String json_str) {
		synchronized (this) {
			ArrayList<CityInfo> citiesList = new ArrayList<CityInfo>();
			try {
				JSONObject json = new JSONObject(json_str);
				JSONArray updateCityArray = json.optJSONArray("list");
				JSONObject updateCityObj;
				for (int i = 0; i < updateCityArray.length(); i++) {
					updateCityObj = updateCityArray.optJSONObject(i);
					CityInfo cityInfo = new CityInfo();
					cityInfo.name = updateCityObj.optString("name");
					cityInfo.pinyin = updateCityObj.optString("pinyin");
					cityInfo.cityCode = updateCityObj.optString("id");
					citiesList.add(cityInfo);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			boolean isCreated;
			try {
				db.beginTransaction();  //手动设置开始事务   
				// One compiled statement reused inside a single transaction keeps a large import
				// to one commit. The three placeholders follow the column order of
				// CREATE_TABLE_SQL: name, pinyin, citycode.
				SQLiteStatement stat = db.compileStatement("insert into citys values(?,?,?)");
				CityInfo cityBean;
				for (Iterator<CityInfo> iter = citiesList.iterator(); iter.hasNext();) {
					cityBean = iter.next();
					stat.clearBindings();
					stat.bindString(1, cityBean.name);
					stat.bindString(2, cityBean.pinyin);
					stat.bindString(3, cityBean.cityCode);
					stat.executeInsert();
				}
				db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
				isCreated = true;
			} catch (SQLException e) {
				isCreated = false;
				e.printStackTrace();
			} finally {
				db.endTransaction(); //处理完成
			}
			// Logs false when an SQLException rolled the whole batch back.
			Log.i("CityDB", "createDBByJson ret = " + isCreated);
		}
	}

	private void loadCitiesFromAsset(SQLiteDatabase db) {
		long start = System.currentTimeMillis();
		String citiesJson = FileUtils.readAssetFile(context, "citylist");
		insertCitiesFromJson(db, citiesJson);
		Log.i("CityDB", " createDBFromAsset time = "
				+ (System.currentTimeMillis() - start));
	}

	void importCities(String citiesJson, SQLiteDatabase db) {
		insertCitiesFromJson(db,citiesJson);
	}
}
