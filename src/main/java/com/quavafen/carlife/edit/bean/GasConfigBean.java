/*
 * Holds a key/value configuration pair. It converts to and from a JSON object with "key" and
 * "value" fields and travels through a Parcel as key then value. Equality depends on the key
 * alone, so two pairs with the same key but different values are equal.
 */
package com.quavafen.carlife.edit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GasConfigBean implements Parcelable {

	public String key;
	public String value;
	
	public GasConfigBean(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	public GasConfigBean() {
		
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GasConfigBean) {
			return key.equals(((GasConfigBean)o).key);
		}
		return super.equals(o);
	}

	/**
	 * JSONObject.put drops a key whose value is null, so a null key or value is left out of the
	 * result rather than written.
	 */
	public JSONObject toJson() throws Exception {
		JSONObject params = new JSONObject();
		params.put("key", key);
		params.put("value", value);
		return params;
	}
	
	/**
	 * optString returns a default instead of throwing when a field is missing, so a partial object
	 * still fills both fields.
	 */
	public void fromJson(JSONObject json) {
		key = json.optString("key");
		value = json.optString("value");
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<GasConfigBean> CREATOR = new Parcelable.Creator<GasConfigBean>() {

		@Override
		public GasConfigBean createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public GasConfigBean[] newArray(int size) {
			return createArray(size);
		}
		
		// Reads fields in the order writeToParcel wrote them: key first, then value.
		public GasConfigBean readFromParcel(Parcel source) {
			GasConfigBean bean = new GasConfigBean();
			bean.key = source.readString();
			bean.value = source.readString();
			return bean;
		}
		
		public GasConfigBean[] createArray(int size) {
			return new GasConfigBean[size];
		}
	};
}
