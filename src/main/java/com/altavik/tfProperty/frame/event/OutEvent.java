package com.altavik.tfProperty.frame.event;

/**
 * 退出事件
 */
public class OutEvent {
}
