/*
 * Binds layout_data_bike, the bike card: a ConstraintLayout root with text views for the title,
 * battery, distance, label and separator, a BatteryView, and a constraint Group.
 * FragmentQrCodePairingBinding binds it through its dataBike include, and it can also be inflated
 * on its own. bind() checks seven ids, battery first and separator last, and stops at the first
 * one absent with a NullPointerException.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.quabevan.zoov.view.widget.BatteryView;

import io.quabevan.zoov.R;

/**
 * View binding for layout_data_bike, the bike card.
 */
public final class LayoutDataBikeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView battery;

  /**
   * Typed as BatteryView, so the view found under batteryView must be that class or a subclass.
   */
  @NonNull
  public final BatteryView batteryView;

  @NonNull
  public final TextView bikeTitle;

  @NonNull
  public final TextView distance;

  /**
   * A ConstraintLayout Group is itself a view, found by id like the others, so it must sit under
   * the same root for the lookup to succeed.
   */
  @NonNull
  public final Group groupPause;

  @NonNull
  public final TextView preferredLabel;

  @NonNull
  public final TextView separator;

  public LayoutDataBikeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView battery,
      @NonNull BatteryView batteryView,
      @NonNull TextView bikeTitle,
      @NonNull TextView distance,
      @NonNull Group groupPause,
      @NonNull TextView preferredLabel,
      @NonNull TextView separator) {
    this.rootView = rootView;
    this.battery = battery;
    this.batteryView = batteryView;
    this.bikeTitle = bikeTitle;
    this.distance = distance;
    this.groupPause = groupPause;
    this.preferredLabel = preferredLabel;
    this.separator = separator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDataBikeBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached card; the caller adds getRoot() wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDataBikeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind() receives the layout root and not parent. Attaching, if
    // asked, is done by hand just below.
    View root = inflater.inflate(R.layout.layout_data_bike, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDataBikeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.battery;
      TextView battery = ViewBindings.findChildViewById(rootView, id);
      if (battery == null) {
        break missingId;
      }

      id = R.id.batteryView;
      // Ids are searched in declaration order, so if battery and batteryView are both absent, only
      // battery is named.
      BatteryView batteryView = ViewBindings.findChildViewById(rootView, id);
      if (batteryView == null) {
        break missingId;
      }

      id = R.id.bikeTitle;
      TextView bikeTitle = ViewBindings.findChildViewById(rootView, id);
      if (bikeTitle == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.groupPause;
      Group groupPause = ViewBindings.findChildViewById(rootView, id);
      if (groupPause == null) {
        break missingId;
      }

      id = R.id.preferredLabel;
      TextView preferredLabel = ViewBindings.findChildViewById(rootView, id);
      if (preferredLabel == null) {
        break missingId;
      }

      id = R.id.separator;
      TextView separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; each typed local has already passed its own
      // cast during lookup.
      return new LayoutDataBikeBinding((ConstraintLayout) rootView, battery, batteryView, bikeTitle, distance, groupPause, preferredLabel, separator);
    }
    // The name of the first missing id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
