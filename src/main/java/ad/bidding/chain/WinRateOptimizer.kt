/*
 * Decides once whether the platform-50001 bid winner fetches its creative or skips it, by
 * comparing configured eCPMs with those of the platform-50002 controllers. Every 50002 load
 * result, every 50001 bid success and a 7000 ms main-looper timeout call evaluateFbRequest. That
 * method does nothing once a decision is made, or until a winner with a creative is known. Events
 * from other platforms are ignored.
 */
package ad.bidding.chain

import android.os.Handler
import android.os.Looper
import com.spirit.ads.ad.controller.AbstractAdController
import com.spirit.ads.ad.controller.AdController
import com.spirit.ads.protocol.FbBiddingExt
import com.spirit.ads.utils.Logger

class WinRateOptimizer(allControllers: List<AdController>) {
    private val admobControllers: List<AdController> = allControllers.filter { it.getPlatformId() == 50002 }
    private val admobLoaded = mutableListOf<AdController>()
    private val admobFailed = mutableListOf<AdController>()
    /**
     * Latest winning bid; a later success overwrites it.
     */
    private var fbWinner: AdController? = null
    /**
     * Set by skipFbCreative or requestFbCreative; once true, every evaluation returns at once.
     */
    private var decided = false
    private var timedOut = false

    init {
        logFbStatus("AdMob ecpm如下：${admobControllers.map { getEcpm(it) }.joinToString(",")}")
        // After the timeout the FB decision no longer waits for the remaining AdMob results
        Handler(Looper.getMainLooper()).postDelayed({
            if (!timedOut) {
                timedOut = true
                evaluateFbRequest()
            }
        }, 7000)
    }

    fun onAdmobSuccess(controller: AdController) {
        if (controller.getPlatformId() == 50002) {
            logFbStatus("AdMob notifyAdLoadSuccess ${getEcpm(controller)}")
            admobLoaded.add(controller)
            evaluateFbRequest()
        }
    }

    fun onAdmobFailure(controller: AdController) {
        if (controller.getPlatformId() == 50002) {
            logFbStatus("AdMob notifyAdLoadFailure ${getEcpm(controller)}")
            admobFailed.add(controller)
            evaluateFbRequest()
        }
    }

    fun onFbBiddingSuccess(controller: AdController) {
        if (controller.getPlatformId() == 50001 && controller is FbBiddingExt) {
            logFbStatus("notifyFBbiddingSuccess ${getEcpm(controller)}")
            fbWinner = controller
            evaluateFbRequest()
        }
    }

    /**
     * Uses the configured eCPM, unlike BiddingAdMatcher.getEcpm, and does not map non-positive
     * values.
     */
    private fun getEcpm(controller: AdController?): Double {
        return (controller as AbstractAdController).getConfiguredEcpm()
    }

    private fun logFbStatus(message: String) {
        Logger.info("FBBiddingWinRateOptimization=>$message")
    }

    /**
     * Checks run in order, and an empty list counts as -1.0. E.g. 50002 eCPMs 4, 2 and 1, none
     * loaded, winner at 3: with 4 failed, 3 beats max(2, 1) and the creative is requested; with
     * nothing failed, it waits for 4 to load (skip), fail (request) or the timeout.
     */
    private fun evaluateFbRequest() {
        if (decided) return
        val controller = fbWinner
        if (controller != null && controller is FbBiddingExt && controller.hasCreative()) {
            val fbEcpm = getEcpm(controller)
            val maxLoaded = admobLoaded.map { getEcpm(it) }.maxOrNull() ?: -1.0
            if (fbEcpm <= maxLoaded) {
                skipFbCreative(controller)
            } else if (timedOut) {
                requestFbCreative(controller, "FB Bidding request creative because timeout and ecpm is bigger than Max(loaded).")
            } else if (fbEcpm > (admobControllers.map { getEcpm(it) }.maxOrNull() ?: -1.0)) {
                requestFbCreative(controller, "FB Bidding request creative because ecpm is bigger than Max(AllAdmob).")
            } else if (fbEcpm > ((admobControllers - admobFailed).map { getEcpm(it) }.maxOrNull() ?: -1.0)) {
                requestFbCreative(controller, "FB Bidding request creative because ecpm is bigger than Max(loaded or loading Admob).")
            }
        }
    }

    private fun skipFbCreative(controller: FbBiddingExt) {
        if (!decided) {
            decided = true
            controller.skipCreative()
            logFbStatus("FB Bidding do not need request creative because Max(loaded) is bigger than fb bidding.")
        }
    }

    private fun requestFbCreative(controller: FbBiddingExt, message: String) {
        if (!decided) {
            decided = true
            controller.requestCreative()
            logFbStatus(message)
        }
    }
}
