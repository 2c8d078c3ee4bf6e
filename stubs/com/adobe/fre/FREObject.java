// A stand-in for the Adobe AIR runtime's Java extension API: a value handed to or from ActionScript.
package com.adobe.fre;

public class FREObject
{
	private final boolean value;

	private FREObject(boolean value)
	{
		this.value = value;
	}

	public static FREObject newObject(boolean value)
	{
		return new FREObject(value);
	}

	public boolean getAsBool()
	{
		return value;
	}
}
