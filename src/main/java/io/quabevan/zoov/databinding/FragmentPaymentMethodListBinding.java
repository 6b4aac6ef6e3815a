/*
 * Binds fragment_payment_method_list to typed fields: a LinearLayout root, a RecyclerView and a
 * SwipeRefreshLayout for the list, three wallet views, and nested bindings for the app bar and the
 * loader include. inflate() builds the tree from the layout and passes its root to bind(), and
 * bind() can also be called on its own for an existing tree. Lookups run in a fixed order, appbar
 * first and wallet_value last. The first id that is not found ends the search with a
 * NullPointerException naming it. Every field is final and set once in the constructor, so the
 * binding holds the views of the one tree it was built from.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.quabevan.zoov.R;

/**
 * View binding for fragment_payment_method_list.
 */
public final class FragmentPaymentMethodListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final IncludeAppbarBinding appbar;

  /**
   * Wraps the view found under payment_method_list_layout_loader, which must be a FrameLayout
   * because IncludeLoaderBinding.bind casts it.
   */
  @NonNull
  public final IncludeLoaderBinding paymentMethodListLayoutLoader;

  @NonNull
  public final RecyclerView paymentMethodListRecyclerView;

  @NonNull
  public final SwipeRefreshLayout paymentMethodListSwipeRefreshLayout;

  @NonNull
  public final LinearLayout walletBackground;

  @NonNull
  public final Button walletCta;

  @NonNull
  public final TextView walletValue;

  public FragmentPaymentMethodListBinding(@NonNull LinearLayout rootView,
      @NonNull IncludeAppbarBinding appbar,
      @NonNull IncludeLoaderBinding paymentMethodListLayoutLoader,
      @NonNull RecyclerView paymentMethodListRecyclerView,
      @NonNull SwipeRefreshLayout paymentMethodListSwipeRefreshLayout,
      @NonNull LinearLayout walletBackground,
      @NonNull Button walletCta,
      @NonNull TextView walletValue) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.paymentMethodListLayoutLoader = paymentMethodListLayoutLoader;
    this.paymentMethodListRecyclerView = paymentMethodListRecyclerView;
    this.paymentMethodListSwipeRefreshLayout = paymentMethodListSwipeRefreshLayout;
    this.walletBackground = walletBackground;
    this.walletCta = walletCta;
    this.walletValue = walletValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentMethodListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentMethodListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_payment_method_list, parent, false);
    // A true attachToParent with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentMethodListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The nested bind runs before any later id is searched, so a failure inside the appbar
      // include is reported ahead of a missing list or wallet view.
      IncludeAppbarBinding binding_appbar = IncludeAppbarBinding.bind(appbar);

      id = R.id.payment_method_list_layout_loader;
      View paymentMethodListLayoutLoader = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodListLayoutLoader == null) {
        break missingId;
      }
      IncludeLoaderBinding binding_paymentMethodListLayoutLoader = IncludeLoaderBinding.bind(paymentMethodListLayoutLoader);

      id = R.id.payment_method_list_recyclerView;
      // The generic lookup result is assigned straight to RecyclerView, so a view of another type
      // under this id fails with ClassCastException rather than breaking out.
      RecyclerView paymentMethodListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodListRecyclerView == null) {
        break missingId;
      }

      id = R.id.payment_method_list_swipeRefreshLayout;
      SwipeRefreshLayout paymentMethodListSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodListSwipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.wallet_background;
      LinearLayout walletBackground = ViewBindings.findChildViewById(rootView, id);
      if (walletBackground == null) {
        break missingId;
      }

      id = R.id.wallet_cta;
      Button walletCta = ViewBindings.findChildViewById(rootView, id);
      if (walletCta == null) {
        break missingId;
      }

      id = R.id.wallet_value;
      TextView walletValue = ViewBindings.findChildViewById(rootView, id);
      if (walletValue == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout for this cast to hold.
      return new FragmentPaymentMethodListBinding((LinearLayout) rootView, binding_appbar, binding_paymentMethodListLayoutLoader, paymentMethodListRecyclerView, paymentMethodListSwipeRefreshLayout, walletBackground, walletCta, walletValue);
    }
    // id still holds the last id assigned, which is the one whose lookup returned null; for
    // example, if only wallet_cta is absent, every earlier view was found and the message names
    // wallet_cta.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
