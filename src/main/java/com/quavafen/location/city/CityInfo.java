/*
 * Holds a city as three public strings and carries it three ways. toString writes JSON that parse
 * reads back, writeToParcel and CREATOR move it through intents, and equals and hashCode compare
 * the name and the code only, ignoring the pinyin.
 */
package com.quavafen.location.city;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city of the city database: its name (without "市"), its pinyin and its city code (the "id" of
 * the city list, sent to the server as the phead's cityid). Parcelable, so a chosen city can be
 * handed back in an intent.
 */
public class CityInfo implements Parcelable {

    /** The name of a city not known yet (R.string.unknown), before any city was chosen or located. */
    public static final String UNKNOWN_NAME = "未知";

    public String name;
    public String pinyin;
    /**
     * This is null on a new object and after parsing text that has no code.
     */
    public String cityCode;

    public CityInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, so the two methods must change
     * together.
     */
    protected CityInfo(Parcel in) {
        name = in.readString();
        pinyin = in.readString();
        cityCode = in.readString();
    }

    /**
     * Reads the text toString wrote. Empty or unreadable text gives the unknown city.
     */
    public void parse(String text) {
        // The fields are reset first, so neither an empty nor a failed parse keeps the previous
        // city's values.
        name = UNKNOWN_NAME;
        pinyin = null;
        cityCode = null;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(text);
            // Keys missing from readable JSON fall back to the unknown name and to a null pinyin
            // and code.
            name = object.optString("name", UNKNOWN_NAME);
            pinyin = object.optString("pinyin", null);
            cityCode = object.optString("citycode", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON text parse reads back; missing fields are left out.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // Putting a null value removes the key, which is how missing fields are left out of
            // the text.
            object.put("name", name);
            object.put("pinyin", pinyin);
            object.put("citycode", cityCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Equal when the name and the city code match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CityInfo)) {
            return false;
        }
        CityInfo other = (CityInfo) o;
        // TextUtils.equals treats two nulls as equal, so cities without a code match by name
        // alone. For example, two results of parsing empty text are equal.
        return TextUtils.equals(name, other.name) && TextUtils.equals(cityCode, other.cityCode);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same two fields as equals, so equal cities hash alike in maps
        // and sets.
        return (name == null ? 0 : name.hashCode()) * 31 + (cityCode == null ? 0 : cityCode.hashCode());
    }

    @Override
    public int describeContents() {
        // Only strings are written and no file descriptors, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(pinyin);
        dest.writeString(cityCode);
    }

    /**
     * Parcelable looks up this field by the name CREATOR to rebuild a CityInfo from a Parcel.
     */
    public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel in) {
            return new CityInfo(in);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };
}
