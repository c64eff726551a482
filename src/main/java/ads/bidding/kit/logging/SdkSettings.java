/*
 * Process-wide static settings. initialize stores the context and identifiers that EventTracker
 * copies into its log line, and enabled gates both EventTracker.send and AuctionReporter's
 * reports. The fields are volatile, so a change made on one thread is seen by the auction threads.
 */
package ads.bidding.kit.logging;

import android.content.Context;

/**
 * Holds what the SDK was started with, and the switch that the event log and the auction reports
 * honour.
 */
public class SdkSettings {
	public static final String TAG = "SdkSettings";

	public static volatile Context context;
	public static volatile String advertisingId;
	public static volatile String sdkVersion;
	public static volatile String extra;
	/**
	 * Starts true, so events are written until setEnabled(false) is called. initialize leaves it
	 * unchanged.
	 */
	public static volatile boolean enabled = true;

	public static void initialize(Context context, String advertisingId, String sdkVersion,
			String extra) {
		SdkSettings.context = context;
		SdkSettings.advertisingId = advertisingId;
		SdkSettings.sdkVersion = sdkVersion;
		SdkSettings.extra = extra;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		SdkSettings.enabled = enabled;
	}
}
