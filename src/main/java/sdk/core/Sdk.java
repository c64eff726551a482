/*
 * Holds process-wide SDK state: the application context and an extra configuration string, both
 * set once by initialization. Settings are then initialized on a background executor.
 */
package sdk.core;

import android.content.Context;

import ads.bidding.kit.logging.SdkSettings;
import ads.bidding.kit.util.DeviceInfo;
import app.ads.bidding.executor.ExecutorHolder;

public class Sdk {

	public static volatile Context appContext;
	public static boolean initialized = false;
	public static volatile String extra;

	public static Context getAppContext() {
		return appContext;
	}

	public static String getExtra() {
		return extra;
	}

	/**
	 * Initialize the SDK settings.
	 *
	 * @param context The application's context.
	 */
	public static synchronized void initialize(final Context context) {
		// This passes an empty extra, so no configuration section is found and ChartboostConfig
		// keeps its default URL.
		Sdk.initializeWithExtra(context, "");
	}

	public static synchronized void initializeWithExtra(final Context context, String extra) {
		// Only the first successful call takes effect; later calls are ignored, including their
		// extra string.
		if (initialized) {
			return;
		}

		// A null context throws only when the SDK is not yet initialized.
		if (context == null) {
			throw new IllegalArgumentException("Missing Context");
		}

		appContext = context.getApplicationContext();
		initialized = true;
		Sdk.extra = extra;

		// SdkSettings initialization runs on the executor, so it may finish after this method
		// returns.
		ExecutorHolder.executor.execute(new Runnable() {
			@Override
			public void run() {
				SdkSettings.initialize(context, DeviceInfo.getAdvertisingId(context), SdkVersion.VERSION, extra);
			}
		});
	}

	public static synchronized boolean isEnabled() {
		return SdkSettings.isEnabled();
	}

	public static synchronized void setEnabled(boolean enabled) {
		SdkSettings.setEnabled(enabled);
	}
}
