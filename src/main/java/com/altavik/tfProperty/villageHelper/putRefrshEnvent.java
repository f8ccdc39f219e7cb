/*
 * Carries the community id and name of a submitted report; putActivity posts it on EventBus after
 * a successful upload.
 */
package com.altavik.tfProperty.villageHelper;

/**
 * 发布报修成功后刷新列表的事件
 */
public class putRefrshEnvent {

    private String id;
    private String name;

    public putRefrshEnvent(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
