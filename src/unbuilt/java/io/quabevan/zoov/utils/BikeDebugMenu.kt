/*
 * Builds and updates an on-screen debug overlay that shows bike data, a bike-versus-GNSS speed
 * comparison and battery details as styled text. The companion init hides the overlay first. It
 * creates a menu only when the session privilege and the debug-menu setting are both present, then
 * schedules a single refresh one second later on the main looper. refresh reads three debug
 * settings and sets which text views are visible. When BLE sync has succeeded, it observes the
 * view model's bike data and rebuilds each enabled text on every update, and each builder stamps
 * the current time. refreshMapInsets separately positions an insets overlay from the map insets.
 */
package io.quabevan.zoov.utils

import android.content.Intent
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import b2pp.info.Info
import io.quabevan.zoov.app.EnvType
import io.quabevan.zoov.app.SharingUserSession
import io.quabevan.zoov.core.utils.AppSettings
import io.quabevan.zoov.core.utils.log.envName
import io.quabevan.zoov.core.utils.observeNotNull
import io.quabevan.zoov.databinding.LayoutDebugInsetsBinding
import io.quabevan.zoov.databinding.LayoutDebugMenuBinding
import io.quabevan.zoov.map.MapInsets
import io.quabevan.zoov.utils.extension.appendRelativeSize
import io.quabevan.zoov.utils.extension.appendStyle
import io.quabevan.zoov.utils.extension.newLine
import io.quabevan.zoov.view.MainActivity
import io.quabevan.zoov.view.SettingsDebugActivity
import io.quabevan.zoov.viewmodel.MainViewModel
import io.quabevan.zoovble.ZoovBLE
import io.quabevan.zoovble.model.bike.BikeData
import io.quabevan.zoovble.model.bike.OtaStatus
import io.quabevan.zoovble.service.ble.BleConnectionEvent
import java.util.Date
import kotlin.math.abs
import kotlin.math.roundToLong
import splitties.init.appCtx

/**
 * Keeps no state besides the view model; all visible state lives in the binding passed to refresh,
 * and each call in the sync-success state calls observeNotNull again.
 */
class BikeDebugMenu(private val mainViewModel: MainViewModel) {

  // Opens the debug settings screen
  fun openSettings(view: View) {
    val intent = Intent(view.context, SettingsDebugActivity::class.java)
    view.context.startActivity(intent)
  }


  private fun appendBikeState(text: SpannableStringBuilder, bikeData: BikeData): SpannableStringBuilder {
    // A null bikeState prints "null" for all three fields through the string templates; no
    // trailing newline is added, so callers add their own before the next line.
    text.append("Lock state: ${bikeData.bikeState?.lockState}").newLine()
      .append("Trip state: ${bikeData.bikeState?.tripState}").newLine()
      .append("Maintenance state: ${bikeData.bikeState?.maintenanceState}")

    return text
  }

  /**
   * For example, 35 gives "35 %", and null gives the default label with 20 %.
   */
  private fun formatSocCutoff(socCutoff: Int?): String = socCutoff?.let { "$it %" } ?: "<default> 20 %"

  /**
   * Writes into text in place. A null battery appends "<unknown>" right after the caller's label
   * on the same line; otherwise the status goes on a new line, and the detail block is added only
   * when the status is STARTED.
   */
  private fun appendBatteryDetails(battery: Info.battery?, text: SpannableStringBuilder) {
    battery?.run {
      text.newLine().append("Status: $status")

      if (status == Info.battery_status.STARTED) {
        text
          .newLine().append("Serial Number: $serialNumber")
          .newLine().append("Manufacturer: $manufacturerId - $manufacturingDate")
          .newLine().append("Version: $firmwareMajor.$firmwareMinor.$firmwareBugfix - REV: $hardwareRevision - CAT: $category")
          .newLine().append("SOC default: $stateOfCharge%")
          .newLine().append("SOC estimated: $stateOfChargeEstimated%")
          .newLine().append("SOC from BMS: $stateOfChargeFromBattery%")
      }
    } ?: run {
      text.append("<unknown>")
    }
  }

