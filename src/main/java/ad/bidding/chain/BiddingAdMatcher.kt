/*
 * Tracks an ad chain in which eligible types bid asynchronously. Non-eligible controllers start in
 * an ordered list, and each eligible one is inserted into that list only when its bid succeeds.
 * Load success and failure events then update the top loaded controller and the readiness flag,
 * and tell successful bidders to select or deselect; a WinRateOptimizer built over all controllers
 * receives the same events. Subclasses may change isEligibleType and filterAndSort, but both run
 * from init, so they must not rely on subclass state.
 */
package ad.bidding.chain

import com.spirit.ads.ad.adapter.core.SortAlgorithmCore
import com.spirit.ads.ad.controller.AbstractAdController
import com.spirit.ads.ad.controller.AdController
import com.spirit.ads.ad.load.strategy.AdLoadStrategy
import com.spirit.ads.ad.request.AdRequest
import com.spirit.ads.mediation.wrapper.BiddingAdWrapper
import com.spirit.ads.platform.AdTypeFilter
import com.spirit.ads.protocol.BiddingCallback
import com.spirit.ads.protocol.IBiddingExt
import com.spirit.ads.utils.Logger

open class BiddingAdMatcher(
    private val loadStrategy: AdLoadStrategy<AdRequest>,
    private val controllers: List<AdController>
) : BiddingListener {

    /**
     * Starts true, so isAvailable reports true before any load result arrives; each
     * onAdLoadSuccess overwrites it.
     */
    private var isReady: Boolean = true

    /**
     * Run only when a successful bid actually inserts its controller into sortedControllers.
     */
    private var biddingCallback: Runnable? = null

    /**
     * Controllers whose bid succeeded, never removed; these are the only ones
     * updateControllerStates selects or deselects.
     */
    private val successfulControllers = mutableListOf<AdController>()

    /**
     * Ranked chain in which a lower index ranks higher; a controller leaves it when its load
     * fails.
     */
    private val sortedControllers: MutableList<AdController>

    /**
     * Eligible controllers still awaiting a bid result; a bid success or a load failure removes
     * them.
     */
    private val biddingControllers: MutableSet<AdController>

    private val winRateOptimizer: WinRateOptimizer

    /**
     * Starts as the non-eligible controllers with positive eCPM, and gains each platform-50001
     * controller whose bid succeeds; used only for neighbour prices.
     */
    private val fbControllers: MutableSet<AdController>

    /**
     * Loaded controller with the lowest chain index seen so far; never cleared.
     */
    private var topController: AdController? = null

    private var activeController: AdController? = null

    /**
     * Orders by getEcpm descending, e.g. 3.0, 1.5, then -1.0 for any non-positive value.
     */
    private class EcpmComparator : Comparator<AdController> {
        override fun compare(o1: AdController, o2: AdController): Int {
            return compareValues(getEcpm(o2), getEcpm(o1))
        }
    }

    init {
        biddingControllers = controllers
            .filter { isEligibleType(it.getPlatformId()) }
            .toMutableSet()

        sortedControllers = filterAndSort(controllers)
        winRateOptimizer = WinRateOptimizer(controllers)

        // Listen for the bidding result of every bidding controller
        biddingControllers.toList().forEach { controller ->
            val target = if (controller is BiddingAdWrapper) controller.getInnerController() else controller
            (target as IBiddingExt).registerCallback(object : BiddingCallback {
                // The callback reports the inner controller, so candidates are unwrapped before
                // matching; the break right after the removal stops iteration over the modified
                // set.
                override fun onBiddingSuccess(controller: AdController) {
                    updateFbWinRate(controller)
                    for (candidate in biddingControllers) {
                        val inner = if (candidate is BiddingAdWrapper) candidate.getInnerController() else candidate
                        if (controller != inner) continue
                        logBiddingStatus("Bidding success=>", candidate)
                        successfulControllers.add(candidate)
                        biddingControllers.remove(candidate)
                        if (insertIfEligible(candidate)) {
                            biddingCallback?.run()
                        }
                        break
                    }
                    // Gets the unwrapped controller, not the wrapper held in the chain.
                    winRateOptimizer.onFbBiddingSuccess(controller)
                }

                override fun onBiddingFailure(controller: AdController) { }
            })
        }

        // getEcpm maps non-positive values to -1.0, so the > 0 test drops them.
        fbControllers = controllers
            .filter { !isEligibleType(it.getPlatformId()) && getEcpm(it) > 0 }
            .toMutableSet()
    }

    /**
     * Returns false for non-eligible types, so the bidding callback is not run for them.
     */
    private fun insertIfEligible(controller: AdController): Boolean {
        if (!isEligibleType(controller.getPlatformId())) return false
        val index = SortAlgorithmCore.findInsertIndex(sortedControllers, controller)
        sortedControllers.add(index, controller)
        return true
    }

    private fun logBiddingStatus(prefix: String, controller: AdController?) {
        controller?.let {
            val index = sortedControllers.indexOf(it)
            val ecpm = (it as AbstractAdController).getEcpm()
            Logger.debug("BiddingAdMatcher==>$prefix index:$index,step:${it.getStep()},platform:${it.getPlatformName()},ecpm:$ecpm")
        }
    }

    /**
     * Neighbours come from the descending list, where prev has the next higher eCPM and next the
     * next lower; e.g. 5.0, 3.0 (this), 1.0 gives prev 5.0 and next 1.0. A missing side gets null
     * and -1.0.
     */
    private fun updateFbWinRate(controller: AdController) {
        if (controller.getPlatformId() != 50001) return

        fbControllers.add(controller)
        val sorted = fbControllers.toList().sortedWith(EcpmComparator())
        val index = sorted.indexOf(controller)

        val (prevPlacementId, prevEcpm) = if (index - 1 >= 0) {
            sorted[index - 1].let { it.getPlacementId() to getEcpm(it) }
        } else null to -1.0

        val (nextPlacementId, nextEcpm) = if (index + 1 < sorted.size) {
            sorted[index + 1].let { it.getPlacementId() to getEcpm(it) }
        } else null to -1.0

        (controller as? IBiddingExt)?.setNeighbourPrices(prevPlacementId, prevEcpm, nextPlacementId, nextEcpm)
    }

    /**
     * Does nothing until a top controller exists. In mode 2 it also waits for every pending bid; a
     * controller missing from the chain has index -1, so it never counts as ranked below the top.
     */
    private fun updateControllerStates() {
        if (successfulControllers.isEmpty()) return

        if (loadStrategy.getLoadMode() != 2) {
            val top = topController ?: return
            successfulControllers.toList().forEach { controller ->
                val target = if (controller is BiddingAdWrapper) controller.getInnerController() else controller
                if (target is IBiddingExt) {
                    val active = activeController
                    // With an active controller set, only that one is selected and every other
                    // successful bidder is deselected.
                    if (active != null) {
                        if (active == controller) target.select() else target.deselect()
                    } else if (sortedControllers.indexOf(top) < sortedControllers.indexOf(controller)) {
                        target.deselect()
                    }
                }
            }
        } else {
            if (biddingControllers.isNotEmpty()) return
            val top = topController ?: return
            successfulControllers.toList().forEach { controller ->
                val target = if (controller is BiddingAdWrapper) controller.getInnerController() else controller
                if (target is IBiddingExt) {
                    // The top is selected only when it also heads the chain.
                    if (top == controller && sortedControllers[0] == controller) {
                        target.select()
                    } else if (sortedControllers.indexOf(top) < sortedControllers.indexOf(controller)) {
                        target.deselect()
                    }
                }
            }
        }
    }

    override fun setActiveController(controller: AdController?) {
        activeController = controller
        updateControllerStates()
    }

    /**
     * The chain and pending bids are updated before updateControllerStates, so states are computed
     * on the shrunken chain.
     */
    override fun onAdLoadFailure(controller: AdController) {
        logBiddingStatus("notifyAdLoadFailure=>", controller)
        sortedControllers.remove(controller)
        if (biddingControllers.remove(controller)) {
            logBiddingStatus("Bidding failure=>", controller)
        }
        updateControllerStates()
        winRateOptimizer.onAdmobFailure(controller)
    }

    override fun setCallback(callback: Runnable?) {
        biddingCallback = callback
    }

    /**
     * E.g. top at index 2: a success at index 1 becomes the top and sets isReady; a success at
     * index 4 clears isReady and leaves the top unchanged.
     */
    override fun onAdLoadSuccess(controller: AdController) {
        logBiddingStatus("notifyAdLoadSuccess=>", controller)
        val topIndex = topController?.let { sortedControllers.indexOf(it) } ?: -1
        val currentIndex = sortedControllers.indexOf(controller)
        isReady = topIndex == -1 || currentIndex < topIndex
        if (isReady) topController = controller
        updateControllerStates()
        winRateOptimizer.onAdmobSuccess(controller)
    }

    /**
     * True only when no bid is pending and the top loaded controller sits at index 0.
     */
    override fun isFirstInChain(): Boolean {
        if (biddingControllers.size > 0 || sortedControllers.size == 0) return false
        return topController == sortedControllers[0]
    }

    override fun isAvailable(): Boolean = isReady

    open fun isEligibleType(adType: Int): Boolean {
        return AdTypeFilter.isEligible(adType)
    }

    /**
     * Base version drops eligible types and orders the rest with SortAlgorithmCore.sort.
     */
    open fun filterAndSort(controllers: List<AdController>): MutableList<AdController> {
        return SortAlgorithmCore.sort(
            controllers.filterNot { AdTypeFilter.isEligible(it.getPlatformId()) }
        )
    }

    companion object {
        /**
         * Maps 0.0 and negative values to -1.0, so they rank equally and last.
         */
        @JvmStatic
        fun getEcpm(controller: AdController): Double {
            val value = (controller as AbstractAdController).getEcpm()
            return if (value <= 0) -1.0 else value
        }
    }
}
