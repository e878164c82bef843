/*
 * Stands in for the phone's framework: the "led" system service. It keeps each application's
 * posted event until that application removes it.
 */
package com.android.internal.pantech.led;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LedManager {

    private final Map<Integer, LedInfo> mEvents = new LinkedHashMap<Integer, LedInfo>();

    public void postEvent(LedInfo info, int priority) {
        mEvents.put(info.appId, info);
    }

    public void removeEvent(int appId) {
        mEvents.remove(appId);
    }

    /** The events that light the LED now. */
    public Collection<LedInfo> getEvents() {
        return mEvents.values();
    }
}
