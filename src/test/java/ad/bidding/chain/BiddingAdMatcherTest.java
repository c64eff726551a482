/*
 * Robolectric tests that pin down how BiddingAdMatcher ranks controllers and decides availability.
 * Each test arranges admobHigh and admobLow, with configured prices 4.0 and 2.0, in a chosen order
 * together with controllers from fb. Tests drive the matcher by calling bid on a controller and
 * the matcher's load callbacks. They then check isFirstInChain, isAvailable and flags recorded on
 * the controllers. Later tests tie the creative request to the configured prices, not the bid
 * price. The last test advances the main looper, so a delayed task posted there decides the
 * creative request.
 */
package ad.bidding.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.spirit.ads.ad.controller.NetworkAdController;
import com.spirit.ads.ad.load.strategy.AdLoadStrategy;
import com.spirit.ads.ad.request.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BiddingAdMatcherTest {
    /**
     * 4.0 and 2.0 bracket the bids used below, so a bid of 3.0 ranks between them.
     */
    private final NetworkAdController admobHigh = new NetworkAdController(50002, 0, "admob-high", 4.0);
    private final NetworkAdController admobLow = new NetworkAdController(50002, 1, "admob-low", 2.0);

    /**
     * Every fb controller shares the first two constructor values and differs only by placement id
     * and configured price.
     */
    private static NetworkAdController fb(String placementId, double configuredEcpm) {
        return new NetworkAdController(50001, 2, placementId, configuredEcpm);
    }

    /**
     * loadMode goes straight into the AdLoadStrategy. The tests use 1 and 2 and expect different
     * selection timing.
     */
    private static BiddingAdMatcher matcher(int loadMode, NetworkAdController... controllers) {
        return new BiddingAdMatcher(new AdLoadStrategy<AdRequest>(loadMode), Arrays.asList(controllers));
    }

    @Test
    public void bidSuccessInsertsByPriceAndTellsNeighbours() {
        NetworkAdController fb = fb("fb", 1.0);
        BiddingAdMatcher matcher = matcher(1, admobLow, fb, admobHigh);
        final int[] callbacks = new int[1];
        // An array element acts as a counter the lambda can change, because captured locals must
        // be effectively final.
        matcher.setCallback(() -> callbacks[0]++);

        fb.bid(3.0);
        assertEquals(1, callbacks[0]);
        // The neighbours come as name then configured price, higher one first.
        assertEquals(Arrays.asList("admob-high", 4.0, "admob-low", 2.0), fb.getNeighbourPrices());

        // Ranked between the two AdMob controllers: behind the higher, ahead of the lower.
        matcher.onAdLoadSuccess(fb);
        assertFalse(matcher.isFirstInChain());
        matcher.onAdLoadSuccess(admobLow);
        // Two lower-ranked loads still leave the matcher unavailable. The top controller's load
        // makes it available and first in chain.
        assertFalse(matcher.isAvailable());
        matcher.onAdLoadSuccess(admobHigh);
        assertTrue(matcher.isAvailable());
        assertTrue(matcher.isFirstInChain());
    }

    @Test
    public void firstInChainWaitsForPendingBids() {
        NetworkAdController fb = fb("fb", 1.0);
        BiddingAdMatcher matcher = matcher(1, admobHigh, admobLow, fb);

        matcher.onAdLoadSuccess(admobHigh);
        // admobHigh has loaded, but fb's bid is pending and could outrank it. fb's 3.0 then ranks
        // below 4.0 and lets admobHigh count as first.
        assertFalse(matcher.isFirstInChain());
        fb.bid(3.0);
        assertTrue(matcher.isFirstInChain());
    }

    @Test
    public void loadModeTwoSelectsOnlyAfterEveryBid() {
        NetworkAdController first = fb("fb-1", 1.0);
        NetworkAdController second = fb("fb-2", 1.0);
        BiddingAdMatcher matcher = matcher(2, admobHigh, first, second);

        first.bid(5.0);
        matcher.onAdLoadSuccess(first);
        // In load mode 2, nothing is selected while the second bid is outstanding, even though
        // first loaded at 5.0.
        assertFalse(first.getSelected());

        second.bid(1.0);
        matcher.onAdLoadSuccess(second);
        // Once both bids are in, the higher one (5.0 against 1.0) is selected and the other is
        // deselected.
        assertTrue(first.getSelected());
        assertTrue(second.getDeselected());
    }

    @Test
    public void altMatcherKeepsTheGivenOrderAndDropsAFailedBid() {
        NetworkAdController fb = fb("fb", 1.0);
        List<NetworkAdController> controllers = Arrays.asList(fb, admobLow, admobHigh);
        BiddingAdMatcher matcher = new AltBiddingAdMatcher(new AdLoadStrategy<AdRequest>(1), controllers);

        fb.bid(3.0);
        // The failed fb drops out, so admobLow, next in the given order, is first although
        // admobHigh has not loaded.
        matcher.onAdLoadFailure(fb);
        matcher.onAdLoadSuccess(admobLow);
        assertTrue(matcher.isFirstInChain());
    }

    @Test
    public void loadedAdmobAtOrAboveTheFbPriceSkipsTheCreative() {
        NetworkAdController fb = fb("fb", 4.0);
        BiddingAdMatcher matcher = matcher(1, admobHigh, admobLow, fb);
        // The optimizer compares configured prices, so the bid's own price does not count.
        fb.bid(9.0);
        assertFalse(fb.getCreativeSkipped());

        matcher.onAdLoadSuccess(admobHigh);
        // admobHigh's configured 4.0 equals fb's 4.0. A price at or above fb's skips the creative.
        assertTrue(fb.getCreativeSkipped());
        assertFalse(fb.getCreativeRequested());
    }

    @Test
    public void fbAboveEveryAdmobRequestsTheCreative() {
        NetworkAdController fb = fb("fb", 5.0);
        matcher(1, admobHigh, admobLow, fb);
        fb.bid(5.0);
        // fb's configured 5.0 tops both 4.0 and 2.0, so the creative is requested at the bid
        // without any load.
        assertTrue(fb.getCreativeRequested());
    }

    @Test
    public void afterTheTimeoutFbAboveEveryLoadedRequestsTheCreative() {
        NetworkAdController fb = fb("fb", 3.0);
        BiddingAdMatcher matcher = matcher(1, admobHigh, admobLow, fb);
        matcher.onAdLoadSuccess(admobLow);
        fb.bid(3.0);
        // admobLow's 2.0 is below fb's 3.0, but admobHigh at 4.0 has not loaded, so the request
        // waits.
        assertFalse(fb.getCreativeRequested());

        // idleFor runs the tasks posted within seven seconds. With only admobLow loaded, fb is
        // above every loaded controller and requests the creative.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(fb.getCreativeRequested());
    }
}
