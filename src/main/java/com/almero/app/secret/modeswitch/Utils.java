/*
 * Holds the shared constants and static helpers of the secret-mode switch. These cover
 * content-provider URIs and column names, broadcast actions, and the system properties that mirror
 * the mode. changeToNomalMode ties them together in order: it clears the mode flag in the settings
 * table and the persist property, announces the change by broadcast, brings up the home screen,
 * removes the tasks of the secret apps listed in the apps table, and stops their always-on-top
 * counterparts found through MATCH_AOT_PACKAGE. The remaining helpers read the mode and bumper
 * state from system properties and start or stop the fingerprint service by intent action.
 */
package com.almero.app.secret.modeswitch;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskDetailInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.view.alwaysontop.AlwaysOnTopManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
    
    public static final String TAG = "Utils";
    /**
     * Integer flags written into the settings table through ContentValues, as changeToNomalMode
     * does with FALSE.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final int SECRET_MODE_CHANGE_FINGERPRINT_INPUT_TIME = 7000;
    public static final String SECRET_MODE_PERSIST = "persist.sky.kg.secretmode";
    public static final String SET_INDICATOR = "secretSet";
    public static final String SECRET_MODE_SETTING = "secret_mode_setting";

    public static final String IS_REGISTRATION = "is_registration";
    public static final String IS_FIRST = "is_first";    
    public static final String IS_SECRET_MODE = "is_secret_mode";
    public static final String IS_PERSON_DOUBLE_LOCK = "is_person_double_lock";
    public static final String IS_APPS_BLOCK_NOTI = "is_apps_block_noti";
    public static final String IS_APPS_HIDE_PANEL = "is_apps_hide_panel";
    
    public static final String TABLE_SECRET_MODE_SETTINGS = "table_secret_mode_settings";
    public static final String TABLE_SECRET_APPS_SETTINGS = "table_secret_apps_settings";
    public static final String PACKAGE_NAME = "package_name";
    
    public static final String AUTHORITY_PAGES = "com.almero.app.secret.settings";
    /**
     * Points at the settings table. updateData always writes its row with _id 1.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY_PAGES + "/"+ TABLE_SECRET_MODE_SETTINGS);  
    
    /**
     * Points at the apps table. Both kill helpers read its package_name column to learn which apps
     * are secret.
     */
    public static final Uri APPS_URI = Uri.parse("content://" + AUTHORITY_PAGES + "/"+ TABLE_SECRET_APPS_SETTINGS);
    
    /*Easy Switch*/
    public static final String ACTION_EASY_SWITCH_SECRETMODE = "com.almero.settings.secret.switch.action.EASY.SWITCH_SECRETMODE";
    public static final String ACTION_SET_INDICATOR = "com.almero.secretmode.set";
    public static final String ACTION_ACTIVITY_DESTROY = "com.almero.secret.action.ACTIVITY_DESTROY";
    
    public static final String ACTION_LID_STATE = "android.intent.action.LID_STATE";
    public static final String ACTION_FINGER_KEY_PRESS = "com.almero.intent.action.FINGER_KEY_PRESS";    
    public static final String ACTION_VERIFICATION = "btp.intent.action.verification";
    public static final String ACTION_CANCEL = "btp.intent.action.cancel";
    public static final String ACTION_BUMPER_ON = "com.almero.app.fingerscan.bumper.test.on";
    public static final String ACTION_BUMPER_OFF = "com.almero.app.fingerscan.bumper.test.off";

    public static final String ACTION_VEGACAMERA_RUNNING = "com.almero.intent.action.VEGACAMERA.RUNNING";
    
    public static final String BUMPER_PERSIST = "persist.finger.bumper.state";        	
    public static final String KEY_RUNNING_SERVICE = "persist.finger.running.service";      
    public static final String KEY_RUNNING_UI = "persist.finger.running.ui";    
   
	/**
	 * Maps a secret app's package to the flattened component name of its always-on-top
	 * counterpart. The package-to-component pairs are fixed here and read only through
	 * matchAOTPackageName.
	 */
	static final Map<String, String> MATCH_AOT_PACKAGE = new HashMap<String, String>();
    static {
        MATCH_AOT_PACKAGE.put("com.almero.app.music", "com.almero.app.alwaysonMusic/.AlwaysOnTopMusic");
        MATCH_AOT_PACKAGE.put("com.almero.app.movie", "com.almero.app.movie/com.almero.app.video.aot.AOTVideoService");
        MATCH_AOT_PACKAGE.put("com.almero.app.tdmb", "com.almero.app.tdmb/.DmbAotPlayer");
        MATCH_AOT_PACKAGE.put("com.android.browser", "com.android.browser/.aot.AOTBrowser");
        MATCH_AOT_PACKAGE.put("com.almero.app.vegacamera", "com.almero.app.vegacamera/.aot.AOTCameraService");
        MATCH_AOT_PACKAGE.put("com.almero.app.calculator", "com.almero.app.aotcalculator/.AOTCalculator");
        MATCH_AOT_PACKAGE.put("com.diotek.diodict3.phone.almero.skydict", "com.almero.app.aotdictionary/.AOTDictionary");
        MATCH_AOT_PACKAGE.put("com.almero.app.notepad", "com.almero.app.aotnotepad/.AOTSkyNotepad");
        MATCH_AOT_PACKAGE.put("com.android.calendar", "com.almero.app.aotcalendar/.AOTCalendar");
        MATCH_AOT_PACKAGE.put("com.android.contacts", "com.almero.app.aotdialer/.PCUAOTDialer");
  }
    
    public static void updateData(Context context, ContentValues co){
            // Only the row with _id 1 is updated, so the settings table is treated as a single-row
            // store. The values in co are written as given.
            final String _SELECTION = "_id=?";
            final String[] _SELECTIONARGS = new String[1];
            _SELECTIONARGS[0] = "1";

            context.getContentResolver().update(CONTENT_URI, co, _SELECTION, _SELECTIONARGS);
    }

    public static void sendBroadCast(Context context, String action, String key1, boolean value1, String key2, boolean value2) {
        Intent intent = new Intent(action);
        intent.putExtra(key1, value1);
        intent.putExtra(key2, value2);
        context.sendBroadcast(intent);
    }
    
    /**
     * A null key1 sends the broadcast with no extra, as changeToNomalMode does for
     * ACTION_ACTIVITY_DESTROY.
     */
    public static void sendBroadCast(Context context, String action, String key1,  boolean value1) {
        Intent intent = new Intent(action);
        if (key1 != null) {
            intent.putExtra(key1, value1);
        }
        context.sendBroadcast(intent);
    }

    public static void startFingerPrintService(Context context, Parcelable msg) {
        // The service is addressed by action alone. The Parcelable is passed under
        // "callbackMessenger" for the service to reply through.
        Intent service = new Intent(Utils.ACTION_VERIFICATION);
    	service.putExtra("callbackMessenger", msg);
		context.startService(service);
    }
    
    public static void stopFingerPrintService(Context context) {
        // Stops whichever service answers the same verification action that
        // startFingerPrintService used.
        Intent service = new Intent(Utils.ACTION_VERIFICATION);
		context.stopService(service);
    }
    
    public static void cancelFingerPrintService(Context context) {
        // Cancelling is requested by starting the service with a separate action, not by stopping
        // it.
        Intent service = new Intent(Utils.ACTION_CANCEL);
		context.startService(service);
    }    
    
    public static String matchAOTPackageName(String scretPackge) {
    	// Returns null for packages without an always-on-top counterpart, and killSecretAppAOT
    	// skips those packages.
    	return MATCH_AOT_PACKAGE.get(scretPackge);
    }

	/* Activity 의 ViewTree 의 ImageView 의 Image 소스에 대한 메모리를 해제 합니다.
	 */
	public static void recursiveRecycle(View viewTree) {
		if (viewTree == null)
			return;

		// Walks the tree depth-first, clearing backgrounds on every view and image drawables on
		// ImageViews.
		viewTree.setBackground(null);

		if (viewTree instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) viewTree;
			
			int size = viewGroup.getChildCount();
			for (int i = 0; i < size; ++i) {
				recursiveRecycle(viewGroup.getChildAt(i));
			}
			
			// AdapterView throws UnsupportedOperationException from removeAllViews, so its
			// children are recycled but left attached.
			if (!(viewGroup instanceof AdapterView))
				viewGroup.removeAllViews();
		}
		
		if (viewTree instanceof ImageView) {
			ImageView imageView = (ImageView) viewTree;
			imageView.setImageDrawable(null);
		}
	}
    
    public static void changeToNomalMode(Context context){
        ContentValues co = new ContentValues();
        // The steps run in a fixed order: the table flag and the persist property are cleared
        // first, so a receiver that checks isSecretMode or the table already sees normal mode.
        co.put(IS_SECRET_MODE, FALSE);
        Utils.updateData(context, co);
        
        SystemProperties.set(SECRET_MODE_PERSIST, "0");
     
        Utils.sendBroadCast(context, Utils.ACTION_SET_INDICATOR, Utils.SET_INDICATOR, false);        
        Utils.sendBroadCast(context, Utils.ACTION_ACTIVITY_DESTROY, null, false);
        
        Utils.sendBroadCast(context, Utils.ACTION_EASY_SWITCH_SECRETMODE, IS_SECRET_MODE, false);
        
        //Move to Lancher
        Intent mainView = new Intent(Intent.ACTION_MAIN);
        mainView.addCategory(Intent.CATEGORY_HOME);
        mainView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(mainView);
        
        // Runs after the home screen is launched, so the secret apps are removed from the task
        // list after home has been started.
        killSecretAppTask(context);

        killSecretAppAOT(context);
    }

    /**
     * If running secret app detected, then killed that app
     * */
    private static void killSecretAppTask(Context context) {
        Log.d(TAG, "killSecretAppTask()");
        ArrayList<String> selectPackages;
        selectPackages = new ArrayList<String>();

        Cursor cur = null;
        cur = context.getContentResolver().query(APPS_URI, null, null, null, null);

        try {
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String name = cur.getString(cur.getColumnIndexOrThrow(PACKAGE_NAME));
                    selectPackages.add(name);
                }

                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Each task's realActivity package is matched against the secret list. A package
                // listed twice in the table still removes each matching task only once, since the
                // check is contains.
                List<RunningTaskDetailInfo> rDetailTaskList = activityManager.getDetailTasks();

                for (RunningTaskDetailInfo rDetailTask : rDetailTaskList) {
                    String comparePackageName = rDetailTask.realActivity.getPackageName();
                    boolean result;
                    
                    if (selectPackages.contains(comparePackageName)) {
                        // Passes the flag value 3 to removeTask, and the result is only logged.
                        result = activityManager.removeTask(rDetailTask.id, 3);
                        Log.d(TAG,"Kill Task / result : " + result + " " + comparePackageName);
                    }
                }
            }
        } catch(Exception e) {
            Log.enabledLog(TAG, e.getMessage());
        } finally {
            if ( cur != null ) {
                cur.close();
            }
        }
    }
    
    private static void killSecretAppAOT(Context context) {
        ArrayList<String> selectPackages;
        selectPackages = new ArrayList<String>();
        String aotPackage;
        Cursor cur = null;
        cur = context.getContentResolver().query(APPS_URI, null, null, null, null);
        AlwaysOnTopManager alwaysOnTopManager = (AlwaysOnTopManager)context.getSystemService("alwaysontop");

        try {
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String name = cur.getString(cur.getColumnIndexOrThrow(PACKAGE_NAME));
                    selectPackages.add(name);
                }

                // Iterates over the stored list, so a package stored twice calls stopAlwaysOnTop
                // twice for the same component.
                for (String str : selectPackages) {
                    aotPackage = matchAOTPackageName(str);

                    if (aotPackage != null) {
                        Log.d(TAG, "aotPackage:" + aotPackage);
                        alwaysOnTopManager.stopAlwaysOnTop(aotPackage);
                    }
                }
            }
        } catch(Exception e) {
            Log.enabledLog(TAG, e.getMessage());
        } finally {
            if ( cur != null ) {
                cur.close();
            }
        }
    }

    public static ComponentName getComponentInfo(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Returns the top activity of the most recent task. An empty list or any other
            // exception gives null.
            return activityManager.getRunningTasks(1).get(0).topActivity;
        } catch(Exception e) {
            return null;
        }
    }

    public static boolean isSecretMode() {
        // The property defaults to 0 when unset, so secret mode is off unless the property reads
        // exactly 1.
        return replaceType(SystemProperties.getInt(SECRET_MODE_PERSIST, 0));
    }
    public static boolean replaceType( int data ) {
        // Only 1 maps to true; 0, 2 and -1 all give false.
        return data == 1 ? true : false;
    }
    
    public static boolean checkBumper() {    	
    	// Models outside the EF63 family always report true. On EF63 models, the result is true
    	// only when persist.finger.bumper.state reads 1.
    	return Product.isBumperModel() ? replaceType(SystemProperties.getInt(BUMPER_PERSIST, 0)) : true;    	
    }
}
