/*
 * Stands in for the phone's framework: the "alwaysontop" system service, which runs apps' windows
 * that stay on top of others. It keeps the windows that it was asked to stop.
 */
package android.view.alwaysontop;

import java.util.ArrayList;
import java.util.List;

public class AlwaysOnTopManager {

    private final List<String> mStopped = new ArrayList<String>();

    /** Stops the always-on-top window of a component given as "package/class". */
    public void stopAlwaysOnTop(String component) {
        mStopped.add(component);
    }

    public List<String> getStopped() {
        return mStopped;
    }
}
