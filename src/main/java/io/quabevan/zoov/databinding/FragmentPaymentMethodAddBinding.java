/*
 * Binds the views of the fragment_payment_method_add layout to typed fields: a FrameLayout root,
 * an AddPaymentView, and nested bindings for the app bar and loader includes. Callers either call
 * inflate(), which builds the view tree and hands its root to bind(), or call bind() on a tree
 * they already hold. bind() looks up each required child in a fixed order and throws
 * NullPointerException naming the first id it cannot find, so a binding that is built always has
 * every field set.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.quabevan.zoov.R;
import io.quabevan.zoov.payment.view.AddPaymentView;

/**
 * View binding for fragment_payment_method_add.
 */
public final class FragmentPaymentMethodAddBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AddPaymentView addPaymentCardView;

  @NonNull
  public final IncludeAppbarBinding appbar;

  @NonNull
  public final IncludeLoaderBinding layoutLoader;

  public FragmentPaymentMethodAddBinding(@NonNull FrameLayout rootView,
      @NonNull AddPaymentView addPaymentCardView,
      @NonNull IncludeAppbarBinding appbar,
      @NonNull IncludeLoaderBinding layoutLoader) {
    this.rootView = rootView;
    this.addPaymentCardView = addPaymentCardView;
    this.appbar = appbar;
    this.layoutLoader = layoutLoader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentMethodAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is left detached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentMethodAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_payment_method_add, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentMethodAddBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.add_payment_card_view;
      AddPaymentView addPaymentCardView = ViewBindings.findChildViewById(rootView, id);
      if (addPaymentCardView == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The appbar include is bound as soon as it is found, so a view missing inside it throws
      // from IncludeAppbarBinding.bind before layout_loader is looked up.
      IncludeAppbarBinding binding_appbar = IncludeAppbarBinding.bind(appbar);

      id = R.id.layout_loader;
      View layoutLoader = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoader == null) {
        break missingId;
      }
      IncludeLoaderBinding binding_layoutLoader = IncludeLoaderBinding.bind(layoutLoader);

      // The cast needs the layout root to be a FrameLayout; a root of any other type throws
      // ClassCastException.
      return new FragmentPaymentMethodAddBinding((FrameLayout) rootView, addPaymentCardView, binding_appbar, binding_layoutLoader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
