package io.quabevan.zoov.history.ui

import androidx.fragment.app.Fragment

/**
 * Destination of the history list, which opens the item screen with a trip; that list is not part
 * of this code.
 */
class TripHistoryListFragment : Fragment()
