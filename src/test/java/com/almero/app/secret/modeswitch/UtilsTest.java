/*
 * Exercises several Utils helpers on a phone booted as an unknown model: recycling a view tree,
 * mapping a package to its always-on-top component, reading the front activity, sending a
 * broadcast with boolean extras, and the bumper and secret-mode property checks.
 */
package com.almero.app.secret.modeswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemProperties;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a freshly booted phone.
     */
    private final Phone phone = new Phone("");

    @Test
    public void recursiveRecycleClearsImagesAndBackgroundsAndEmptiesGroups() {
        LinearLayout root = new LinearLayout(phone.app);
        root.setBackground(new ColorDrawable(1));
        LinearLayout group = new LinearLayout(phone.app);
        ImageView image = new ImageView(phone.app);
        image.setImageDrawable(new ColorDrawable(2));
        image.setBackground(new ColorDrawable(3));
        group.addView(image);
        root.addView(group);
        // A ListView is included because an AdapterView throws on removeAllViews, and the root
        // must still end up empty.
        root.addView(new ListView(phone.app));

        Utils.recursiveRecycle(root);
        // A null root is accepted without throwing.
        Utils.recursiveRecycle(null);
        assertEquals(0, root.getChildCount());
        assertEquals(0, group.getChildCount());
        assertNull(root.getBackground());
        assertNull(image.getBackground());
        assertNull(image.getDrawable());
    }

    @Test
    public void matchAOTPackageName() {
        assertEquals("com.almero.app.aotcalculator/.AOTCalculator", Utils.matchAOTPackageName("com.almero.app.calculator"));
        // A package that already is the always-on-top one has no counterpart and gives null.
        assertNull(Utils.matchAOTPackageName("com.almero.app.aotcalculator"));
    }

    @Test
    public void getComponentInfoIsTheFrontActivity() {
        assertNull(Utils.getComponentInfo(phone.app));
        phone.front("com.android.settings/.Settings");
        phone.front("com.almero.app.music/.Player");
        // The task brought to the front last wins, and the short class .Player is expanded against
        // its package.
        assertEquals(new ComponentName("com.almero.app.music", "com.almero.app.music.Player"), Utils.getComponentInfo(phone.app));
    }

    @Test
    public void sendBroadCastWithTwoKeys() {
        Utils.sendBroadCast(phone.app, "action", "one", true, "two", false);
        List<Intent> sent = org.robolectric.Shadows.shadowOf(phone.app).getBroadcastIntents();
        assertTrue(sent.get(0).getBooleanExtra("one", false));
        assertFalse(sent.get(0).getBooleanExtra("two", true));
    }

    @Test
    public void checkBumperOnlyOnBumperModels() {
        // An unknown model has no bumper, so the check passes without the property. On EF63S the
        // check fails when the property is missing or 2 and passes once it is 1.
        assertTrue(Utils.checkBumper());
        phone.model("EF63S");
        assertFalse(Utils.checkBumper());
        SystemProperties.set(Utils.BUMPER_PERSIST, "2");
        assertFalse(Utils.checkBumper());
        SystemProperties.set(Utils.BUMPER_PERSIST, "1");
        assertTrue(Utils.checkBumper());
    }

    @Test
    public void isSecretModeOnlyForOne() {
        // An unset property counts as not secret, and so does 2; only 1 means secret mode.
        assertFalse(Utils.isSecretMode());
        SystemProperties.set(Utils.SECRET_MODE_PERSIST, "2");
        assertFalse(Utils.isSecretMode());
        SystemProperties.set(Utils.SECRET_MODE_PERSIST, "1");
        assertTrue(Utils.isSecretMode());
    }
}
