/*
 * Carries a community's id, name, address and property phone as strings; address has no setter, so
 * once built it is only read.
 */
package com.altavik.tfProperty.villageHelper.bean;

/**
 * 小区信息
 */
public class SelectVillageBean {

    private String id;
    private String name;
    private String address;
    private String property_tel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getProperty_tel() {
        return property_tel;
    }

    public void setProperty_tel(String property_tel) {
        this.property_tel = property_tel;
    }
}
