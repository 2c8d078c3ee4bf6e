package air.com.fictionlabs.apobondoehni;

/**
 * Simple command line app to print the version
 *
 */
public class GetVersionCode
{

	/**
	 * Output is only the bare version string, with no other text.
	 */
	public static void main(String[] aArgs)
	{
		System.out.println("6.0.0");
	}
}
