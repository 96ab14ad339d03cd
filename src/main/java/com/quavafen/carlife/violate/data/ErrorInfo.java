/*
 * Carries an error result: a list of integer codes, a single code string, a description and a
 * status. Its parcel form is a count, that many ints, then the two strings and the status. CarInfo
 * writes it inline and reads it with CREATOR directly, so the format has no class header.
 */
package com.quavafen.carlife.violate.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ErrorInfo implements Parcelable {

    /**
     * Null and empty both parcel as a count of 0, and both come back as null.
     */
    private List<Integer> codes;
    
    private String code;
    
    private String description;
    
    private int status;
    
    public ErrorInfo() {
        
    }
    
    public List<Integer> getCodes() {
        return codes;
    }

    public void setCodes(List<Integer> codes) {
        this.codes = codes;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count tells the reader how many ints follow. Example: [7, 9] writes 2, 7, 9, and
        // null or empty writes only 0. Each element is unboxed, so a null element throws
        // NullPointerException.
        int size = codes == null ? 0 : codes.size();
        dest.writeInt(size);
        
        if(size > 0) {
            Iterator<Integer> i = codes.iterator();
            
            while(i.hasNext()) {
                Integer c = i.next();
                
                dest.writeInt(c);
            }
        }
        
        dest.writeString(code);
        dest.writeString(description);
        dest.writeInt(status);
    }

    private ErrorInfo(Parcel source) {
        int size = source.readInt();
        
        // A count of 0 or less leaves codes null.
        if(size > 0) {
            codes = new ArrayList<Integer>();
            
            for(int i = 0; i < size; i++) {
                codes.add(source.readInt());
            }
        }
        
        this.code = source.readString();
        this.description = source.readString();
        this.status = source.readInt();
    }
    
    public static final Creator<ErrorInfo> CREATOR = new Creator<ErrorInfo>() {

        @Override
        public ErrorInfo createFromParcel(Parcel source) {
            return new ErrorInfo(source);
        }

        @Override
        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };

}
