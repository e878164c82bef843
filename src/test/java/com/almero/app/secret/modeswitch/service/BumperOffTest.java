/*
 * Checks the bumper-off broadcast. On a bumper model it leaves secret mode when the phone is in it
 * and closes the app's own tasks. On other models it changes nothing.
 */
package com.almero.app.secret.modeswitch.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemProperties;

import com.almero.app.secret.modeswitch.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

/** The bumper test's off broadcast. */
@RunWith(RobolectricTestRunner.class)
public class BumperOffTest {

    /**
     * Bumper property 1 lets the key press through on a bumper model, and finger 0 enters secret
     * mode. Three tasks are then brought to the front, two of them this app's.
     */
    private Phone inSecretMode(String model) throws Exception {
        Phone phone = new Phone(model);
        SystemProperties.set(Utils.BUMPER_PERSIST, "1");
        phone.register(true);
        phone.press();
        phone.finger(0);
        phone.front("com.almero.app.secret.settings/.SecretSettings");
        phone.front("com.almero.app.secret.modeswitch/.activity.EmptyActivity");
        phone.front("com.android.settings/.Settings");
        return phone;
    }

    @Test
    public void bumperModelLeavesSecretModeAndRemovesOwnTasks() throws Exception {
        Phone phone = inSecretMode("EF63L");
        phone.broadcast(new Intent(Utils.ACTION_BUMPER_OFF));
        assertEquals("0", SystemProperties.get(Utils.SECRET_MODE_PERSIST));
        assertEquals(Integer.valueOf(0), phone.secretModeSetting());
        // Only the task outside the com.almero.app.secret packages remains.
        assertEquals(asList("com.android.settings/.Settings"), phone.tasks());
    }

    @Test
    public void bumperModelInNormalModeOnlyRemovesOwnTasks() {
        Phone phone = new Phone("EF63K");
        phone.front("com.almero.app.secret.settings/.SecretSettings");
        phone.front("com.android.settings/.Settings");
        phone.broadcast(new Intent(Utils.ACTION_BUMPER_OFF));
        // broadcasts() leaves out the phone's own, so an empty list means the app sent nothing,
        // since it was not in secret mode.
        assertTrue(phone.broadcasts().isEmpty());
        assertEquals(asList("com.android.settings/.Settings"), phone.tasks());
    }

    @Test
    public void otherModelsIgnoreIt() throws Exception {
        // EF59L is not a bumper model, so the mode and all three tasks stay.
        Phone phone = inSecretMode("EF59L");
        phone.broadcast(new Intent(Utils.ACTION_BUMPER_OFF));
        assertEquals("1", SystemProperties.get(Utils.SECRET_MODE_PERSIST));
        assertEquals(3, phone.tasks().size());
    }
}
