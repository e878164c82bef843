package com.almero.app.secret.modeswitch.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskDetailInfo;
import android.content.Context;

import com.almero.app.secret.modeswitch.Log;
import com.almero.app.secret.modeswitch.Product;
import com.almero.app.secret.modeswitch.R;
import com.almero.app.secret.modeswitch.Utils;

import java.util.List;

/**
 * BumperOffManager leaves secret mode and removes the tasks
 * of this application's own packages on bumper models.
 */
public class BumperOffManager {

	private static BumperOffManager mBumperOffManager = null;
	private static Context mContext = null;
	
	/**
	 * Every call replaces the shared context with the caller's, even when the instance already
	 * exists, so bumperOff uses the last caller's context.
	 */
	public synchronized static BumperOffManager getInstance(Context cntxt) {
		mContext = cntxt;
		if (mBumperOffManager == null)
			mBumperOffManager = new BumperOffManager();
		return mBumperOffManager;
	}
	
	/** Turns the bumper off if this is a bumper model */
	public void start() {
		if (Product.isBumperModel()) {
			bumperOff();
		}
	}
	
	/** Changes back to normal mode if needed and kills own tasks */
	public void bumperOff(){
		// Leaves secret mode before removing tasks. The mode change runs even when no task matches
		// a package below.
		if(Utils.isSecretMode())
			Utils.changeToNomalMode(mContext);
		
		killMyself();
	}
	
	private void killMyself(){
		String[] packages = mContext.getResources().getStringArray(R.array.self_package);
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskDetailInfo> rDetailTaskList = am.getDetailTasks();
		String comparePackageName;
		boolean result;
		
		for(RunningTaskDetailInfo rDetailTask : rDetailTaskList){
			comparePackageName = rDetailTask.realActivity.getPackageName(); 
			
			for(int i = 0; i < packages.length; i++) {
				// Matches exact package names. A package listed twice in the array gets removeTask
				// called twice for the same task.
				if(packages[i].equals(comparePackageName)){
					result = am.removeTask(rDetailTask.id, 3);
					Log.d(this, "Kill Task / result : "+result+" "+comparePackageName);
				}
			}
		}
	}
}
