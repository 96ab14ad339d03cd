/*
 * Builds a PayInfo from the server's payinfo JSON and returns null for null input. Missing name,
 * icon or content become empty strings, and a missing type becomes 0, which PayStrategyFactory
 * maps to no strategy.
 */
package com.quavafen.pay.data;

import org.json.JSONObject;

/**
 * @Desc 支付信息解析器
 */
public class PayInfoParser {

    /**
     * 解析支付信息
     */
    public static PayInfo parse(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }else{
            PayInfo info = new PayInfo();
            info.setName(jsonObject.optString("name"));
            info.setIcon(jsonObject.optString("icon"));
            info.setType(jsonObject.optInt("type"));
            info.setContent(jsonObject.optString("content"));
            return info;
        }
    }
}
