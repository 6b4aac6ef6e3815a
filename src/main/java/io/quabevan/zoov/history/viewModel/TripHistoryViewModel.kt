/*
 * One LiveData flag, holding no value until TripHistoryActivity sets it from the launch intent.
 */
package io.quabevan.zoov.history.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** State of the history activity shared by its screens: whether trip prices may be shown. */
class TripHistoryViewModel : ViewModel() {
    val displayPrices = MutableLiveData<Boolean>()
}
