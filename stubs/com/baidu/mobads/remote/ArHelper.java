// Stands in for the ad network's engine part: the heading ("AR") watch of a full-screen ad page.
package com.baidu.mobads.remote;

/**
 * Keeps the compass running for the page until destroyed.
 */
class ArHelper {
    final SensorHelper sensorHelper;

    ArHelper(SensorHelper sensorHelper) {
        this.sensorHelper = sensorHelper;
    }

    void destroy() {
        sensorHelper.compassState = -1;
        sensorHelper.stopOrientation();
    }
}
