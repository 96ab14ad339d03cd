/*
 * Holds a brand entry with a name, a numeric id and a url, filled from a JSON object and passed
 * between Android components as a Parcelable. The Parcel order is url, name, id in both
 * writeToParcel and readFromParcel, so the two must change together.
 */
package com.quavafen.carlife.edit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Car4SBrandBean implements Parcelable {
	public String name;
	public long id;
	public String url;

	@Override
	public boolean equals(Object o) {
		// Two instances are equal when their ids match, whatever their name or url.
		if (o instanceof Car4SBrandBean) {
			return id == ((Car4SBrandBean) o).id;
		}
		return super.equals(o);
	}

	public void fromJson(JSONObject object) {
		url = object.optString("url");
		name = object.optString("name");
		// optLong yields 0 when "id" is absent or not numeric, so several unparsed brands would
		// all share id 0.
		id = object.optLong("id");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(name);
		dest.writeLong(id);
	}

	public static final Parcelable.Creator<Car4SBrandBean> CREATOR = new Parcelable.Creator<Car4SBrandBean>() {

		@Override
		public Car4SBrandBean createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public Car4SBrandBean[] newArray(int size) {
			return createArray(size);
		}
		
		public Car4SBrandBean readFromParcel(Parcel source) {
			Car4SBrandBean bean = new Car4SBrandBean();
			bean.url = source.readString();
			bean.name = source.readString();
			bean.id = source.readLong();
			return bean;
		}
		
		public Car4SBrandBean[] createArray(int size) {
			return new Car4SBrandBean[size];
		}
	};
}
