/*
 * Binds include_appbar, whose AppBarLayout root holds one include found under the toolbar id,
 * exposed as a nested IncludeToolbarBinding. The fragment bindings call bind() for their appbar
 * include; it finds toolbar, binds it, and throws NullPointerException naming toolbar if it is
 * absent.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import io.quabevan.zoov.R;

/**
 * View binding for include_appbar. The included toolbar layout is exposed as its own nested
 * binding.
 */
public final class IncludeAppbarBinding implements ViewBinding {
  @NonNull
  public final AppBarLayout rootView;

  /**
   * Nested binding whose root is the view found under the toolbar id.
   */
  @NonNull
  public final IncludeToolbarBinding toolbar;

  public IncludeAppbarBinding(@NonNull AppBarLayout rootView,
      @NonNull IncludeToolbarBinding toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeAppbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeAppbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_appbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeAppbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // IncludeToolbarBinding.bind casts this view to Toolbar, so the include's root must be a
      // Toolbar.
      IncludeToolbarBinding binding_toolbar = IncludeToolbarBinding.bind(toolbar);

      // The root passed in must be an AppBarLayout; a root of any other type throws
      // ClassCastException.
      return new IncludeAppbarBinding((AppBarLayout) rootView, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
