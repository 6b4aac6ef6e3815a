/*
 * Wraps layout_trip_summary and holds typed references to its ten text views, every one of them
 * required. It is either inflated on its own through inflate or, as in
 * FragmentTripHistoryItemBinding, bound through bind to a root already placed inside a larger
 * layout. bind checks each view in field order and builds the binding only when all are present,
 * and the fields then stay fixed for the binding's life. The class reads no trip data; callers
 * write the text into these views.
 */
package io.quabevan.zoov.history.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.quabevan.zoov.history.R;

/**
 * View binding for layout_trip_summary: the date, the value and unit of each trip figure, and the
 * price.
 */
public final class LayoutTripSummaryBinding implements ViewBinding {
  /**
   * The root that bind received, cast to LinearLayout; getRoot returns it so it can be added to a
   * parent or set as content.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Each field is final and non-null, because bind throws before construction if any lookup fails.
   */
  @NonNull
  public final TextView tripSummaryBottomTextViewDateTime;

  @NonNull
  public final TextView tripSummaryBottomDurationValue;

  @NonNull
  public final TextView tripSummaryBottomDurationUnity;

  @NonNull
  public final TextView tripSummaryBottomCarbonValue;

  @NonNull
  public final TextView tripSummaryBottomCarbonUnity;

  @NonNull
  public final TextView tripSummaryBottomDistanceValue;

  @NonNull
  public final TextView tripSummaryBottomDistanceUnity;

  @NonNull
  public final TextView tripSummaryBottomCaloriesValue;

  @NonNull
  public final TextView tripSummaryBottomCaloriesUnity;

  @NonNull
  public final TextView tripHistoryResultPrice;

  /**
   * Stores the eleven views in the given order without checks. The parameters follow the same
   * order as bind's lookups, so a new view has to be added in both places.
   */
  public LayoutTripSummaryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tripSummaryBottomTextViewDateTime,
      @NonNull TextView tripSummaryBottomDurationValue,
      @NonNull TextView tripSummaryBottomDurationUnity,
      @NonNull TextView tripSummaryBottomCarbonValue,
      @NonNull TextView tripSummaryBottomCarbonUnity,
      @NonNull TextView tripSummaryBottomDistanceValue,
      @NonNull TextView tripSummaryBottomDistanceUnity,
      @NonNull TextView tripSummaryBottomCaloriesValue,
      @NonNull TextView tripSummaryBottomCaloriesUnity, @NonNull TextView tripHistoryResultPrice) {
    this.rootView = rootView;
    this.tripSummaryBottomTextViewDateTime = tripSummaryBottomTextViewDateTime;
    this.tripSummaryBottomDurationValue = tripSummaryBottomDurationValue;
    this.tripSummaryBottomDurationUnity = tripSummaryBottomDurationUnity;
    this.tripSummaryBottomCarbonValue = tripSummaryBottomCarbonValue;
    this.tripSummaryBottomCarbonUnity = tripSummaryBottomCarbonUnity;
    this.tripSummaryBottomDistanceValue = tripSummaryBottomDistanceValue;
    this.tripSummaryBottomDistanceUnity = tripSummaryBottomDistanceUnity;
    this.tripSummaryBottomCaloriesValue = tripSummaryBottomCaloriesValue;
    this.tripSummaryBottomCaloriesUnity = tripSummaryBottomCaloriesUnity;
    this.tripHistoryResultPrice = tripHistoryResultPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTripSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout with no parent, so the root's XML layout parameters are not applied until
    // a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTripSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout parameters only; attaching is left to the addView step, so it
    // happens exactly once and only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_trip_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTripSummaryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The date view comes first, then each Value and Unity pair for duration, carbon, distance
      // and calories, then the price; the first gap in this order is the one reported.
      id = R.id.tripSummaryBottomTextViewDateTime;
      TextView tripSummaryBottomTextViewDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tripSummaryBottomTextViewDateTime == null) {
        break missingId;
      }

      id = R.id.tripSummaryBottomDurationValue;
      TextView tripSummaryBottomDurationValue = ViewBindings.findChildViewById(rootView, id);
      if (tripSummaryBottomDurationValue == null) {
        break missingId;
      }

      id = R.id.tripSummaryBottomDurationUnity;
      TextView tripSummaryBottomDurationUnity = ViewBindings.findChildViewById(rootView, id);
      if (tripSummaryBottomDurationUnity == null) {
        break missingId;
      }

      id = R.id.tripSummaryBottomCarbonValue;
      TextView tripSummaryBottomCarbonValue = ViewBindings.findChildViewById(rootView, id);
      if (tripSummaryBottomCarbonValue == null) {
        break missingId;
      }

      id = R.id.tripSummaryBottomCarbonUnity;
      TextView tripSummaryBottomCarbonUnity = ViewBindings.findChildViewById(rootView, id);
      if (tripSummaryBottomCarbonUnity == null) {
        break missingId;
      }

      id = R.id.tripSummaryBottomDistanceValue;
      TextView tripSummaryBottomDistanceValue = ViewBindings.findChildViewById(rootView, id);
      if (tripSummaryBottomDistanceValue == null) {
        break missingId;
      }

      id = R.id.tripSummaryBottomDistanceUnity;
      TextView tripSummaryBottomDistanceUnity = ViewBindings.findChildViewById(rootView, id);
      if (tripSummaryBottomDistanceUnity == null) {
        break missingId;
      }

      id = R.id.tripSummaryBottomCaloriesValue;
      TextView tripSummaryBottomCaloriesValue = ViewBindings.findChildViewById(rootView, id);
      if (tripSummaryBottomCaloriesValue == null) {
        break missingId;
      }

      id = R.id.tripSummaryBottomCaloriesUnity;
      TextView tripSummaryBottomCaloriesUnity = ViewBindings.findChildViewById(rootView, id);
      if (tripSummaryBottomCaloriesUnity == null) {
        break missingId;
      }

      // Worked case: if the nine lookups above succeed and the price view is absent, id still
      // holds R.id.tripHistoryResultPrice when the block is left, and the exception message ends
      // with that id's full resource name.
      id = R.id.tripHistoryResultPrice;
      TextView tripHistoryResultPrice = ViewBindings.findChildViewById(rootView, id);
      if (tripHistoryResultPrice == null) {
        break missingId;
      }

      // Reached only when all ten views were found; the cast then requires the root itself to be a
      // LinearLayout, else ClassCastException is thrown.
      return new LayoutTripSummaryBinding((LinearLayout) rootView,
          tripSummaryBottomTextViewDateTime, tripSummaryBottomDurationValue,
          tripSummaryBottomDurationUnity, tripSummaryBottomCarbonValue,
          tripSummaryBottomCarbonUnity, tripSummaryBottomDistanceValue,
          tripSummaryBottomDistanceUnity, tripSummaryBottomCaloriesValue,
          tripSummaryBottomCaloriesUnity, tripHistoryResultPrice);
    }
    // Runs only after a break, so id is always the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