  private fun describeBattery(battery: Info.battery?): String {
    // Gives a one-line summary: the status alone, or the status plus charge and serial number when
    // STARTED; null gives "<unknown>".
    return battery?.run {
      "$status${
        if (status == Info.battery_status.STARTED) {
          " $stateOfCharge% - sn: $serialNumber"
        } else ""
      }"
    } ?: "<unknown>"
  }

  private fun buildBatteryText(bikeData: BikeData): SpannableStringBuilder {
    val now = Date()

    // Both sections go under one bold header that shows the build time, and each is separated by a
    // blank line and filled by appendBatteryDetails.
    return SpannableStringBuilder().appendStyle(Typeface.BOLD, "Battery:").append(" updated at: ${StringUtils.getFormatTimePretty(appCtx, now)}").run {
      newLine().newLine()
        .append("- Community: ")

      appendBatteryDetails(bikeData.batteryCommunity, this)

      newLine().newLine()
        .append("- User: ")
      appendBatteryDetails(bikeData.batteryUser, this)

      this
    }
  }


  /**
   * Returns a suffix that starts with a space, meant to sit right after the firmware version; it
   * is empty for any other OtaStatus, and a null upload version prints as "null".
   */
  private fun buildOtaStatusText(bikeData: BikeData): String {
    val otaUploadVersion = bikeData.otaUploadVersion?.prettyPrintVersion()
    return when (val otaStatus = bikeData.otaStatus) {
      is OtaStatus.Init -> {
        " (Need update $otaUploadVersion - initialisation)"
      }
      is OtaStatus.Uploading -> {
        // The start time is compared with SystemClock.elapsedRealtime, so it must come from the
        // same clock. For example, start 10000 and now 75500 gives 65.5 s, which rounds to 66;
        // with no start time the elapsed part is left out.
        val finishString = bikeData.otaUploadStartMillis?.let { startMillis ->
          val otaDurationSeconds = ((SystemClock.elapsedRealtime() - startMillis) / 1000f).roundToLong()
          val (duration, unit) = UnitSplittedUtils.getDurationPrettyPrint(otaDurationSeconds, false)
          " - $duration $unit"
        } ?: ""
        " (Updating $otaUploadVersion - ${otaStatus.otaUploadProgress}%$finishString - ${otaStatus.otaUploadRate} B/s)"
      }
      is OtaStatus.Done -> {
        // The stored duration is in milliseconds and rounded to whole seconds, for example 125400
        // gives 125.4, which becomes 125.
        val durationSeconds = (otaStatus.otaUploadDuration / 1000f).roundToLong()
        val (duration, unit) = UnitSplittedUtils.getDurationPrettyPrint(durationSeconds, false)
        " (Updated to $otaUploadVersion - done - duration: $duration $unit)"
      }
      is OtaStatus.Error -> {
        " (Need update $otaUploadVersion - error: ${otaStatus.error})"
      }
      else -> ""
    }
  }

  /**
   * A null bikeData yields only the header and the BLE status line; details appear only when the
   * view model's event is ON_BLE_SYNC_SUCCESS.
   */
  private fun buildBikeDataText(bikeData: BikeData?): SpannableStringBuilder {
    val now = Date()

    return SpannableStringBuilder().appendStyle(Typeface.BOLD, "Bike Data:").append(" updated at: ${StringUtils.getFormatTimePretty(appCtx, now)}").run {
      // The status line reads ZoovBLE's own event, while the detail gate below reads the view
      // model's event.
      val bleStatus = ZoovBLE.bleConnexionEvent?.value
      newLine().append("BLE status: $bleStatus")

      if (bikeData == null) {
        return@run this
      }

      val batteryCommunityString = describeBattery(bikeData.batteryCommunity)
      val batteryUserString = describeBattery(bikeData.batteryUser)
      val socCutoffString = formatSocCutoff(bikeData.assistCutoffSoc)
      val otaStatusString = buildOtaStatusText(bikeData)

      val bikeEvent = mainViewModel.bleConnexionEvent
      if (bikeEvent?.value == BleConnectionEvent.ON_BLE_SYNC_SUCCESS) {
        newLine().append("Serial number: ${bikeData.serialNumber}")
          .newLine().append("Firmware: ${bikeData.firmwareVersion?.prettyPrintVersion()}$otaStatusString")

        // appendBikeState writes into this same builder, so its return value is not needed.
        appendBikeState(this.newLine(), bikeData)
        // The raw speed is divided by 10 and shown as km/h, for example 253 gives 25.3.
        newLine().append("Stack: ${bikeData.stack}")
          .newLine().append("Speed: ${bikeData.speed.toFloat() / 10} km/h")
          .newLine().append("Battery:")
          .newLine().append(" - Community: $batteryCommunityString")
          .newLine().append(" - User: $batteryUserString")
          .newLine().append("Assistance cutoff soc: $socCutoffString")
          .newLine().append("Product: ${bikeData.product}")
      }


      this
    }
  }

  private fun buildSpeedText(bikeData: BikeData): SpannableStringBuilder {
    val now = Date()

    return SpannableStringBuilder().appendStyle(Typeface.BOLD, "Speed:").append(" updated at: ${StringUtils.getFormatTimePretty(appCtx, now)}").run {
      val bikeSpeed = bikeData.speed / 10f
      val locationUpdate = mainViewModel.liveDataLocation.value
      // GNSS speed converted from m/s to km/h
      val gnssSpeed = locationUpdate?.location?.run { speed * 3.6f }

      // String.format uses the default locale, so the decimal separator can differ between
      // devices.
      val bikeSpeedStr = String.format("%.1f", bikeSpeed)
      val gnssSpeedStr = gnssSpeed?.let { String.format("%.1f", it) } ?: "--"

      // Values are drawn at 1.5 times the size; GNSS shows "--" when there is no location.
      newLine().append("Bike: ").appendRelativeSize(1.5f, bikeSpeedStr).append(" km/h").newLine().append("GNSS: ").appendRelativeSize(1.5f, gnssSpeedStr).append(" km/h")
      if (gnssSpeed != null) {
        // Shown only when GNSS speed is known, as an absolute gap. For example, bike 25.3 and GNSS
        // 24.1 give 1.2.
        newLine().append("Diff: ").appendRelativeSize(2f, String.format("%.1f", abs(bikeSpeed - gnssSpeed))).append(" km/h")
      }


      this
    }
  }

  fun refresh(mainActivity: MainActivity, binding: LayoutDebugMenuBinding) {
    // Settings are read once per call, so the observer below keeps using these values until
    // refresh runs again.
    val bikeDataDebugEnabled = AppSettings.Debug.getBikeDataEnabled(mainActivity)
    val speedDebugEnabled = AppSettings.Debug.getSpeedEnabled(mainActivity)
    val batteryDebugEnabled = AppSettings.Debug.getBatteryEnabled(mainActivity)

    binding.apply {
          buttonSettings.setOnClickListener {
            openSettings(it)
          }
          // The root becomes visible here, which undoes the GONE set in init, and all sections are
          // hidden before the branch decides which to show.
          root.visibility = View.VISIBLE
          textViewBikeData.visibility = View.GONE
          textViewSpeed.visibility = View.GONE
          textViewBattery.visibility = View.GONE

          // On sync success the texts are driven by bike data updates. A null event leaves only
          // the settings button. Any other event shows the bike data header and BLE status alone,
          // if that section is enabled.
          when (mainViewModel.bleConnexionEvent?.value) {
            BleConnectionEvent.ON_BLE_SYNC_SUCCESS -> {


              mainViewModel.bikeData.observeNotNull(mainActivity) { bikeData ->
                textViewBikeData.visibility = View.GONE
                textViewSpeed.visibility = View.GONE
                textViewBattery.visibility = View.GONE

                if (bikeDataDebugEnabled) {
                  textViewBikeData.visibility = View.VISIBLE
                  textViewBikeData.text = buildBikeDataText(bikeData)
                }
                if (speedDebugEnabled) {
                  textViewSpeed.visibility = View.VISIBLE
                  textViewSpeed.text = buildSpeedText(bikeData)
                }
                if (batteryDebugEnabled) {
                  textViewBattery.visibility = View.VISIBLE
                  textViewBattery.text = buildBatteryText(bikeData)
                }
              }


            }
            null -> {
            }
            else -> if (bikeDataDebugEnabled) {
              textViewBikeData.visibility = View.VISIBLE
              textViewBikeData.text = buildBikeDataText(null)
            }
          }
        }
  }

  companion object {
    fun init(
      mainActivity: MainActivity,
      binding: LayoutDebugMenuBinding,
      viewModel: MainViewModel
    ): BikeDebugMenu? {
      // Stays hidden unless a menu is created and its delayed refresh runs.
      binding.root.visibility = View.GONE

      // Both the privilege and the setting are needed; otherwise null is returned and the overlay
      // stays hidden.
      return if (SharingUserSession.hasPrivilege("apps.debug.ble_view") && AppSettings.Debug.getDebugMenuEnabled(mainActivity)) {
        Analytics.logEvent(appCtx, "ANDROID_enable_debug_menu")

        BikeDebugMenu(viewModel).also { bdm ->
          val handler = Handler(Looper.getMainLooper())

          // Runs once after 1000 ms; any later text updates come from the observer that refresh
          // registers.
          handler.postDelayed(
            {
              bdm.refresh(mainActivity, binding)
            },
            1000
          )
        }
      } else {
        null
      }
    }

    fun refreshMapInsets(insets: MapInsets, binding: LayoutDebugInsetsBinding) {
      binding.apply {
        val insetsView = root
        // Insets overlay is laid out (but hidden) only in the alpha environment
        if (envName == EnvType.ALPHA.type) {
          // The cast needs the view's layout params to be FrameLayout.LayoutParams, or it throws
          // ClassCastException.
          val frLayoutParams = insetsView.layoutParams as FrameLayout.LayoutParams
          frLayoutParams.topMargin = insets.top
          frLayoutParams.bottomMargin = insets.bottom
          insetsView.layoutParams = frLayoutParams
          // INVISIBLE keeps the view's space in the layout, unlike GONE.
          insetsView.visibility = View.INVISIBLE
          insetsView.requestLayout()
        } else {
          insetsView.visibility = View.GONE
        }

        val context = insetsView.context
        // When the map-insets setting is on, the overlay is shown in every environment with the
        // current top and bottom insets as margins.
        if (AppSettings.Debug.getMapInsetsEnabled(context)) {
          insetsView.visibility = View.VISIBLE

          val frLayoutParams = insetsView.layoutParams as FrameLayout.LayoutParams
          frLayoutParams.topMargin = insets.top
          frLayoutParams.bottomMargin = insets.bottom
          insetsView.layoutParams = frLayoutParams
          insetsView.requestLayout()
        }
      }
    }
  }
}
