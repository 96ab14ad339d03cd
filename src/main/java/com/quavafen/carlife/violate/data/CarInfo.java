/*
 * Holds one vehicle's data: identity numbers, owner contact, model, the cities it is checked in, a
 * list of WeiZhangInfo entries and an optional ErrorInfo. The copy constructor and copyFrom copy
 * references, so the copy shares the lists and the error object with its source. getTotalMoney and
 * getTotalPoints add up the entries and treat a MIN_VALUE amount as unknown. writeToParcel sets
 * the parcel format, and the private Parcel constructor must read it back field by field in the
 * same order. The nested error is preceded by a presence flag, and the violations array comes
 * last.
 */
package com.quavafen.carlife.violate.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CarInfo implements Parcelable {

    /**
     * Both copy paths copy this and it is parceled first, but equals ignores it, so two records
     * with different ids and the same details compare equal.
     */
    private long recordId;
    
    private String carNum;
    private String engineNum;
    private String shelfNum;
    private String registerNum;
    private String carType;

    private String ownerName;
    private String ownerPhone;
    private String remindTime;

    private String carModel;
    private String modelImg;

    private long createTime;
    
    /**
     * equals compares this list without regard to order, and after a parcel round trip it is never
     * null.
     */
    private List<String> cities;

    /**
     * A null list and an empty list both count as zero in the totals, and both come back as null
     * after a parcel round trip.
     */
    private ArrayList<WeiZhangInfo> violations;
    
    /**
     * Parceled as an int, 1 or 0, and not compared by equals.
     */
    private boolean selected;
    
    /**
     * Written only when non-null, after a 0/1 flag that tells the reader whether ErrorInfo fields
     * follow.
     */
    private ErrorInfo error;

    /**
     * brand, series and createTime are copied and parceled but not compared by equals.
     */
    private String brand;
    
    private String series;
    
    public CarInfo() {
    }
    
    /**
     * Field assignment copies references, so the new object shares the cities list, the violations
     * list and the error object with car, and a change made through either object shows in both. A
     * null car leaves every field at its default.
     */
    public CarInfo(CarInfo car) {
        if(car != null) {
            this.recordId = car.getRecordId();
            this.carNum = car.getCarNum();
            this.engineNum = car.getEngineNum();
            this.shelfNum = car.getShelfNum();
            this.ownerName = car.getOwnerName();
            this.ownerPhone = car.getOwnerPhone();
            this.remindTime = car.getRemindTime();
            this.carModel = car.getCarModel();
            this.modelImg = car.getModelImg();
            this.registerNum = car.getRegisterNum();
            this.cities = car.getCities();
            this.violations = car.getViolations();
            this.error = car.getError();
            this.selected = car.isSelected();
            this.brand = car.getBrand();
            this.series = car.getSeries();
            this.createTime = car.getCreateTime();
        }
    }
    
    /**
     * Overwrites this object's fields from car and shares its lists and error object the same way
     * the copy constructor does. A null car leaves this object unchanged.
     */
    public void copyFrom(CarInfo car) {
        if(car != null) {
            this.recordId = car.getRecordId();
            this.carNum = car.getCarNum();
            this.engineNum = car.getEngineNum();
            this.shelfNum = car.getShelfNum();
            this.registerNum = car.getRegisterNum();
            this.cities = car.getCities();
            this.violations = car.getViolations();
            this.selected = car.isSelected();
            
            this.ownerName = car.getOwnerName();
            this.ownerPhone = car.getOwnerPhone();
            this.remindTime = car.getRemindTime();
            this.carModel = car.getCarModel();
            this.modelImg = car.getModelImg();
            this.error = car.getError();
            this.brand = car.getBrand();
            this.series = car.getSeries();
            this.createTime = car.getCreateTime();
        }
    }
    
    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getEngineNum() {
        return engineNum;
    }

    public void setEngineNum(String engineNum) {
        this.engineNum = engineNum;
    }

    public String getShelfNum() {
        return shelfNum;
    }

    public void setShelfNum(String shelfNum) {
        this.shelfNum = shelfNum;
    }

    public String getRegisterNum() {
        return registerNum;
    }

    public void setRegisterNum(String registerNum) {
        this.registerNum = registerNum;
    }

    public List<String> getCities() {
        return cities;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getModelImg() {
        return modelImg;
    }

    public void setModelImg(String modelImg) {
        this.modelImg = modelImg;
    }

    public ArrayList<WeiZhangInfo> getViolations() {
        return violations;
    }

    public void setViolations(ArrayList<WeiZhangInfo> violations) {
        this.violations = violations;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ErrorInfo getError() {
        return error;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    /*
     * get total count of the violations
     */
    public int getViolationCount() {
        // Counts every element, null ones included, while the totals below skip null entries.
        return violations == null ? 0 : violations.size();
    }

    /*
     * get total money of the violations
     */
    public double getTotalMoney() {
        // Adds each non-null entry's money but skips any amount equal to Double.MIN_VALUE, noting
        // that one was seen. Example: 50.0, Double.MIN_VALUE and 30.0 give 80.0.
        double money = 0;
        boolean need = false;
        
        if (violations != null && violations.size() != 0) {
            Iterator<WeiZhangInfo> iterator = violations.iterator();
            while (iterator.hasNext()) {
                WeiZhangInfo weiZhangInfo = iterator.next();
                if(weiZhangInfo != null) {
                    if(weiZhangInfo.getMoney() != Double.MIN_VALUE) {
                        money += weiZhangInfo.getMoney();
                    }
                    else {
                        need = true;
                    }
                }
            }
            
        }
        // When the known amounts add up to less than 0.01 and at least one amount was unknown, the
        // result is Double.MIN_VALUE rather than 0. Example: 0.0 and Double.MIN_VALUE give
        // Double.MIN_VALUE, while a null or empty list gives 0.0 because need stays false.
        if(money < 0.01 && need){
            return Double.MIN_VALUE;
        }
        
        return money;
    }

    /*
     * get total points of the violations
     */
    public int getTotalPoints() {
        // Uses the same scheme as getTotalMoney, with Integer.MIN_VALUE as the unknown marker.
        // Example: 3 and Integer.MIN_VALUE give 3.
        int points = 0;
        boolean need = false;
        if (violations != null && violations.size() != 0) {
            Iterator<WeiZhangInfo> iterator = violations.iterator();
            while (iterator.hasNext()) {
                WeiZhangInfo weiZhangInfo = iterator.next();
                if(weiZhangInfo != null) {
                    if(weiZhangInfo.getPoints() != Integer.MIN_VALUE) {
                        points += weiZhangInfo.getPoints();
                    }
                    else {
                        need = true;
                    }
                }
            }
            
            // Only an exact zero sum switches to the marker, so a list whose entries are all
            // unknown returns Integer.MIN_VALUE, and callers must check for it before showing the
            // total or adding to it.
            if(points == 0 && need){
                points = Integer.MIN_VALUE;
            }
        }
        return points;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }
    
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not a CarInfo, null included, falls back to Object identity, which
        // gives false.
        if(o == null || !(o instanceof CarInfo)) {
            return super.equals(o);
        }
        
        CarInfo car = (CarInfo)o;
        List<String> carCities = car.getCities();
        
        boolean equal = true;
        // TextUtils.equals treats two nulls as equal, so fields unset on both sides match.
        // recordId, registerNum, violations, error, selected, brand, series and createTime are not
        // compared.
        if(TextUtils.equals(car.getCarNum(), this.carNum) &&
                TextUtils.equals(car.getEngineNum(), this.engineNum) &&
                TextUtils.equals(car.getShelfNum(),  this.shelfNum) &&
                TextUtils.equals(car.getOwnerName(), this.ownerName) &&
                TextUtils.equals(car.getOwnerPhone(), this.ownerPhone) &&
                TextUtils.equals(car.getRemindTime(), this.remindTime) &&
                TextUtils.equals(car.getCarModel(), this.carModel) &&
                TextUtils.equals(car.getModelImg(), this.modelImg) &&
                TextUtils.equals(car.getCarType(), this.carType)) {
            int otherSize = carCities == null ? 0 : carCities.size();
            int thisSize = cities == null ? 0 : cities.size();
            
            // A null list and an empty list count as equal.
            if(otherSize == 0 && thisSize == 0) {
                equal = true;
            }
            else if(otherSize != thisSize) {
                equal = false;
            }
            else {
                // Each city of the other car is looked up with contains, so order does not matter:
                // [A, B] matches [B, A].
                for(int i = 0; i < otherSize; i++) {
                    String city = carCities.get(i);
                    
                    boolean found = false;
                    if(cities != null) {
                        found = cities.contains(city);
                    }
                    
                    if(!found) {
                        equal = false;
                        break;
                    }
                }
            }
        }
        else {
            equal = false;
        }
        
        return equal;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel carries no field names, so the private constructor must read these same types
        // in this same order, or every later read comes from the wrong position.
        dest.writeLong(recordId);
        dest.writeString(carNum);
        dest.writeString(engineNum);
        dest.writeString(shelfNum);
        dest.writeString(registerNum);
        // Written before carType even though carType is declared first, and the reader follows
        // this order.
        dest.writeStringList(cities);
        dest.writeString(carType);
        dest.writeString(ownerName);
        dest.writeString(ownerPhone);
        dest.writeString(remindTime);
        dest.writeString(carModel);
        dest.writeString(modelImg);
        
        // The error writes its own fields inline instead of through writeParcelable, so no class
        // name is stored and this flag is all the reader has to go on.
        int flag = 0;
        if(error != null) {
            flag = 1;
        }
        
        dest.writeInt(flag);
        
        if(flag == 1) {
            error.writeToParcel(dest, flags);
        }
        
        dest.writeInt(selected?1:0);
        dest.writeString(brand);
        dest.writeString(series);
        dest.writeLong(createTime);
        
        // Violations go last, and a null or empty list is written as a null array. The constructor
        // turns a null or empty array back into a null list.
        if(violations != null && !violations.isEmpty()) {
            Object[] array = violations.toArray(new WeiZhangInfo[violations.size()]);
            dest.writeParcelableArray((Parcelable[]) array, flags);
        }
        else {
            dest.writeParcelableArray((WeiZhangInfo[]) null, flags);
        }
    }

    private CarInfo(Parcel in) {
        this.recordId = in.readLong();
        this.carNum = in.readString();
        this.engineNum = in.readString();;
        this.shelfNum = in.readString();
        this.registerNum = in.readString();
        
        // readStringList fills an existing list rather than returning one, so the list is created
        // first, and cities is therefore non-null even when null was written.
        this.cities = new ArrayList<String>();
        in.readStringList(this.cities);
        
        this.carType = in.readString();
        
        this.ownerName = in.readString();
        this.ownerPhone = in.readString();
        this.remindTime = in.readString();
        this.carModel = in.readString();
        this.modelImg = in.readString();
        
        int flag = in.readInt();
        
        if(flag == 1) {
            // Read straight through ErrorInfo's CREATOR because writeToParcel wrote the error's
            // fields with no class header.
            this.error = ErrorInfo.CREATOR.createFromParcel(in);
        }
        
        this.selected = (in.readInt() == 1);
        this.brand = in.readString();
        this.series = in.readString();
        this.createTime = in.readLong();
        
        // readParcelableArray gives back a Parcelable[], so the elements are copied into a
        // WeiZhangInfo[] through List.toArray instead of the array itself being cast.
        Parcelable[] array = in.readParcelableArray(WeiZhangInfo.class.getClassLoader());
        if(array != null && array.length > 0) {
            List<Object> list = Arrays.asList(array);
            WeiZhangInfo[] warray = list.toArray(new WeiZhangInfo[array.length]);
            
            this.violations = new ArrayList<WeiZhangInfo>();
            this.violations.addAll(Arrays.asList(warray));
        }
        else {
            // An empty list that was written comes back as null, so readers of violations must
            // handle null.
            this.violations = null;
        }
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds a CarInfo from a parcel, so
     * the field must stay public static final and keep this name.
     */
    public static final Creator<CarInfo> CREATOR = new Creator<CarInfo>() {
        @Override
        public CarInfo createFromParcel(Parcel source) {
            return new CarInfo(source);
        }

        @Override
        public CarInfo[] newArray(int size) {
            return new CarInfo[size];
        }
    };

}
