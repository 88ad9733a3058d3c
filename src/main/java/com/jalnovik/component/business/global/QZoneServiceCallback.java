/*
 * Receives a QZoneResult when a request finishes, as handed out by Network.deliverResponse.
 */
package com.jalnovik.component.business.global;

public interface QZoneServiceCallback {
    void onResult(QZoneResult result);
}
