// Stand-in for the mediation SDK (com.spirit.ads), which no registry serves: only what ad.bidding.chain calls.
package com.spirit.ads.ad.adapter.core

import com.spirit.ads.ad.controller.AbstractAdController
import com.spirit.ads.ad.controller.AdController

object SortAlgorithmCore {
    /**
     * A new list by price, highest first, unpriced (0 or less) last; equal prices keep their order.
     */
    fun sort(controllers: List<AdController>): MutableList<AdController> =
        controllers.sortedByDescending { rank(it) }.toMutableList()

    /**
     * The index that keeps sorted in that order, after the controllers of an equal price.
     */
    fun findInsertIndex(sorted: List<AdController>, controller: AdController): Int {
        val index = sorted.indexOfFirst { rank(it) < rank(controller) }
        return if (index == -1) sorted.size else index
    }

    private fun rank(controller: AdController): Double {
        val ecpm = (controller as AbstractAdController).getEcpm()
        return if (ecpm <= 0) Double.NEGATIVE_INFINITY else ecpm
    }
}
