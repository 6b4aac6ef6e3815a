/*
 * Builds the NavDirections for action_next out of directScanFragment. The constructor and
 * ActionNext are both private, so actionNext is the only way to create one. The action id and the
 * four argument keys travel together in that one object.
 */
package io.quabevan.zoov.view.map

import android.os.Bundle
import androidx.navigation.NavDirections
import io.quabevan.zoov.R

/** Safe Args directions of directScanFragment (main_graph). */
class DirectScanFragmentDirections private constructor() {
    /**
     * A data class, so two directions built with equal arguments compare equal.
     */
    private data class ActionNext(
        val bikeId: Int,
        val bikeAlreadyPaired: Boolean,
        val estimationId: String? = null,
        val skipPreferredBike: Boolean = false,
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_next

        /**
         * All four keys are written every time. estimationId is written even when it is null, so
         * the receiver sees the key with a null value rather than a missing key.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("bikeId", this.bikeId)
            result.putBoolean("bikeAlreadyPaired", this.bikeAlreadyPaired)
            result.putString("estimationId", this.estimationId)
            result.putBoolean("skipPreferredBike", this.skipPreferredBike)
            return result
        }
    }

    companion object {
        /**
         * Defaults mirror the ActionNext defaults, so actionNext(3, false) carries estimationId
         * null and skipPreferredBike false.
         */
        fun actionNext(
            bikeId: Int,
            bikeAlreadyPaired: Boolean,
            estimationId: String? = null,
            skipPreferredBike: Boolean = false,
        ): NavDirections = ActionNext(bikeId, bikeAlreadyPaired, estimationId, skipPreferredBike)
    }
}
