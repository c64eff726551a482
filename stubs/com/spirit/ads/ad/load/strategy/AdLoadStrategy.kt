// Stand-in for the mediation SDK (com.spirit.ads), which no registry serves: only what ad.bidding.chain calls.
package com.spirit.ads.ad.load.strategy

/**
 * How a chain loads its controllers; mode 2 waits for every bid before selecting.
 */
open class AdLoadStrategy<T>(private val loadMode: Int) {
    fun getLoadMode(): Int = loadMode
}
