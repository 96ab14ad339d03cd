/*
 * Holds one city's rule row in memory: an id, a name, a code, and int settings for whether the
 * engine, shelf and registration numbers and the owner name and phone are needed, plus lengths for
 * the three numbers. It only stores values and neither checks nor applies them. It has no parcel
 * support, unlike CarInfo.
 */
package com.quavafen.carlife.violate.data;

public class CityRule {

    private long recordId;

    private String name;
    
    private String code;

    /**
     * An int rather than a boolean, matching the INTEGER columns in CitysTable, and 0 until set.
     */
    private int engineNumNeeded;

    /**
     * The three length fields are plain ints with no range check, and each is 0 when never set.
     */
    private int engineNumLength;

    private int shelfNumNeeded;

    private int shelfNumLength;

    private int registNumNeeded;

    private int registNumLength;

    private int carOwnerNeeded;

    private int ownerPhoneNeeded;

    /**
     * Leaves the strings null and every number at 0.
     */
    public CityRule() {

    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getEngineNumNeeded() {
        return engineNumNeeded;
    }

    public void setEngineNumNeeded(int engineNumNeeded) {
        this.engineNumNeeded = engineNumNeeded;
    }

    public int getEngineNumLength() {
        return engineNumLength;
    }

    public void setEngineNumLength(int engineNumLength) {
        this.engineNumLength = engineNumLength;
    }

    public int getShelfNumNeeded() {
        return shelfNumNeeded;
    }

    public void setShelfNumNeeded(int shelfNumNeeded) {
        this.shelfNumNeeded = shelfNumNeeded;
    }

    public int getShelfNumLength() {
        return shelfNumLength;
    }

    public void setShelfNumLength(int shelfNumLength) {
        this.shelfNumLength = shelfNumLength;
    }

    public int getRegistNumNeeded() {
        return registNumNeeded;
    }

    public void setRegistNumNeeded(int registNumNeeded) {
        this.registNumNeeded = registNumNeeded;
    }

    public int getRegistNumLength() {
        return registNumLength;
    }

    public void setRegistNumLength(int registNumLength) {
        this.registNumLength = registNumLength;
    }

    public int getCarOwnerNeeded() {
        return carOwnerNeeded;
    }

    public void setCarOwnerNeeded(int carOwnerNeeded) {
        this.carOwnerNeeded = carOwnerNeeded;
    }

    public int getOwnerPhoneNeeded() {
        return ownerPhoneNeeded;
    }

    public void setOwnerPhoneNeeded(int ownerPhoneNeeded) {
        this.ownerPhoneNeeded = ownerPhoneNeeded;
    }
}
