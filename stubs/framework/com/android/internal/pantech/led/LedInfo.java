/*
 * Stands in for the phone's framework: an event for the notification LED, posted to LedManager.
 */
package com.android.internal.pantech.led;

public class LedInfo {

    /** The finger scan key's (motion) events. */
    public static final int APPID_MOTION = 7;

    public final int appId;
    public final int[] colors;
    public final int onTime;
    public final int offTime;

    public LedInfo(int appId, int[] colors, int onTime, int offTime) {
        this.appId = appId;
        this.colors = colors;
        this.onTime = onTime;
        this.offTime = offTime;
    }
}
