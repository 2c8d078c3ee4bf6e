/*
 * Handles GCM callbacks and turns incoming push messages into AIR events or system notifications.
 * Registration results are written to PushNotificationsContext.registrationID and reported as
 * events. A SERVICE_NOT_AVAILABLE error arms an alarm that broadcasts a retry intent and doubles
 * the shared backoff. processMessage decides what happens to a message. A message with tickerText
 * and contentTitle raises events while the app is in the foreground and also shows a notification
 * otherwise. Any other message only raises NOTIFICATION_RECEIVED, and only while the extension
 * context exists.
 */
package com.elsarix.extension.pushnotifications.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.adobe.fre.FREContext;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;
import com.elsarix.extension.pushnotifications.PushNotificationsReceiver;
import com.elsarix.extension.pushnotifications.events.PushNotificationsEvents;
import com.elsarix.extension.pushnotifications.util.ApplicationState;
import com.elsarix.extension.pushnotifications.util.FREUtils;
import com.elsarix.extension.pushnotifications.util.Resources;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService
{
	public static final String TAG = "GCMIntentService";
	
	public GCMIntentService() 
	{
		// senderID is read when the service is constructed, so it has to be set before the service
		// is created.
		super(PushNotificationsContext.senderID);
	}

	@Override
	protected void onRegistered(Context context, String regId) 
	{			
		FREUtils.log( TAG, "Device registered: regId = " + regId);
		PushNotificationsContext.registrationID = regId;
		
		// The extension context is null while the app is not running, and then the event is
		// skipped.
		if (PushNotificationsExtension.context != null)
			PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.REGISTER_SUCCESS, regId );
	}
	  
	@Override
	protected void onUnregistered(Context context, String regId) 
	{
		FREUtils.log( TAG, "Device unregistered" );
		// Clearing the ID makes the isEnabled function report false.
		PushNotificationsContext.registrationID = "";
		
		if (PushNotificationsExtension.context != null)
			PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.UNREGISTERED, regId );
	}

	@Override
	protected void onMessage(Context context, Intent intent) 
	{			
		FREUtils.log( TAG, "Received message");

		// Incoming messages always ask for a notification; whether one is shown still depends on
		// the extras and the app state.
		processMessage( context, intent, true );
	}

	 @Override
	protected void onDeletedMessages(Context context, int total) 
	{
		FREUtils.log( TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) 
	{
		FREUtils.log( TAG, "Received error: " + errorId);
		
		if (PushNotificationsExtension.context != null)
			PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.ERROR, errorId );
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) 
	{
		FREUtils.log( TAG, "Received recoverable error: " + errorId);
		
		if (PushNotificationsExtension.context != null)
			PushNotificationsExtension.context.dispatchStatusEventAsync( PushNotificationsEvents.ERROR, errorId );
		
		// if receive SERVICE_NOT_AVAILABLE error
		if ( errorId != null )
		{
			// Only this error schedules a retry; any other non-null error is just logged again.
			if ( "SERVICE_NOT_AVAILABLE".equals( errorId ) )
			{
				if ( PushNotificationsExtension.context != null )
				{
					//Initialise the retry receiver
					((PushNotificationsContext)PushNotificationsExtension.context).initialiseRetryReceiver();
					
					// need to retry a little later
					long backoff = SystemClock.elapsedRealtime() + PushNotificationsContext.backoffTimeMs;
					Intent retryIntent = new Intent( "com.elsarix.extension.pushnotifications.gcm.intent.RETRY" );
					retryIntent.putExtra( "token", PushNotificationsContext.TOKEN );
					// Request code 0 with the same intent gives back the same PendingIntent, so a
					// newer alarm replaces one that is still pending.
					PendingIntent retryPIntent = PendingIntent.getBroadcast( context, 0, retryIntent, 0 );
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					am.set( AlarmManager.ELAPSED_REALTIME, backoff, retryPIntent );
					
					PushNotificationsContext.backoffTimeMs *= 2;
				}
			}
			else
			{
				FREUtils.log( TAG, "Received error: " + errorId);
			}	
		}		
		// Returning false tells GCMBaseIntentService not to run its own retry, leaving the alarm
		// above as the only one.
		return false;
	}

	//--------------------------------------------------------------------------
	// 
	//  PUBLIC METHODS
	//
	//--------------------------------------------------------------------------
	
	public static void processMessage(Context context, Intent intent, Boolean createNotifcation)
	{
		try
		{
			int		notificationID;
			if ( intent.hasExtra( "id" ) )
			{
				// A non-numeric id makes parseInt throw, which ends processing in the catch below,
				// so no event or notification is produced.
				notificationID = Integer.parseInt( intent.getStringExtra( "id" ) );
			}
			else
			{
				// The cast keeps only the low 32 bits of the time, so the ID can be negative.
				notificationID = (int)System.currentTimeMillis();
			}
			
			FREUtils.log(TAG, String.format( "processMessage(): id = %d", notificationID ));
		
			String parameters = PushNotificationsEvents.getNotificationPayloadForEvent(intent);// pull the payload out of the intent and package up as json string for AS3
			FREContext freContext = PushNotificationsExtension.context;
			//if we have a tickerText and contentTitle then create the notification
			if ( createNotifcation && intent.hasExtra( "tickerText" ) && intent.hasExtra( "contentTitle" ) )		
			{
				FREUtils.log(TAG, "Showing a message");							
				NotificationManager notficationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if ( freContext != null ) // only exists while the application is running
				{									
					FREUtils.log(TAG, "Application is running");
					
					// In the foreground no notification is shown; the app gets the foreground
					// event and then the general NOTIFICATION_RECEIVED event.
					if ( ApplicationState.isForegroundApplication( freContext ) ) // send an event only
					{
						FREUtils.log(TAG, "application in foreground");
						freContext.dispatchStatusEventAsync( PushNotificationsEvents.NOTIFICATION_RECEIVED_FOREGROUND, parameters );
						freContext.dispatchStatusEventAsync( PushNotificationsEvents.NOTIFICATION_RECEIVED, parameters );
					}
					else // show an alert and send an event
					{
						FREUtils.log(TAG, "application in background");
						
						freContext.dispatchStatusEventAsync( PushNotificationsEvents.NOTIFICATION_RECEIVED_BACKGROUND, parameters );
						
						PushNotificationsReceiver.checkActions( context );				

						Notification notification = createNotification( context, intent, notificationID );
						// createNotification returns null if building the notification threw, and
						// then nothing is posted.
						if (notification != null)
							notficationMgr.notify( notificationID, notification);						
					}
				}
				else // application not running, present the notification
				{
					// With no extension context no event can be sent, so the notification is the
					// only way to deliver the message.
					PushNotificationsReceiver.checkActions( context );				
	
					Notification notification = createNotification( context, intent, notificationID );
					if (notification != null)
						notficationMgr.notify( notificationID, notification);			
				}		
			}else if (freContext != null) { // only send the event
				freContext.dispatchStatusEventAsync( PushNotificationsEvents.NOTIFICATION_RECEIVED, parameters );
			}	
		} 	
		catch (Exception e) 
		{
			// Any failure in the steps above, including the id parse, is reported here and the
			// message is dropped.
			FREUtils.handleException( PushNotificationsExtension.context, e );
		}
	}
	
	
	//--------------------------------------------------------------------------
	// 
	//  PRIVATE METHODS
	//
	//--------------------------------------------------------------------------
	
	private static Notification createNotification(Context context, Intent intent, int notificationID)
	{
		// Stays null if any step below throws, which tells processMessage to skip posting.
		Notification notification = null;
		
		try 
		{			
			// look this up on demand
			PushNotificationsReceiver.checkActions( context ); 
			
			// The icon is the drawable resource named "icon" in the app's own package.
			int		icon = Resources.getResourceIdByName( context.getPackageName(), "drawable", "icon" );
			long 	when = System.currentTimeMillis();
			CharSequence tickerText = intent.getStringExtra( "tickerText" );
			CharSequence contentTitle = intent.getStringExtra( "contentTitle" );
			// Missing extras come back as null; contentText, sound and vibrate are optional.
			CharSequence contentText = intent.getStringExtra( "contentText" );
			CharSequence sound = intent.getStringExtra( "sound" );
			CharSequence vibrate = intent.getStringExtra( "vibrate" );						
			
			// Tapping the notification broadcasts this package-specific action, which
			// PushNotificationsReceiver.handleIntent handles in its selected-notification branch.
			Intent notificationIntent = new Intent( PushNotificationsReceiver.PUSHNOTIFICATION_ACTION );
			notificationIntent.putExtras( intent.getExtras() );
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			// The notification's id as request code gives each notification its own PendingIntent;
			// a message that reuses an id updates its extras, as it replaces the notification.
			PendingIntent contentIntent = PendingIntent.getBroadcast( context, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );												
			
			notification = new Notification(icon, tickerText, when);
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
						
			// Sound and vibrate if allowed
			if ("default".equals(sound))
			{
				// Only the exact string "default" turns on the default sound, and only "true"
				// turns on vibration.
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if ("true".equals(vibrate))
			{
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}							
			// The notification is removed from the tray once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;																											
		}
		catch (Exception e) 
		{
			FREUtils.handleException( PushNotificationsExtension.context, e );
		}
		
		return notification;
	}
	
	
	
}
