// Stand-in for the mediation SDK (com.spirit.ads), which no registry serves: only what ad.bidding.chain calls.
package com.spirit.ads.platform

object AdTypeFilter {
    /**
     * Platform ids that bid: 50001, the FB bidding platform.
     */
    private val biddingPlatforms = setOf(50001)

    fun isEligible(type: Int): Boolean = type in biddingPlatforms

    fun isAltEligible(type: Int): Boolean = type in biddingPlatforms
}
