/*
 * Checks Sdk's start rules: the first initializeWithExtra wins, the SDK version, advertising id
 * and extra are filled in on a background thread, and a null context throws without marking the
 * SDK started. reset clears the static state so it does not carry over between tests.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import ads.bidding.kit.logging.SdkSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	private Context context;

	@Before
	public void reset() {
		context = RuntimeEnvironment.getApplication();
		Sdk.initialized = false;
		Sdk.extra = null;
		SdkSettings.sdkVersion = null;
		SdkSettings.enabled = true;
	}

	@Test
	public void firstStartWinsAndLoadsSettingsInTheBackground() throws Exception {
		// The test expects this value to come back as SdkSettings.advertisingId.
		Settings.Secure.putString(context.getContentResolver(), "advertising_id", "ad-id-1");
		Sdk.initializeWithExtra(context, "{\"a\":1}");
		Sdk.initializeWithExtra(context, "{\"b\":2}");

		assertEquals("{\"a\":1}", Sdk.getExtra());
		assertEquals(context, Sdk.getAppContext());
		// Waits up to about two seconds, 100 times 20 ms, for sdkVersion, which reset set to null,
		// to be filled by the background load.
		for (int i = 0; i < 100 && SdkSettings.sdkVersion == null; i++) {
			Thread.sleep(20);
		}
		assertEquals(SdkVersion.VERSION, SdkSettings.sdkVersion);
		assertEquals("ad-id-1", SdkSettings.advertisingId);
		assertEquals("{\"a\":1}", SdkSettings.extra);
	}

	@Test
	public void nullContextThrowsAndLeavesTheSdkUnstarted() {
		try {
			Sdk.initialize(null);
			fail("a null context must throw");
		} catch (IllegalArgumentException expected) {
		}
		assertFalse(Sdk.initialized);
	}
}
