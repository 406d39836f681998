/*
 * Collects the city, address, latitude and longitude handed to a web page, all as strings. The
 * class has only setters, so nothing in it reads the values back.
 */
package com.cc.chenzhou.zy.bean;

/**
 * The location handed to a web page.
 */
public class JsLocationBean {
    private String city;
    private String address;
    private String latitude;
    private String longitude;

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
