/*
 * Tests how GCMIntentService turns GCM's registration errors and messages into status events,
 * retry alarms and system notifications. Each test starts a fresh context, delivers intents
 * through PushNotificationsExample.gcm and inspects the recorded events along with Robolectric's
 * shadows of the notification, alarm and activity managers. Messages count as foreground unless
 * toBackground replaces the process list, and tap fires a notification's content intent.
 */
package com.elsarix.extension.pushnotifications.gcm;

import static com.elsarix.extension.pushnotifications.PushNotificationsExample.gcm;
import static com.elsarix.extension.pushnotifications.PushNotificationsExample.start;
import static com.elsarix.extension.pushnotifications.events.PushNotificationsEvents.getNotificationPayloadForEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import air.com.fictionlabs.apobondoehni.R;

import com.adobe.fre.FREContext;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.PushNotificationsExtension;
import com.elsarix.extension.pushnotifications.PushNotificationsReceiver;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest
{
	private static final String	REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String	RETRY = "com.elsarix.extension.pushnotifications.gcm.intent.RETRY";
	
	private Application	application;
	private FREContext	context;
	private ShadowNotificationManager	notifications;
	
	@Before
	public void setUp()
	{
		application = RuntimeEnvironment.getApplication();
		context = start( null );
		notifications = shadowOf( (NotificationManager) application.getSystemService( Context.NOTIFICATION_SERVICE ) );
	}
	
	/**
	 * Builds a message whose id, ticker, title and text all derive from one string, so
	 * message("7") yields notification id 7 with title "title 7".
	 */
	private static Intent message(String id)
	{
		return new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "id", id )
				.putExtra( "tickerText", "ticker " + id ).putExtra( "contentTitle", "title " + id ).putExtra( "contentText", "text " + id );
	}
	
	private void toBackground()
	{
		// One process named after the package, with background importance, so
		// ApplicationState.isForegroundApplication returns false.
		RunningAppProcessInfo process = new RunningAppProcessInfo( application.getPackageName(), 0, null );
		process.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf( (ActivityManager) application.getSystemService( Context.ACTIVITY_SERVICE ) ).setProcesses( Arrays.asList( process ) );
	}
	
	private void tap(int notificationID) throws Exception
	{
		notifications.getNotification( notificationID ).contentIntent.send();
		// Sending the PendingIntent only queues the broadcast; idling the main looper delivers it.
		shadowOf( Looper.getMainLooper() ).idle();
	}
	
	@Test
	public void errorIsDispatched()
	{
		// A non-recoverable error is dispatched but leaves the backoff at its reset value of 2000
		// ms.
		gcm( new Intent( REGISTRATION ).putExtra( "error", "ACCOUNT_MISSING" ) );
		assertEquals( Arrays.asList( "notification:error ACCOUNT_MISSING" ), context.events );
		assertEquals( 2000, PushNotificationsContext.backoffTimeMs );
	}
	
	@Test
	public void serviceNotAvailableRetriesTheRegistrationLater() throws Exception
	{
		// SERVICE_NOT_AVAILABLE goes to onRecoverableError, which is expected to schedule the
		// retry at the current backoff and then double it: the alarm fires at now + 2000 and
		// backoffTimeMs becomes 4000.
		gcm( new Intent( REGISTRATION ).putExtra( "error", "SERVICE_NOT_AVAILABLE" ) );
		assertEquals( Arrays.asList( "notification:error SERVICE_NOT_AVAILABLE" ), context.events );
		assertEquals( 4000, PushNotificationsContext.backoffTimeMs );
		
		ScheduledAlarm alarm = shadowOf( (AlarmManager) application.getSystemService( Context.ALARM_SERVICE ) ).getNextScheduledAlarm();
		assertEquals( AlarmManager.ELAPSED_REALTIME, alarm.getType() );
		assertEquals( SystemClock.elapsedRealtime() + 2000, alarm.getTriggerAtMs() );
		// Firing the alarm must reach the retry receiver, whose token check passes, and start a
		// new REGISTER request to the GCM package with the sender set by start.
		alarm.operation.send();
		shadowOf( Looper.getMainLooper() ).idle();
		
		Intent registration = shadowOf( application ).getNextStartedService();
		assertEquals( "com.google.android.c2dm.intent.REGISTER", registration.getAction() );
		assertEquals( "com.google.android.gsf", registration.getPackage() );
		assertEquals( "example-sender", registration.getStringExtra( "sender" ) );
	}
	
	@Test
	public void retryWithAnotherTokenIsIgnored()
	{
		( (PushNotificationsContext) context ).initialiseRetryReceiver();
		// A token other than this process's TOKEN fails the receiver's check, so no registration
		// service is started.
		application.sendBroadcast( new Intent( RETRY ).putExtra( "token", "another" ) );
		shadowOf( Looper.getMainLooper() ).idle();
		assertNull( shadowOf( application ).getNextStartedService() );
	}
	
	@Test
	public void foregroundMessageIsDispatchedWithoutNotification()
	{
		// In the foreground a message yields two events, foreground then received, with the same
		// payload and no notification.
		gcm( message( "1" ) );
		String payload = getNotificationPayloadForEvent( message( "1" ) );
		assertEquals( Arrays.asList( "notification:received:foreground " + payload, "notification:received " + payload ), context.events );
		assertTrue( notifications.getAllNotifications().isEmpty() );
	}
	
	@Test
	public void backgroundMessageShowsANotification() throws Exception
	{
		toBackground();
		// The sound and vibrate extras are expected to set DEFAULT_SOUND and DEFAULT_VIBRATE on
		// the notification.
		Intent message = message( "7" ).putExtra( "sound", "default" ).putExtra( "vibrate", "true" );
		gcm( message );
		String payload = getNotificationPayloadForEvent( message );
		assertEquals( Arrays.asList( "notification:received:background " + payload ), context.events );
		
		Notification notification = notifications.getNotification( 7 );
		assertEquals( R.drawable.icon, notification.icon );
		assertEquals( "ticker 7", notification.tickerText.toString() );
		assertEquals( "title 7", shadowOf( notification ).getContentTitle().toString() );
		assertEquals( "text 7", shadowOf( notification ).getContentText().toString() );
		assertEquals( Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults );
		assertTrue( ( notification.flags & Notification.FLAG_AUTO_CANCEL ) != 0 );
		
		// Tapping the auto-cancel notification must hand the same payload to the receiver's
		// notificationString.
		tap( 7 );
		assertEquals( payload, PushNotificationsReceiver.notificationString );
	}
	
	@Test
	public void messagesThatShowNoNotification()
	{
		toBackground();
		// Without contentTitle no notification is shown, but the message is still dispatched as
		// received; a non-numeric id yields neither a notification nor an event.
		Intent untitled = new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "id", "4" ).putExtra( "contentText", "text" );
		gcm( untitled );
		gcm( message( "not a number" ) );
		assertEquals( Collections.singletonList( "notification:received " + getNotificationPayloadForEvent( untitled ) ), context.events );
		assertTrue( notifications.getAllNotifications().isEmpty() );
	}
	
	@Test
	public void notificationsWhileNotRunningCarryTheirOwnMessages() throws Exception
	{
		// With no running context nothing can be dispatched, so each notification must carry its
		// own message: tapping 1 and then 2 delivers each one's payload, not the latest.
		PushNotificationsExtension.context = null;
		gcm( message( "1" ) );
		gcm( message( "2" ) );
		assertTrue( context.events.isEmpty() );
		tap( 1 );
		assertEquals( getNotificationPayloadForEvent( message( "1" ) ), PushNotificationsReceiver.notificationString );
		tap( 2 );
		assertEquals( getNotificationPayloadForEvent( message( "2" ) ), PushNotificationsReceiver.notificationString );
	}
	
}
