// A stand-in for the Adobe AIR runtime's Java extension API: the context between an extension and
// ActionScript. The host sets the activity; dispatched status events are kept, in order, in events.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
	/** The activity the AIR application runs in, set by the host. */
	public static Activity activity;

	/** What the ActionScript side receives: each status event as code + " " + level. */
	public final List<String> events = new ArrayList<String>();

	public Activity getActivity()
	{
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level)
	{
		// Only records; AIR delivers it to ActionScript asynchronously.
		events.add(code + " " + level);
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
