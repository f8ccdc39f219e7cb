/*
 * Holds one picture id, read back through its only getter.
 */
package com.altavik.tfProperty.common.bean;

/**
 * 图片信息，picid 用来拼接图片地址
 */
public class PictureBean {

    private String picid;

    public String getPicid() {
        return picid;
    }
}
