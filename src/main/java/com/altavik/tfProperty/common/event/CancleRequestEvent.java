/*
 * Empty marker class with no fields, so only its type can tell it apart.
 */
package com.altavik.tfProperty.common.event;

public class CancleRequestEvent {
}
