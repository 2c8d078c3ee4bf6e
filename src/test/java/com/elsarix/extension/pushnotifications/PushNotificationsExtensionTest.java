/*
 * Tests the extension end to end on Robolectric: each test starts a fresh application and context
 * through PushNotificationsExample.start, feeds GCM registration intents or receiver broadcasts,
 * then checks the isEnabled function, the static notificationString and the ordered status events
 * that the context recorded.
 */
package com.elsarix.extension.pushnotifications;

import static com.elsarix.extension.pushnotifications.PushNotificationsExample.gcm;
import static com.elsarix.extension.pushnotifications.PushNotificationsExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import air.com.fictionlabs.apobondoehni.AppEntry;

import com.adobe.fre.FREContext;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsExtensionTest
{
	private static final String	REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	
	private Application	application;
	private FREContext	context;
	
	@Before
	public void setUp()
	{
		application = RuntimeEnvironment.getApplication();
		context = start( null );
	}
	
	private boolean isEnabled()
	{
		return context.getFunctions().get( "isEnabled" ).call( context, null ).getAsBool();
	}
	
	@Test
	public void registrationSetsIsEnabledAndIsDispatched()
	{
		assertFalse( isEnabled() );
		gcm( new Intent( REGISTRATION ).putExtra( "registration_id", "id-1" ) );
		assertTrue( isEnabled() );
		// An unregistered extra for the same id is expected to turn isEnabled back off and to
		// dispatch an unregister event after the register one.
		gcm( new Intent( REGISTRATION ).putExtra( "unregistered", "id-1" ) );
		assertFalse( isEnabled() );
		assertEquals( Arrays.asList( "notification:register:success id-1", "notification:unregister id-1" ), context.events );
	}
	
	@Test
	public void launchIntentExtrasAreDispatchedOnce()
	{
		// The plain launch from setUp carries no extras, so nothing is dispatched; a second start
		// with a message extra is expected to dispatch exactly one received event holding those
		// extras as JSON.
		assertTrue( context.events.isEmpty() );
		Bundle extras = new Bundle();
		extras.putString( "message", "hi" );
		context = start( extras );
		assertEquals( Arrays.asList( "notification:received {\"message\":\"hi\"}" ), context.events );
	}
	
	@Test
	public void selectedNotificationStartsTheApplicationAndDispatches()
	{
		// A tapped notification is simulated by delivering this action straight to the receiver,
		// which is expected to store the payload, bring AppEntry to the front with the same
		// extras, and dispatch it.
		Intent selected = new Intent( "air.com.fictionlabs.apobondoehni.PUSHNOTIFICATION_SELECTED" ).putExtra( "message", "hi" );
		new PushNotificationsReceiver().onReceive( application, selected );
		
		assertEquals( "{\"message\":\"hi\"}", PushNotificationsReceiver.notificationString );
		Intent started = shadowOf( application ).getNextStartedActivity();
		assertEquals( AppEntry.class.getName(), started.getComponent().getClassName() );
		assertEquals( "hi", started.getStringExtra( "message" ) );
		assertTrue( ( started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT ) != 0 );
		assertEquals( Arrays.asList( "notification:received {\"message\":\"hi\"}" ), context.events );
	}
	
	@Test
	public void otherActionsAreIgnored()
	{
		// Any other action must leave the payload, the started activities and the events
		// untouched.
		new PushNotificationsReceiver().onReceive( application, new Intent( "other" ).putExtra( "message", "hi" ) );
		
		assertEquals( "", PushNotificationsReceiver.notificationString );
		assertNull( shadowOf( application ).getNextStartedActivity() );
		assertTrue( context.events.isEmpty() );
	}
	
}
