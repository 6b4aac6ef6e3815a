/*
 * Finds the views of the payment sign-up layout once and keeps them as typed fields. inflate
 * builds the layout without attaching it and passes the root to bind. bind looks up each view by
 * id in field order and binds the nested app bar through its own binding. It constructs the object
 * only when every view is found, and otherwise throws a NullPointerException naming the first
 * missing id.
 */
package io.quabevan.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import io.quabevan.zoov.payment.view.AddPaymentView;

import io.quabevan.login.R;

/**
 * View binding for fragment_auth_payment. Every field is non-null because bind() throws before
 * construction if any listed view is absent.
 */
public final class FragmentAuthPaymentBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AddPaymentView addPaymentCardView;

  /**
   * The included app bar is kept as its own binding, reached through appbar.progressBar and
   * appbar.toolbar.
   */
  @NonNull
  public final LayoutAppbarProgressBinding appbar;

  @NonNull
  public final MaterialButton buttonContinue;

  @NonNull
  public final MaterialButton buttonSkip;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final FrameLayout layoutLoader;

  @NonNull
  public final TextView textViewError;

  public FragmentAuthPaymentBinding(@NonNull FrameLayout rootView,
      @NonNull AddPaymentView addPaymentCardView, @NonNull LayoutAppbarProgressBinding appbar,
      @NonNull MaterialButton buttonContinue, @NonNull MaterialButton buttonSkip,
      @NonNull LinearLayout content, @NonNull FrameLayout layoutLoader,
      @NonNull TextView textViewError) {
    this.rootView = rootView;
    this.addPaymentCardView = addPaymentCardView;
    this.appbar = appbar;
    this.buttonContinue = buttonContinue;
    this.buttonSkip = buttonSkip;
    this.content = content;
    this.layoutLoader = layoutLoader;
    this.textViewError = textViewError;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters, and attaching is done by hand, so the
    // binding always receives the inflated root itself; with attachToParent true, a null parent
    // throws here.
    View root = inflater.inflate(R.layout.fragment_auth_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthPaymentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.addPaymentCardView;
      // findChildViewById searches below the root, so the root view itself never matches one of
      // these ids.
      AddPaymentView addPaymentCardView = ViewBindings.findChildViewById(rootView, id);
      if (addPaymentCardView == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The app bar's bind runs at once, so a view missing inside the app bar throws there, naming
      // that inner id, before the remaining views are checked.
      LayoutAppbarProgressBinding binding_appbar = LayoutAppbarProgressBinding.bind(appbar);

      id = R.id.buttonContinue;
      MaterialButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.buttonSkip;
      MaterialButton buttonSkip = ViewBindings.findChildViewById(rootView, id);
      if (buttonSkip == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.layoutLoader;
      FrameLayout layoutLoader = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoader == null) {
        break missingId;
      }

      id = R.id.textViewError;
      TextView textViewError = ViewBindings.findChildViewById(rootView, id);
      if (textViewError == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after every lookup has
      // succeeded.
      return new FragmentAuthPaymentBinding((FrameLayout) rootView, addPaymentCardView,
          binding_appbar, buttonContinue, buttonSkip, content, layoutLoader, textViewError);
    }
    // Example: with no buttonSkip in the layout, the message reads "Missing required view with ID:
    // " followed by the package and "id/buttonSkip".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
