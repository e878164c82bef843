/*
 * Drives a switch into or out of secret mode, started by start(). It reads and caches the current
 * mode, then checks that no forbidden package, forbidden activity or smart cover state is in
 * front. It then posts a notification, lights the LED, listens for calls, starts a timeout timer
 * and, when entering secret mode, starts the fingerprint service. Fingerprint results arrive
 * through FingerPrintHandler, and timeouts come from the Timer thread through TimerTaskHandler.
 * Timeouts, ringing calls, too many failed scans, cancellation and success all end in
 * stopChangeMode, which undoes the setup and clears the cached mode. Leaving secret mode needs no
 * fingerprint, only a second start() while the first press's change is still running.
 */
package com.almero.app.secret.modeswitch.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.IWindowManager;
import android.widget.Toast;

import com.almero.app.secret.modeswitch.LEDController;
import com.almero.app.secret.modeswitch.Log;
import com.almero.app.secret.modeswitch.Product;
import com.almero.app.secret.modeswitch.R;
import com.almero.app.secret.modeswitch.Utils;
import com.almero.app.secret.modeswitch.activity.EmptyActivity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SecretModeChangeManager controls whole process:
 * starting change secret mode,
 * collecting fingerprint data,
 * changing secret mode,
 * and timeout process if it fails 
 */
public class SecretModeChangeManager {

	/**
	 * Result codes carried in arg1 of a PUBLISH_VERIFY message. SUCCESS and USER_CANCEL end the
	 * attempt; every other value counts as one failed scan.
	 */
	private static final int SUCCESS = 0;
	private static final int SWIPE_TOO_FAST = 1;
	private static final int SWIPE_TOO_SLOW = 2;
	private static final int SHORT_SWIPE = 3;
	private static final int OUT_OF_SKEWNESS = 4;
	private static final int ALIGN_CENTER = 5;
	private static final int USER_CANCEL = 8;
	private static final int MISMATCH_TEMPLATE = 15;
	private static final int RETRY_SECRET_MODE = 28;
	/**
	 * Message what values from the fingerprint service. Only PUBLISH_VERIFY is acted on in
	 * fingerPrintHandleMessage; the others pass through the switch with no effect.
	 */
	private static final int PUBLISH_FINGER_PRESENT   = 0x1000;   /* 4096 */
	private static final int PUBLISH_FINGER_SCANNING  = 0x1001;   /* 4097 */
	private static final int PUBLISH_FINGER_SCANNED   = 0x1002;   /* 4098 */
	private static final int PUBLISH_PROCESS = 0x1003;
	private static final int PUBLISH_VERIFY  = 0x1004;
	/**
	 * Failed scans allowed per attempt. Failures one to four restart the scan and the timer; the
	 * fifth makes the count reach 5 and stops the change.
	 */
	private static final int MAX_CNT_FINGER_SCAN = 5;

	/**
	 * Cached mode values. DEFAULT means not yet read, so the next start() queries it. NORMAL means
	 * registered but not in secret mode, and REGISTER means secret mode is on.
	 */
	public static final int CURRENT_SECRET_MODE_DEFAULT = -1;
	public static final int CURRENT_SECRET_MODE_NOT_REGISTER = 0;
	public static final int CURRENT_SECRET_MODE_NORMAL = 1;
	public static final int CURRENT_SECRET_MODE_REGISTER = 2;

	/**
	 * Reasons passed to stopChangeMode, which uses the reason only in its log line.
	 */
	public static final String STOP_CHANGE_MODE_SMART_COVER_OPEN = "smart_cover_open";
	public static final String STOP_CHANGE_MODE_REASON_INCOMMING_CALL = "incomming_call";
	public static final String STOP_CHANGE_MODE_OUTGOING_CALL = "outgoing_call";
	public static final String STOP_CHANGE_MODE_REASON_CAMERA_RUNNING = "cammera_running";
	public static final String STOP_CHANGE_MODE_REASON_MULTI_FINGERPRINT = "multi_fingerprint";
	public static final String STOP_CHANGE_MODE_REASON_INPUT_FINGERPRING_COUNT_OVER = "input_fingerpring_count_over";
	public static final String STOP_CHANGE_MODE_REASON_TIMER_EXPIRE = "timer_expire";
	public static final String STOP_CHANGE_MODE_REASON_SUCCESS_CHANGE_MODE = "success_change_mode";
	public static final String STOP_CHANGE_MODE_REASON_SCREEN_OFF = "screen_off";

