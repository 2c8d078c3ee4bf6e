// A stand-in for the Adobe AIR runtime's Java extension API: a function that ActionScript calls.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call(FREContext context, FREObject[] args);
}
