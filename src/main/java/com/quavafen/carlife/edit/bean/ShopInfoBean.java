/*
 * Holds one shop's editable fields for the add-or-edit flow. Editor views write into it through
 * fillBean, toJson flattens it into a request object, and writeToParcel with CREATOR carries it
 * between Android components. copy and copyFrom duplicate each list with ArrayList.clone, so the
 * lists are new but their elements are shared with the source. equals is the full field
 * comparison, while isChanged only checks fields this instance has actually filled. The parcel
 * writer and CREATOR must keep the same field order, because Parcel reads are positional.
 */
package com.quavafen.carlife.edit.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.quavafen.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editable shop record, serialised to JSON by toJson and passed around as a Parcelable. Editor
 * views fill it through fillBean.
 */
public class ShopInfoBean implements IAddshopBean{
    /**
     * Starts at -1 and toJson always sends it as "merchantid", so an untouched bean sends -1.
     */
    public long merchantId = -1;
    public int type;
    public String name;
    public String address;
    public double longitude;
    public double latitude;
    public String priceAdd;
    public String openTime;

    public ArrayList<ShopPhone> phones;

    public String summary;

    public ArrayList<OfferOptionInfo> offers;

    public ArrayList<Integer> parkTypes;

    public int parkSpaceType;

    public ArrayList<ParkingPriceBean> priceList;
    public ArrayList<Integer> pluginList;
    public ArrayList<Long> brandIds;

    public ArrayList<Car4SBrandBean> car4sBrands;

    public ArrayList<GasConfigBean> gasTypes;
    public ArrayList<GasStationPriceBean> gasPrices;
    public ArrayList<ImgInfo> imgInfos;
    /**
     * toJson sends the negation of this flag under "cityidequal". It is not written to the parcel,
     * so a bean read back through CREATOR has it false.
     */
    public boolean cityIdEqual;
    /**
     * Three states: null means no choice and is left out of the JSON, true is sent as opr_type 1
     * and false as 2. It is boxed so that writeValue can carry the null through a parcel.
     */
    public Boolean oprType;



    /**
     * Delegates to copy, so clone never actually throws despite the declared exception, and it
     * returns a ShopInfoBean.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Builds a new bean field by field, and null lists stay null in the copy. imgInfos is not
     * carried over, so the copy has it null.
     */
    public ShopInfoBean copy(){
        ShopInfoBean shopInfoBean = new ShopInfoBean();
        shopInfoBean.merchantId = merchantId;
        shopInfoBean.type = type;
        shopInfoBean.name = name;
        shopInfoBean.address = address;
        shopInfoBean.longitude = longitude;
        shopInfoBean.latitude = latitude;
        shopInfoBean.priceAdd = priceAdd;
        shopInfoBean.openTime = openTime;
        if(phones != null){
            shopInfoBean.phones = (ArrayList<ShopPhone>) phones.clone();
        }
        shopInfoBean.summary = summary;
        if(offers != null){
            shopInfoBean.offers = (ArrayList<OfferOptionInfo>) offers.clone();
        }
        if(parkTypes != null){
            shopInfoBean.parkTypes = (ArrayList<Integer>) parkTypes.clone();
        }
        shopInfoBean.parkSpaceType = parkSpaceType;
        if(priceList != null){
            shopInfoBean.priceList = (ArrayList<ParkingPriceBean>) priceList.clone();
        }
        if(pluginList != null){
            shopInfoBean.pluginList = (ArrayList<Integer>) pluginList.clone();
        }
        if(brandIds != null){
            shopInfoBean.brandIds = (ArrayList<Long>) brandIds.clone();
        }
        if(gasPrices != null){
            shopInfoBean.gasPrices = (ArrayList<GasStationPriceBean>) gasPrices.clone();
        }
        if(gasTypes != null){
            shopInfoBean.gasTypes = (ArrayList<GasConfigBean>) gasTypes.clone();
        }
        if(car4sBrands != null){
            shopInfoBean.car4sBrands = (ArrayList<Car4SBrandBean>) car4sBrands.clone();
        }
        shopInfoBean.cityIdEqual = cityIdEqual;
        shopInfoBean.oprType = oprType;
        return shopInfoBean;
    }

