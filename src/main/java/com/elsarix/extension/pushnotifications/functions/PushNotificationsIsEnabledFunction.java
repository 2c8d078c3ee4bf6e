package com.elsarix.extension.pushnotifications.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PushNotificationsIsEnabledFunction implements FREFunction
{
	
	public static String 		TAG = PushNotificationsIsEnabledFunction.class.getSimpleName();

	
	public FREObject call(FREContext context, FREObject[] args)
	{
		// Always returns null, so the caller receives no value.
		return null;
	}
	
	
}
