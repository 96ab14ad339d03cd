/*
 * Converts between org.json objects and plain objects by reflection over fields marked with
 * JSONInject. Reading starts at toObject or toObjectList, which create instances and hand them to
 * populateObject; it recurses into nested objects and calls toObjectList for ArrayList fields.
 * Writing starts at toJsonObject or toJsonArray, which call writeJsonObject; it recurses back
 * through those two for non-basic field types. Errors are swallowed at each field or element, so
 * results can be partial rather than failing.
 */
package com.quavafen.worth.json;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对象与JSonObject的转换. 使用JSONInject注解的属性，便利属性与json的转换.
 */
public class JsonMapper {

    /**
     * Returns null, not an empty list, when the class or array is null or the array is empty;
     * otherwise each element goes through toObject. Elements that are not JSON objects give null
     * and are skipped, so [{...}, 5, {...}] yields a two-item list.
     */
    public static ArrayList<?> toObjectList(Class<?> clazz, JSONArray jsonArray) {
        ArrayList<Object> objectList = null;
        if (clazz == null || jsonArray == null)
            return objectList;

        int objectSize = jsonArray.length();
        if (objectSize <= 0)
            return objectList;

        objectList = new ArrayList<Object>();
        for (int i = 0; i < objectSize; i++) {
            try {
                Object object = toObject(clazz, jsonArray.optJSONObject(i));
                if (object != null)
                    objectList.add(object);
            } catch (Exception e) {

            }
        }

        return objectList;
    }

    /**
     * 将json对象转换为对应的实例对象.
     * @param clazz 要转成的Class类型
     * @param jsonObject Json对象
     * @see JSONInject
     */
    public static Object toObject(Class<?> clazz, JSONObject jsonObject) {
        if (clazz == null || jsonObject == null)
            return null;

        Object object = null;
        try {
            // Needs a no-argument constructor the caller can reach, and any failure here returns
            // null. Field errors inside populateObject are caught there, so a partly filled object
            // can still come back.
            object = clazz.newInstance();

            populateObject(object, jsonObject);
        } catch (Exception e) {
            object = null;
        }

        return object;
    }

