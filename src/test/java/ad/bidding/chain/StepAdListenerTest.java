/*
 * A plain JUnit test of StepAdListener, using controllers that differ only by step. It checks that
 * a success counts as first in chain only once every lower step has failed. It also checks that
 * after step 3 succeeds, isAvailable reports false.
 */
package ad.bidding.chain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.spirit.ads.ad.controller.NetworkAdController;

import org.junit.Test;

public class StepAdListenerTest {
    private static NetworkAdController atStep(int step) {
        return new NetworkAdController(50002, step, "step-" + step, 1.0);
    }

    @Test
    public void successIsFirstInChainOnceEveryEarlierStepFailed() {
        StepAdListener listener = new StepAdListener();
        listener.onAdLoadFailure(atStep(1));
        listener.onAdLoadSuccess(atStep(2));
        // Step 0 has not reported yet, so step 2's success is not first.
        assertFalse(listener.isFirstInChain());

        listener.onAdLoadFailure(atStep(0));
        assertTrue(listener.isFirstInChain());
        assertTrue(listener.isAvailable());

        listener.onAdLoadSuccess(atStep(3));
        assertFalse(listener.isAvailable());
    }
}
