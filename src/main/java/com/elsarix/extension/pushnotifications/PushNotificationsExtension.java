package com.elsarix.extension.pushnotifications;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PushNotificationsExtension implements FREExtension
{
	
	/**
	 * The running application's context; null while the application is not running.
	 */
	public static FREContext context;
	
	
	public void initialize()
	{
	}
	
	public FREContext createContext(String contextType)
	{
		// Assigned before handleIntent, so that a launch payload is dispatched to this new
		// context.
		context = new PushNotificationsContext();
		
		// A tapped notification that started the application left its payload in the launch intent.
		Activity activity = context.getActivity();
		PushNotificationsReceiver.handleIntent( activity, activity.getIntent() );
		return context;
	}
	
	public void dispose()
	{
		// While null, the application counts as not running.
		context = null;
	}
	
}
