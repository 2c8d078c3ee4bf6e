/*
 * Tells whether the application runs in the foreground by finding its own process among the
 * running ones and reading that process's importance.
 */
package com.elsarix.extension.pushnotifications.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.adobe.fre.FREContext;

import java.util.List;

public class ApplicationState
{
	
	/**
	 * True when the process of the context activity's package has foreground importance.
	 */
	public static boolean isForegroundApplication(FREContext context)
	{
		Activity activity = context.getActivity();
		ActivityManager activityManager = (ActivityManager) activity.getSystemService( Context.ACTIVITY_SERVICE );
		List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses can return null; that case, like a package with no matching
		// process, yields false.
		if ( processes != null )
		{
			for ( RunningAppProcessInfo process : processes )
			{
				// Only the first process named after the package is checked.
				if ( process.processName.equals( activity.getPackageName() ) )
					return process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
	
}
