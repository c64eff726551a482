// Stand-in for the mediation SDK (com.spirit.ads), which no registry serves: only what ad.bidding.chain calls.
package com.spirit.ads.protocol

interface IBiddingExt {
    fun registerCallback(callback: BiddingCallback)

    fun setNeighbourPrices(prevPlacementId: String?, prevEcpm: Double, nextPlacementId: String?, nextEcpm: Double)

    fun select()

    fun deselect()
}
