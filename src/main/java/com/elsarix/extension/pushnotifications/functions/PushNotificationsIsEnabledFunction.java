/*
 * Reports to the AIR side whether a GCM registration ID is currently held.
 */
package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.pushnotifications.PushNotificationsContext;
import com.elsarix.extension.pushnotifications.util.FREUtils;

public class PushNotificationsIsEnabledFunction implements FREFunction
{
	
	public static String 		TAG = PushNotificationsIsEnabledFunction.class.getSimpleName();

	
	public FREObject call(FREContext context, FREObject[] args)
	{
		// True while the device is registered with GCM, false otherwise.
		try
		{
			// registrationID is set by GCMIntentService.onRegistered and reset to "" by
			// onUnregistered; if it throws, the exception is reported and null is returned.
			return FREObject.newObject( PushNotificationsContext.registrationID.length() > 0 );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		return null;
	}
	
	
}
