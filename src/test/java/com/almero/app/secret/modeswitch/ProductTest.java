/*
 * Sets the two model properties, reinitialises Product and checks the model number, series and
 * feature flags it derives. It also checks how isAfterModel and isBeforeModel compare the current
 * model with a given one.
 */
package com.almero.app.secret.modeswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Model detection and the series checks. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /** Sets the model and reads back EF56, EF60, EF63, EF65 series, smart cover, LED, bumper. */
    private String model(String sysName, String device) {
        SystemProperties.set("ro.product.sys_name", sysName);
        SystemProperties.set("ro.product.device", device);
        // Init returns the model number. So the string for EF56S reads 561, then EF56 series only,
        // then a smart cover but no LED and no bumper.
        int number = Product.Init();
        return number + " " + (Product.isEF56Models() ? 1 : 0) + (Product.isEF60Models() ? 1 : 0)
                + (Product.isEF63Models() ? 1 : 0) + (Product.isEF65Models() ? 1 : 0)
                + " " + (Product.isSmartCoverModel() ? 1 : 0) + (Product.isLedAlarmModel() ? 1 : 0)
                + (Product.isBumperModel() ? 1 : 0);
    }

    @Test
    public void modelsAndSeries() {
        assertEquals("561 1000 100", model("EF56S", ""));
        // Lower case is accepted, and EF61K counts as an EF60-series model.
        assertEquals("602 0100 110", model("ef61k", ""));
        assertEquals("633 0010 111", model("EF63L", ""));
        assertEquals("651 0001 110", model("", "EF65S"));
        // The device property is read only when sys_name is empty. An unknown sys_name therefore
        // wins and gives -1 with no series, while the LED flag stays set.
        assertEquals("-1 0000 010", model("EF99X", "EF56S"));
        assertEquals("-1 0000 010", model("", ""));
    }

    @Test
    public void beforeAndAfter() {
        model("EF59K", "");
        // Both comparisons include the model itself.
        assertTrue(Product.isAfterModel(Product.EF59K) && Product.isBeforeModel(Product.EF59K));
        assertTrue(Product.isAfterModel(Product.EF56S) && !Product.isBeforeModel(Product.EF56S));
        assertTrue(!Product.isAfterModel(Product.EF60S) && Product.isBeforeModel(Product.EF60S));
    }
}
