// A stand-in for the Adobe AIR runtime's Java extension API: the interface of the class that AIR loads.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
