/*
 * Rebuilds directScanFragment's arguments from a navigation Bundle. Each key that is missing falls
 * back to the same default the constructor declares, so an empty Bundle gives (null, false,
 * false).
 */
package io.quabevan.zoov.view.map

import android.os.Bundle
import androidx.navigation.NavArgs
import io.quabevan.zoov.network.model.estimation.Estimation

/** Safe Args of directScanFragment (main_graph). */
data class DirectScanFragmentArgs(
    val estimation: Estimation? = null,
    val skipPreferredBike: Boolean = false,
    val scanForResult: Boolean = false,
) : NavArgs {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): DirectScanFragmentArgs {
            // Gives the Bundle the app's class loader so the Serializable Estimation can be
            // rebuilt when it is read.
            bundle.setClassLoader(DirectScanFragmentArgs::class.java.classLoader)
            // The key check keeps the null default, and the nullable cast also accepts a key that
            // is present but holds null.
            val estimation = if (bundle.containsKey("estimation")) bundle.getSerializable("estimation") as Estimation? else null
            // getBoolean already yields false for a missing key, but the explicit check keeps the
            // default in one visible place for each argument.
            val skipPreferredBike = if (bundle.containsKey("skipPreferredBike")) bundle.getBoolean("skipPreferredBike") else false
            val scanForResult = if (bundle.containsKey("scanForResult")) bundle.getBoolean("scanForResult") else false
            return DirectScanFragmentArgs(estimation, skipPreferredBike, scanForResult)
        }
    }
}
