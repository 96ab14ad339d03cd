/*
 * Carries one car between screens as a Parcelable, and also serves the JSON mapper as a bean of
 * getters and setters. writeToParcel and the private Parcel constructor handle the same fifteen
 * values in the same order. A new field therefore needs a write and a read at the same position in
 * both. CREATOR is how the platform reaches that constructor.
 */
package com.quavafen.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One car of the user's account ("mycarlist" in the user info, "mycar" when saved). The fields
 * are those UserInfoJsonMapper reads and writes.
 */
public class UserCarInfo implements Parcelable {
	private long id;
	private String icon;
	private String brandName;
	private long brandId;
	private String brandUrl;
	private long bigType;
	private String bigTypeName;
	private long smallType;
	private String smallTypeName;
	private String name;
	private String license;
	private String engine;
	private String frame;
	/**
	 * Its accessors are isDefault and setDefault, so as a bean property it is named default.
	 */
	private boolean isDefault;
	private long userCarId;

	/**
	 * The public way to build a car, field by field; the Parcel constructor is private and is
	 * reached only through CREATOR.
	 */
	public UserCarInfo() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public long getBrandId() {
		return brandId;
	}

	public void setBrandId(long brandId) {
		this.brandId = brandId;
	}

	public String getBrandUrl() {
		return brandUrl;
	}

	public void setBrandUrl(String brandUrl) {
		this.brandUrl = brandUrl;
	}

	public long getBigType() {
		return bigType;
	}

	public void setBigType(long bigType) {
		this.bigType = bigType;
	}

	public String getBigTypeName() {
		return bigTypeName;
	}

	public void setBigTypeName(String bigTypeName) {
		this.bigTypeName = bigTypeName;
	}

	public long getSmallType() {
		return smallType;
	}

	public void setSmallType(long smallType) {
		this.smallType = smallType;
	}

	public String getSmallTypeName() {
		return smallTypeName;
	}

	public void setSmallTypeName(String smallTypeName) {
		this.smallTypeName = smallTypeName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public long getUserCarId() {
		return userCarId;
	}

	public void setUserCarId(long userCarId) {
		this.userCarId = userCarId;
	}

	@Override
	public int describeContents() {
		// 0, because no field is a file descriptor.
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor read for read.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		// writeString accepts null and readString gives it back as null, so unset strings survive
		// the round trip.
		out.writeString(icon);
		out.writeString(brandName);
		out.writeLong(brandId);
		out.writeString(brandUrl);
		out.writeLong(bigType);
		out.writeString(bigTypeName);
		out.writeLong(smallType);
		out.writeString(smallTypeName);
		out.writeString(name);
		out.writeString(license);
		out.writeString(engine);
		out.writeString(frame);
		// Written as 1 or 0, and only 1 reads back as true.
		out.writeInt(isDefault ? 1 : 0);
		out.writeLong(userCarId);
	}

	private UserCarInfo(Parcel in) {
		// Reading starts at the first value written, so any mismatch in order shifts every later
		// field.
		id = in.readLong();
		icon = in.readString();
		brandName = in.readString();
		brandId = in.readLong();
		brandUrl = in.readString();
		bigType = in.readLong();
		bigTypeName = in.readString();
		smallType = in.readLong();
		smallTypeName = in.readString();
		name = in.readString();
		license = in.readString();
		engine = in.readString();
		frame = in.readString();
		isDefault = in.readInt() == 1;
		userCarId = in.readLong();
	}

	/**
	 * The platform looks this field up by the name CREATOR, so it must stay public, static and
	 * final.
	 */
	public static final Parcelable.Creator<UserCarInfo> CREATOR = new Parcelable.Creator<UserCarInfo>() {
		@Override
		public UserCarInfo createFromParcel(Parcel in) {
			return new UserCarInfo(in);
		}

		@Override
		public UserCarInfo[] newArray(int size) {
			// Used when a typed array of cars is read; its slots start as null.
			return new UserCarInfo[size];
		}
	};
}
