/*
 * Binds include_assumption_wallet: a FrameLayout root holding a MaterialCardView and a value
 * TextView. FragmentWalletBinding calls bind() once for each of its four assumption includes, so
 * one layout yields four independent instances, each searching only under its own root. Lookups
 * run amount_cardview first and wallet_assumptions_value second, and the first missing one is
 * named in a NullPointerException.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import io.quabevan.zoov.R;

/**
 * View binding for include_assumption_wallet.
 */
public final class IncludeAssumptionWalletBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final MaterialCardView amountCardview;

  @NonNull
  public final TextView walletAssumptionsValue;

  public IncludeAssumptionWalletBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView amountCardview,
      @NonNull TextView walletAssumptionsValue) {
    this.rootView = rootView;
    this.amountCardview = amountCardview;
    this.walletAssumptionsValue = walletAssumptionsValue;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeAssumptionWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeAssumptionWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_assumption_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeAssumptionWalletBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.amount_cardview;
      MaterialCardView amountCardview = ViewBindings.findChildViewById(rootView, id);
      if (amountCardview == null) {
        break missingId;
      }

      // Checked after the card view, so if both are missing only amount_cardview is reported.
      id = R.id.wallet_assumptions_value;
      TextView walletAssumptionsValue = ViewBindings.findChildViewById(rootView, id);
      if (walletAssumptionsValue == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout for this cast to hold.
      return new IncludeAssumptionWalletBinding((FrameLayout) rootView, amountCardview, walletAssumptionsValue);
    }
    // The name comes from rootView's Resources in the package:type/entry form of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
