/*
 * Event that wraps a Bundle supplied by the sender; it reads no keys and checks none.
 */
package com.altavik.tfProperty.common.event;

import android.os.Bundle;

public class SendLocationEvent {

    Bundle bundle;

    public SendLocationEvent(Bundle data) {
        this.bundle = data;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
