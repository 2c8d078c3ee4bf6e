package com.elsarix.extension.pushnotifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import air.com.fictionlabs.apobondoehni.AppEntry;

import com.adobe.fre.FREContext;
import com.elsarix.extension.pushnotifications.gcm.GCMIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The AIR host's part, on Robolectric: starts the application, loads the extension as AIR does,
 * delivers GCM's intents, calls "isEnabled" and prints the status events that ActionScript receives.
 * Run with: mvn -B test -Dtest=PushNotificationsExample
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsExample
{
	
	@Test
	public void run()
	{
		FREContext context = start( null );
		gcm( new Intent( "com.google.android.c2dm.intent.REGISTRATION" ).putExtra( "registration_id", "example-registration-id" ) );
		gcm( new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "id", "1" ).putExtra( "tickerText", "Hello" )
				.putExtra( "contentTitle", "Example" ).putExtra( "contentText", "A message from GCM" ) );
		
		// True here because the registration above set an id.
		System.out.println( "isEnabled: " + context.getFunctions().get( "isEnabled" ).call( context, null ).getAsBool() );
		for ( String event : context.events )
			System.out.println( event );
	}
	
	/**
	 * Resets the statics, starts AppEntry from the launch intent (with these extras, if any) and
	 * creates the extension's context as AIR does.
	 */
	public static FREContext start(Bundle extras)
	{
		// The statics survive between tests in one JVM, so each start puts them back to their
		// initial values.
		PushNotificationsContext.senderID = "example-sender";
		PushNotificationsContext.registrationID = "";
		PushNotificationsContext.backoffTimeMs = 2000;
		PushNotificationsReceiver.notificationString = "";
		
		Context application = RuntimeEnvironment.getApplication();
		Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage( application.getPackageName() );
		// The extras stand for the payload a tapped notification puts in the launch intent.
		if ( extras != null )
			launchIntent.putExtras( extras );
		// Set before createContext, which reads the activity to handle its launch intent.
		FREContext.activity = Robolectric.buildActivity( AppEntry.class, launchIntent ).setup().get();
		
		PushNotificationsExtension extension = new PushNotificationsExtension();
		extension.initialize();
		return extension.createContext( null );
	}
	
	/**
	 * GCM's part: delivers an intent to a newly created GCMIntentService.
	 */
	public static void gcm(Intent intent)
	{
		// A new service for each intent, as the GCM service delivers them.
		Robolectric.buildIntentService( GCMIntentService.class, intent ).create().handleIntent();
	}
	
}
