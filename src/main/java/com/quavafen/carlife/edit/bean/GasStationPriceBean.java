/*
 * Holds one fuel price entry made of key, value, unit and a float price. It is read from JSON,
 * written back to JSON and passed through a Parcel. The Parcel order is value, price, unit, key,
 * shared by writeToParcel and the Parcel constructor that CREATOR calls.
 */
package com.quavafen.carlife.edit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavafen.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GasStationPriceBean implements Parcelable {

	public String value;
	public float price;
	public String unit;
	public String key;

	public GasStationPriceBean() {
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GasStationPriceBean) {
			// All four fields must match; strings go through StringUtils.equal and price uses
			// exact float equality.
			return StringUtils.equal(value, ((GasStationPriceBean) o).value)
					&& StringUtils.equal(unit, ((GasStationPriceBean) o).unit)
					&& StringUtils.equal(key, ((GasStationPriceBean) o).key)
					&& price == ((GasStationPriceBean) o).price;
		}
		return super.equals(o);
	}

	public void fromJson(JSONObject json) {
		value = json.optString("value");
		// A missing or non-numeric "price" becomes 0, and the double is narrowed to float.
		price = (float) json.optDouble("price", 0d);
		unit = json.optString("unit");
		key = json.optString("key");
	}

	public JSONObject toJson() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("key", key);
		// Only key and price are written; value and unit are read by fromJson but are not sent
		// back.
		params.put("price", price);
		return params;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(value);
		dest.writeFloat(price);
		dest.writeString(unit);
		dest.writeString(key);
	}

	public static final Parcelable.Creator<GasStationPriceBean> CREATOR = new Parcelable.Creator<GasStationPriceBean>() {

		@Override
		public GasStationPriceBean createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public GasStationPriceBean[] newArray(int size) {
			return createArray(size);
		}

		public GasStationPriceBean readFromParcel(Parcel source) {
			// Delegates to the Parcel constructor, so the read order is kept beside the class
			// fields rather than here.
			GasStationPriceBean bean = new GasStationPriceBean(source);
			return bean;
		}

		public GasStationPriceBean[] createArray(int size) {
			return new GasStationPriceBean[size];
		}
	};

	/**
	 * Reads in the same order writeToParcel writes: value, price, unit, key.
	 */
	public GasStationPriceBean(Parcel source) {
		value = source.readString();
		price = source.readFloat();
		unit = source.readString();
		key = source.readString();
	}
}
