/*
 * Events and queries a chain tracker answers: load results, active controller, callback and chain
 * position.
 */
package ad.bidding.chain

import com.spirit.ads.ad.controller.AdController

interface BiddingListener {

    fun setActiveController(controller: AdController?)

    fun onAdLoadFailure(controller: AdController)

    fun setCallback(callback: Runnable?)

    fun onAdLoadSuccess(controller: AdController)

    fun isFirstInChain(): Boolean

    fun isAvailable(): Boolean
}
