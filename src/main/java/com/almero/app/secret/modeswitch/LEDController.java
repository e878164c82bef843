/*
 * Controls the notification LED. LedOn checks the device model and a user on/off setting read from
 * a settings content provider. If both allow it, LedOn fetches the LED system service into a
 * static field on first use and posts an LedInfo event under APPID_MOTION. LedOff removes that
 * event and clears the cached service, so it does something only after LedOn has cached it.
 */
package com.almero.app.secret.modeswitch;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.internal.pantech.led.LedInfo;
import com.android.internal.pantech.led.LedManager;

public final class LEDController {
	private static final Uri CONTENT_URI = Uri.parse("content://com.almero.apps.SkySetting.SkySettingsOracle");
	private static final String KEY_NAME = "_name";
	private static final String KEY_VALUE = "_value";
	private static final String LEDLightingKeyName = "LEDLighting_OnOff";
	
	/**
	 * Shared by LedOn and LedOff. It is null until LedOn first posts an event, and LedOff sets it
	 * back to null.
	 */
	private static LedManager mLedManager = null;
	
	private LEDController() {}
	
	//LED NOTIFICATION: CALL THIS FUNCTION WHEN WANT TO TURN ON THE NOTIFICATION LED
	public static void LedOn(Context context) {
		// Models in the EF56 family skip the LED entirely, so LedOff also does nothing there.
		if (Product.isLedAlarmModel()) {
			boolean stateLedCover = getLedState(context);

			if (stateLedCover) {
				if (mLedManager == null) {
					mLedManager = (LedManager)context.getSystemService("led");
				}
				
				// A single-element color array, passed as the second LedInfo argument.
				int[] colorHex  = new int[1];
				colorHex[0] = 255;
				mLedManager.postEvent(new LedInfo(
						LedInfo.APPID_MOTION, 
						colorHex /*color*/,
						0,
						0), 0);
			}			
		}
	}
	
	//LED NOTIFICATION: CALL THIS FUNCTION WHEN WANT TO TURN OFF THE NOTIFICATION LED
	public static void LedOff() {
		if (Product.isLedAlarmModel()) {
			if (mLedManager != null) {
				mLedManager.removeEvent(LedInfo.APPID_MOTION);
				// Clearing the cache makes the next LedOn fetch the service again.
				mLedManager = null;
			}
		}
	}
	
	private static boolean getLedState(Context context) {
		final ContentResolver resolver = context.getContentResolver();
		if (resolver == null)
			return false;

		Cursor cWriter = null;
		String value = null;
		String[] projection = { KEY_NAME, KEY_VALUE };

		try {
			// Looks up the single settings row whose name column equals LEDLighting_OnOff.
			cWriter = resolver.query(CONTENT_URI, projection, KEY_NAME + "='" + LEDLightingKeyName + "'", null, null);
			if ((cWriter != null) && (cWriter.getCount() > 0)) {
				cWriter.moveToFirst();
				value = cWriter.getString(cWriter.getColumnIndexOrThrow(KEY_VALUE));
			}
		}
		catch (Exception e) {
			Log.enabledLog("LEDController", e.getMessage());
		}
		finally {
			if (cWriter != null) {
				cWriter.close();
			}
		}

		// Only a stored "0" turns the LED off. A missing row, a null resolver result or a failed
		// query (value stays null) counts as on, and any other string, such as "1", also counts as
		// on.
		return value != null ? !value.equals("0") : true;
	}
}
