/*
 * Defines and seeds the local SQLite store for traffic violation lookups. It holds four tables:
 * city rules, provinces, the user's cars and their violation records (weizhangs). Creation builds
 * all four and fills citys and provinces from two JSON asset files. An upgrade rebuilds and
 * reseeds only those two reference tables, then walks the version steps in order and adds columns
 * to cars and weizhangs so their rows are kept. A downgrade drops all four tables and starts over
 * through onCreate.
 */
package com.quavafen.carlife.violate.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quavafen.crypto.FileUtils;

public class ViolateDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "violate.db";
	/**
	 * Raising this triggers onUpgrade. A new column has to go both into the CREATE statements
	 * below and into a matching ver step in the upgrade loop, or fresh installs and upgraded
	 * installs end up with different schemas.
	 */
	private static final int DATABASE_VERSION = 7;
	/**
	 * Kept because the open-helper callbacks receive only the database, while loadInitialData
	 * needs a Context to read the asset files.
	 */
	private Context context;

	public ViolateDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// citys
		db.execSQL("CREATE TABLE citys "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name TEXT,"
				+ "code TEXT,"
				+ "need_enginenum INTEGER,"
				+ "enginenum_length INTEGER,"
				+ "need_shelfnum INTEGER,"
				+ "shelfnum_length INTEGER,"
				+ "need_registnum INTEGER,"
				+ "registnum_length INTEGER,"
				+ "need_carowner INTEGER," + "need_ownerphone INTEGER)");
		// province
		db.execSQL("CREATE TABLE provinces"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT,"
				+ "code TEXT," + "abbr TEXT)");

		// cars and weizhangs hold user data and are created only here; onUpgrade alters them in
		// place and never recreates them.
		db.execSQL("CREATE TABLE cars ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "car_num TEXT," + "eng_num TEXT," + "shelf_num TEXT,"
				+ "register_num TEXT," + "car_type TEXT," + "citys TEXT,"
				+ "owner_name TEXT," + "owner_phone TEXT, " + "remind_time TEXT, "
				+ "car_model TEXT, " + "model_img TEXT" + ")");
		db.execSQL("CREATE TABLE weizhangs ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "car_id INTEGER," + "date TEXT," + "area TEXT,"
				+ "type TEXT," + "code TEXT," + "fen INTEGER,"
				+ "money DOUBLE," + "handle_state TEXT," + "handle_id INTEGER,"
				+ "pay_num TEXT," + "lng DOUBLE," + "lat DOUBLE,"
				+ "orderid INTEGER," + "docnum INTEGER," + "fee DOUBLE,"
				+ "first_free INTEGER," + "fen_tips TEXT," + "license TEXT," + "license_back TEXT)");

		// If reading an asset or parsing its JSON fails, the error is only printed, and the
		// reference tables exist but stay empty.
		loadInitialData(context, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 先删除再新建
		db.execSQL("drop table if exists citys");
		db.execSQL("CREATE TABLE citys "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name TEXT,"
				+ "code TEXT,"
				+ "need_enginenum INTEGER,"
				+ "enginenum_length INTEGER,"
				+ "need_shelfnum INTEGER,"
				+ "shelfnum_length INTEGER,"
				+ "need_registnum INTEGER,"
				+ "registnum_length INTEGER,"
				+ "need_carowner INTEGER," + "need_ownerphone INTEGER)");

		db.execSQL("drop table if exists provinces");
		db.execSQL("CREATE TABLE provinces"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT,"
				+ "code TEXT," + "abbr TEXT)");

		// The reference rows always come from the asset files bundled with the running build, so
		// they can't drift from the version the app expects.
		loadInitialData(context, db);

		// Each step runs once, in ascending order. For example, an upgrade from 4 to 7 runs ver 5,
		// 6 and 7, adding license, license_back, remind_time, car_model and model_img. The result
		// matches the column set that onCreate builds.
		for (int ver = oldVersion + 1; ver <= newVersion; ver++) {
			if (ver == 2) {
				db.execSQL("ALTER TABLE cars ADD owner_name TEXT");
				db.execSQL("ALTER TABLE cars ADD owner_phone TEXT");
			}
			if (ver == 3) {
				db.execSQL("ALTER TABLE weizhangs ADD first_free INTEGER");
			}
			if (ver == 4) {
				db.execSQL("ALTER TABLE weizhangs ADD fen_tips TEXT");
			}
			if (ver == 5) {
				db.execSQL("ALTER TABLE weizhangs ADD license TEXT");
				db.execSQL("ALTER TABLE weizhangs ADD license_back TEXT");
			}
			if(ver == 6){
				db.execSQL("ALTER TABLE cars ADD remind_time TEXT");
			}
			if(ver == 7){
				db.execSQL("ALTER TABLE cars ADD car_model TEXT");
				db.execSQL("ALTER TABLE cars ADD model_img TEXT");
			}
		}
	}

	/**
	 * City data is parsed and inserted before province data, inside a single try. An exception
	 * from the city part therefore also skips the provinces.
	 */
	private void loadInitialData(Context context, SQLiteDatabase db) {
		if(context == null || db == null) {
			return;
		}
		try {
			String data = FileUtils.readAssetFile(
					context, "violate_city_infos.txt");
			JSONArray arr = new JSONArray(data);
			insertCities(arr, db);
			
			String data2 = FileUtils.readAssetFile(
					context, "violate_province_infos.txt");
			JSONArray arr2 = new JSONArray(data2);
			insertProvinces(arr2, db);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Expects an array of objects, each carrying a "citys" array of city objects. These are
	 * flattened into one CityRule list, with any missing numeric flag or length defaulting to 0.
	 * All rows are then inserted in a single transaction through one reused compiled statement.
	 */
	public void insertCities(JSONArray results, SQLiteDatabase db) {
		if (results == null || results.length() == 0 || db == null) {
			return;
		}
		ArrayList<CityRule> list = new ArrayList<CityRule>();
		for (int i = 0, length = results.length(); i < length; i++) {
			JSONObject obj = results.optJSONObject(i);
			JSONArray mapToJson = obj.optJSONArray("citys");
			int listLen = mapToJson.length();
			for (int j = 0; j < listLen; j++) {
				JSONObject carJson = mapToJson.optJSONObject(j);
				CityRule cityRule = new CityRule();
				// optString yields an empty string for a missing key, so bindString below always
				// receives a non-null value.
				cityRule.setCode(carJson.optString("city_code"));
				cityRule.setName(carJson.optString("city_name"));
				cityRule.setEngineNumNeeded(carJson.optInt("engine", 0));
				cityRule.setEngineNumLength(carJson.optInt("engineno", 0));
				cityRule.setShelfNumNeeded(carJson.optInt("classa", 0));
				cityRule.setShelfNumLength(carJson.optInt("classno", 0));
				cityRule.setRegistNumNeeded(carJson.optInt("regist", 0));
				cityRule.setRegistNumLength(carJson.optInt("registno", 0));
				cityRule.setCarOwnerNeeded(carJson.optInt("owner_name", 0));
				cityRule.setOwnerPhoneNeeded(carJson.optInt("owner_phone", 0));
				list.add(cityRule);
			}
		}
		try {
			db.beginTransaction();
			SQLiteStatement stat = db
					.compileStatement("insert into citys (name,code,need_enginenum,enginenum_length,need_shelfnum,shelfnum_length,need_registnum,registnum_length,need_carowner,need_ownerphone) values(?,?,?,?,?,?,?,?,?,?)");
			for (CityRule info : list) {
				// The compiled statement is reused for every row, so the previous row's bindings
				// are cleared before the next row is bound.
				stat.clearBindings();
				stat.bindString(1, info.getName());
				stat.bindString(2, info.getCode());
				stat.bindLong(3, info.getEngineNumNeeded());
				stat.bindLong(4, info.getEngineNumLength());
				stat.bindLong(5, info.getShelfNumNeeded());
				stat.bindLong(6, info.getShelfNumLength());
				stat.bindLong(7, info.getRegistNumNeeded());
				stat.bindLong(8, info.getRegistNumLength());
				stat.bindLong(9, info.getCarOwnerNeeded());
				stat.bindLong(10, info.getOwnerPhoneNeeded());

				stat.executeInsert();
			}
			// Reached only when every insert succeeded. endTransaction then commits; after an
			// SQLException it rolls the whole batch back instead, so no partial city list is kept.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each array element is one province object with province_code, province and abbr. They are
	 * inserted with the same single-transaction, reused-statement pattern as insertCities.
	 */
	public void insertProvinces(JSONArray results, SQLiteDatabase db) {
		if (results == null || results.length() == 0 || db == null) {
			return;
		}
		ArrayList<ProvinceInfo> list = new ArrayList<ProvinceInfo>();

		for (int i = 0; i < results.length(); i++) {
			JSONObject cityObj = results.optJSONObject(i);
			ProvinceInfo pInfo = new ProvinceInfo();
			pInfo.setCode(cityObj.optString("province_code"));
			pInfo.setName(cityObj.optString("province"));
			pInfo.setAbbreviation(cityObj.optString("abbr"));
			list.add(pInfo);
		}

		try {
			db.beginTransaction();
			SQLiteStatement stat = db
					.compileStatement("insert into provinces (name,code,abbr) values(?,?,?)");

			for (ProvinceInfo info : list) {
				stat.clearBindings();
				stat.bindString(1, info.getName());
				stat.bindString(2, info.getCode());
				stat.bindString(3, info.getAbbreviation());
				stat.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Unlike onUpgrade, this also discards the user's cars and violation records before onCreate
	 * rebuilds and reseeds everything.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVer, int newVer) {
		db.execSQL("drop table if exists citys");
		db.execSQL("drop table if exists provinces");
		db.execSQL("drop table if exists cars");
		db.execSQL("drop table if exists weizhangs");
		onCreate(db);
	}
}
