/*
 * Binds the views of the RFID bike pairing layout, including an included loader layout that is
 * exposed as its own nested binding. The inflate overloads create the view tree and delegate to
 * bind. bind resolves each child by id in order and throws with the resource name of the first one
 * that is missing. Callers use getRoot as the view to display.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import io.quabevan.zoov.R;

public final class FragmentRfidBikePairingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final Guideline guideline;

  /**
   * Nested binding for an included layout. Its views are reached through this object, not through
   * fields of this class.
   */
  @NonNull
  public final IncludeLoaderFullscreenLightBinding loader;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  public FragmentRfidBikePairingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull Guideline guideline, @NonNull IncludeLoaderFullscreenLightBinding loader,
      @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.back = back;
    this.guideline = guideline;
    this.loader = loader;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRfidBikePairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRfidBikePairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null. Adding the view after inflating keeps the
    // returned root the layout's own root, which bind expects.
    View root = inflater.inflate(R.layout.fragment_rfid_bike_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRfidBikePairingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.loader;
      // The include is found as a plain View because its type is whatever root the included layout
      // declares.
      View loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }
      // The nested bind runs before tabLayout and viewPager are checked. A view missing inside the
      // loader therefore throws from the nested bind and hides any later missing id in this
      // layout.
      IncludeLoaderFullscreenLightBinding binding_loader = IncludeLoaderFullscreenLightBinding.bind(loader);

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new FragmentRfidBikePairingBinding((ConstraintLayout) rootView, back, guideline,
          binding_loader, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
