package io.quabevan.login.ui.identifier

import androidx.fragment.app.Fragment

/**
 * Second identifier screen; its content is not part of this code (see the README).
 */
class AuthSecondIdentifierFragment : Fragment()
