/*
 * Describes a version update as four strings: edition, a must_update flag, description text and a
 * link, all read through getters.
 */
package com.altavik.tfProperty.common.bean;

/**
 * 版本更新信息，must_update 为 "1" 时强制更新
 */
public class UpdateBean {

    private String edition;
    private String must_update;
    private String description;
    private String href;

    public String getEdition() {
        return edition;
    }

    public String getMust_update() {
        return must_update;
    }

    public String getDescription() {
        return description;
    }

    public String getHref() {
        return href;
    }
}
