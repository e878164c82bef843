/*
 * Wraps android.util.Log so that output can be switched off. Each level method writes only when
 * the global switch and that level's flag are both true, and it builds the tag from the owner
 * object with getSimpleName. The global switch starts from the ro.debuggable system property and
 * can be changed at runtime with setDebugEnable. enabledLog ignores every switch and always writes
 * at debug level.
 */
package com.almero.app.secret.modeswitch;

import android.content.Context;
import android.os.SystemProperties;

public final class Log {
	/**
	 * Global gate for every level method except enabledLog. It is off unless the static block or
	 * setDebugEnable turns it on.
	 */
	private static boolean	mLogEnable = false;

	/**
	 * Per-level gates. Each is ANDed with mLogEnable, and all start true.
	 */
	private static boolean	mVerbose = true;
	private static boolean	mDebug = true;
	private static boolean	mInfo = true;
	private static boolean	mWarning = true;
	private static boolean	mError = true;

	static {
		if(SystemProperties.getBoolean("ro.debuggable", false))
			mLogEnable = true;
	}

	public static void setDebugEnable(boolean debug) {
		 mLogEnable = debug;	
	}
	
	public static void v(Object owner, int lines, final String message) {
		if(mLogEnable && mVerbose)
			android.util.Log.v(getSimpleName(owner) + (lines > 0 ? ":" + lines : ""), message);
	}
	
	public static void v(Object owner, final String message) {
		if(mLogEnable && mVerbose)
			android.util.Log.v(getSimpleName(owner), message);
	}
	
	public static void v(Context context, Object owner, final String message) {
		if(mLogEnable && mVerbose)
			android.util.Log.v(getSimpleName(owner), message);
	}
	
	public static void d(Object owner, int lines, final String message) {
		// The call below resolves to this class's d(Object, String), not android.util.Log. It
		// passes the same gate again, and getSimpleName returns the already built String tag
		// unchanged.
		if(mLogEnable && mDebug)
			Log.d(getSimpleName(owner) + (lines > 0 ? ":" + lines : ""), message);
	}
	
	public static void d(Object owner, final String message) {
		if(mLogEnable && mDebug)
			android.util.Log.d(getSimpleName(owner), message);
	}
	
	public static void d(Context context, Object owner, final String message) {
		if(mLogEnable && mDebug)
			android.util.Log.d(getSimpleName(owner), message);
	}
	
	/**
	 * Returns whatever android.util.Log.d returns, or 0 when the output is suppressed.
	 */
	public static int d(String tag, final String message, Throwable e) {
		if( mLogEnable && mDebug)
			return android.util.Log.d(tag, message, e);
		else
			return 0;
	}
	
	public static void i(Object owner, int lines, final String message) {
		if(mLogEnable && mInfo)
			android.util.Log.i(getSimpleName(owner) + (lines > 0 ? ":" + lines : ""), message);
	}
	
	public static void i(Object owner, final String message) {
		if(mLogEnable && mInfo)
			android.util.Log.i(getSimpleName(owner), message);
	}
	
	public static void i(Context context, Object owner, final String message) {
		if(mLogEnable && mInfo)
			android.util.Log.i(getSimpleName(owner), message);
	}
	
	public static void w(Object owner, int lines, final String message) {
		if(mLogEnable && mWarning)
			android.util.Log.w(getSimpleName(owner) + (lines > 0 ? ":" + lines : ""), message);
	}
	
	public static void w(Object owner, final String message) {
		if(mLogEnable && mWarning)
			android.util.Log.w(getSimpleName(owner), message);
	}
	
	public static void w(Context context, Object owner, final String message) {
		if(mLogEnable && mWarning)
			android.util.Log.w(getSimpleName(owner), message);
	}
	
	public static int w(String tag, final String message, Throwable e) {
		if( mLogEnable && mWarning)
			return android.util.Log.w(tag, message, e);
		else
			return 0;
	}
	
	public static void e(Object owner, int lines, final String message) {
		if(mLogEnable && mError)
			android.util.Log.e(getSimpleName(owner) + (lines > 0 ? ":" + lines : ""), message);
	}

	public static void e(Object owner, final String message) {
		if(mLogEnable && mError)
			android.util.Log.e(getSimpleName(owner), message);
	}
	
	public static int e(String tag, final String message, Throwable e) {
		if(mLogEnable && mError)
			return android.util.Log.e(tag, message, e);
		else
			return 0;
	}
	
	public static void e(Context context, Object owner, final String message) {
		if(mLogEnable && mError)
			android.util.Log.e(getSimpleName(owner), message);
	}
	
	/**
	 * Used in catch blocks elsewhere, so exceptions are logged even when the debug switches are
	 * off.
	 */
	public static void enabledLog(Object owner, final String message) {
		android.util.Log.d(getSimpleName(owner), message);
	}
	
	/**
	 * owner must be non-null, because getClass on null throws NullPointerException.
	 */
	private static String getSimpleName(Object owner) {

		String strSimpleClassName = null;
		// A String owner is taken as the tag itself rather than giving the tag "String".
		if (owner.getClass() == String.class)
			strSimpleClassName = (String) owner;
		else
			strSimpleClassName = owner.getClass().getSimpleName();

		// Anonymous classes have an empty simple name. For them, the tag falls back to the last
		// dot-separated part of the full class name, so a full name ending in ".Foo$1" gives
		// "Foo$1".
		if (strSimpleClassName.length() < 1) {
			String[] arrayClass = owner.getClass().getName().split("\\.");
			strSimpleClassName = arrayClass[arrayClass.length-1];
		}

		return strSimpleClassName;
	}
}
