/*
 * Event that wraps a Bundle; GraffitiActivity posts it with keys "imagePath" and "index".
 */
package com.altavik.tfProperty.common.event;

import android.os.Bundle;

public class EditDrawEvent {

    /**
     * Stored as given, so a null data argument gives a null bundle.
     */
    Bundle bundle;

    public EditDrawEvent(Bundle data) {
        this.bundle = data;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
