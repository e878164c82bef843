/*
 * Stands in for Android 4.x's rule on service intents, which Robolectric's ContextImpl shadow
 * enforces at every target: an app that targets an SDK below 21 may start and stop a service with
 * an implicit intent, as the app reaches the fingerprint service.
 */
package phone;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ImplicitServiceContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        // Below target 21 this skips the check silently, whereas Android only logs a warning
        // there.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
            super.validateServiceIntent(service);
    }
}
