/*
 * Tracks chain steps alone: failures advance nextStep past each consecutive completed step,
 * successes keep the lowest loaded step, and the chain counts as first when both are equal.
 */
package ad.bidding.chain

import com.spirit.ads.ad.controller.AdController

class StepAdListener : BiddingListener {
    private var nextStep: Int = 0
    private var bestStep: Int = Int.MAX_VALUE
    private val completedSteps = mutableSetOf<Int>()
    /**
     * Whether the latest success beat every earlier one; starts true.
     */
    private var improved: Boolean = true

    override fun onAdLoadFailure(controller: AdController) {
        completedSteps.add(controller.getStep())
        while (completedSteps.contains(nextStep)) {
            nextStep++
        }
    }

    override fun onAdLoadSuccess(controller: AdController) {
        improved = controller.getStep() < bestStep
        if (improved) {
            bestStep = controller.getStep()
        }
    }

    override fun isFirstInChain(): Boolean {
        return bestStep == nextStep
    }

    override fun isAvailable(): Boolean = improved

    override fun setActiveController(controller: AdController?) { }

    override fun setCallback(callback: Runnable?) { }
}
