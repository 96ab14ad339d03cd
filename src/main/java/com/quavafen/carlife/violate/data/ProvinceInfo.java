/*
 * A parcelable holder for one province, with a record id, a code, a name and an abbreviation, and
 * no other logic.
 */
package com.quavafen.carlife.violate.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ProvinceInfo implements Parcelable {
    
    private long recordId;
    private String code;
    private String name;
    private String abbreviation;
    
    public ProvinceInfo() {
        
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name is written before code, unlike the field order. The private constructor reads in
        // this same order, so any change must be made on both sides or name and code swap.
        dest.writeLong(this.recordId);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeString(this.abbreviation);
        
    }
    
    private ProvinceInfo(Parcel source) {
        this.recordId = source.readLong();
        this.name = source.readString();
        this.code = source.readString();
        this.abbreviation = source.readString();
    }
    
    /**
     * The platform finds this field under the name CREATOR when it rebuilds a ProvinceInfo from a
     * parcel.
     */
    public static final Creator<ProvinceInfo> CREATOR = new Creator<ProvinceInfo>() {
        @Override
        public ProvinceInfo createFromParcel(Parcel source) {
            return new ProvinceInfo(source);
        }

        @Override
        public ProvinceInfo[] newArray(int size) {
            return new ProvinceInfo[size];
        }
    };

}
