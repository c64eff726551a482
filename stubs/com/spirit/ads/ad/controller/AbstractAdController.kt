// Stand-in for the mediation SDK (com.spirit.ads), which no registry serves: only what ad.bidding.chain calls.
package com.spirit.ads.ad.controller

abstract class AbstractAdController : AdController {
    /**
     * The current price: a bid's once it succeeded, else the configured one.
     */
    abstract fun getEcpm(): Double

    /**
     * The price configured for the placement.
     */
    abstract fun getConfiguredEcpm(): Double
}
