/*
 * Holds one violation entry: date, area, location and coordinates, type and code, points and
 * money, fee, handling and payment details, and a checked flag. It is Parcelable so that lists of
 * entries can travel inside CarInfo, which adds up their points and money. writeToParcel fixes the
 * parcel order and the private constructor mirrors it. checked is the only field left out of the
 * parcel.
 */
package com.quavafen.carlife.violate.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WeiZhangInfo implements Parcelable {

    private long recordId;

    private double fee;

    private long orderId;
    private long docNum;

    private String date;
    private String area;
    private String type;
    private String code;
    private String fenTips;

    private double longitude;
    private double latitude;
    private String location;

    private String carId;
    /**
     * CarInfo.getTotalPoints skips Integer.MIN_VALUE here as unknown, while the default 0 counts
     * as zero points.
     */
    private int points;
    /**
     * CarInfo.getTotalMoney skips Double.MIN_VALUE here as unknown. That constant is the smallest
     * positive double, not a negative number.
     */
    private double money;

    private String handleState;
    private int handleId;
    private String payNum;
    
    private int firstFree;
    
    /**
     * Not parceled, so an entry rebuilt from a parcel starts unchecked even if its source was
     * checked.
     */
    private boolean checked = false;

    /**
     * Every number starts at 0, which the CarInfo totals count as a real value rather than as
     * unknown.
     */
    public WeiZhangInfo() {

    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getDocNum() {
        return docNum;
    }

    public void setDocNum(long docNum) {
        this.docNum = docNum;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
    
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getHandleState() {
        return handleState;
    }

    public void setHandleState(String handleState) {
        this.handleState = handleState;
    }

    public int getHandleId() {
        return handleId;
    }

    public void setHandleId(int handleId) {
        this.handleId = handleId;
    }

    public String getPayNum() {
        return payNum;
    }

    public void setPayNum(String payNum) {
        this.payNum = payNum;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    
    public int getFirstFree() {
        return firstFree;
    }

    public void setFirstFree(int firstFree) {
        this.firstFree = firstFree;
    }
    
    public String getFenTips() {
        return fenTips;
    }

    public void setFenTips(String fenTips) {
        this.fenTips = fenTips;
    }

    public boolean isChecked() {
        return checked;
    }
    
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in an order of its own rather than declaration order. The private constructor
        // must read the same types in this order, because the parcel has no field names and one
        // mismatch shifts every later read.
        dest.writeLong(this.recordId);
        dest.writeString(this.carId);
        dest.writeString(this.date);
        dest.writeString(this.area);
        dest.writeString(this.type);
        dest.writeString(this.code);
        dest.writeString(this.location);
        // Points and money go in as int and double, so a MIN_VALUE marker comes back exactly and
        // the totals still recognise it.
        dest.writeInt(this.points);
        dest.writeDouble(this.money);
        dest.writeString(this.handleState);
        dest.writeInt(this.handleId);
        dest.writeString(this.payNum);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeLong(this.orderId);
        dest.writeLong(this.docNum);
        dest.writeDouble(this.fee);
        dest.writeInt(this.firstFree);
        dest.writeString(this.fenTips);
    }

    /**
     * Reads back in writeToParcel's order. checked is not read, so it keeps its initializer value,
     * false.
     */
    private WeiZhangInfo(Parcel source) {
        this.recordId = source.readLong();
        this.carId = source.readString();
        this.date = source.readString();
        this.area = source.readString();
        this.type = source.readString();
        this.code = source.readString();
        this.location = source.readString();
        this.points =source.readInt();
        this.money = source.readDouble();
        this.handleState = source.readString();
        this.handleId = source.readInt();
        this.payNum = source.readString();
        this.longitude = source.readDouble();
        this.latitude = source.readDouble();
        this.orderId = source.readLong();
        this.docNum = source.readLong();
        this.fee = source.readDouble();
        this.firstFree = source.readInt();
        this.fenTips = source.readString();
    }

    /**
     * CarInfo reads arrays of entries with this class's loader, and the platform builds each entry
     * through this field, which it finds by the name CREATOR.
     */
    public static final Creator<WeiZhangInfo> CREATOR = new Creator<WeiZhangInfo>() {
        @Override
        public WeiZhangInfo createFromParcel(Parcel source) {
            return new WeiZhangInfo(source);
        }

        @Override
        public WeiZhangInfo[] newArray(int size) {
            return new WeiZhangInfo[size];
        }
    };

    
}
