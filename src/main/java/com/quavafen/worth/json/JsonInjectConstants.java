/*
 * Marker string that JsonMapper treats as an unset annotation attribute.
 */
package com.quavafen.worth.json;

public interface JsonInjectConstants {
    // 属性未指定值
    public String NULL_VALUE = "jsoninject_null_value";

}
