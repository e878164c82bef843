/*
 * The README's start command: runs the app on the phone stand-in (Phone) under Robolectric, with
 * the steps given on the command line, and prints what the app did after each step.
 */
package phone;

import android.app.Notification;
import android.content.Intent;
import android.os.SystemProperties;

import com.almero.app.secret.modeswitch.Utils;
import com.almero.app.secret.modeswitch.service.BroadcastListenerService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static final String USAGE = "steps: model=NAME registered unregistered secret-app=PACKAGE front=PACKAGE/CLASS"
            + " led-setting=VALUE bumper=STATE cover-closed key finger=CODE wait call screen-off lid outgoing-call camera bumper-off";

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println(USAGE);
            return;
        }
        // Robolectric runs the app in a class loader of its own: the steps reach it as a property.
        System.setProperty("phone.steps", String.join(" ", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone("");
        int toasts = 0, broadcasts = 0, activities = 0;
        for (String step : System.getProperty("phone.steps").trim().split("\\s+")) {
            String name = step.replaceAll("=.*", "");
            String value = step.replaceAll("^[^=]*=?", "");
            switch (name) {
                case "model": phone.model(value); break;
                case "registered": phone.register(true); break;
                case "unregistered": phone.register(false); break;
                case "secret-app": phone.secretApp(value); break;
                case "front": phone.front(value); break;
                case "led-setting": phone.ledSetting(value); break;
                case "bumper": SystemProperties.set(Utils.BUMPER_PERSIST, value); break;
                case "cover-closed": phone.hallState = 0; break;
                case "key": phone.press(); break;
                case "finger": phone.finger(Integer.parseInt(value)); break;
                case "wait": phone.waitTimer(); break;
                case "call": phone.ring(); break;
                case "screen-off": phone.broadcast(new Intent(Intent.ACTION_SCREEN_OFF)); break;
                case "lid": phone.broadcast(new Intent(Utils.ACTION_LID_STATE)); break;
                case "outgoing-call": phone.broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)); break;
                case "camera": phone.broadcast(new Intent(Utils.ACTION_VEGACAMERA_RUNNING)); break;
                case "bumper-off": phone.broadcast(new Intent(Utils.ACTION_BUMPER_OFF)); break;
                default: throw new IllegalArgumentException("unknown step " + step + "; " + USAGE);
            }
            System.out.println("> " + step);
            if (toasts < ShadowToast.shownToastCount())
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            toasts = ShadowToast.shownToastCount();
            Notification notification = phone.notification();
            System.out.println("  notification: " + (notification == null ? "none" : notification.extras.getString(Notification.EXTRA_TITLE)));
            System.out.println("  LED: " + (phone.led.getEvents().isEmpty() ? "off" : "on"));
            System.out.println("  secret mode: property " + SystemProperties.get(Utils.SECRET_MODE_PERSIST, "unset")
                    + ", setting " + phone.secretModeSetting());
            System.out.println("  fingerprint service: " + (phone.sensorRunning() ? "running" : "stopped")
                    + ", listener service: " + (phone.serviceRunning(BroadcastListenerService.class) ? "running" : "stopped"));
            List<String> sent = phone.broadcasts();
            for (; broadcasts < sent.size(); broadcasts++)
                System.out.println("  broadcast: " + sent.get(broadcasts));
            for (; activities < phone.activities.size(); activities++)
                System.out.println("  activity: " + phone.activities.get(activities));
            System.out.println("  tasks: " + phone.tasks());
            System.out.println("  always-on-top stopped: " + phone.alwaysOnTop.getStopped());
        }
    }
}
