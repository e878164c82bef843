/*
 * Listens, for as long as the service exists, for four broadcasts that must cut a mode change
 * short, and turns each into a stop reason for SecretModeChangeManager. The receiver is registered
 * in onCreate and unregistered in onDestroy, so starting and stopping the service switches the
 * listening on and off. The service is never bound.
 */
package com.almero.app.secret.modeswitch.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.almero.app.secret.modeswitch.Log;
import com.almero.app.secret.modeswitch.Utils;

/**
 * Runs while a mode change is in progress and ends the change when the screen turns off, the
 * smart cover's lid state changes, a call goes out or the camera starts.
 */
public class BroadcastListenerService extends Service {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.enabledLog(this, "BroadcastListenerService action:" + action);

			String reason;
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				reason = SecretModeChangeManager.STOP_CHANGE_MODE_REASON_SCREEN_OFF;
			} else if (Utils.ACTION_LID_STATE.equals(action)) {
				reason = SecretModeChangeManager.STOP_CHANGE_MODE_SMART_COVER_OPEN;
			} else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
				reason = SecretModeChangeManager.STOP_CHANGE_MODE_OUTGOING_CALL;
			} else {
				// Every other action lands here, and with the filter set up in onCreate that can
				// only be the camera broadcast.
				reason = SecretModeChangeManager.STOP_CHANGE_MODE_REASON_CAMERA_RUNNING;
			}
			// getInstance gives the manager that runs the change, and the manager ends the change
			// with this reason.
			SecretModeChangeManager.getInstance(context).stopChangeMode(reason);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		// Screen-off is delivered only to receivers registered at run time, never through the
		// manifest, so this receiver has to be registered in code.
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Utils.ACTION_LID_STATE);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(Utils.ACTION_VEGACAMERA_RUNNING);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
