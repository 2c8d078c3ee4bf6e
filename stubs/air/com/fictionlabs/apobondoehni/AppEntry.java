// A stand-in for the Adobe AIR runtime's entry activity, the application's launcher.
package air.com.fictionlabs.apobondoehni;

import android.app.Activity;

public class AppEntry extends Activity
{
}
