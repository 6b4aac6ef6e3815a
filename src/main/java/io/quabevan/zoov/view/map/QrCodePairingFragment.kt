/*
 * Abstract base for the QR pairing screens: subclasses reuse its binding and its view model. The
 * binding exists only from onCreateView to onDestroyView. The decode callback is registered once
 * in onViewCreated, while the camera itself runs only between onResume and onPause. Every decoded
 * text is passed to QrCodePairingViewModel, and subclasses react through its bikeId LiveData.
 */
package io.quabevan.zoov.view.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import io.quabevan.zoov.databinding.FragmentQrCodePairingBinding
import io.quabevan.zoov.view.BaseFragment

/**
 * A camera scan of the bike's QR code, with the bike card below it. The scanner decodes while the
 * screen is resumed and hands each text to the view model.
 */
abstract class QrCodePairingFragment : BaseFragment<BaseFragment.BaseFragmentListener>() {
    private var _binding: FragmentQrCodePairingBinding? = null
    /**
     * The !! throws if used before onCreateView or after onDestroyView, so subclasses must only
     * touch it while the view exists.
     */
    protected val binding get() = _binding!!

    /**
     * viewModels() scopes the instance to this fragment, so it survives configuration changes but
     * not leaving the fragment.
     */
    protected val viewModel: QrCodePairingViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentQrCodePairingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback fires for every decode, so a code held in view is passed to the view model
        // again and again.
        binding.scanner.decodeContinuous { viewModel.onQrCodeScanned(it.text) }
    }

    override fun onResume() {
        super.onResume()
        binding.scanner.resume()
    }

    override fun onPause() {
        super.onPause()
        binding.scanner.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field releases the view hierarchy, which is needed because the fragment can
        // outlive its view.
        _binding = null
    }
}