	private static SecretModeChangeManager mSecretModeChangeManager = null;
	private static Context mContext = null;
	/**
	 * Themed context used for every Toast, built once from the first context passed to
	 * getInstance.
	 */
	private static ContextThemeWrapper pContext = null;

	private static String[] mForbiddenPackages = null;
	private static String[] mForbiddenActivities = null;
	private static String[] mForbiddenEmptyActivities = null;

	private Timer mTimer = null;
	private InputFingerPrintTask mInputFingerPrintTask = null;
	private TimerTaskHandler mTimerTaskHandler = null;
	private NotificationManager mNotiManager = null;
	/**
	 * Failed verify results in the current attempt, compared with MAX_CNT_FINGER_SCAN;
	 * startToSecretMode and stopChangeMode reset it.
	 */
	private int mInputfingerPringCount = 0;
	private TelephonyManager mTelephonyManager = null;

	/**
	 * Mode read by checkSecretmode and kept while a change runs. stopChangeMode sets it back to
	 * DEFAULT, so the next start() reads it again.
	 */
	private int mCurrentSecretMode = CURRENT_SECRET_MODE_DEFAULT;
	/**
	 * True from the fingerprint service start until stopChangeMode; a start() in between does not
	 * begin a second secret-mode attempt.
	 */
	private boolean mToSecretModeChanging = false;
	/**
	 * Presses needed to leave secret mode. With 2, the first press counts 1 and sets up the
	 * change, and the second counts 2 and switches to normal.
	 */
	private static final int ChangeKeyCnt = 2;
	private int mVTouchkeyCount = 0;

	/** Returns an instance of SecretModeChangeManager */
	public synchronized static SecretModeChangeManager getInstance(Context cntxt) {
		// The context and the three forbidden lists are replaced on every call, though the
		// instance itself is created only once.
		mContext = cntxt;
		mForbiddenPackages = mContext.getResources().getStringArray(
				R.array.forbidden_package);
		mForbiddenActivities = mContext.getResources().getStringArray(
				R.array.forbidden_activity);
		mForbiddenEmptyActivities = mContext.getResources().getStringArray(
				R.array.forbidden_empty_activity);

		if (mSecretModeChangeManager == null)
			mSecretModeChangeManager = new SecretModeChangeManager();
		if (pContext == null)
			pContext = new ContextThemeWrapper(cntxt, 16974597);
		return mSecretModeChangeManager;
	}

	/** Starts to change secret mode */
	public void start() {
		if (Utils.checkBumper()) {
			// The current mode is not known yet
			if (mCurrentSecretMode == CURRENT_SECRET_MODE_DEFAULT) {
				checkSecretmode();
			}

			switch (mCurrentSecretMode) {
			case CURRENT_SECRET_MODE_NOT_REGISTER:
				Toast.makeText(pContext,
						mContext.getText(R.string.secretmode_is_not_regi),
						Toast.LENGTH_SHORT).show();
				// Reset so the next press queries the registration again instead of reusing this
				// cached result.
				mCurrentSecretMode = CURRENT_SECRET_MODE_DEFAULT;
				break;
			case CURRENT_SECRET_MODE_NORMAL:
				startToSecretMode();
				break;
			case CURRENT_SECRET_MODE_REGISTER:
				startToNomalMode();
				break;

			default:
				break;
			}
		}
	}

