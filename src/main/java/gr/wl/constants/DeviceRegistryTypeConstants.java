package gr.wl.constants;

/**
 * 
 * Constants regarding Device Registry Types
 * 
 */

public class DeviceRegistryTypeConstants {
	/**
	 * A type is identified by these numbers alone, so they must stay distinct.
	 */
	public static final int CLOCK = 0;	//Signifies that the device is a Clock Device Registry
	public static final int SSS = 1;	//Signifies that the device is a SSS Device Registry
	public static final int ESS = 2;	//Signifies that the device is an ESS Device Registry
}
