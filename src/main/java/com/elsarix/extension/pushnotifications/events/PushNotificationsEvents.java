/*
 * Defines the status-event codes sent to the AIR side and turns an intent's extras into the JSON
 * string that goes with them. The receiver and the GCM service both use
 * getNotificationPayloadForEvent to build every notification payload.
 */
package com.elsarix.extension.pushnotifications.events;

import android.content.Intent;

import com.elsarix.extension.pushnotifications.PushNotificationsExtension;
import com.elsarix.extension.pushnotifications.util.FREUtils;

import java.util.Set;

import org.json.JSONObject;

public class PushNotificationsEvents
{
		
	/**
	 * Each value is passed as the code argument of dispatchStatusEventAsync, so AIR-side listeners
	 * must match these exact strings.
	 */
	public static 	String 	NOTIFICATION_RECEIVED				= "notification:received";
	public static 	String 	NOTIFICATION_RECEIVED_FOREGROUND    = "notification:received:foreground";
	public static 	String 	NOTIFICATION_RECEIVED_BACKGROUND    = "notification:received:background";
	
	public static 	String 	REGISTERING						= "notification:registering";
	public static 	String 	REGISTER_SUCCESS				= "notification:register:success";
	public static 	String 	REGISTER_FAIL					= "notification:register:fail";
	public static 	String 	UNREGISTERED 					= "notification:unregister";
	public static 	String 	ERROR							= "notification:error";
	
	/**
	 * Returns "" for a null intent, for null extras, or after any exception, which is logged
	 * through FREUtils; otherwise it returns a JSON object of the extras.
	 */
	public static String getNotificationPayloadForEvent(Intent intent){
		String parameters = "";
		try{
			if(intent != null && intent.getExtras() != null){
				Set<String> keys = intent.getExtras().keySet();
				JSONObject json = new JSONObject();

				for(String key : keys){
					// getStringExtra gives null for a non-String extra, and JSONObject.put with a
					// null value drops the key, so only string extras reach the JSON.
					json.put(key, intent.getStringExtra(key));
				}
				
				parameters = json.toString();
			}
		}catch (Exception e){
			FREUtils.handleException( PushNotificationsExtension.context, e );
		}
		return parameters;
	}
}