	/** Checks secret mode and save it */
	private void checkSecretmode() {
		// Starts from NOT_REGISTER, so a null cursor, an empty result or a query exception all
		// leave the user treated as not registered.
		mCurrentSecretMode = CURRENT_SECRET_MODE_NOT_REGISTER;

		// Secret mode already on decides the result without querying the registration column.
		if (Utils.isSecretMode()) {
			mCurrentSecretMode = CURRENT_SECRET_MODE_REGISTER;
		} else {
			int registration;
			Cursor cursor = mContext.getContentResolver().query(
					Utils.CONTENT_URI, new String[] { "is_registration" },
					null, null, null);
			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						registration = cursor.getInt(cursor
								.getColumnIndexOrThrow("is_registration"));
						// Only a value equal to Utils.TRUE counts as registered.
						if (Utils.TRUE == registration)
							mCurrentSecretMode = CURRENT_SECRET_MODE_NORMAL;
						else
							mCurrentSecretMode = CURRENT_SECRET_MODE_NOT_REGISTER;
					}
				}

			} catch (Exception e) {
				Log.enabledLog(this, e.getMessage());
			} finally {
				// Closed in finally so the cursor is released even when getColumnIndexOrThrow
				// throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		Log.enabledLog(this, "checkSeretMode:" + mCurrentSecretMode);
	}

	/** Starts to change secret mode when current mode is normal */
	private void startToSecretMode() {
		// Repeat presses are ignored while a secret-mode attempt is already running.
		if (!mToSecretModeChanging) {
			String CALLBACK_MODE_NONE = "0";
			String CALLBACK_MODE_RUNNING = "1";
			Log.enabledLog(
					this,
					"FingerPrint service:"
							+ SystemProperties.get(
									"persist.finger.running.service",
									CALLBACK_MODE_NONE)
							+ " FingerPrint UI:"
							+ SystemProperties.get(
									"persist.finger.running.ui",
									CALLBACK_MODE_NONE));

			// If either fingerprint property reads "1", the attempt is dropped and the cached mode
			// reset, so the next press checks everything again.
			if (SystemProperties.get("persist.finger.running.service",
					CALLBACK_MODE_NONE).equals(CALLBACK_MODE_RUNNING)
					|| SystemProperties.get(
							"persist.finger.running.ui",
							CALLBACK_MODE_NONE).equals(CALLBACK_MODE_RUNNING)) {
				mCurrentSecretMode = CURRENT_SECRET_MODE_DEFAULT;
			} else {
				// A forbidden package, the smart cover state or a forbidden activity cancels the
				// attempt before any setup is done.
				if ((isForbiddenPackage()) || (isSmartCoverRunning())
						|| (isForbiddenActivity()))
					mCurrentSecretMode = CURRENT_SECRET_MODE_DEFAULT;
				else {
					Log.d(this, "startToSecretMode()");
					commonStartChangeMode();
					// The failure count is cleared, and the fingerprint service is started with a
					// fresh FingerPrintHandler whose messages reach fingerPrintHandleMessage.
					mInputfingerPringCount = 0;
					Utils.startFingerPrintService(mContext,
							new Messenger(new FingerPrintHandler(
									mSecretModeChangeManager)));

					// Set last, so it marks only attempts that actually reached the fingerprint
					// service.
					mToSecretModeChanging = true;
				}
			}
		}
	}

	/** Starts to change secret mode when current mode is secret */
	private void startToNomalMode() {
		if ((isForbiddenPackage()) || (isSmartCoverRunning())
				|| (isForbiddenActivity()))
			mCurrentSecretMode = CURRENT_SECRET_MODE_DEFAULT;
		else {
			// stopChangeMode resets this count, so presses add up only while the change set up by
			// the first press is still active.
			mVTouchkeyCount++;
			Log.d(this, "startToNomalMode() mVTouchkeyCount: " + mVTouchkeyCount);

			if (mVTouchkeyCount < ChangeKeyCnt) {
				commonStartChangeMode();
			} else {
				successToNomalMode();
			}
		}
	}

	/** A common routine for starting change secret mode */ 
	private void commonStartChangeMode() {
		// Each step here is undone by stopChangeMode. startTimer and createNotification skip their
		// work when their object already exists.
		startTimer();
		createNotification();
		LEDController.LedOn(mContext);
		callRecvStatusRegister();
		Intent intent = new Intent();
		intent.setClass(mContext ,BroadcastListenerService.class);
		// BroadcastListenerService runs only for the length of a change; stopChangeMode stops it.
		mContext.startService(intent);
	}

	/** Stops changing secret mode
	 * 
	 * @param reason - reason why stops changing secret mode
	 */
	public void stopChangeMode(String reason) {
		Log.enabledLog(this, "stopChangeMode() reason is " + reason);
		mInputfingerPringCount = 0;
		mVTouchkeyCount = 0; 

		stopTimer();
		removeNotification();
		LEDController.LedOff();

		callRecvStatusUnregister();

		// Must be checked before the mode is reset below, because only a secret-mode attempt (mode
		// NORMAL) started the fingerprint service.
		if (mCurrentSecretMode == CURRENT_SECRET_MODE_NORMAL)
			Utils.stopFingerPrintService(mContext);

		mToSecretModeChanging = false;
		// Clearing the cache makes the next start() call checkSecretmode again.
		mCurrentSecretMode = CURRENT_SECRET_MODE_DEFAULT;
		
		Intent intent = new Intent();
		intent.setClass(mContext, BroadcastListenerService.class);
		mContext.stopService(intent);
	}

	/** it will be called when it is success to change secret mode */ 
	private void successToSecretMode() {
		// stopChangeMode runs first, while the mode is still NORMAL, so it also stops the
		// fingerprint service before the new state is saved.
		stopChangeMode(STOP_CHANGE_MODE_REASON_SUCCESS_CHANGE_MODE);

		// The new mode is recorded in the provider and in a persistent system property, then
		// announced by two broadcasts carrying true.
		ContentValues values = new ContentValues();
		values.put("is_secret_mode", Utils.TRUE);
		Utils.updateData(mContext, values);
		SystemProperties.set("persist.sky.kg.secretmode", "1");
		Utils.sendBroadCast(mContext, "com.almero.secretmode.set", "secretSet",
				true);
		Utils.sendBroadCast(mContext,
				"com.almero.settings.secret.switch.action.EASY.SWITCH_SECRETMODE",
				"is_secret_mode", true);
		Toast.makeText(pContext, mContext.getString(R.string.secret_mode_start),
				Toast.LENGTH_SHORT).show();
	}

	/** it will be called when it is success to change normal mode */
	private void successToNomalMode() {
		// Called with the mode still REGISTER, so stopChangeMode leaves the fingerprint service
		// alone; Utils.changeToNomalMode then performs the switch.
		stopChangeMode(STOP_CHANGE_MODE_REASON_SUCCESS_CHANGE_MODE);

		Utils.changeToNomalMode(mContext);
		Toast.makeText(pContext,
				mContext.getString(R.string.secret_mode_finish),
				Toast.LENGTH_SHORT).show();
	}

	/** Start timer to cancel changing secret mode if it fails while determined time*/
	private void startTimer() {
		Log.d(this, "Start timer ");

		// Schedules only when no timer exists. To restart the timeout window, callers run
		// stopTimer first, as fingerPrintHandleMessage does after each failed scan.
		if (mTimer == null) {
			mTimer = new Timer();
			mInputFingerPrintTask = new InputFingerPrintTask();
			// The handler is created on the calling thread, so the expiry posted from the Timer
			// thread is handled on this thread's looper.
			mTimerTaskHandler = new TimerTaskHandler(mSecretModeChangeManager);
			// One-shot task that fires once after Utils.SECRET_MODE_CHANGE_FINGERPRINT_INPUT_TIME
			// milliseconds.
			mTimer.schedule(mInputFingerPrintTask, Utils.SECRET_MODE_CHANGE_FINGERPRINT_INPUT_TIME);
		}
	}

	/** Stop timer */
	private void stopTimer() {
		Log.d(this, "Stop timer ");
		if (mTimer != null) {
			// cancel ends the Timer thread and purge drops the cancelled task. A cancelled Timer
			// cannot schedule again, so the field is cleared and the next startTimer builds a new
			// one.
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			// Clearing the handler makes a task that fires after cancel send nothing; an expiry that
			// it already sent is removed from the queue.
			mTimerTaskHandler.removeMessages(0);
			mInputFingerPrintTask = null;
			mTimerTaskHandler = null;
		}
	}

	/** Create Notification */
	private void createNotification() {

		// A null manager means no notification is showing. removeNotification sets it back to
		// null, so one notification is posted per change.
		if (mNotiManager == null) {
			mNotiManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String contentTitle = null;
			String contentText = null;
			String ticker = null;
			int smallIcon = 0;

			// Text and icon follow the mode: entering secret mode asks for a swipe, and leaving it
			// shows the normal-mode text. Any other mode leaves the strings null and the icon 0.
			if (mCurrentSecretMode == CURRENT_SECRET_MODE_NORMAL) {
				contentTitle = mContext
						.getString(R.string.finger_print_has_title);
				contentText = mContext
						.getString(R.string.swipe_resisterd_fingerprint);
				ticker = mContext.getString(R.string.swipe_resisterd_fingerprint);
				smallIcon = R.drawable.fingerprint_n;
			} else if (mCurrentSecretMode == CURRENT_SECRET_MODE_REGISTER) {
				contentTitle = mContext.getString(R.string.change_to_nomal_mode_title);
				contentText = mContext.getString(R.string.change_to_nomal_mode);
				ticker = mContext.getString(R.string.change_to_nomal_mode);
				smallIcon = R.drawable.bell;
			}

			Notification notification = new Notification.Builder(mContext)
					.setContentTitle(contentTitle)
					.setContentText(contentText).setTicker(ticker)
					.setSmallIcon(smallIcon).build();
			// Id 0 is the id that removeNotification cancels.
			mNotiManager.notify(0, notification);
		}
	}

	/** Remove notification chaning mode */
	private void removeNotification() {
		if (mNotiManager != null) {
			mNotiManager.cancel(0);
			mNotiManager = null;
		}
	}

	/** register Tele call status */
	private void callRecvStatusRegister() {
		Log.d(this, "callRecvStatusRegister()");
		// The listener is added for call state only; callRecvStatusUnregister removes it with
		// LISTEN_NONE.
		if (mTelephonyManager == null) {
			mTelephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/** unregister Tele call status */
	private void callRecvStatusUnregister() {
		Log.d(this, "callRecvStatusUnregister()");

		if (mTelephonyManager != null) {
			mTelephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_NONE);
			mTelephonyManager = null;
		}
	}

	/** Checks smart cover is running or not */
	private boolean isSmartCoverRunning() {
		// Only smart-cover models are checked. There, a hall IC state of 0 counts as running, and
		// a RemoteException counts as not running.
		if (Product.isSmartCoverModel()) {
			try {
				IWindowManager iWM = IWindowManager.Stub
						.asInterface(ServiceManager.getService("window"));
				if (iWM.getHallICState() == 0) {
					return true;
				}
			} catch (RemoteException e) {
				Log.enabledLog(this, e.getMessage());
			}
		}
		return false;
	}

	/** it will be called when Timer Handler's message arrives */
	private void timerHandleMessage() {
		// Runs on the handler's thread after the timeout: it tells the user and ends the change.
		Toast.makeText(pContext,
				mContext.getString(R.string.fingerscan_is_canceled),
				Toast.LENGTH_SHORT).show();
		stopChangeMode(STOP_CHANGE_MODE_REASON_TIMER_EXPIRE);
	}

	/* Returns true when foreground package is a forbidden package */  
	private boolean isForbiddenPackage() {
		// Two passes over the same list: an exact match on the foreground package name, then a
		// substring match inside the class name, so an entry also blocks any class whose name
		// contains it. A null component blocks nothing.
		ComponentName runningTaskInfo = Utils.getComponentInfo(mContext);

		if (runningTaskInfo != null) {
			Log.d(this, "getPackageName:" + runningTaskInfo.getPackageName());
			for (int i = 0; i < mForbiddenPackages.length; i++) {
				if (runningTaskInfo.getPackageName().equals(
						mForbiddenPackages[i])) {
					return true;
				}
			}

			Log.d(this, "getPackageName:" + runningTaskInfo.getClassName());
			for (int i = 0; i < mForbiddenPackages.length; i++) {
				if (runningTaskInfo.getClassName().contains(
						mForbiddenPackages[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/* Returns true when foreground activity is a forbidden activity */ 
	private boolean isForbiddenActivity() {
		// Exact class-name match only; a null foreground component means not forbidden.
		ComponentName runningTaskInfo = Utils.getComponentInfo(mContext);

		if (runningTaskInfo != null) {
			Log.d(this, "getClassName:" + runningTaskInfo.getClassName());
			for (int i = 0; i < mForbiddenActivities.length; i++) {
				if (runningTaskInfo.getClassName().equals(
						mForbiddenActivities[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/* Returns true when foreground activity is a forbidden empty activity */ 
	private boolean isForbiddenEmptyActivity() {
		// Used after success to decide whether EmptyActivity is launched. It does the same exact
		// class-name match as isForbiddenActivity, against its own list.
		ComponentName runningTaskInfo = Utils.getComponentInfo(mContext);

		if (runningTaskInfo != null) {
			Log.d(this, "getClassName:" + runningTaskInfo.getClassName());
			for (int i = 0; i < mForbiddenEmptyActivities.length; i++) {
				if (runningTaskInfo.getClassName().equals(
						mForbiddenEmptyActivities[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/** It will process fingerprint message */
	public void fingerPrintHandleMessage(Message msg) {
		// Only PUBLISH_VERIFY is handled; other what values, such as the PUBLISH_FINGER_*
		// messages, change nothing.
		switch (msg.what) {
		case PUBLISH_VERIFY:
			Log.v(this, "PUBLISH_VERIFY msg.arg1 = " + msg.arg1);
			switch (msg.arg1) {
			case SUCCESS:
				// Success counts only while entering secret mode; in any other mode it changes
				// nothing.
				if (mCurrentSecretMode == CURRENT_SECRET_MODE_NORMAL) {
					successToSecretMode();
					// After switching, EmptyActivity is started in a new task unless a listed
					// activity is in front.
					if (!isForbiddenEmptyActivity()) {
						Intent emptyIntent = new Intent(mContext,
								EmptyActivity.class);
						emptyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(emptyIntent);
					}
				}
				// Returning here keeps success and cancellation out of the failure count below.
				return;
			case USER_CANCEL:
				stopChangeMode(STOP_CHANGE_MODE_REASON_MULTI_FINGERPRINT);
				return;
			case SWIPE_TOO_FAST:
				Toast.makeText(pContext,
						mContext.getString(R.string.swipte_too_fast),
						Toast.LENGTH_SHORT).show();
				break;
			case SWIPE_TOO_SLOW:
				Toast.makeText(pContext,
						mContext.getString(R.string.swipte_too_slow),
						Toast.LENGTH_SHORT).show();
				break;
			case SHORT_SWIPE:
				Toast.makeText(pContext,
						mContext.getString(R.string.short_swipe), Toast.LENGTH_SHORT).show();
				break;
			case OUT_OF_SKEWNESS:
				Toast.makeText(pContext,
						mContext.getString(R.string.out_of_skewness),
						Toast.LENGTH_SHORT).show();
				break;
			case ALIGN_CENTER:
				Toast.makeText(pContext,
						mContext.getString(R.string.align_center), Toast.LENGTH_SHORT).show();
				break;
			case MISMATCH_TEMPLATE:
				Toast.makeText(pContext,
						mContext.getString(R.string.mismatch_template), Toast.LENGTH_SHORT).show();
				break;
			// Starts the fingerprint service, then falls through to the failure count like the
			// other codes.
			case RETRY_SECRET_MODE:
				Utils.startFingerPrintService(mContext, new Messenger(new FingerPrintHandler(mSecretModeChangeManager)));
				break;
			default:
				Toast.makeText(pContext,
						mContext.getString(R.string.fingerprint_fail_default),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Each failed result counts once. With MAX_CNT_FINGER_SCAN at 5, counts 1 to 4 cancel
			// and restart the scan, and the fifth stops the change.
			mInputfingerPringCount++;
			if (mInputfingerPringCount >= MAX_CNT_FINGER_SCAN) {
				stopChangeMode(STOP_CHANGE_MODE_REASON_INPUT_FINGERPRING_COUNT_OVER);
			} else {
				Utils.cancelFingerPrintService(mContext);
				Utils.startFingerPrintService(
						mContext,
						new Messenger(new FingerPrintHandler(
								mSecretModeChangeManager)));
				// stopTimer followed by startTimer gives the user a full timeout window after each
				// failed scan.
				stopTimer();
				startTimer();
			}
			break;
		}
	}

	/**
	 * Inner class which passes fingerprint service messages to the manager
	 */
	private static class FingerPrintHandler extends Handler {

		/**
		 * Weak reference: once the manager is gone, messages are dropped instead of dispatched.
		 */
		private final WeakReference<SecretModeChangeManager> mManager;

		public FingerPrintHandler(SecretModeChangeManager instance) {
			mManager = new WeakReference<SecretModeChangeManager>(instance);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SecretModeChangeManager instance = mManager.get();

			if (instance != null) {
				instance.fingerPrintHandleMessage(msg);
			}
		}
	}

	/**
	 * Hands the timer expiry from the Timer thread to the thread that created the handler.
	 * msg.what is not checked, so any message ends the change.
	 */
	private static class TimerTaskHandler extends Handler {

		private final WeakReference<SecretModeChangeManager> mManager;

		public TimerTaskHandler(SecretModeChangeManager instance) {
			mManager = new WeakReference<SecretModeChangeManager>(instance);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SecretModeChangeManager instance = mManager.get();

			if (instance != null) {
				instance.timerHandleMessage();
			}
		}
	}

	/**
	 * Inner class for timer task which cancels changing secret mode if
	 * no fingerprint is accepted in time
	 */
	private class InputFingerPrintTask extends TimerTask {

		/** Constructor */
		public InputFingerPrintTask() {
		}

		/** Method launched when timer is expired */
		public void run() {
			Log.d(this, "intpuFingerPring TimerTask run");
			// Runs on the Timer's background thread, so it only posts message 0 and leaves the
			// Toast and cleanup to the handler.
			if (mTimerTaskHandler != null) {
				mTimerTaskHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Registered only while a change runs. A ringing call aborts the change; idle and all other
	 * states are ignored.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		/**
		 * The method called when state of call is changed, stops changing
		 * secret mode when a call is ringing
		 * 
		 * @param state
		 *            call state
		 * @param incomingNumber
		 *            incoming phone number
		 */
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.d(this, "onCallStateChanged() - CALL_STATE_IDLE");
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Log.d(this, "onCallStateChanged() - CALL_STATE_RINGING");
				stopChangeMode(STOP_CHANGE_MODE_REASON_INCOMMING_CALL);
				break;
			default:
				Log.d(this, "onCallStateChanged() - default");
				break;
			}
		}
	};
}
