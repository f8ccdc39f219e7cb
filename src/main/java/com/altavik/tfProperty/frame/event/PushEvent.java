package com.altavik.tfProperty.frame.event;

/**
 * 推送事件
 */
public class PushEvent {
}
