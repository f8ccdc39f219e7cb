/*
 * Holds one token string, set by the constructor, in a public field.
 */
package com.altavik.tfProperty.frame.event;

/**
 * 携带华为token的事件
 */
public class HuaWeiTokenEvent {

    public String token;

    public HuaWeiTokenEvent(String token) {
        this.token = token;
    }
}
