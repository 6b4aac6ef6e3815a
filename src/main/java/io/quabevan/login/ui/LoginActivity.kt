/*
 * Shows the login navigation host and gives it the graph at creation, passing the launching
 * Intent's extras so the start destination reads them as its arguments.
 */
package io.quabevan.login.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import io.quabevan.login.R

/**
 * Hosts the login graph; the intent extras are the start destination's arguments.
 */
class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // This lookup works only after setContentView, which creates the host fragment declared in
        // the layout.
        val navHost = supportFragmentManager.findFragmentById(R.id.loginNavHostFragment) as NavHostFragment
        navHost.navController.setGraph(R.navigation.login_graph, intent.extras)
    }
}
