/*
 * Builds request parameters for action requests on top of LiveServiceBase. buildActionJson adds
 * five action fields to the base parameter object. A JSON failure is only printed, and the object
 * is returned filled up to that point.
 */
package com.quavafen.carlife.util;

import com.quavafen.carlife.net.LiveServiceBase;

import org.json.JSONObject;

public class ActionJsonBuilder extends LiveServiceBase {
    public String buildDefaultJson() {
        return getUrl(22);
    }

    public JSONObject buildActionJson(int type,int action,int num,int actiontype,long actionId){
        JSONObject json = createParams();
        try {
            json.put("type", type);
            json.put("action", action);
            json.put("num", num);
            json.put("actiontype", actiontype);
            json.put("actionid", actionId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return json;
    }
}
