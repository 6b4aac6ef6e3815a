package io.quabevan.zoov.view

import android.content.Intent
import android.os.Looper
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import io.libraries.actions.Actions
import io.quabevan.zoov.R
import io.quabevan.zoov.startBackend
import io.quabevan.zoov.viewmodel.MainViewModel
import androidx.lifecycle.ViewModelProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() = startBackend()

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun launch(intent: Intent): NavController {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val host = controller!!.get().supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return host.navController
    }

    @Test
    fun launcherStartsOnDirectScanAndPostsTheScreen() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val nav = launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        assertEquals(R.id.directScanFragment, nav.currentDestination?.id)
        val viewModel = ViewModelProvider(controller!!.get()).get(MainViewModel::class.java)
        assertEquals(R.id.directScanFragment, viewModel.liveDataCurrentScreen.value?.destination?.id)
    }

    @Test
    fun paymentIntentOpensTheListOrTheAddCardScreen() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertEquals(R.id.listPaymentMethodFragment, launch(Actions.openPaymentIntent(context)).currentDestination?.id)
        tearDown()
        assertEquals(
            R.id.addPaymentMethodFragment,
            launch(Actions.openPaymentIntent(context, addPayment = true)).currentDestination?.id
        )
    }
}
