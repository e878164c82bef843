/*
 * Drives the whole change through Phone: key presses, fingerprint results, the timer, calls and
 * stopping broadcasts. It then checks what the app leaves behind: the notification, LED, sensor,
 * listener service, settings row, system property, broadcasts, tasks and toasts. Each test boots a
 * new phone of no known model, and assertChangeEnded is the shared check that nothing of a change
 * is left.
 */
package com.almero.app.secret.modeswitch.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.os.Message;
import android.os.SystemProperties;

import com.almero.app.secret.modeswitch.R;
import com.almero.app.secret.modeswitch.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

/** The key press and the fingerprint results, through the receiver as the phone delivers them. */
@RunWith(RobolectricTestRunner.class)
public class SecretModeChangeTest {

    private Phone phone;

    @Before
    public void boot() {
        phone = new Phone("");
    }

    private String text(int id) {
        return phone.app.getString(id);
    }

    private void assertToast(int id) {
        assertEquals(text(id), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Used after every way a change can end, so each of those ways must undo all four.
     */
    private void assertChangeEnded() {
        assertNull(phone.notification());
        assertTrue(phone.led.getEvents().isEmpty());
        assertFalse(phone.sensorRunning());
        assertFalse(phone.serviceRunning(BroadcastListenerService.class));
    }

    @Test
    public void pressInNormalModeStartsTheChangeOnce() {
        phone.register(true);
        phone.press();
        Notification notification = phone.notification();
        assertEquals(text(R.string.finger_print_has_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text(R.string.swipe_resisterd_fingerprint), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.fingerprint_n, notification.getSmallIcon().getResId());
        assertEquals(1, phone.led.getEvents().size());
        assertTrue(phone.serviceRunning(BroadcastListenerService.class));
        assertTrue(phone.sensorRunning());

        // A press while a change runs does not start the sensor again.
        phone.press();
        assertEquals(1, phone.sensorStarts);
    }

    @Test
    public void unregisteredPressOnlySaysSoAndAsksAgain() {
        // No settings row at all counts as unregistered, and so does the row with registration 0
        // stored below.
        phone.press();
        assertToast(R.string.secretmode_is_not_regi);
        phone.register(false);
        phone.press();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, phone.sensorStarts);
        assertChangeEnded();
    }

    @Test
    public void matchingFingerSwitchesToSecretMode() throws Exception {
        phone.register(true);
        phone.press();
        // Result 0 is a match.
        phone.finger(0);
        assertEquals(Integer.valueOf(1), phone.secretModeSetting());
        assertEquals("1", SystemProperties.get(Utils.SECRET_MODE_PERSIST));
        // The indicator broadcast comes before the mode broadcast.
        assertEquals(asList(Utils.ACTION_SET_INDICATOR + " [{secretSet=true}]",
                Utils.ACTION_EASY_SWITCH_SECRETMODE + " [{is_secret_mode=true}]"), phone.broadcasts());
        assertToast(R.string.secret_mode_start);
        // The EmptyActivity was started and had already finished itself by the time it was set up.
        assertEquals(asList("com.almero.app.secret.modeswitch/.activity.EmptyActivity finished"), phone.activities);
        assertChangeEnded();
    }

    @Test
    public void noEmptyActivityOverAForbiddenEmptyActivity() throws Exception {
        phone.register(true);
        // With this activity in front no EmptyActivity is started, yet the mode still switches.
        phone.front("com.almero.app.aotcalculator/.AOTCalculator");
        phone.press();
        phone.finger(0);
        assertEquals("1", SystemProperties.get(Utils.SECRET_MODE_PERSIST));
        assertTrue(phone.activities.isEmpty());
    }

    @Test
    public void failedSwipesShowWhyAndRetryUpToFiveTimes() throws Exception {
        phone.register(true);
        phone.press();
        int[] codes = { 1, 2, 3, 4 };
        int[] texts = { R.string.swipte_too_fast, R.string.swipte_too_slow, R.string.short_swipe, R.string.out_of_skewness };
        for (int i = 0; i < codes.length; i++) {
            // Each failure cancels and restarts the sensor. After the first failure there is 1
            // cancel and there are 2 starts, counting the one from the press.
            phone.finger(codes[i]);
            assertToast(texts[i]);
            assertEquals(i + 1, phone.sensorCancels);
            assertEquals(i + 2, phone.sensorStarts);
            assertTrue(phone.sensorRunning());
            assertTrue(phone.notification() != null);
        }
        // Result 5, the fifth failure in a row, shows its toast and ends the change.
        phone.finger(5);
        assertToast(R.string.align_center);
        assertChangeEnded();

        // A new press starts a fresh change. Result 28 restarts the sensor twice, and result 8
        // ends the change without entering secret mode.
        phone.press();
        phone.finger(15);
        assertToast(R.string.mismatch_template);
        phone.finger(99);
        assertToast(R.string.fingerprint_fail_default);
        int starts = phone.sensorStarts;
        phone.finger(28);
        assertEquals(starts + 2, phone.sensorStarts);
        phone.finger(8);
        assertChangeEnded();
        // The default 0 covers the case where the property was never set.
        assertEquals("0", SystemProperties.get(Utils.SECRET_MODE_PERSIST, "0"));
    }

    @Test
    public void twoPressesInSecretModeReturnToNormal() throws Exception {
        phone.register(true);
        phone.secretApp("com.almero.app.music");
        phone.secretApp("com.android.browser");
        phone.front("com.android.settings/.Settings");
        phone.press();
        phone.finger(0);
        // Cleared so that only the activities started on the way back to normal are checked.
        phone.activities.clear();

        // In secret mode the first press only shows the return notification. The mode stays until
        // the second press, which needs no fingerprint.
        phone.press();
        Notification notification = phone.notification();
        assertEquals(text(R.string.change_to_nomal_mode_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.bell, notification.getSmallIcon().getResId());
        assertEquals("1", SystemProperties.get(Utils.SECRET_MODE_PERSIST));

        phone.press();
        assertEquals(Integer.valueOf(0), phone.secretModeSetting());
        assertEquals("0", SystemProperties.get(Utils.SECRET_MODE_PERSIST));
        // The first two broadcasts come from entering secret mode, so entries 2 to 5 are those of
        // leaving it, in this order.
        assertEquals(asList(Utils.ACTION_SET_INDICATOR + " [{secretSet=false}]", Utils.ACTION_ACTIVITY_DESTROY,
                Utils.ACTION_EASY_SWITCH_SECRETMODE + " [{is_secret_mode=false}]"), phone.broadcasts().subList(2, 5));
        // The home intent has no component, so Phone records it as the intent's text.
        assertTrue(phone.activities.get(0).contains(Intent.CATEGORY_HOME));
        assertEquals(asList("com.android.settings/.Settings"), phone.tasks());
        // The always-on-top counterpart of each listed secret app is stopped.
        assertEquals(asList("com.almero.app.alwaysonMusic/.AlwaysOnTopMusic", "com.android.browser/.aot.AOTBrowser"),
                phone.alwaysOnTop.getStopped());
        assertToast(R.string.secret_mode_finish);
        assertChangeEnded();
    }

    @Test
    public void changeEndsAfterSevenSeconds() throws Exception {
        phone.register(true);
        phone.press();
        // Sleeps for the real input time, so this test takes that long.
        phone.waitTimer();
        assertToast(R.string.fingerscan_is_canceled);
        assertChangeEnded();
    }

    @Test
    public void failedSwipeAsTheTimerRunsOutGetsAFreshSevenSeconds() throws Exception {
        phone.register(true);
        phone.press();
        // The timer has expired and queued its message, but nothing has run yet. A failed result
        // handed in directly now must win over that message.
        phone.timerDue();
        // arg1 1 is the too-fast result.
        SecretModeChangeManager.getInstance(phone.app).fingerPrintHandleMessage(Message.obtain(null, Phone.PUBLISH_VERIFY, 1, 0));
        phone.settle();
        assertToast(R.string.swipte_too_fast);
        assertTrue(phone.notification() != null);
        assertTrue(phone.sensorRunning());
    }

    @Test
    public void changeEndsOnARingingCall() throws Exception {
        phone.register(true);
        phone.press();
        phone.finger(0);
        phone.press();
        // The ringing call ends the pending return, so the next press starts a new one and the
        // mode stays secret.
        phone.ring();
        assertChangeEnded();
        phone.press();
        assertEquals("1", SystemProperties.get(Utils.SECRET_MODE_PERSIST));
        assertTrue(phone.notification() != null);
    }

    @Test
    public void changeEndsOnScreenOffLidOutgoingCallAndCamera() {
        phone.register(true);
        String[] actions = { Intent.ACTION_SCREEN_OFF, Utils.ACTION_LID_STATE, Intent.ACTION_NEW_OUTGOING_CALL,
                Utils.ACTION_VEGACAMERA_RUNNING };
        for (int i = 0; i < actions.length; i++) {
            phone.press();
            // Each loop's press starts the sensor anew, which shows that the previous broadcast
            // ended its change.
            assertEquals(i + 1, phone.sensorStarts);
            phone.broadcast(new Intent(actions[i]));
            assertChangeEnded();
        }
    }
}
