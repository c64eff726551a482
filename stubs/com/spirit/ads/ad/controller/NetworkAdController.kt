// Stand-in for the mediation SDK (com.spirit.ads), which no registry serves: only what ad.bidding.chain calls.
package com.spirit.ads.ad.controller

import com.spirit.ads.protocol.BiddingCallback
import com.spirit.ads.protocol.FbBiddingExt
import com.spirit.ads.protocol.IBiddingExt

/**
 * Stands in for the SDK's network adapters: bid(price) sets its price, gives it a creative and
 * tells the registered callback. It keeps what the chain told it for a caller to read.
 */
class NetworkAdController(
    private val platformId: Int,
    private val step: Int,
    private val placementId: String,
    private val configuredEcpm: Double
) : AbstractAdController(), IBiddingExt, FbBiddingExt {
    private var callback: BiddingCallback? = null
    private var bidEcpm: Double? = null
    var selected = false
        private set
    var deselected = false
        private set
    var neighbourPrices: List<Any?> = emptyList()
        private set
    var creativeRequested = false
        private set
    var creativeSkipped = false
        private set

    fun bid(price: Double) {
        bidEcpm = price
        callback?.onBiddingSuccess(this)
    }

    override fun getPlatformId(): Int = platformId

    override fun getStep(): Int = step

    override fun getPlatformName(): String = "platform $platformId"

    override fun getPlacementId(): String = placementId

    override fun getEcpm(): Double = bidEcpm ?: configuredEcpm

    override fun getConfiguredEcpm(): Double = configuredEcpm

    override fun registerCallback(callback: BiddingCallback) {
        this.callback = callback
    }

    override fun setNeighbourPrices(prevPlacementId: String?, prevEcpm: Double, nextPlacementId: String?, nextEcpm: Double) {
        neighbourPrices = listOf(prevPlacementId, prevEcpm, nextPlacementId, nextEcpm)
    }

    override fun select() {
        selected = true
    }

    override fun deselect() {
        deselected = true
    }

    override fun hasCreative(): Boolean = bidEcpm != null

    override fun requestCreative() {
        creativeRequested = true
    }

    override fun skipCreative() {
        creativeSkipped = true
    }
}