    /**
     * Overwrites this bean's fields from the source. A list that is null in the source is skipped,
     * so this bean keeps the list it already had instead of becoming null. For example, copying
     * from a bean whose phones is null leaves the current phones untouched. imgInfos is not
     * copied.
     */
    public void copyFrom(ShopInfoBean shopInfoBean){

        merchantId = shopInfoBean.merchantId ;
        type = shopInfoBean.type;
        name = shopInfoBean.name;
        address = shopInfoBean.address;
        longitude = shopInfoBean.longitude;
        latitude = shopInfoBean.latitude;
        priceAdd = shopInfoBean.priceAdd;
        openTime = shopInfoBean.openTime;
        if(shopInfoBean.phones != null){
            phones = (ArrayList<ShopPhone>) shopInfoBean.phones.clone();
        }
        summary = shopInfoBean.summary ;
        if(shopInfoBean.offers != null){
            offers = (ArrayList<OfferOptionInfo>) shopInfoBean.offers.clone();
        }
        if(shopInfoBean.parkTypes != null){
            parkTypes = (ArrayList<Integer>) shopInfoBean.parkTypes.clone();
        }
        parkSpaceType = shopInfoBean.parkSpaceType;
        if(shopInfoBean.priceList != null){
            priceList = (ArrayList<ParkingPriceBean>) shopInfoBean.priceList.clone();
        }
        if(shopInfoBean.pluginList != null){
            pluginList = (ArrayList<Integer>) shopInfoBean.pluginList.clone();
        }
        if(shopInfoBean.brandIds!= null){
            brandIds = (ArrayList<Long>) shopInfoBean.brandIds.clone();
        }
        if(shopInfoBean.gasPrices != null){
            gasPrices = (ArrayList<GasStationPriceBean>) shopInfoBean.gasPrices.clone();
        }
        if(shopInfoBean.gasTypes != null){
            gasTypes = (ArrayList<GasConfigBean>) shopInfoBean.gasTypes.clone();
        }
        if(shopInfoBean.car4sBrands != null){
            car4sBrands = (ArrayList<Car4SBrandBean>) shopInfoBean.car4sBrands.clone();
        }
        cityIdEqual = shopInfoBean.cityIdEqual;
        oprType = shopInfoBean.oprType;
    }

    /**
     * Always false, so a whole shop record is never reported as blank.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Compares ids and types with ==, coordinates with exact double equality, and strings and
     * lists through StringUtils.equal. car4sBrands, cityIdEqual and imgInfos take no part, so two
     * beans that differ only there count as equal.
     */
    @Override
    public boolean equals(Object o) {

        if(o instanceof ShopInfoBean){
            ShopInfoBean bean = (ShopInfoBean) o;
            if(merchantId == bean.merchantId && type == bean.type
                    && StringUtils.equal(name, bean.name)
                    && StringUtils.equal(address, bean.address) && latitude == bean.latitude
                    && longitude == bean.longitude
                    && StringUtils.equal(priceAdd, bean.priceAdd)
                    && StringUtils.equal(openTime, bean.openTime)
                    && StringUtils.equal(phones, bean.phones)
                    && StringUtils.equal(summary, bean.summary)
                    && StringUtils.equal(offers, bean.offers)
                    && StringUtils.equal(parkTypes, bean.parkTypes)
                    && StringUtils.equal(priceList, bean.priceList)
                    && parkSpaceType == bean.parkSpaceType
                    && StringUtils.equal(pluginList, bean.pluginList)
                    && StringUtils.equal(gasTypes, bean.gasTypes)
                    && StringUtils.equal(brandIds, bean.brandIds)
                    && StringUtils.equal(gasPrices, bean.gasPrices)
                    && StringUtils.equal(oprType, bean.oprType)){
                return true ;
            }
        }
        return false;
    }

