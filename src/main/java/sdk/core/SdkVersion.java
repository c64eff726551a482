/*
 * Holds the version string passed to SdkSettings during Sdk initialization.
 */
package sdk.core;

public class SdkVersion {
	public static final String VERSION = "0.5.1";
}
