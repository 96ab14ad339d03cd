/*
 * Holds one contact number and its label. The shop editor collects these into ShopInfoBean.phones,
 * which sends them as JSON objects and parcels them through CREATOR in name, phone, type order. A
 * phone counts as empty when its number is null or "", and ShopInfoBean.isChanged relies on this
 * for the first entry of the list.
 */
package com.quavafen.carlife.edit.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quavafen.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopPhone implements IAddshopBean{
    public String name;
    public String phone;
    /**
     * Defaults to 1 for new entries, but readJson replaces it with 0 when the key is missing.
     */
    public int type = 1;

    @Override
    public boolean equals(Object o) {
        if(o instanceof ShopPhone){
            ShopPhone phone = (ShopPhone) o;
            return StringUtils.equal(name, phone.name)
                    && StringUtils.equal(this.phone, phone.phone)
                    && type == phone.type;
        }else{
            // Falls back to identity, so any object that is not a ShopPhone compares unequal.
            return super.equals(o);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<ShopPhone> CREATOR
            = new Parcelable.Creator<ShopPhone>() {
        public ShopPhone createFromParcel(Parcel in) {
            return readPhone(in);
        }

        public ShopPhone[] newArray(int size) {
            return newPhoneArray(size);
        }

        public ShopPhone[] newPhoneArray(int size){
            return new ShopPhone[size];
        }

        public ShopPhone readPhone(Parcel in){
            ShopPhone shopPhone = new ShopPhone();
            shopPhone.name = in.readString();
            shopPhone.phone = in.readString();
            shopPhone.type = in.readInt();
            return shopPhone;
        }
    };

    /**
     * optString gives "" and optInt gives 0 for missing keys, so these fields are never left null
     * by this method.
     */
    public void readJson(JSONObject json){
        name = json.optString("name");
        phone = json.optString("phone");
        type = json.optInt("type");
    }

    /**
     * A JSONException is printed and the partly filled object is still returned. A null name or
     * phone leaves that key out, because org.json removes a key put with null.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("name",name);
            json.put("phone",phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(phone);
    }

}
