/*
 * Holds one node of the car picker's brand, series and model tree. parseJsonToObject fills it from
 * server JSON and builds the nested models recursively, and the getters only read what parsing
 * stored.
 */
package com.quavafen.carlife.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A car brand, series or model of the car picker: id, Chinese name, first letter (for the letter
 * index) and logo. A series carries its models in "cars".
 */
public class CarsListItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String cname;
    private String fletter;
    private String imgurl;
    private ArrayList<CarsListItemInfo> cars;

    /**
     * Missing keys give 0 and "", and a missing "cars" array an empty model list.
     */
    public void parseJsonToObject(JSONObject json) {
        id = json.optLong("id");
        cname = json.optString("cname");
        fletter = json.optString("fletter");
        imgurl = json.optString("imgurl");
        // A fresh list is made on every parse, so parsing again replaces the models instead of
        // adding to them. Before any parse, getCars returns null.
        cars = new ArrayList<CarsListItemInfo>();
        JSONArray array = json.optJSONArray("cars");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Array elements that are not objects are skipped, so [{...}, 5] yields one model.
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    CarsListItemInfo car = new CarsListItemInfo();
                    car.parseJsonToObject(obj);
                    cars.add(car);
                }
            }
        }
    }

    public long getId() {
        return id;
    }

    public String getCname() {
        return cname;
    }

    public String getFletter() {
        return fletter;
    }

    public String getImgurl() {
        return imgurl;
    }

    public ArrayList<CarsListItemInfo> getCars() {
        return cars;
    }
}
