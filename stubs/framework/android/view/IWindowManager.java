/*
 * Stands in for the phone's framework: the members of android.view.IWindowManager that the app
 * calls. getHallICState is the phone maker's own; under Robolectric it is merged into android-all's
 * IWindowManager, which has the rest (stubs/device/phone/AndroidAllMerger).
 */
package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWindowManager extends IInterface {

    /** The smart cover's hall sensor: 0 while the cover is closed. */
    int getHallICState() throws RemoteException;

    abstract class Stub extends Binder implements IWindowManager {
        public static IWindowManager asInterface(IBinder obj) {
            // Always throws in this stub, whereas a generated AIDL Stub's asInterface gives null
            // for a null binder and an interface for that binder otherwise.
            throw new RuntimeException("Stub!");
        }
    }
}
