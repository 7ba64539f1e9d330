package com.drabebex.logisticscar.bean;

import java.io.Serializable;

/**
 * One row of the region table: cityCode and city come from gbt.xls; SelectCityActivity adds the
 * province, city and area names of the chosen place.
 */
public class City implements Serializable {
    private int cityCode;
    private String city;
    private String lat;
    private String lon;
    private String province;
    private String cityName;
    private String areaName;

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
