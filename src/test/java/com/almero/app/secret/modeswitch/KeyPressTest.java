package com.almero.app.secret.modeswitch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class KeyPressTest {

    @Test
    public void notRegistered() {
        Phone phone = new Phone("");
        phone.press();
        assertEquals(phone.app.getString(R.string.secretmode_is_not_regi), ShadowToast.getTextOfLatestToast());
    }
}
