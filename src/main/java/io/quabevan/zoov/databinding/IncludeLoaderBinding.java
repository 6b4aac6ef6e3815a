/*
 * Wraps the include_loader layout, which has no child view to bind, so the binding holds only its
 * FrameLayout root. bind() does no lookups; it checks the root for null and casts it.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import io.quabevan.zoov.R;

/**
 * View binding for include_loader. A screen-wide progress shown while a request runs.
 */
public final class IncludeLoaderBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public IncludeLoaderBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeLoaderBinding bind(@NonNull View rootView) {
    // The explicit check matters because a null would otherwise pass the cast and be stored as the
    // root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Only the type is checked: a root that is not a FrameLayout throws ClassCastException.
    return new IncludeLoaderBinding((FrameLayout) rootView);
  }
}