    /**
     * 将json对数据复制到对应的实例对象
     * @param object
     * @param jsonObject
     * @see JsonMapper#toObject
     */
    public static void populateObject(Object object, JSONObject jsonObject) {
        if (object == null || jsonObject == null)
            return ;

        // getDeclaredFields covers only this class, so annotated fields inherited from a
        // superclass are never filled.
        Class<?> clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();
        int fieldSize = fields == null ? 0 : fields.length;

        if (fieldSize <= 0)
            return ;

        for (int i = 0; i < fieldSize; ++i) {
            try {
                Field field = fields[i];
                JSONInject jsonInject = field.getAnnotation(JSONInject.class);
                if (jsonInject == null)
                    continue;

                String parentKey = jsonInject.parentKey();
                JSONObject curJsonObject = jsonObject;
                // A set parentKey switches the lookup to that nested object. If it is absent,
                // curJsonObject is null and the first lookup below throws; the per-field catch
                // absorbs this and leaves the field unchanged.
                if (parentKey != null && !TextUtils.isEmpty(parentKey) && !parentKey.equals(JsonInjectConstants.NULL_VALUE))
                    curJsonObject = jsonObject.optJSONObject(parentKey);

                String key = jsonInject.key();
                String virDefualtValue = jsonInject.defaultValue();

                Object value = null;
                field.setAccessible(true);

                Class<?> type = field.getType();
                if (type.equals(String.class)) {    // 字符串
                    // optString yields the empty string for an absent key. isNull is true for an
                    // absent key or JSON null, and then a set defaultValue replaces the value; for
                    // example, defaultValue "none" with no key gives "none".
                    value = curJsonObject.optString(key);
                    if (curJsonObject.isNull(key) && !virDefualtValue.equals(JsonInjectConstants.NULL_VALUE))
                        value = virDefualtValue;
                } else if (type.equals(Integer.class) || type.equals(int.class)) {  // int型
                    int defaultInt = 0;
                    // The annotation default is parsed from text, so "5" gives 5 when the key is
                    // absent. A default that does not parse throws, and the field is left as it
                    // was; the long, float and double branches below work the same way.
                    if (virDefualtValue != null && !TextUtils.isEmpty(virDefualtValue) && !virDefualtValue.equals(JsonInjectConstants.NULL_VALUE))
                        defaultInt = Integer.valueOf(virDefualtValue);

                    value = curJsonObject.optInt(key, defaultInt);
                } else if (type.equals(Long.class) || type.equals(long.class)) { // Long类型
                    long defaultLong = 0;
                    if (virDefualtValue != null && !TextUtils.isEmpty(virDefualtValue) && !virDefualtValue.equals(JsonInjectConstants.NULL_VALUE))
                        defaultLong = Long.valueOf(virDefualtValue);

                    value = curJsonObject.optLong(key, defaultLong);
                } else if (type.equals(Float.class) || type.equals(float.class)) {   // Float类型
                    float defaultF = 0;
                    if (virDefualtValue != null && !TextUtils.isEmpty(virDefualtValue) && !virDefualtValue.equals(JsonInjectConstants.NULL_VALUE))
                        defaultF = Float.valueOf(virDefualtValue);

                    // Read as double and narrowed to float, so precision beyond float is lost.
                    value = (float) curJsonObject.optDouble(key, defaultF);
                } else if (type.equals(Double.class) || type.equals(double.class)) { // Double类型
                    double defaultDb = 0;
                    if (virDefualtValue != null && !TextUtils.isEmpty(virDefualtValue) && !virDefualtValue.equals(JsonInjectConstants.NULL_VALUE))
                        defaultDb = Double.valueOf(virDefualtValue);

                    value = curJsonObject.optDouble(key, defaultDb);
                } else if (type.equals(Boolean.class) || type.equals(boolean.class)) {   // Boolean类型
                    boolean defaultBoolean = false;
                    // Boolean.valueOf gives true only for "true", ignoring case; any other default
                    // text gives false.
                    if (virDefualtValue != null && !TextUtils.isEmpty(virDefualtValue) && !virDefualtValue.equals(JsonInjectConstants.NULL_VALUE))
                        defaultBoolean = Boolean.valueOf(virDefualtValue);

                    value = curJsonObject.optBoolean(key, defaultBoolean);
                } else if (type.equals(ArrayList.class)) {   // list
                    // An absent key leaves value null, which is then stored and replaces any
                    // initializer the field had. The element type comes from arrayClass, not from
                    // the generic type.
                    JSONArray jsonArray = curJsonObject.optJSONArray(key);
                    if (jsonArray != null)
                        value = toObjectList(jsonInject.arrayClass(), jsonArray);
                } else {
                    // Any other type is treated as a nested annotated object and filled
                    // recursively. When the nested object is present this needs a concrete class
                    // with a no-argument constructor; when it is absent, null is stored.
                    JSONObject curJsonObject1 = curJsonObject.optJSONObject(key);
                    if (curJsonObject1 != null) {   // 对象
                        value = type.newInstance();
                        populateObject(value, curJsonObject1);
                    }
                }

                field.set(object, value);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 将List中的对象转换为JSONArray.
     * @param object 对象列表
     * @see JSONInject
     */
    public static JSONArray toJsonArray(Object object) {
        // Accepts any List, not only ArrayList. A null element is written as an empty JSON object,
        // since writeJsonObject returns at once for null.
        if (object == null || !(object instanceof List))
            return null;

        List<?> objectList = (List<?>) object;
        JSONArray jsonArray = new JSONArray();

        for (Object o : objectList) {
            JSONObject jsonObject = new JSONObject();
            writeJsonObject(o, jsonObject);

            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    public static JSONObject toJsonObject(Object object) {
        if (object == null)
            return null;

        JSONObject jsonObject = new JSONObject();
        writeJsonObject(object, jsonObject);

        return jsonObject;
    }

    /**
     * 将对象数据复制到json对象
     * @param object
     * @param jsonObject
     * @see JsonMapper#toJsonArray
     */
    public static void writeJsonObject(Object object, JSONObject jsonObject) {
        if (object == null || jsonObject == null)
            return ;

        Class<?> clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();
        int fieldSize = fields == null ? 0 : fields.length;

        if (fieldSize <= 0)
            return ;

        for (int i = 0; i < fieldSize; ++i) {
            try {
                Field field = fields[i];
                JSONInject jsonInject = field.getAnnotation(JSONInject.class);
                if (jsonInject == null || jsonInject.ignoreToJSON())
                    continue;

                field.setAccessible(true);
                Object value = field.get(object);

                Class<?> type = field.getType();
                // Basic types pass through as boxed values, lists become arrays via toJsonArray,
                // and anything else becomes an object via toJsonObject. As a result, list elements
                // without annotated fields, such as strings, become empty objects.
                if (!type.equals(String.class) && !type.equals(Integer.class) && !type.equals(int.class)
                        && !type.equals(Long.class) && !type.equals(long.class) &&!type.equals(Float.class)
                        && !type.equals(float.class) && !type.equals(Double.class) && !type.equals(double.class)
                        && !type.equals(Boolean.class) && !type.equals(boolean.class)) { // 非基本类型
                    if (type.equals(ArrayList.class)) {   // list
                        if (value != null)
                            value = toJsonArray(value);
                    } else {
                        if (value != null)
                            value = toJsonObject(value);
                    }
                }

                // Null values are left out instead of being written as JSON null, while primitives
                // are always written.
                if (value != null) {
                    String key = jsonInject.key();
                    String parentKey = jsonInject.parentKey();

                    // The first field with a given parentKey creates the nested object, and later
                    // fields with that key reuse it.
                    if (parentKey != null && !TextUtils.isEmpty(parentKey) && !parentKey.equals(JsonInjectConstants.NULL_VALUE)) {
                        JSONObject parentJsonObject = jsonObject.optJSONObject(parentKey);
                        if (parentJsonObject == null) {
                            parentJsonObject = new JSONObject();
                            jsonObject.put(parentKey, parentJsonObject);
                        }

                        parentJsonObject.put(key, value);
                    } else {
                        jsonObject.put(key, value);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

}
