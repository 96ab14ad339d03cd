/*
 * Translates between the model objects and three forms: JSON objects, SQLite rows read through a
 * Cursor, and ContentValues for writes. Single-object parsers return null for null input. The list
 * parsers for items, cars and violations log and skip an entry that throws instead of aborting.
 * JSON keys and column names often differ from the setter names they feed. parseCar and carToJson,
 * parseError and errorToJson, and carToContentValues and cursorToCar each apply one key-to-field
 * mapping in opposite directions, so change both sides of a pair together. CarDbManager uses the
 * cursor and ContentValues methods.
 */
package com.quavafen.carlife.violate.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.quavafen.carlife.list.product.ProductEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViolateDataConverter {

    /**
     * Returns an empty list, never null, for a null array. An entry that is not an object or fails
     * to parse is logged and left out, and the rest are kept.
     */
    public static ArrayList<ProductEntry> parseListItems(JSONArray itemsJsonArray) {
        ArrayList<ProductEntry> itemList = new ArrayList<ProductEntry>();
        if (itemsJsonArray != null) {
            int length = itemsJsonArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    ProductEntry item = parseListItem(itemsJsonArray.getJSONObject(i));
                    if (item != null) {
                        itemList.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return itemList;
    }

    /**
     * Missing text keys become null and missing numbers become 0; the "icon" value is stored as
     * the description.
     */
    public static ProductEntry parseListItem(JSONObject itemJson) {
        ProductEntry item = null;
        if (itemJson != null) {
            item = new ProductEntry();
            item.setId(itemJson.optLong("id", 0));
            item.setName(itemJson.optString("name", null));
            item.setDescription(itemJson.optString("icon", null));
            item.setActionCode(itemJson.optInt("action", 0));
            item.setValue(itemJson.optString("value", null));
        }
        return item;
    }

    /**
     * Uses the same skip-and-continue handling as parseListItems, so one broken car does not drop
     * the whole list.
     */
    public static ArrayList<CarInfo> parseCars(JSONArray carsJsonArray) {
        ArrayList<CarInfo> carList = new ArrayList<CarInfo>();
        if (carsJsonArray != null) {
            int length = carsJsonArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    CarInfo city = parseCar(carsJsonArray.getJSONObject(i));
                    if (city != null) {
                        carList.add(city);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return carList;
    }

    /**
     * Reads each key into the setter the mapping assigns, for example "license" into setRemindTime
     * and "car_type" into setRegisterNum; carToJson writes the same keys back from the matching
     * getters. Missing strings become null, except "remind_time": its one-argument optString
     * yields an empty string. A missing "violate_update_time" gives 0.
     */
    public static CarInfo parseCar(JSONObject carJson) {
        CarInfo car = null;
        if (carJson != null) {
            car = new CarInfo();
            car.setRecordId(carJson.optLong("id", 0));
            car.setCarNum(carJson.optString("car_num", null));
            car.setEngineNum(carJson.optString("eng_num", null));
            car.setShelfNum(carJson.optString("shelf_num", null));
            car.setOwnerName(carJson.optString("owner_name", null));
            car.setOwnerPhone(carJson.optString("owner_phone", null));
            car.setRemindTime(carJson.optString("license", null));
            car.setCarModel(carJson.optString("license_back", null));
            car.setModelImg(carJson.optString("remind_time"));
            car.setRegisterNum(carJson.optString("car_type", null));
            car.setBrand(carJson.optString("car_model", null));
            car.setSeries(carJson.optString("model_img", null));
            car.setCreateTime(carJson.optLong("violate_update_time"));

            // City names keep their order, with empty names and repeats dropped; for example,
            // ["x", "", "x", "y"] gives [x, y]. If reading an element throws, the city list stays
            // unset and the remaining fields are still filled.
            JSONArray citiesJsonArray = carJson.optJSONArray("city");
            if (citiesJsonArray != null && citiesJsonArray.length() > 0) {
                try {
                    ArrayList<String> cities = new ArrayList<String>();
                    int length = citiesJsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String city = citiesJsonArray.getString(i);
                        if (city != null && !TextUtils.isEmpty(city) && !cities.contains(city)) {
                            cities.add(city);
                        }
                    }
                    car.setCities(cities);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            car.setCarType(carJson.optString("registerno", null));
            // An absent "weizhang" array yields an empty violation list, not null, while an absent
            // "error" object leaves the error null.
            car.setViolations(parseWeiZhangs(carJson.optJSONArray("weizhang")));
            car.setError(parseError(carJson.optJSONObject("error")));
            // The "is_from_db" flag is kept in the selected field; cursorToCar sets that same
            // field to true.
            car.setSelected(carJson.optBoolean("is_from_db"));
        }
        return car;
    }

    /**
     * Returns null only for a null list; null cars are left out of the array.
     */
    public static JSONArray carsToJson(ArrayList<CarInfo> cars) {
        JSONArray carsJson = null;
        if (cars != null) {
            carsJson = new JSONArray();
            for (Iterator<CarInfo> it = cars.iterator(); it.hasNext();) {
                JSONObject carJson = carToJson(it.next());
                if (carJson != null) {
                    carsJson.put(carJson);
                }
            }
        }
        return carsJson;
    }

    /**
     * All puts share one try, so an exception (put rejects NaN or infinite doubles) stops at that
     * key and the partly filled object is still returned. Putting a null value removes the key, so
     * null fields are omitted rather than written as JSON null.
     */
    public static JSONObject carToJson(CarInfo car) {
        JSONObject carJson = null;
        if (car != null) {
            carJson = new JSONObject();
            try {
                carJson.put("id", car.getRecordId());
                carJson.put("car_num", car.getCarNum());
                carJson.put("eng_num", car.getEngineNum());
                carJson.put("shelf_num", car.getShelfNum());
                carJson.put("car_type", car.getRegisterNum());

                List<String> cities = car.getCities();
                // "city" is written only when the list has entries, and empty names inside it are
                // skipped.
                if (cities != null && !cities.isEmpty()) {
                    JSONArray citysJsonArray = new JSONArray();
                    for (String city : cities) {
                        if (city != null && !TextUtils.isEmpty(city)) {
                            citysJsonArray.put(city);
                        }
                    }
                    carJson.put("city", citysJsonArray);
                }

                JSONArray weizhangsJsonArray = new JSONArray();
                ArrayList<WeiZhangInfo> weizhangs = car.getViolations();
                if (weizhangs != null && weizhangs.size() > 0) {
                    for (Iterator<WeiZhangInfo> it = weizhangs.iterator(); it.hasNext();) {
                        JSONObject weizhangJson = weiZhangToJson(it.next());
                        if (weizhangJson != null) {
                            weizhangsJsonArray.put(weizhangJson);
                        }
                    }
                }
                // Always written, as an empty array when the car has no violations, so
                // parseWeiZhangs reads it back as an empty list.
                carJson.put("weizhang", weizhangsJsonArray);

                carJson.put("registerno", car.getCarType());
                carJson.put("owner_name", car.getOwnerName());
                carJson.put("owner_phone", car.getOwnerPhone());
                carJson.put("license", car.getRemindTime());
                carJson.put("license_back", car.getCarModel());
                carJson.put("remind_time", car.getModelImg());
                carJson.put("error", errorToJson(car.getError()));
                carJson.put("is_from_db", car.isSelected());
                carJson.put("car_model", car.getBrand());
                carJson.put("model_img", car.getSeries());
                carJson.put("violate_update_time", car.getCreateTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return carJson;
    }

    /**
     * Returns an empty list for a null array; an entry that fails to parse is logged and skipped.
     */
    public static ArrayList<WeiZhangInfo> parseWeiZhangs(JSONArray weizhangsJsonArray) {
        ArrayList<WeiZhangInfo> weizhangList = new ArrayList<WeiZhangInfo>();
        if (weizhangsJsonArray != null) {
            int length = weizhangsJsonArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    WeiZhangInfo weizhang = parseWeiZhang(weizhangsJsonArray.getJSONObject(i));
                    if (weizhang != null) {
                        weizhangList.add(weizhang);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return weizhangList;
    }

    /**
     * Keys feed setters whose names differ from the keys, for example "date" into setCarId, "city"
     * into setDate and "code" into setLocation. A missing "fen" gives Integer.MIN_VALUE. A missing
     * "money" or "fee" gives Double.MIN_VALUE, the smallest positive double rather than a negative
     * marker. Other missing numbers give 0.
     */
    public static WeiZhangInfo parseWeiZhang(JSONObject weizhangJson) {
        WeiZhangInfo weizhang = null;
        if (weizhangJson != null) {
            weizhang = new WeiZhangInfo();
            weizhang.setRecordId(weizhangJson.optLong("id", 0));
            weizhang.setCarId(weizhangJson.optString("date", null));
            weizhang.setDate(weizhangJson.optString("city", null));
            weizhang.setArea(weizhangJson.optString("province", null));
            weizhang.setType(weizhangJson.optString("area", null));
            weizhang.setCode(weizhangJson.optString("act", null));
            weizhang.setLocation(weizhangJson.optString("code", null));
            weizhang.setPoints(weizhangJson.optInt("fen", Integer.MIN_VALUE));
            weizhang.setMoney(weizhangJson.optDouble("money", Double.MIN_VALUE));
            weizhang.setHandleState(weizhangJson.optString("status_str", null));
            weizhang.setHandleId(weizhangJson.optInt("status", 0));
            weizhang.setPayNum(weizhangJson.optString("payno", null));
            weizhang.setLongitude(weizhangJson.optDouble("lng", 0d));
            weizhang.setLatitude(weizhangJson.optDouble("lat", 0d));
            weizhang.setOrderId(weizhangJson.optLong("orderid", 0));
            weizhang.setDocNum(weizhangJson.optLong("docnum", 0));
            weizhang.setFee(weizhangJson.optDouble("fee", Double.MIN_VALUE));
            weizhang.setFirstFree(weizhangJson.optInt("first_free", 0));
            weizhang.setFenTips(weizhangJson.optString("fen_tips", null));
        }
        return weizhang;
    }

    /**
     * Writes the keys parseWeiZhang reads, except that the values read from "city" and "province"
     * (getDate and getArea) are not written, so they do not survive a round trip. Numbers are
     * written as stored, so MIN_VALUE defaults from parsing come back out unchanged.
     */
    public static JSONObject weiZhangToJson(WeiZhangInfo car) {
        JSONObject weizhangJson = null;
        if (car != null) {
            weizhangJson = new JSONObject();
            try {
                weizhangJson.put("id", car.getRecordId());
                weizhangJson.put("date", car.getCarId());
                weizhangJson.put("area", car.getType());
                weizhangJson.put("act", car.getCode());
                weizhangJson.put("code", car.getLocation());
                weizhangJson.put("fen", car.getPoints());
                weizhangJson.put("money", car.getMoney());
                weizhangJson.put("status_str", car.getHandleState());
                weizhangJson.put("status", car.getHandleId());
                weizhangJson.put("payno", car.getPayNum());
                weizhangJson.put("lng", car.getLongitude());
                weizhangJson.put("lat", car.getLatitude());
                weizhangJson.put("orderid", car.getOrderId());
                weizhangJson.put("docnum", car.getDocNum());
                weizhangJson.put("fee", car.getFee());
                weizhangJson.put("first_free", car.getFirstFree());
                weizhangJson.put("fen_tips", car.getFenTips());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return weizhangJson;
    }

    /**
     * Codes under "types" are read with optInt, so an entry that is not a number becomes 0, and
     * the list is set only when the array has entries. A missing "show_type" defaults to 1.
     */
    public static ErrorInfo parseError(JSONObject errorJson) {
        ErrorInfo error = null;
        if (errorJson != null) {
            error = new ErrorInfo();
            JSONArray codesJsonArray = errorJson.optJSONArray("types");
            if (codesJsonArray != null && codesJsonArray.length() > 0) {
                ArrayList<Integer> codes = new ArrayList<Integer>();
                int length = codesJsonArray.length();
                for (int i = 0; i < length; i++) {
                    codes.add(Integer.valueOf(codesJsonArray.optInt(i)));
                }
                error.setCodes(codes);
            }
            error.setCode(errorJson.optString("err_msg", null));
            error.setDescription(errorJson.optString("err_msg_html", null));
            error.setStatus(errorJson.optInt("show_type", 1));
        }
        return error;
    }

    /**
     * Unlike the item parsers, returns null for a null array; each entry is coerced to a string by
     * optString.
     */
    public static ArrayList<String> parseStrings(JSONArray stringsJsonArray) {
        ArrayList<String> stringList = null;
        if (stringsJsonArray != null) {
            stringList = new ArrayList<String>();
            for (int i = 0; i < stringsJsonArray.length(); i++) {
                stringList.add(stringsJsonArray.optString(i));
            }
        }
        return stringList;
    }

    /**
     * Returns null for a null array and skips entries that are not objects. Missing numbers read
     * as 0; "money" goes to setScore and "limittotal" to setAmount.
     */
    public static ArrayList<ViolateInfo> parseFeeItems(JSONArray feeItemsJsonArray) {
        ArrayList<ViolateInfo> feeItemsList = null;
        if (feeItemsJsonArray != null) {
            feeItemsList = new ArrayList<ViolateInfo>();
            for (int i = 0; i < feeItemsJsonArray.length(); i++) {
                JSONObject itemJson = feeItemsJsonArray.optJSONObject(i);
                if (itemJson != null) {
                    ViolateInfo info = new ViolateInfo();
                    info.setNumber(itemJson.optInt("size"));
                    info.setLabel(itemJson.optString("item"));
                    info.setScore(itemJson.optInt("money"));
                    info.setAmount(itemJson.optInt("limittotal"));
                    feeItemsList.add(info);
                }
            }
        }
        return feeItemsList;
    }

    /**
     * Mirrors parseError: "types" is written only for a non-empty code list, and a null message or
     * description is omitted by put.
     */
    public static JSONObject errorToJson(ErrorInfo error) {
        JSONObject errorJson = null;
        if (error != null) {
            errorJson = new JSONObject();
            try {
                List<Integer> codes = error.getCodes();
                if (codes != null && codes.size() > 0) {
                    JSONArray codesJsonArray = new JSONArray();
                    for (Integer code : codes) {
                        codesJsonArray.put(code);
                    }
                    errorJson.put("types", codesJsonArray);
                }
                errorJson.put("err_msg", error.getCode());
                errorJson.put("err_msg_html", error.getDescription());
                errorJson.put("show_type", error.getStatus());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return errorJson;
    }

    /**
     * The cursor must already be on a row and contain every column read here; the need_* flags are
     * kept as the raw integers from the table.
     */
    public static CityRule cursorToCityInfo(Cursor cursor) {
        CityRule city = null;
        if (cursor != null) {
            city = new CityRule();
            city.setRecordId(cursor.getLong(cursor.getColumnIndex("_id")));
            city.setName(cursor.getString(cursor.getColumnIndex("name")));
            city.setCode(cursor.getString(cursor.getColumnIndex("code")));
            city.setEngineNumNeeded(cursor.getInt(cursor.getColumnIndex("need_enginenum")));
            city.setEngineNumLength(cursor.getInt(cursor.getColumnIndex("enginenum_length")));
            city.setShelfNumNeeded(cursor.getInt(cursor.getColumnIndex("need_shelfnum")));
            city.setShelfNumLength(cursor.getInt(cursor.getColumnIndex("shelfnum_length")));
            city.setRegistNumNeeded(cursor.getInt(cursor.getColumnIndex("need_registnum")));
            city.setRegistNumLength(cursor.getInt(cursor.getColumnIndex("registnum_length")));
            city.setCarOwnerNeeded(cursor.getInt(cursor.getColumnIndex("need_carowner")));
            city.setOwnerPhoneNeeded(cursor.getInt(cursor.getColumnIndex("need_ownerphone")));
        }
        return city;
    }

    /**
     * Same precondition as cursorToCityInfo, reading the four province columns.
     */
    public static ProvinceInfo cursorToProvince(Cursor cursor) {
        ProvinceInfo province = null;
        if (cursor != null) {
            province = new ProvinceInfo();
            province.setRecordId(cursor.getLong(cursor.getColumnIndex("_id")));
            province.setName(cursor.getString(cursor.getColumnIndex("name")));
            province.setCode(cursor.getString(cursor.getColumnIndex("code")));
            province.setAbbreviation(cursor.getString(cursor.getColumnIndex("abbr")));
        }
        return province;
    }

    /**
     * Builds the columns for the "cars" table: "register_num" takes getCarType and "car_type"
     * takes getRegisterNum, which cursorToCar reverses. No _id is included, so an insert gets a
     * new id and an update keeps the existing one. Remind time, car model, create time, error and
     * violations are not stored here.
     */
    public static ContentValues carToContentValues(CarInfo car) {
        ContentValues values = null;
        if (car != null) {
            values = new ContentValues();
            values.put("car_num", car.getCarNum());
            values.put("eng_num", car.getEngineNum());
            values.put("shelf_num", car.getShelfNum());
            values.put("register_num", car.getCarType());
            values.put("car_type", car.getRegisterNum());
            values.put("owner_name", car.getOwnerName());
            values.put("owner_phone", car.getOwnerPhone());
            values.put("remind_time", car.getModelImg());
            values.put("car_model", car.getBrand());
            values.put("model_img", car.getSeries());

            List<String> cities = car.getCities();
            // Cities are stored as one JSON array string in "citys". With no cities the column is
            // left out, so updateCar keeps whatever list the row already had.
            if (cities != null && !cities.isEmpty()) {
                JSONArray citysJsonArray = new JSONArray();
                for (String city : cities) {
                    if (city != null && !TextUtils.isEmpty(city)) {
                        citysJsonArray.put(city);
                    }
                }
                values.put("citys", citysJsonArray.toString());
            }
        }
        return values;
    }

    /**
     * Reverses carToContentValues column by column and marks the car as selected, the flag
     * parseCar takes from "is_from_db". Fields not stored in the row, such as the error and remind
     * time, stay unset; CarDbManager attaches the violations afterwards.
     */
    public static CarInfo cursorToCar(Cursor cursor) {
        CarInfo car = null;
        if (cursor != null) {
            car = new CarInfo();
            car.setRecordId(cursor.getLong(cursor.getColumnIndex("_id")));
            car.setCarNum(cursor.getString(cursor.getColumnIndex("car_num")));
            car.setEngineNum(cursor.getString(cursor.getColumnIndex("eng_num")));
            car.setShelfNum(cursor.getString(cursor.getColumnIndex("shelf_num")));
            car.setCarType(cursor.getString(cursor.getColumnIndex("register_num")));
            car.setOwnerName(cursor.getString(cursor.getColumnIndex("owner_name")));
            car.setOwnerPhone(cursor.getString(cursor.getColumnIndex("owner_phone")));
            car.setModelImg(cursor.getString(cursor.getColumnIndex("remind_time")));
            car.setBrand(cursor.getString(cursor.getColumnIndex("car_model")));
            car.setSeries(cursor.getString(cursor.getColumnIndex("model_img")));
            car.setRegisterNum(cursor.getString(cursor.getColumnIndex("car_type")));

            // A stored string that does not parse as a JSON array is logged and leaves the cities
            // unset; duplicates and empty names are dropped as in parseCar.
            String citysJsonStr = cursor.getString(cursor.getColumnIndex("citys"));
            if (citysJsonStr != null && !TextUtils.isEmpty(citysJsonStr)) {
                try {
                    ArrayList<String> cities = new ArrayList<String>();
                    JSONArray citysJsonArray = new JSONArray(citysJsonStr);
                    int length = citysJsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String city = citysJsonArray.getString(i);
                        if (city != null && !TextUtils.isEmpty(city) && !cities.contains(city)) {
                            cities.add(city);
                        }
                    }
                    car.setCities(cities);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            car.setSelected(true);
        }
        return car;
    }

    /**
     * Includes the record id as "_id", so the row keeps the parsed id instead of receiving a new
     * one; the caller adds car_id. Column names pair with getters as in the JSON form but not
     * always by the same name: getType goes to "area", getCode to "type" and getLocation to
     * "code". getDate and getArea are not stored.
     */
    public static ContentValues weiZhangToContentValues(WeiZhangInfo info) {
        ContentValues values = null;
        if (info != null) {
            values = new ContentValues();
            values.put("_id", info.getRecordId());
            values.put("date", info.getCarId());
            values.put("area", info.getType());
            values.put("type", info.getCode());
            values.put("code", info.getLocation());
            values.put("fen", info.getPoints());
            values.put("money", info.getMoney());
            values.put("handle_state", info.getHandleState());
            values.put("handle_id", info.getHandleId());
            values.put("pay_num", info.getPayNum());
            values.put("lng", info.getLongitude());
            values.put("lat", info.getLatitude());
            values.put("orderid", info.getOrderId());
            values.put("docnum", info.getDocNum());
            values.put("fee", info.getFee());
            values.put("first_free", info.getFirstFree());
            values.put("fen_tips", info.getFenTips());
        }
        return values;
    }

    /**
     * Reverses weiZhangToContentValues. The car_id column is not read, so the returned record is
     * tied to its car only by the query that found it.
     */
    public static WeiZhangInfo cursorToWeiZhang(Cursor cursor) {
        WeiZhangInfo weizhang = null;
        if (cursor != null) {
            weizhang = new WeiZhangInfo();
            weizhang.setRecordId(cursor.getLong(cursor.getColumnIndex("_id")));
            weizhang.setCarId(cursor.getString(cursor.getColumnIndex("date")));
            weizhang.setType(cursor.getString(cursor.getColumnIndex("area")));
            weizhang.setCode(cursor.getString(cursor.getColumnIndex("type")));
            weizhang.setLocation(cursor.getString(cursor.getColumnIndex("code")));
            weizhang.setPoints(cursor.getInt(cursor.getColumnIndex("fen")));
            weizhang.setMoney(cursor.getDouble(cursor.getColumnIndex("money")));
            weizhang.setHandleState(cursor.getString(cursor.getColumnIndex("handle_state")));
            weizhang.setHandleId(cursor.getInt(cursor.getColumnIndex("handle_id")));
            weizhang.setPayNum(cursor.getString(cursor.getColumnIndex("pay_num")));
            weizhang.setLongitude(cursor.getDouble(cursor.getColumnIndex("lng")));
            weizhang.setLatitude(cursor.getDouble(cursor.getColumnIndex("lat")));
            weizhang.setOrderId(cursor.getLong(cursor.getColumnIndex("orderid")));
            weizhang.setDocNum(cursor.getLong(cursor.getColumnIndex("docnum")));
            weizhang.setFee(cursor.getDouble(cursor.getColumnIndex("fee")));
            weizhang.setFirstFree(cursor.getInt(cursor.getColumnIndex("first_free")));
            weizhang.setFenTips(cursor.getString(cursor.getColumnIndex("fen_tips")));
        }
        return weizhang;
    }
}