    /**
     * Returns true when a field filled on this bean differs from the same field in bean. A field
     * that is empty here is ignored even if bean has a value. For example, name "A" against
     * bean.name null is a change, but name null against "A" is not. Only name, priceAdd, phones,
     * summary, offers and priceList are checked, and bean must not be null.
     */
    public boolean isChanged(ShopInfoBean bean){
        return !TextUtils.isEmpty(name) && !name.equals(bean.name)
                || !TextUtils.isEmpty(priceAdd) && !priceAdd.equals(bean.priceAdd)
                || !isEmptyList(phones) && !StringUtils.equal(phones, bean.phones)
                || !TextUtils.isEmpty(summary)&& !summary.equals(bean.summary)
                || !isEmptyList(offers) && !StringUtils.equal(offers, bean.offers)
                || !isEmptyList(priceList) && !StringUtils.equal(priceList, bean.priceList);
    }

    /**
     * Treats a list as empty when it is null, has no items, or its first item reports isEmpty;
     * later items are never looked at. A phones list whose first ShopPhone has a blank number
     * counts as empty even if the second one has a number.
     */
    private static boolean isEmptyList(ArrayList<? extends IAddshopBean> list){
        return list == null || list.isEmpty() || list.get(0).isEmpty();
    }

    /**
     * Adds only fields that carry a value: zero numbers, empty strings and null or empty lists are
     * left out, while merchantid and cityidequal are always written. Nested items are written
     * through their own toJson, and car4sBrands is not written. The finished object is logged
     * under the "carlife" tag.
     */
    public void toJson(JSONObject json) throws Exception{
        if(type != 0){
            json.put("type", type);
        }
        if(!TextUtils.isEmpty(name)){
            json.put("name", name);
        }
        if(!TextUtils.isEmpty(address)){
            json.put("address", address);
        }
        // A coordinate of exactly 0 is treated as unset, so a real zero longitude or latitude is
        // not sent.
        if(longitude != 0){
            json.put("lng", longitude);
        }
        if(latitude != 0){
            json.put("lat", latitude);
        }
        if(!TextUtils.isEmpty(priceAdd)){
            json.put("price_add", priceAdd);
        }
        if(!TextUtils.isEmpty(openTime)){
            json.put("oprtime", openTime);
        }
        if(phones != null && !phones.isEmpty()){
            JSONArray phoneJsonArray = new JSONArray();
            for(ShopPhone phone:phones){
                phoneJsonArray.put(phone.toJson());
            }
            json.put("phone", phoneJsonArray);
        }

        json.put("merchantid", merchantId);
        if(parkTypes != null && !parkTypes.isEmpty()){
            JSONArray typeJsonArray = new JSONArray();
            for(Integer typeValue:parkTypes){
                typeJsonArray.put(typeValue);
            }
            json.put("parktypelist", typeJsonArray);
        }

        if(offers != null && !offers.isEmpty()){
            JSONArray offerJsonArray = new JSONArray();
            for(OfferOptionInfo offer:offers){
                offerJsonArray.put(offer.toJson());
            }
            json.put("offer", offerJsonArray);
        }

        if(priceList != null && !priceList.isEmpty()){
            JSONArray priceJsonArray = new JSONArray();
            for(ParkingPriceBean parkingPriceBean:priceList){
                priceJsonArray.put(parkingPriceBean.toJson());
            }
            json.put("pricelist", priceJsonArray);
        }

        if(pluginList != null && !pluginList.isEmpty()){
            JSONArray pluginJsonArray = new JSONArray();
            for(Integer pluginValue:pluginList){
                pluginJsonArray.put(pluginValue);
            }
            json.put("pluginlist", pluginJsonArray);
        }

        if(!TextUtils.isEmpty(summary)){
            json.put("summary", summary);
        }
        if(parkSpaceType != 0){
            json.put("parkspacetype", parkSpaceType);
        }

        if(imgInfos != null && !imgInfos.isEmpty()){
            JSONArray imageJsonArray = new JSONArray();
            for(ImgInfo info: imgInfos){
                imageJsonArray.put(info.toJson());
            }
            json.put("imginfolist", imageJsonArray);
        }

        if(gasTypes != null && !gasTypes.isEmpty()){
            JSONArray typeJsonArray = new JSONArray();
            for(GasConfigBean typeBean : gasTypes){
                typeJsonArray.put(typeBean.toJson());
            }
            json.put("gastype", typeJsonArray);
        }

        if(brandIds != null && !brandIds.isEmpty()){
            JSONArray brandIdArray = new JSONArray();
            for(Long id: brandIds){
                brandIdArray.put(id);
            }
            json.put("brandidlist", brandIdArray);
        }

        if(gasPrices != null && !gasPrices.isEmpty()){
            JSONArray priceJsonArray = new JSONArray();
            for(GasStationPriceBean bean: gasPrices){
                priceJsonArray.put(bean.toJson());
            }
            json.put("gasprice", priceJsonArray);
        }

        // Written inverted: cityIdEqual true goes out as false.
        json.put("cityidequal", !cityIdEqual);
        if(oprType != null){
            // Maps true to 1 and false to 2.
            json.put("opr_type", !oprType ? 2 : 1);
        }
        Log.d("carlife", json.toString());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format that CREATOR.createFromParcel reads back, so adding,
     * removing or reordering a write needs the same change there. gasTypes, imgInfos and
     * cityIdEqual are not written. oprType goes through writeValue so that a null survives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(merchantId);

        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(priceAdd);
        dest.writeString(openTime);
        dest.writeTypedList(phones);
        dest.writeString(summary);
        dest.writeTypedList(offers);
        dest.writeList(parkTypes);
        dest.writeInt(parkSpaceType);
        dest.writeTypedList(priceList);
        dest.writeList(pluginList);
        dest.writeList(brandIds);
        dest.writeTypedList(gasPrices);
        dest.writeTypedList(car4sBrands);
        dest.writeValue(oprType);
    }

