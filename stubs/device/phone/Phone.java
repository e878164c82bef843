/*
 * Stands in for the phone under Robolectric. It installs what the phone gives the app (the "led",
 * "alwaysontop" and window manager services, the other apps' providers), does Android's part (the
 * key driver's and the system's broadcasts, the fingerprint sensor's answers, a ringing call; it
 * runs the services and activities that the app starts) and reads back what the app did.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.IWindowManager;
import android.view.alwaysontop.AlwaysOnTopManager;

import com.almero.app.secret.modeswitch.Product;
import com.almero.app.secret.modeswitch.Utils;
import com.almero.app.secret.modeswitch.service.SecretModeChangeManager;
import com.android.internal.pantech.led.LedManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Phone {

    public static final Uri LED_URI = Uri.parse("content://com.almero.apps.SkySetting.SkySettingsOracle");
    /** The fingerprint service's result message. */
    public static final int PUBLISH_VERIFY = 0x1004;

    public final Application app = RuntimeEnvironment.getApplication();
    public final LedManager led = new LedManager();
    public final AlwaysOnTopManager alwaysOnTop = new AlwaysOnTopManager();
    /** The smart cover's hall sensor: 1 while the cover is open, 0 while closed. */
    public int hallState = 1;
    /** The activities that the app started, as "package/class", with " finished" once they finished. */
    public final List<String> activities = new ArrayList<String>();
    /** How often the fingerprint service was started and cancelled. */
    public int sensorStarts, sensorCancels;

    private final ShadowApplication mShadowApp = shadowOf(app);
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<String, ServiceController<? extends Service>>();
    private int mLastTaskId;
    /** The callback of the running verification; null while the fingerprint service is stopped. */
    private Messenger mSensor;
    /** The actions of the broadcasts that the phone itself sent. */
    private final Set<String> mPhoneActions = new HashSet<String>();

    /** Boots the phone as the given model ("" for none that the app knows). */
    public Phone(String model) {
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService("led", led);
        context.setSystemService("alwaysontop", alwaysOnTop);
        IWindowManager windowManager = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
        ShadowServiceManager.addBinderService(Context.WINDOW_SERVICE, IWindowManager.class, (IWindowManager) Proxy.newProxyInstance(
                IWindowManager.class.getClassLoader(), new Class<?>[] { IWindowManager.class },
                (proxy, method, args) -> method.getName().equals("getHallICState") ? hallState : method.invoke(windowManager, args)));
        Robolectric.setupContentProvider(SettingsProvider.class, Utils.AUTHORITY_PAGES);
        Robolectric.setupContentProvider(SettingsProvider.class, LED_URI.getAuthority());
        // The app's managers are singletons that outlive a boot of the stand-in: end a change left over.
        SecretModeChangeManager.getInstance(app).stopChangeMode("boot");
        settle();
        model(model);
    }

    public void model(String name) {
        SystemProperties.set("ro.product.sys_name", name);
        Product.Init();
    }

    /** The secret-mode settings app's row: registered or not, in normal mode. */
    public void register(boolean registered) {
        ContentValues row = new ContentValues();
        row.put(Utils.IS_REGISTRATION, registered ? 1 : 0);
        row.put(Utils.IS_SECRET_MODE, 0);
        app.getContentResolver().insert(Utils.CONTENT_URI, row);
    }

    /** Lists a package as a secret app and runs a task of it. */
    public void secretApp(String packageName) {
        ContentValues row = new ContentValues();
        row.put(Utils.PACKAGE_NAME, packageName);
        app.getContentResolver().insert(Utils.APPS_URI, row);
        front(packageName + "/.Main");
    }

    public void ledSetting(String value) {
        ContentValues row = new ContentValues();
        row.put("_name", "LEDLighting_OnOff");
        row.put("_value", value);
        app.getContentResolver().insert(LED_URI, row);
    }

    /** Brings a new task with the activity ("package/class") to the front. */
    public void front(String component) {
        RunningTaskInfo task = new RunningTaskInfo();
        task.taskId = ++mLastTaskId;
        task.baseActivity = task.topActivity = ComponentName.unflattenFromString(component);
        List<RunningTaskInfo> tasks = new ArrayList<RunningTaskInfo>(activityManager().getRunningTasks(Integer.MAX_VALUE));
        tasks.add(0, task);
        shadowOf(activityManager()).setTasks(tasks);
    }

    /** The finger scan key. */
    public void press() {
        broadcast(new Intent(Utils.ACTION_FINGER_KEY_PRESS));
    }

    /** The fingerprint service's result for the running verification. */
    public void finger(int code) throws RemoteException {
        mSensor.send(Message.obtain(null, PUBLISH_VERIFY, code, 0));
        settle();
    }

    /** A call rings, then the caller hangs up. */
    public void ring() {
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "0101234567");
        settle();
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        settle();
    }

    public void broadcast(Intent intent) {
        mPhoneActions.add(intent.getAction());
        app.sendBroadcast(intent);
        settle();
    }

    /** Lets the app's change timer run out. */
    public void waitTimer() throws InterruptedException {
        timerDue();
        settle();
    }

    /** Waits until the app's change timer has run out and queued its message for the main thread. */
    public void timerDue() throws InterruptedException {
        Thread.sleep(Utils.SECRET_MODE_CHANGE_FINGERPRINT_INPUT_TIME);
        for (int i = 0; i < 50 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(100);
    }

    /** Runs what is due on the main thread, then the services and activities that the app asked for. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = mShadowApp.getNextStartedService()) != null) {
            if (Utils.ACTION_VERIFICATION.equals(intent.getAction())) {
                mSensor = intent.getParcelableExtra("callbackMessenger");
                sensorStarts++;
            } else if (Utils.ACTION_CANCEL.equals(intent.getAction())) {
                sensorCancels++;
            } else if (!mServices.containsKey(intent.getComponent().getClassName())) {
                ServiceController<? extends Service> service = Robolectric.buildService(appClass(intent, Service.class), intent);
                mServices.put(intent.getComponent().getClassName(), service.create().startCommand(0, 1));
            }
        }
        while ((intent = mShadowApp.getNextStoppedService()) != null) {
            if (Utils.ACTION_VERIFICATION.equals(intent.getAction()))
                mSensor = null;
            else if (mServices.containsKey(intent.getComponent().getClassName()))
                mServices.remove(intent.getComponent().getClassName()).destroy();
        }
        while ((intent = mShadowApp.getNextStartedActivity()) != null) {
            // An intent without a component, such as the home intent, is only recorded. It is
            // neither resolved nor launched as Android would.
            if (intent.getComponent() == null) {
                activities.add(intent.toString());
                continue;
            }
            // Started activities are set up but never join the task list that tasks() reads, which
            // only front() fills, while on Android a started activity runs in a task.
            ActivityController<? extends Activity> activity = Robolectric.buildActivity(appClass(intent, Activity.class), intent).setup();
            activities.add(intent.getComponent().flattenToShortString() + (activity.get().isFinishing() ? " finished" : ""));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> Class<? extends T> appClass(Intent intent, Class<T> type) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean serviceRunning(Class<? extends Service> service) {
        return mServices.containsKey(service.getName());
    }

    public boolean sensorRunning() {
        return mSensor != null;
    }

    /** The app's notification, or null when it shows none. */
    public Notification notification() {
        StatusBarNotification[] shown = app.getSystemService(NotificationManager.class).getActiveNotifications();
        return shown.length == 0 ? null : shown[0].getNotification();
    }

    /** The secret-mode settings app's is_secret_mode, or null without a row. */
    public Integer secretModeSetting() {
        try (Cursor row = app.getContentResolver().query(Utils.CONTENT_URI, null, "_id=?", new String[] { "1" }, null)) {
            return row.moveToFirst() ? row.getInt(row.getColumnIndexOrThrow(Utils.IS_SECRET_MODE)) : null;
        }
    }

    /** The broadcasts that the app sent, each as its action and extras. */
    public List<String> broadcasts() {
        List<String> sent = new ArrayList<String>();
        for (Intent intent : mShadowApp.getBroadcastIntents()) {
            if (!mPhoneActions.contains(intent.getAction()))
                sent.add(intent.getAction() + (intent.getExtras() == null ? "" : " " + intent.getExtras().toString().replaceAll("^Bundle", "")));
        }
        return sent;
    }

    /** The running tasks' activities, front first. */
    public List<String> tasks() {
        List<String> running = new ArrayList<String>();
        for (RunningTaskInfo task : activityManager().getRunningTasks(Integer.MAX_VALUE))
            running.add(task.baseActivity.flattenToShortString());
        return running;
    }

    private ActivityManager activityManager() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
