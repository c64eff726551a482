// Stand-in for the mediation SDK (com.spirit.ads), which no registry serves: only what ad.bidding.chain calls.
package com.spirit.ads.mediation.wrapper

import com.spirit.ads.ad.controller.AbstractAdController
import com.spirit.ads.ad.controller.AdController

/**
 * Wraps a controller and answers for it.
 */
class BiddingAdWrapper(private val inner: AbstractAdController) : AbstractAdController(), AdController by inner {
    fun getInnerController(): AdController = inner

    override fun getEcpm(): Double = inner.getEcpm()

    override fun getConfiguredEcpm(): Double = inner.getConfiguredEcpm()
}
