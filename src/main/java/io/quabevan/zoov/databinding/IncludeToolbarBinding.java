/*
 * Wraps include_toolbar, whose root is itself the Toolbar, so bind() does no child lookup and
 * stores the same view in both fields. IncludeAppbarBinding.bind calls it with the view found
 * under the toolbar id.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import io.quabevan.zoov.R;

/**
 * View binding for include_toolbar. rootView and toolbar always refer to the same Toolbar.
 */
public final class IncludeToolbarBinding implements ViewBinding {
  @NonNull
  public final Toolbar rootView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The constructor does not require the two arguments to match; only bind() passes the same view
   * twice.
   */
  public IncludeToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeToolbarBinding bind(@NonNull View rootView) {
    // The explicit check matters because a null would otherwise pass the cast and be stored in
    // both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root must be an androidx.appcompat Toolbar; a platform android.widget.Toolbar is a
    // different class and throws ClassCastException.
    Toolbar toolbar = (Toolbar) rootView;
    return new IncludeToolbarBinding(toolbar, toolbar);
  }
}
