/*
 * Wraps the modal_card_options layout so callers reach its cancel, set-default and delete buttons,
 * brand image and card date and number text views as typed final fields instead of repeated id
 * lookups. Both inflate overloads create the layout's views and hand the root to bind, which finds
 * each child by id and builds the binding. A caller may also call bind on a view that is already
 * inflated. Once built, the binding holds fixed references and shares no other state.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.quabevan.zoov.R;

/**
 * View binding for modal_card_options.
 */
public final class ModalCardOptionsBinding implements ViewBinding {
  /**
   * The layout's root, which bind casts to LinearLayout; getRoot hands back this same object.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button modalCardOptionsButtonCancel;

  @NonNull
  public final Button modalCardOptionsButtonSetDefault;

  @NonNull
  public final ImageButton modalCardOptionsImageButtonDelete;

  @NonNull
  public final ImageView modalCardOptionsImageViewBrand;

  @NonNull
  public final TextView modalCardOptionsTextViewCardDate;

  @NonNull
  public final TextView modalCardOptionsTextViewCardNumber;

  /**
   * Takes the views as given without checking them; bind is the path that first confirms each one
   * exists.
   */
  public ModalCardOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull Button modalCardOptionsButtonCancel,
      @NonNull Button modalCardOptionsButtonSetDefault,
      @NonNull ImageButton modalCardOptionsImageButtonDelete,
      @NonNull ImageView modalCardOptionsImageViewBrand,
      @NonNull TextView modalCardOptionsTextViewCardDate,
      @NonNull TextView modalCardOptionsTextViewCardNumber) {
    this.rootView = rootView;
    this.modalCardOptionsButtonCancel = modalCardOptionsButtonCancel;
    this.modalCardOptionsButtonSetDefault = modalCardOptionsButtonSetDefault;
    this.modalCardOptionsImageButtonDelete = modalCardOptionsImageButtonDelete;
    this.modalCardOptionsImageViewBrand = modalCardOptionsImageViewBrand;
    this.modalCardOptionsTextViewCardDate = modalCardOptionsTextViewCardDate;
    this.modalCardOptionsTextViewCardNumber = modalCardOptionsTextViewCardNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalCardOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout parameters from the XML are not applied, and it stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModalCardOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; passing false keeps the inflater from
    // attaching, so the root is added at most once, by the addView below when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.modal_card_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a view is missing the exception is thrown with the root
    // already in the parent.
    return bind(root);
  }

  @NonNull
  public static ModalCardOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Views are looked up in this order, and that order decides which id the error names: with
      // cancel and set-default both absent, the message names the cancel button.
      id = R.id.modal_card_options_button_cancel;
      Button modalCardOptionsButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (modalCardOptionsButtonCancel == null) {
        break missingId;
      }

      id = R.id.modal_card_options_button_set_default;
      Button modalCardOptionsButtonSetDefault = ViewBindings.findChildViewById(rootView, id);
      if (modalCardOptionsButtonSetDefault == null) {
        break missingId;
      }

      id = R.id.modal_card_options_imageButton_delete;
      ImageButton modalCardOptionsImageButtonDelete = ViewBindings.findChildViewById(rootView, id);
      if (modalCardOptionsImageButtonDelete == null) {
        break missingId;
      }

      id = R.id.modal_card_options_imageView_brand;
      ImageView modalCardOptionsImageViewBrand = ViewBindings.findChildViewById(rootView, id);
      if (modalCardOptionsImageViewBrand == null) {
        break missingId;
      }

      id = R.id.modal_card_options_textView_card_date;
      TextView modalCardOptionsTextViewCardDate = ViewBindings.findChildViewById(rootView, id);
      if (modalCardOptionsTextViewCardDate == null) {
        break missingId;
      }

      id = R.id.modal_card_options_textView_card_number;
      TextView modalCardOptionsTextViewCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (modalCardOptionsTextViewCardNumber == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; any other root makes this cast throw ClassCastException
      // even when all six children were found.
      return new ModalCardOptionsBinding((LinearLayout) rootView, modalCardOptionsButtonCancel, modalCardOptionsButtonSetDefault, modalCardOptionsImageButtonDelete, modalCardOptionsImageViewBrand, modalCardOptionsTextViewCardDate, modalCardOptionsTextViewCardNumber);
    }
    // getResourceName yields the full name, with package, type and entry, so the message points at
    // the exact id that bind could not find.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
