/*
 * Binds fragment_payment_checkout. bind fetches sixteen required children by id in a fixed order
 * and hands them to the constructor, which only stores them. The loader include is bound as its
 * own IncludeLoaderBinding, and layoutSpinner is the app's PaymentMethodSpinner view. Both inflate
 * overloads inflate the layout detached, add it to parent only when asked, and always end in bind.
 * A layout lacking any of these ids therefore fails as soon as it is inflated, with that view's
 * resource name in the message.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.quabevan.zoov.R;
import io.quabevan.zoov.payment.view.PaymentMethodSpinner;

/**
 * View binding for fragment_payment_checkout.
 */
public final class FragmentPaymentCheckoutBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button buttonPay;

  /**
   * An androidx CardView, so the layout's view with this id must be of that class.
   */
  @NonNull
  public final CardView cardViewTripInfo;

  /**
   * Typed as LinearLayout; a view of another class under this id makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout groupPriceInfo;

  /**
   * Binding of the included loader layout rather than a view; its views are reached through it.
   */
  @NonNull
  public final IncludeLoaderBinding layoutLoader;

  /**
   * The app's own spinner view class, looked up like any other view.
   */
  @NonNull
  public final PaymentMethodSpinner layoutSpinner;

  @NonNull
  public final TextView textViewAlreadyPayed;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewToPay;

  @NonNull
  public final TextView textViewTotal;

  @NonNull
  public final TextView textViewTripDate;

  @NonNull
  public final TextView textViewTripDistance;

  @NonNull
  public final TextView textViewTripDuration;

  @NonNull
  public final TextView textViewTripEnd;

  @NonNull
  public final TextView textViewTripStart;

  @NonNull
  public final TextView textViewTripTime;

  /**
   * Takes views that have already been found and checks nothing, so callers other than bind must
   * pass the right views.
   */
  public FragmentPaymentCheckoutBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonPay,
      @NonNull CardView cardViewTripInfo,
      @NonNull LinearLayout groupPriceInfo,
      @NonNull IncludeLoaderBinding layoutLoader,
      @NonNull PaymentMethodSpinner layoutSpinner,
      @NonNull TextView textViewAlreadyPayed,
      @NonNull TextView textViewSubtitle,
      @NonNull TextView textViewTitle,
      @NonNull TextView textViewToPay,
      @NonNull TextView textViewTotal,
      @NonNull TextView textViewTripDate,
      @NonNull TextView textViewTripDistance,
      @NonNull TextView textViewTripDuration,
      @NonNull TextView textViewTripEnd,
      @NonNull TextView textViewTripStart,
      @NonNull TextView textViewTripTime) {
    // Stores each view unchanged.
    this.rootView = rootView;
    this.buttonPay = buttonPay;
    this.cardViewTripInfo = cardViewTripInfo;
    this.groupPriceInfo = groupPriceInfo;
    this.layoutLoader = layoutLoader;
    this.layoutSpinner = layoutSpinner;
    this.textViewAlreadyPayed = textViewAlreadyPayed;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
    this.textViewToPay = textViewToPay;
    this.textViewTotal = textViewTotal;
    this.textViewTripDate = textViewTripDate;
    this.textViewTripDistance = textViewTripDistance;
    this.textViewTripDuration = textViewTripDuration;
    this.textViewTripEnd = textViewTripEnd;
    this.textViewTripStart = textViewTripStart;
    this.textViewTripTime = textViewTripTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentCheckoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the layout root that bind needs rather than
    // parent.
    View root = inflater.inflate(R.layout.fragment_payment_checkout, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentCheckoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are missing only the first, starting
      // with buttonPay, is named.
      id = R.id.buttonPay;
      // findChildViewById searches below the root for the id and gives null when nothing matches.
      Button buttonPay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPay == null) {
        break missingId;
      }

      id = R.id.cardViewTripInfo;
      CardView cardViewTripInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardViewTripInfo == null) {
        break missingId;
      }

      id = R.id.groupPriceInfo;
      LinearLayout groupPriceInfo = ViewBindings.findChildViewById(rootView, id);
      if (groupPriceInfo == null) {
        break missingId;
      }

      id = R.id.layoutLoader;
      View layoutLoader = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoader == null) {
        break missingId;
      }
      // The include is bound as soon as it is found, before the remaining lookups run.
      IncludeLoaderBinding binding_layoutLoader = IncludeLoaderBinding.bind(layoutLoader);

      id = R.id.layoutSpinner;
      // The cast to PaymentMethodSpinner happens at this assignment.
      PaymentMethodSpinner layoutSpinner = ViewBindings.findChildViewById(rootView, id);
      if (layoutSpinner == null) {
        break missingId;
      }

      id = R.id.textViewAlreadyPayed;
      TextView textViewAlreadyPayed = ViewBindings.findChildViewById(rootView, id);
      if (textViewAlreadyPayed == null) {
        break missingId;
      }

      id = R.id.textViewSubtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textViewToPay;
      TextView textViewToPay = ViewBindings.findChildViewById(rootView, id);
      if (textViewToPay == null) {
        break missingId;
      }

      id = R.id.textViewTotal;
      TextView textViewTotal = ViewBindings.findChildViewById(rootView, id);
      if (textViewTotal == null) {
        break missingId;
      }

      id = R.id.textViewTripDate;
      TextView textViewTripDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewTripDate == null) {
        break missingId;
      }

      id = R.id.textViewTripDistance;
      TextView textViewTripDistance = ViewBindings.findChildViewById(rootView, id);
      if (textViewTripDistance == null) {
        break missingId;
      }

      id = R.id.textViewTripDuration;
      TextView textViewTripDuration = ViewBindings.findChildViewById(rootView, id);
      if (textViewTripDuration == null) {
        break missingId;
      }

      id = R.id.textViewTripEnd;
      TextView textViewTripEnd = ViewBindings.findChildViewById(rootView, id);
      if (textViewTripEnd == null) {
        break missingId;
      }

      id = R.id.textViewTripStart;
      TextView textViewTripStart = ViewBindings.findChildViewById(rootView, id);
      if (textViewTripStart == null) {
        break missingId;
      }

      id = R.id.textViewTripTime;
      TextView textViewTripTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewTripTime == null) {
        // If only this last lookup fails, the message names textViewTripTime.
        break missingId;
      }

      // Reached only when all sixteen lookups succeed; the root is cast to FrameLayout.
      return new FragmentPaymentCheckoutBinding((FrameLayout) rootView, buttonPay, cardViewTripInfo, groupPriceInfo, binding_layoutLoader, layoutSpinner, textViewAlreadyPayed, textViewSubtitle, textViewTitle, textViewToPay, textViewTotal, textViewTripDate, textViewTripDistance, textViewTripDuration, textViewTripEnd, textViewTripStart, textViewTripTime);
    }
    // getResourceName gives the id's "package:id/name" form, e.g. package:id/textViewTotal when
    // that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking a required view throws here, so no binding is ever returned with a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
