package io.quabevan.zoov.core.base

import androidx.fragment.app.Fragment

/** Base of the screens outside MainActivity (history, ...). */
abstract class BaseFragment : Fragment()
