/*
 * Binds fragment_payment_add_discount. bind looks up the four required children by id, binds the
 * two included layouts as their own bindings, and fails with the missing view's resource name.
 * Both inflate overloads inflate the layout detached, attach it to parent only when asked, and
 * always go through bind, so a layout missing any of these views fails as soon as it is inflated.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.quabevan.zoov.R;

/**
 * View binding for fragment_payment_add_discount.
 */
public final class FragmentPaymentAddDiscountBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Binding of the included app bar layout; its views are reached through it.
   */
  @NonNull
  public final IncludeAppbarBinding appbar;

  @NonNull
  public final Button createPaymentMethodButton;

  @NonNull
  public final EditText editText;

  /**
   * Binding of the included loader layout.
   */
  @NonNull
  public final IncludeLoaderBinding layoutLoader;

  public FragmentPaymentAddDiscountBinding(@NonNull FrameLayout rootView,
      @NonNull IncludeAppbarBinding appbar,
      @NonNull Button createPaymentMethodButton,
      @NonNull EditText editText,
      @NonNull IncludeLoaderBinding layoutLoader) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.createPaymentMethodButton = createPaymentMethodButton;
    this.editText = editText;
    this.layoutLoader = layoutLoader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentAddDiscountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaymentAddDiscountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, since parent may be null.
    View root = inflater.inflate(R.layout.fragment_payment_add_discount, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentAddDiscountBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing only the first is named.
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      IncludeAppbarBinding binding_appbar = IncludeAppbarBinding.bind(appbar);

      id = R.id.create_payment_method_button;
      Button createPaymentMethodButton = ViewBindings.findChildViewById(rootView, id);
      if (createPaymentMethodButton == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.layout_loader;
      View layoutLoader = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoader == null) {
        break missingId;
      }
      IncludeLoaderBinding binding_layoutLoader = IncludeLoaderBinding.bind(layoutLoader);

      // The root is cast to FrameLayout, so the layout's root must be of that type.
      return new FragmentPaymentAddDiscountBinding((FrameLayout) rootView, binding_appbar, createPaymentMethodButton, editText, binding_layoutLoader);
    }
    // getResourceName gives the "package:id/name" form, e.g. package:id/editText when that view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
