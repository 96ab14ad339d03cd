/*
 * Holds the city picked on a web page, a name and an id both kept as strings, set and read through
 * plain accessors with no checks.
 */
package com.quavafen.location.city;

/**
 * A chosen city as web pages receive it (javascript:onCitySelect([...])): {"city":..., "cityid":...}.
 */
public class CityInfo2 {

    private String city;

    private String cityid;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }
}
