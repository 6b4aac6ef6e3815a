/*
 * Holds typed references to the views of the auth landing layout, so callers reach them without
 * repeated lookups. Both inflate overloads build the view tree and hand its root to bind. bind
 * looks up each required child by id in a fixed order. It either builds the binding from all
 * twelve children or throws, naming the first id it could not find. Callers keep the binding and
 * display getRoot.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.button.MaterialButton;

import io.quabevan.ui.WindowInsetsFrameLayoutDispatch;
import io.quabevan.zoov.R;

public final class FragmentAuthLandingBinding implements ViewBinding {
  /**
   * This is the inflated layout's own root, cast from the view given to bind, so the layout's root
   * element must be a CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton buttonContinue;

  @NonNull
  public final WindowInsetsFrameLayoutDispatch frameLayoutVideo;

  @NonNull
  public final ImageView imageViewAvailability;

  @NonNull
  public final ImageView imageViewPrice;

  @NonNull
  public final ImageView imageViewSpeed;

  @NonNull
  public final ImageView imageViewThumbnail;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView textViewAvailability;

  @NonNull
  public final TextView textViewPrice;

  @NonNull
  public final TextView textViewSpeed;

  @NonNull
  public final TextView textViewTerms;

  @NonNull
  public final TextView textViewTitle;

  public FragmentAuthLandingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton buttonContinue, @NonNull WindowInsetsFrameLayoutDispatch frameLayoutVideo,
      @NonNull ImageView imageViewAvailability, @NonNull ImageView imageViewPrice,
      @NonNull ImageView imageViewSpeed, @NonNull ImageView imageViewThumbnail,
      @NonNull PlayerView playerView, @NonNull TextView textViewAvailability,
      @NonNull TextView textViewPrice, @NonNull TextView textViewSpeed,
      @NonNull TextView textViewTerms, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonContinue = buttonContinue;
    this.frameLayoutVideo = frameLayoutVideo;
    this.imageViewAvailability = imageViewAvailability;
    this.imageViewPrice = imageViewPrice;
    this.imageViewSpeed = imageViewSpeed;
    this.imageViewThumbnail = imageViewThumbnail;
    this.playerView = playerView;
    this.textViewAvailability = textViewAvailability;
    this.textViewPrice = textViewPrice;
    this.textViewSpeed = textViewSpeed;
    this.textViewTerms = textViewTerms;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthLandingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout parameters are not resolved against any
    // container and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthLandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for that
    // parent while still returning the layout's own root, which bind needs. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_auth_landing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthLandingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each lookup sets id before searching, so after a break id still names the view that failed.
    // Checks run in field order: if playerView and textViewTitle were both absent, only playerView
    // would be reported.
    missingId: {
      id = R.id.buttonContinue;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // when nothing matches.
      MaterialButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.frameLayoutVideo;
      WindowInsetsFrameLayoutDispatch frameLayoutVideo = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutVideo == null) {
        break missingId;
      }

      id = R.id.imageViewAvailability;
      ImageView imageViewAvailability = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAvailability == null) {
        break missingId;
      }

      id = R.id.imageViewPrice;
      ImageView imageViewPrice = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPrice == null) {
        break missingId;
      }

      id = R.id.imageViewSpeed;
      ImageView imageViewSpeed = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSpeed == null) {
        break missingId;
      }

      id = R.id.imageViewThumbnail;
      ImageView imageViewThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewThumbnail == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.textViewAvailability;
      TextView textViewAvailability = ViewBindings.findChildViewById(rootView, id);
      if (textViewAvailability == null) {
        break missingId;
      }

      id = R.id.textViewPrice;
      TextView textViewPrice = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrice == null) {
        break missingId;
      }

      id = R.id.textViewSpeed;
      TextView textViewSpeed = ViewBindings.findChildViewById(rootView, id);
      if (textViewSpeed == null) {
        break missingId;
      }

      id = R.id.textViewTerms;
      TextView textViewTerms = ViewBindings.findChildViewById(rootView, id);
      if (textViewTerms == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed. The cast throws ClassCastException if the
      // root is not a CoordinatorLayout.
      return new FragmentAuthLandingBinding((CoordinatorLayout) rootView, buttonContinue,
          frameLayoutVideo, imageViewAvailability, imageViewPrice, imageViewSpeed,
          imageViewThumbnail, playerView, textViewAvailability, textViewPrice, textViewSpeed,
          textViewTerms, textViewTitle);
    }
    // getResourceName returns the full package:type/entry form of the id, so the message names the
    // exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no binding is ever created with a null field, which keeps the NonNull
    // annotation on every field true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
