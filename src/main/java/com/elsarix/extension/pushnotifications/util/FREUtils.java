package com.elsarix.extension.pushnotifications.util;

import android.util.Log;

import com.adobe.fre.FREContext;

public class FREUtils
{
	
	/**
	 * Writes at debug level under the caller's tag.
	 */
	public static void log(String tag, String message)
	{
		Log.d( tag, message );
	}
	
	/**
	 * Logs the exception with its stack trace; no event is dispatched.
	 */
	public static void handleException(FREContext context, Exception e)
	{
		Log.e( "FREUtils", "Exception", e );
	}
	
}