    public static final Parcelable.Creator<ShopInfoBean> CREATOR
            = new Parcelable.Creator<ShopInfoBean>() {
        // Reads in exactly the order of writeToParcel. Each list is created fresh before it is
        // read, so after unparceling every list is non-null, even when the sender's list was null.
        public ShopInfoBean createFromParcel(Parcel in) {
            ShopInfoBean shopInfoBean = new ShopInfoBean();
            shopInfoBean.merchantId = in.readLong();
            shopInfoBean.type = in.readInt();
            shopInfoBean.name = in.readString();
            shopInfoBean.address = in.readString();
            shopInfoBean.longitude = in.readDouble();
            shopInfoBean.latitude = in.readDouble();
            shopInfoBean.priceAdd = in.readString();
            shopInfoBean.openTime = in.readString();
            shopInfoBean.phones = new ArrayList<ShopPhone>();
            in.readTypedList(shopInfoBean.phones, ShopPhone.CREATOR);
            shopInfoBean.summary = in.readString();
            shopInfoBean.offers = new ArrayList<OfferOptionInfo>();
            in.readTypedList(shopInfoBean.offers, OfferOptionInfo.CREATOR);
            shopInfoBean.parkTypes = new ArrayList<Integer>();
            in.readList(shopInfoBean.parkTypes, null);
            shopInfoBean.parkSpaceType = in.readInt();
            shopInfoBean.priceList = new ArrayList<ParkingPriceBean>();
            in.readTypedList(shopInfoBean.priceList, ParkingPriceBean.CREATOR);
            shopInfoBean.pluginList = new ArrayList<Integer>();
            in.readList(shopInfoBean.pluginList, null);
            shopInfoBean.brandIds = new ArrayList<Long>();
            in.readList(shopInfoBean.brandIds, null);
            shopInfoBean.gasPrices = new ArrayList<GasStationPriceBean>();
            in.readTypedList(shopInfoBean.gasPrices, GasStationPriceBean.CREATOR);
            shopInfoBean.car4sBrands = new ArrayList<Car4SBrandBean>();
            in.readTypedList(shopInfoBean.car4sBrands, Car4SBrandBean.CREATOR);
            // readValue returns the Boolean or null that writeValue stored, so "no choice"
            // survives the round trip.
            Object value = in.readValue(null);
            if(value != null){
                shopInfoBean.oprType = (Boolean) value;
            }else{
                shopInfoBean.oprType = null;
            }
            return shopInfoBean;
        }

        public ShopInfoBean[] newArray(int size) {
            return new ShopInfoBean[size];
        }
    };

    /**
     * One image entry for "imginfolist", with its count sent under "num". It is not Parcelable, so
     * imgInfos is lost when a bean is parceled.
     */
    public static class ImgInfo{
        public int type;
        public int count;

        public JSONObject toJson() throws JSONException{
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("num", count);
            return json;
        }
    }
}
