// Stand-in for the mediation SDK (com.spirit.ads), which no registry serves: only what ad.bidding.chain calls.
package com.spirit.ads.protocol

interface FbBiddingExt {
    fun hasCreative(): Boolean

    fun requestCreative()

    fun skipCreative()
}
