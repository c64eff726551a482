/*
 * Static helpers that each read one fact from Android system services or secure settings when
 * called, with nothing cached between calls. Every helper needs a valid Context. getCarrier and
 * getConnectionType fetch their service by casting the result of getSystemService. The settings
 * lookups give null or the supplied default when the key is absent.
 */
package ads.bidding.kit.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads the app and device facts that a bid request carries.
 */
public class DeviceInfo {
	public static final String TAG = "DeviceInfo";

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getCarrier(Context context) {
		final TelephonyManager telephony =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephony.getNetworkOperatorName();
	}

	/**
	 * OpenRTB's connection type: 1 ethernet, 2 wifi, 3 cellular, 0 unknown.
	 */
	public static int getConnectionType(Context context) {
		final ConnectivityManager connectivity =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, for example in airplane mode, this returns 0 instead of reading
		// a type.
		if (network == null) {
			return 0;
		}
		switch (network.getType()) {
			case ConnectivityManager.TYPE_ETHERNET:
				return 1;
			case ConnectivityManager.TYPE_WIFI:
				return 2;
			case ConnectivityManager.TYPE_MOBILE:
				return 3;
			// Any other network type, such as Bluetooth or VPN, also maps to 0.
			default:
				return 0;
		}
	}

	public static String getAdvertisingId(Context context) {
		// Settings.Secure.getString returns null when the key is not set.
		return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
	}

	public static boolean isLimitAdTrackingEnabled(Context context) {
		// Only a stored 1 counts as limited. A missing key takes the default 0, so it returns
		// false.
		return Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) == 1;
	}
}
