package com.elsarix.extension.pushnotifications.util;

public class Resources
{
	
	/**
	 * Reads the id from the package's R class, for example R.drawable.icon.
	 */
	public static int getResourceIdByName(String packageName, String className, String name) throws Exception
	{
		// Throws if the R class or the field does not exist.
		return Class.forName( packageName + ".R$" + className ).getField( name ).getInt( null );
	}
	
}
