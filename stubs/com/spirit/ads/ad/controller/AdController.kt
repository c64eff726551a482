// Stand-in for the mediation SDK (com.spirit.ads), which no registry serves: only what ad.bidding.chain calls.
package com.spirit.ads.ad.controller

interface AdController {
    fun getPlatformId(): Int

    fun getStep(): Int

    fun getPlatformName(): String

    fun getPlacementId(): String
}
