/*
 * Logs and finishes straight away in onCreate, with no title bar, and ignores back presses and
 * leave hints. SecretModeChangeManager starts it after entering secret mode.
 */
package com.almero.app.secret.modeswitch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.almero.app.secret.modeswitch.Log;

public class EmptyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.i(this,"EmptyActivity");
		finish();
	}

	@Override
	public void onBackPressed() {}
	
	@Override
	protected void onUserLeaveHint() {}

}
