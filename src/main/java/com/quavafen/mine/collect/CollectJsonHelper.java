/*
 * Converts collect entries into the JSON shape sent with a submit request and builds those entries
 * from shop products. toJsonArray calls toJson for each entry, and fromItems produces the kind of
 * list that submitItems later serializes.
 */
package com.quavafen.mine.collect;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quavafen.carlife.list.product.ShopProduct;

/**
 * 收藏json 构建工具类
 */
public class CollectJsonHelper {

    /**
     * to json
     * @param item
     * @return
     */
    public static JSONObject toJson(CollectItem item){
        if(item==null){
            // A null item gives null, not an empty object.
            return null;
        }
        
        JSONObject json=new JSONObject();
        // A failing put is printed and swallowed, so the object can come back holding only the
        // keys written before the failure.
        try{
            json.put("type", item.getType());
            json.put("busiid", item.getBusiId());
            json.put("merchantid", item.getMerchantId());
        }catch(Exception e){
            e.printStackTrace();
        }
        return json;
    }
    
    /**
     * to json array
     * @param items
     * @return
     */
    public static JSONArray toJsonArray(ArrayList<CollectItem> items){
        if(items==null){
            return null;
        }
        
        JSONArray array=new JSONArray();
        for(CollectItem item:items){
            // Null entries are skipped, so the array can be shorter than the list; an empty list
            // gives an empty array.
            if(item!=null){
                array.put(toJson(item));
            }
        }
        return array;
    }
    
    /**
     * from shop items
     * @param products
     * @return
     */
    public static ArrayList<CollectItem> fromItems(ArrayList<ShopProduct> products){
        if(products==null){
            return null;
        }
        
        ArrayList<CollectItem> items=new ArrayList<CollectItem>();
        for(ShopProduct p:products){
            if(p!=null){
                CollectItem item=new CollectItem();
                // The product's service type becomes the entry type, and its id becomes busiid.
                item.setType(p.getServiceType());
                item.setBusiId(p.getId());
                item.setMerchantId(p.getMerchantId());
                items.add(item);
            }
        }
        return items;
    }
}
