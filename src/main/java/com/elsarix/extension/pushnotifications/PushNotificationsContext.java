package com.elsarix.extension.pushnotifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.pushnotifications.functions.PushNotificationsIsEnabledFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The context that ActionScript talks to; its state is static, so it outlives any one context and
 * the tests reset it.
 */
public class PushNotificationsContext extends FREContext
{
	
	/**
	 * Set by the caller before GCM constructs the service.
	 */
	public static String 	senderID;
	
	/**
	 * The GCM registration id; an empty string while not registered.
	 */
	public static String 	registrationID = "";
	
	/**
	 * The wait before the next registration retry, doubled after each.
	 */
	public static long 		backoffTimeMs = 2000;
	
	/**
	 * Made once per process; ties the retry alarm to this process.
	 */
	public static final String	TOKEN = UUID.randomUUID().toString();
	
	private BroadcastReceiver	retryReceiver;
	
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		// ActionScript calls the function by this name.
		functions.put( "isEnabled", new PushNotificationsIsEnabledFunction() );
		return functions;
	}
	
	@Override
	public void dispose()
	{
		// Clearing the shared reference makes the application read as not running.
		PushNotificationsExtension.context = null;
	}
	
	/**
	 * Registers, once, the receiver of the retry alarm, which asks GCM to register again.
	 */
	public void initialiseRetryReceiver()
	{
		if ( retryReceiver != null )
			return;
		
		retryReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A broadcast with another token, or with none, starts nothing.
				if ( TOKEN.equals( intent.getStringExtra( "token" ) ) )
				{
					Intent registrationIntent = new Intent( "com.google.android.c2dm.intent.REGISTER" );
					registrationIntent.setPackage( "com.google.android.gsf" );
					// The broadcast PendingIntent identifies this application to the GCM service.
					registrationIntent.putExtra( "app", PendingIntent.getBroadcast( context, 0, new Intent(), 0 ) );
					registrationIntent.putExtra( "sender", senderID );
					context.startService( registrationIntent );
				}
			}
		};
		getActivity().registerReceiver( retryReceiver, new IntentFilter( "com.elsarix.extension.pushnotifications.gcm.intent.RETRY" ) );
	}
	
}
