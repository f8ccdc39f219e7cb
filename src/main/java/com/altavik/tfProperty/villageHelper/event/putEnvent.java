/*
 * Event carrying a community's id, name and property phone, set once in the constructor with no
 * setters afterwards.
 */
package com.altavik.tfProperty.villageHelper.event;

/**
 * 选择小区的事件
 */
public class putEnvent {

    private String id;
    private String name;
    private String propertyTel;

    public putEnvent(String id, String name, String propertyTel) {
        this.id = id;
        this.name = name;
        this.propertyTel = propertyTel;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPropertyTel() {
        return propertyTel;
    }
}
