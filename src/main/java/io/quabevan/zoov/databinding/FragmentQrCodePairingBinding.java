/*
 * Binds fragment_qr_code_pairing to a ConstraintLayout root, a DecoratedBarcodeView scanner, and a
 * nested LayoutDataBikeBinding for the included bike card. inflate() builds the tree and hands its
 * root to bind(), which finds dataBike first and scanner second. It throws NullPointerException
 * for the first of the two that is absent.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import io.quabevan.zoov.R;

/**
 * View binding for fragment_qr_code_pairing. The included bike card is exposed as its own nested
 * binding.
 */
public final class FragmentQrCodePairingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LayoutDataBikeBinding dataBike;

  @NonNull
  public final DecoratedBarcodeView scanner;

  public FragmentQrCodePairingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutDataBikeBinding dataBike,
      @NonNull DecoratedBarcodeView scanner) {
    this.rootView = rootView;
    this.dataBike = dataBike;
    this.scanner = scanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQrCodePairingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent is used, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQrCodePairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind() receives the layout root and not parent. Attaching, if
    // asked, is done by hand just below.
    View root = inflater.inflate(R.layout.fragment_qr_code_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQrCodePairingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.dataBike;
      View dataBike = ViewBindings.findChildViewById(rootView, id);
      if (dataBike == null) {
        break missingId;
      }
      // LayoutDataBikeBinding.bind checks seven ids of its own, so a missing view inside the bike
      // card throws from there before scanner is searched.
      LayoutDataBikeBinding binding_dataBike = LayoutDataBikeBinding.bind(dataBike);

      id = R.id.scanner;
      // The view under scanner must be a DecoratedBarcodeView, or the typed assignment throws
      // ClassCastException.
      DecoratedBarcodeView scanner = ViewBindings.findChildViewById(rootView, id);
      if (scanner == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new FragmentQrCodePairingBinding((ConstraintLayout) rootView, binding_dataBike, scanner);
    }
    // The name of the first missing id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
