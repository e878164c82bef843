/*
 * Checks the LED event the app raises when a key press starts a change. The event carries the
 * motion app id and one colour, goes away when the change ends, follows the LED setting when one
 * is stored, and is never raised on EF56 models.
 */
package com.almero.app.secret.modeswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.internal.pantech.led.LedInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

/** The LED while a change runs. */
@RunWith(RobolectricTestRunner.class)
public class LedTest {

    /**
     * Stores the LED setting only when one is given, so null tests the case of no stored row.
     */
    private Phone pressed(String model, String setting) {
        Phone phone = new Phone(model);
        if (setting != null)
            phone.ledSetting(setting);
        phone.register(true);
        phone.press();
        return phone;
    }

    @Test
    public void lightsWithoutASettingAndGoesOffWithTheChange() throws Exception {
        Phone phone = pressed("", null);
        LedInfo event = phone.led.getEvents().iterator().next();
        assertEquals(LedInfo.APPID_MOTION, event.appId);
        assertArrayEquals(new int[] { 255 }, event.colors);
        // Result 8 ends the change, and the LED event must end with it.
        phone.finger(8);
        assertTrue(phone.led.getEvents().isEmpty());
    }

    @Test
    public void settingDecides() {
        assertTrue(pressed("", "0").led.getEvents().isEmpty());
        assertEquals(1, pressed("", "1").led.getEvents().size());
    }

    @Test
    public void noneOnEF56Models() {
        assertTrue(pressed("EF56S", null).led.getEvents().isEmpty());
    }
}
