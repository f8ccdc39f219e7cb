package com.altavik.tfProperty.common.web;

/**
 * 提供给网页调用的 Java 方法（public static）。协议页面不调用任何方法，所以这里没有方法。
 */
public class JsGetMethod {
}
