/*
 * Holds one repair report as read from the server: reporter's name and sex, house number,
 * description, creation time and status, all strings, plus two picture lists.
 */
package com.altavik.tfProperty.villageHelper.bean;

import com.altavik.tfProperty.common.bean.PictureBean;

import java.util.List;

/**
 * 报事报修列表的一条记录，create_time 为秒
 */
public class RepairBean {

    private String pro_name;
    private String pro_sex;
    private String house_number;
    private String remark;
    private String create_time;
    private String status;
    /**
     * Nothing here initializes either picture list, so each stays null unless filled from outside.
     */
    private List<PictureBean> pictures;
    private List<PictureBean> repair_img;

    public String getPro_name() {
        return pro_name;
    }

    public String getPro_sex() {
        return pro_sex;
    }

    public String getHouse_number() {
        return house_number;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getStatus() {
        return status;
    }

    public List<PictureBean> getPictures() {
        return pictures;
    }

    public List<PictureBean> getRepair_img() {
        return repair_img;
    }
}
