/*
 * Routes two broadcast actions to singleton managers. A finger key press starts or continues a
 * mode change through SecretModeChangeManager, and the bumper test-off action runs
 * BumperOffManager.start(); any other action does nothing.
 */
package com.almero.app.secret.modeswitch.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almero.app.secret.modeswitch.Log;

public class SecretModeSwitchReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.enabledLog(this, "SecretModeSwitchReceiver action:"+action);
		
		if (action.equals("com.almero.intent.action.FINGER_KEY_PRESS")) {
			SecretModeChangeManager.getInstance(context).start();
			
		} else if(action.equals("com.almero.app.fingerscan.bumper.test.off")){
			BumperOffManager.getInstance(context).start();
		}
	}
}
