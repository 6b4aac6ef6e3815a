package io.quabevan.login.ui.address

import androidx.fragment.app.Fragment

/**
 * Address screen; its content is not part of this code (see the README).
 */
class AuthAddressFragment : Fragment()
