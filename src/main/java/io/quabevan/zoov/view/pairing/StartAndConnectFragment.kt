package io.quabevan.zoov.view.pairing

import androidx.fragment.app.Fragment

/**
 * Destination of the pairing screen that follows a scan (bike id in its arguments); that screen
 * is not part of this code.
 */
class StartAndConnectFragment : Fragment()
