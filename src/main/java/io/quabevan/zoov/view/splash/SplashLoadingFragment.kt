package io.quabevan.zoov.view.splash

import androidx.fragment.app.Fragment

/** Destination of the splash loading screen, which is not part of this code. */
class SplashLoadingFragment : Fragment()
