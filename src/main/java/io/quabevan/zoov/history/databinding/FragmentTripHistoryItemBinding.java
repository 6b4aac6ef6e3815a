/*
 * Wraps fragment_trip_history_item: an app bar and a trip summary, each reached through its own
 * nested binding, and a MapView. bind finds each included root by its id and hands it to the
 * nested binding's bind before moving on, so the nested checks run in the middle of this one's.
 * inflate always goes through bind, and the map is searched for among the descendants of the same
 * root.
 */
package io.quabevan.zoov.history.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mapbox.maps.MapView;

import io.quabevan.zoov.databinding.IncludeAppbarBinding;
import io.quabevan.zoov.history.R;

/**
 * View binding for fragment_trip_history_item. The app bar and the trip summary are included
 * layouts, exposed as their own nested bindings.
 */
public final class FragmentTripHistoryItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final IncludeAppbarBinding appbar;

  @NonNull
  public final LayoutTripSummaryBinding tripSummary;

  @NonNull
  public final MapView tripSummaryActivityMap;

  /**
   * Builds from ready-made nested bindings; bind is the path that constructs them from the found
   * views.
   */
  public FragmentTripHistoryItemBinding(@NonNull LinearLayout rootView,
      @NonNull IncludeAppbarBinding appbar, @NonNull LayoutTripSummaryBinding tripSummary,
      @NonNull MapView tripSummaryActivityMap) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.tripSummary = tripSummary;
    this.tripSummaryActivityMap = tripSummaryActivityMap;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTripHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTripHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters, and attaching happens through addView only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_trip_history_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTripHistoryItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // IncludeAppbarBinding.bind runs on the include's root before the next lookup, so any
      // failure it raises surfaces ahead of a missing tripSummary or map.
      IncludeAppbarBinding binding_appbar = IncludeAppbarBinding.bind(appbar);

      id = R.id.tripSummary;
      View tripSummary = ViewBindings.findChildViewById(rootView, id);
      if (tripSummary == null) {
        break missingId;
      }
      // LayoutTripSummaryBinding.bind needs this view to be a LinearLayout holding its ten text
      // views. If one of them is missing, its NullPointerException names that inner id, not one of
      // this layout's.
      LayoutTripSummaryBinding binding_tripSummary = LayoutTripSummaryBinding.bind(tripSummary);

      id = R.id.tripSummaryActivityMap;
      MapView tripSummaryActivityMap = ViewBindings.findChildViewById(rootView, id);
      if (tripSummaryActivityMap == null) {
        break missingId;
      }

      return new FragmentTripHistoryItemBinding((LinearLayout) rootView, binding_appbar,
          binding_tripSummary, tripSummaryActivityMap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
