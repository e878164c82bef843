/*
 * Checks the conditions that keep a key press from starting a change: certain apps or activities
 * in front, a closed smart cover, the fingerprint service or its UI running, and an off bumper on
 * bumper models. A change that starts both shows the notification and starts the sensor, and
 * assertPress checks the two together.
 */
package com.almero.app.secret.modeswitch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemProperties;

import com.almero.app.secret.modeswitch.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

/** What keeps a key press from starting a change. */
@RunWith(RobolectricTestRunner.class)
public class GuardTest {

    private Phone phone;

    private void boot(String model) {
        phone = new Phone(model);
        phone.register(true);
    }

    /** Presses the key: the change starts only when allowed. */
    private void assertPress(boolean starts) {
        // Counting from before the press shows whether this press, and not an earlier one, started
        // the sensor.
        int before = phone.sensorStarts;
        phone.press();
        assertEquals(starts, phone.notification() != null);
        assertEquals(before + (starts ? 1 : 0), phone.sensorStarts);
    }

    @Test
    public void forbiddenPackageOrActivityInFront() {
        boot("");
        phone.front("com.almero.app.vegacamera/.Camera");
        assertPress(false);
        // The activity's class is checked on its own, so it blocks even under another package.
        phone.front("com.other.app/com.almero.app.fingerscan.ScanActivity");
        assertPress(false);
        phone.front("com.almero.app.tdmb/.DmbAotPlayer");
        assertPress(false);
        phone.front("com.android.settings/.Settings");
        assertPress(true);
    }

    @Test
    public void forbiddenPackageInFrontInSecretMode() {
        boot("");
        SystemProperties.set(Utils.SECRET_MODE_PERSIST, "1");
        phone.front("com.almero.app.vegacamera/.Camera");
        // Two presses in secret mode would return to normal. With the camera in front neither
        // press does anything, and the mode stays 1.
        phone.press();
        phone.press();
        assertNull(phone.notification());
        assertEquals("1", SystemProperties.get(Utils.SECRET_MODE_PERSIST));
    }

    @Test
    public void closedSmartCoverOnSmartCoverModels() {
        boot("EF59S");
        // 0 is a closed cover on EF59S, a smart-cover model.
        phone.hallState = 0;
        assertPress(false);
        phone.hallState = 1;
        assertPress(true);
    }

    @Test
    public void fingerprintServiceOrItsUiRunning() {
        boot("");
        SystemProperties.set(Utils.KEY_RUNNING_SERVICE, "1");
        assertPress(false);
        SystemProperties.set(Utils.KEY_RUNNING_SERVICE, "0");
        SystemProperties.set(Utils.KEY_RUNNING_UI, "1");
        assertPress(false);
        SystemProperties.set(Utils.KEY_RUNNING_UI, "0");
        assertPress(true);
    }

    @Test
    public void bumperOffOnBumperModels() {
        boot("EF63S");
        assertPress(false);
        SystemProperties.set(Utils.BUMPER_PERSIST, "1");
        assertPress(true);
    }
}
