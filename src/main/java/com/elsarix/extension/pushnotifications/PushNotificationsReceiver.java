/*
 * Routes a tapped push notification back into the app and forwards its payload to the AIR side.
 * Each intent first refreshes the package-specific action name through checkActions, then takes
 * one of two paths. A selected-notification broadcast stores its payload in notificationString,
 * brings the launch activity to the front with the same extras and dispatches
 * NOTIFICATION_RECEIVED. An ACTION_MAIN intent dispatches its payload only when it is non-empty.
 * Events are dispatched only while PushNotificationsExtension.context is non-null.
 */
package com.elsarix.extension.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elsarix.extension.pushnotifications.events.PushNotificationsEvents;
import com.elsarix.extension.pushnotifications.util.FREUtils;

public class PushNotificationsReceiver extends BroadcastReceiver
{
	
	public static String 		TAG = PushNotificationsReceiver.class.getSimpleName();
	
	/**
	 * Placeholder until checkActions replaces it with the package-specific name;
	 * createNotification uses the replaced value, so notification taps are broadcast with this
	 * action.
	 */
	public static String	PUSHNOTIFICATION_ACTION = "com.elsarix.extension.pushnotifications.PUSHNOTIFICATION_SELECTED";
	
	/**
	 * Last payload taken from a selected notification; stays "" until one is tapped.
	 */
	public static String	notificationString = "";
	
	
	public void onReceive(Context context, Intent intent) 
	{	
		FREUtils.log( TAG, "onReceive" );
        handleIntent(context, intent);
	}
	
	public static void checkActions(Context pContext)
	{
		PUSHNOTIFICATION_ACTION = getNotificationAction( pContext, "PUSHNOTIFICATION_SELECTED" );
	}
	
	public static void handleIntent(Context context, Intent intent)
	{	
		FREUtils.log( TAG, "handleIntent(): action = "+intent.getAction() );
		
		// Must run before the comparison below, or an intent carrying the package-specific action
		// would not match the placeholder value.
		checkActions( context );
		
		if ( PUSHNOTIFICATION_ACTION.equals( intent.getAction() ) )
		{
			try 
			{
				String parameters = PushNotificationsEvents.getNotificationPayloadForEvent(intent);
				notificationString = parameters; //store as variable
				
			    final PackageManager pm = context.getPackageManager();
			    Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
			    // Copying the extras lets the relaunched activity read the same payload.
			    launchIntent.putExtras(intent.getExtras() );
			    launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    context.startActivity(launchIntent);
			    
			    //Notify the running application of the selected notification
			    if(PushNotificationsExtension.context != null){
			    	PushNotificationsExtension.context.dispatchStatusEventAsync(PushNotificationsEvents.NOTIFICATION_RECEIVED, parameters);
			    }
			} 
			catch (Exception e) 
			{
				FREUtils.handleException( PushNotificationsExtension.context, e );
			}
		}
		
		// dispatch any payload carried by the launch intent
		if ( Intent.ACTION_MAIN.equals( intent.getAction() ) )
		{
			// A launch intent with no extras yields "", so nothing is dispatched; an empty extras
			// bundle yields "{}", which passes the length check.
			String parameters = PushNotificationsEvents.getNotificationPayloadForEvent(intent);
			//Only dispatch when there is a payload
			if(parameters.length() > 0 && PushNotificationsExtension.context != null){
				PushNotificationsExtension.context.dispatchStatusEventAsync(PushNotificationsEvents.NOTIFICATION_RECEIVED, parameters);
			}
			
		}
			
	}
	
	
	public static String getNotificationAction(Context pContext, String pIntentName)
	{
		// For a package "pkg.name" and "PUSHNOTIFICATION_SELECTED" this gives
		// "pkg.name.PUSHNOTIFICATION_SELECTED".
		return pContext.getPackageName() +"."+pIntentName;
	}
	
	
}
