/*
 * Keeps one shared user record, created on first use, with user id, phone number and user name
 * behind getters.
 */
package com.altavik.tfProperty.common.bean;

/**
 * 用户信息
 */
public class UserBean {

    private static UserBean instance;

    private String userId;
    private String tel;
    private String userName;

    /**
     * Synchronized so that two threads calling it first at the same time cannot each create an
     * instance.
     */
    public static synchronized UserBean getInstance() {
        if (instance == null) {
            instance = new UserBean();
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public String getTel() {
        return tel;
    }

    public String getUserName() {
        return userName;
    }
}
