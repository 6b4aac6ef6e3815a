package io.quabevan.zoov.view

/** The older base of MainActivity's screens, kept for the screens that still extend it. */
abstract class BaseFragmentOld : BaseFragment<BaseFragment.BaseFragmentListener>()
