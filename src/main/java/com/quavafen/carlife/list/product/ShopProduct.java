/*
 * Models one shop or product returned by the list service: fromJson copies a JSONObject into
 * fields, after which the getters feed the list views and the ActionItem methods let click
 * handling dispatch on action and value. getGasPrice combines the parsed gas price list with the
 * city code from the app start config, setDistance replaces the parsed distance text with a
 * formatted one, and DistanceComparator sorts by the number inside that text. Equality between
 * products is decided by id alone.
 */
package com.quavafen.carlife.list.product;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.quavafen.carlife.bean.ActionItem;
import com.quavafen.carlife.edit.bean.GasStationPriceBean;
import com.quavafen.carlife.edit.bean.ShopPhone;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopProduct implements ActionItem {

    /**
     * Placeholder returned by getGasPrice when no price can be shown.
     */
    public static final String EMPTY_TEXT = "-";

    private long id;
    private String name;
    private String address;
    private String icon;
    private String price;
    private String oldPrice;

    // the action code tells what the item opens (2: web page)
    private int actionCode;

    private int position = -1;
    private boolean selected = false;

    private String buyNums;

    private String value;

    private String distance;

    private float star;

    private double lng;

    private double lat;

    private int serviceType;

    private int commentNum;

    private String prodType;

    private String brandIcon;

    private long merchantId;

    private List<String> prodTypeList;

    private int canOrder;

    private List<Pair<String, String>> brandObjs;

    private List<Pair<String, String>> tags;

    /**
     * Derived in fromJson from opr_type rather than read directly.
     */
    private boolean operable;

    private List<Integer> plugins;

    private List<GasStationPriceBean> gasPrices;

    private List<ShopPhone> phones;
    private int sourceType;
    private String topText;
    private String actionText;
    private String priceDesc;
    private String deployTime;
    /**
     * Reads every field with the opt getters, so a missing key never throws: strings become empty,
     * ints and longs become 0, and doubles become NaN. Nested arrays are rebuilt only when
     * present, so a list field stays null when its key is missing and, on a second call, keeps the
     * list from the earlier call.
     */
    public void fromJson(JSONObject jObj) {
        id = jObj.optLong("id");
        name = jObj.optString("name");
        address = jObj.optString("address");
        icon = jObj.optString("icon");
        price = jObj.optString("price");
        oldPrice = jObj.optString("oldprice");

        actionCode = jObj.optInt("action");
        value = jObj.optString("value");
        distance = jObj.optString("distance");

        // A missing star yields NaN from optDouble, and the float cast keeps it NaN rather than 0;
        // lng and lat behave the same way.
        star = (float)jObj.optDouble("star");
        lng = jObj.optDouble("lng");
        lat = jObj.optDouble("lat");
        JSONArray plugin = jObj.optJSONArray("plugin");

        // Each element is read with optInt, so a non-numeric entry is stored as 0 rather than
        // skipped.
        if(null != plugin){
            plugins = new ArrayList<Integer>(plugin.length());
            int size = plugin.length();
            for(int index = 0; index < size; ++index){
                plugins.add(Integer.valueOf(plugin.optInt(index)));
            }
        }
        serviceType = jObj.optInt("servicetype");
        commentNum = jObj.optInt("commentnum");
        prodType = jObj.optString("prodtype");
        merchantId = jObj.optLong("merchantid");
        JSONArray gasprice = jObj.optJSONArray("gas_price");
        GasStationPriceBean gsPrice = null;
        // Entries that are not JSON objects are skipped; each object is parsed by
        // GasStationPriceBean.fromJson.
        if(null != gasprice){
            gasPrices = new ArrayList<GasStationPriceBean>();
            for(int index = 0; index < gasprice.length(); ++index){
                JSONObject jsonPrice = gasprice.optJSONObject(index);
                if(null != jsonPrice){
                    gsPrice = new GasStationPriceBean();
                    gsPrice.fromJson(jsonPrice);
                    gasPrices.add(gsPrice);
                }
            }
        }
        JSONArray jArray = jObj.optJSONArray("prodtypelist");
        if(null != jArray){
            prodTypeList = new ArrayList<String>();
            for(int index = 0; index < jArray.length(); ++index){
                String prodType = jArray.optString(index);
                // Empty or missing strings are dropped, so the list can be shorter than the array.
                if(!TextUtils.isEmpty(prodType)){
                    prodTypeList.add(prodType);
                }
            }
        }
        brandIcon = jObj.optString("brandicon");
        buyNums = jObj.optString("buynums");
        JSONArray brandObjList = jObj.optJSONArray("brandobjlist");
        if(null != brandObjList){
            brandObjs = new ArrayList<Pair<String,String>>();
            for(int index = 0; index < brandObjList.length(); ++index){
                JSONObject brandObject = brandObjList.optJSONObject(index);
                if(null != brandObject){
                    String brandName = brandObject.optString("name");
                    String brandColor = brandObject.optString("color");
                    // Pairs keep the name first and the color second; entries with an empty name
                    // are dropped, but an empty color is kept and left to the view.
                    if(!brandName.isEmpty()){
                        brandObjs.add(new Pair<String, String>(brandName, brandColor));
                    }
                }
            }
        }

        // Parsed the same way as brandobjlist into name and color pairs.
        JSONArray tagList = jObj.optJSONArray("taglist");
        if(null != tagList){
            tags = new ArrayList<Pair<String, String>>();
            for(int index = 0; index < tagList.length(); ++index){
                JSONObject tagObject = tagList.optJSONObject(index);
                if(null != tagObject){
                    String tagName = tagObject.optString("name");
                    String tagColor = tagObject.optString("color");
                    if(!tagName.isEmpty()){
                        tags.add(new Pair<String, String>(tagName, tagColor));
                    }
                }
            }
        }

        // Only opr_type 2 makes the item not operable; a missing key reads as 0, so operable is
        // true by default.
        operable = jObj.optInt("opr_type") ==2?false:true;
        canOrder = jObj.optInt("canorder");
        // Phone objects are parsed by ShopPhone.readJson; non-object entries are skipped.
        JSONArray jPhoneArray = jObj.optJSONArray("phonenum");
        if(null != jPhoneArray){
            phones = new ArrayList<ShopPhone>();
            for(int index = 0; index < jPhoneArray.length(); ++index){
                ShopPhone phone = null;
                JSONObject phoneObj = jPhoneArray.optJSONObject(index);
                if(null != phoneObj){
                    phone = new ShopPhone();
                    phone.readJson(phoneObj);
                    phones.add(phone);
                }
            }
        }
        sourceType = jObj.optInt("source_type");
        topText = jObj.optString("toptext");
        actionText = jObj.optString("actiontext");
        priceDesc = jObj.optString("pricedesc");
        deployTime = jObj.optString("deploytime");
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    @Override
    public int getAction() {
        return actionCode;
    }

    @Override
    public String getValue() {
        return value;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Takes metres and stores kilometres with two decimals plus the unit text from the pattern;
     * for example 1234 becomes 1.234 and is written as 1.23 followed by the unit. This overwrites
     * the distance read by fromJson.
     */
    public void setDistance(double distance) {
        DecimalFormat format = new DecimalFormat("0.00公里");
        this.distance = format.format(distance / 1000);
    }

    /**
     * Raw Comparator that orders ShopProducts by ascending distance; passing any other type throws
     * ClassCastException at the cast.
     */
    static public class DistanceComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareDistance((ShopProduct)o1, (ShopProduct)o2);
        }

        /**
         * Parses each distance string with StringUtils.extractNumber and Float.valueOf and
         * compares the floats; Float.valueOf throws NumberFormatException when the extracted text
         * is not a number, which aborts the sort.
         */
        public int compareDistance(ShopProduct c1, ShopProduct c2) {
            float d1 = Float.valueOf(StringUtils.extractNumber(c1.getDistance(), "."));
            float d2 = Float.valueOf(StringUtils.extractNumber(c2.getDistance(), "."));

            // Returns 0 for equal distances, 1 when the first is farther and -1 otherwise; for
            // example 0.8 against 2.5 gives -1, so nearer items come first.
            return d1 == d2 ? 0 : (d1 > d2 ? 1 : -1);
        }
    }

    public float getStar() {
        return star;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
    public List<Integer> getPlugins(){
        return plugins;
    }

    public int getServiceType(){
        return serviceType;
    }

    public String getProdType(){
        return prodType;
    }

    public int getCommentNum(){
        return commentNum;
    }

    public int getPosition() {
        return position;
    }

    public long getMerchantId() {
        return merchantId;
    }

    public String getBrandIcon(){
        return brandIcon;
    }

    public List<GasStationPriceBean> getGasPrices(){
        return gasPrices;
    }

    /**
     * Looks up the current city code from AppStartConfig and returns the price of the first gas
     * price entry whose key equals it.
     */
    public String getGasPrice(Context context){
        if(null != gasPrices){
            AppStartConfig  startConfig = AppStartConfig.getInstance(context);
            String cityCode = startConfig.getConfigStore().getCityCode();
            Iterator<GasStationPriceBean> it = gasPrices.iterator();
            GasStationPriceBean bean = null;
            while(it.hasNext()){
                bean = it.next();
                if(bean.key.equals(cityCode)){
                    // A price of 0 is shown as the placeholder; otherwise the float is printed
                    // with String.valueOf, so 6.5f gives 6.5.
                    return bean.price==0.0f?EMPTY_TEXT:String.valueOf(bean.price);
                }
            }
        }

        // Reached when the JSON had no gas_price array or when no entry matches the city.
        return EMPTY_TEXT;
    }

    public List<String> getProdTypeList(){
        return prodTypeList;
    }

    public void setProdTypeList(ArrayList<String> prodTypeList) {
        this.prodTypeList = prodTypeList;
    }

    public String getBuyNums(){
        return buyNums;
    }

    public List<Pair<String, String>> getBrandObjs(){
        return brandObjs;
    }

    public List<Pair<String, String>> getTags(){
        return tags;
    }

    public int getCanOrder(){
        return canOrder;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Two ShopProducts are equal when their ids match, whatever their other fields, so
     * List.contains, indexOf and remove match by id; any other object falls back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof  ShopProduct){
            ShopProduct product = (ShopProduct)o;
            return product.id == id;
        }
        return super.equals(o);
    }


    public boolean isOperable(){
        return operable;
    }

    /**
     * Reports only the coordinates, for example latlng = 39.9,116.4; a product parsed without lat
     * or lng prints NaN.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("latlng = ");
        sb.append(lat);
        sb.append(",");
        sb.append(lng);
        return sb.toString();
    }

    public List<ShopPhone> getPhones(){
        return phones;
    }

    public int getSourceType(){
        return sourceType;
    }

    public String getTopText(){
        return topText;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getDeployTime() {
        return deployTime;
    }

    public void setDeployTime(String deployTime) {
        this.deployTime = deployTime;
    }
}
