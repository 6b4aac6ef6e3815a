/*
 * Holds typed references to the card-entry views of one inflated layout. inflate builds the view
 * tree and passes its root to bind. bind looks up every required child by id and builds the
 * binding only when all of them are present. If any is missing it throws, naming the first absent
 * id.
 */
package io.quabevan.zoov.payment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.stripe.android.view.CardNumberEditText;
import com.stripe.android.view.ExpiryDateEditText;

import io.quabevan.zoov.payment.R;

/**
 * View binding for layout_card_view_add_payment. The card fields of AddPaymentView.
 */
public final class LayoutCardViewAddPaymentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button createPaymentMethodButton;

  @NonNull
  public final CheckBox createPaymentMethodCheckBox;

  @NonNull
  public final TextView createPaymentMethodTextViewError;

  @NonNull
  public final CardNumberEditText paymentMethodCreateEtCardNumber;

  @NonNull
  public final EditText paymentMethodCreateEtCvc;

  @NonNull
  public final ExpiryDateEditText paymentMethodCreateEtExpiryDate;

  @NonNull
  public final ImageView paymentMethodCreateImageViewAmex;

  @NonNull
  public final ImageView paymentMethodCreateImageViewMasterCard;

  @NonNull
  public final ImageView paymentMethodCreateImageViewVisa;

  /**
   * Only stores the views it is given. Callers normally go through bind, which has already checked
   * each one.
   */
  public LayoutCardViewAddPaymentBinding(@NonNull LinearLayout rootView,
      @NonNull Button createPaymentMethodButton,
      @NonNull CheckBox createPaymentMethodCheckBox,
      @NonNull TextView createPaymentMethodTextViewError,
      @NonNull CardNumberEditText paymentMethodCreateEtCardNumber,
      @NonNull EditText paymentMethodCreateEtCvc,
      @NonNull ExpiryDateEditText paymentMethodCreateEtExpiryDate,
      @NonNull ImageView paymentMethodCreateImageViewAmex,
      @NonNull ImageView paymentMethodCreateImageViewMasterCard,
      @NonNull ImageView paymentMethodCreateImageViewVisa) {
    this.rootView = rootView;
    this.createPaymentMethodButton = createPaymentMethodButton;
    this.createPaymentMethodCheckBox = createPaymentMethodCheckBox;
    this.createPaymentMethodTextViewError = createPaymentMethodTextViewError;
    this.paymentMethodCreateEtCardNumber = paymentMethodCreateEtCardNumber;
    this.paymentMethodCreateEtCvc = paymentMethodCreateEtCvc;
    this.paymentMethodCreateEtExpiryDate = paymentMethodCreateEtExpiryDate;
    this.paymentMethodCreateImageViewAmex = paymentMethodCreateImageViewAmex;
    this.paymentMethodCreateImageViewMasterCard = paymentMethodCreateImageViewMasterCard;
    this.paymentMethodCreateImageViewVisa = paymentMethodCreateImageViewVisa;
  }

  /**
   * The LinearLayout at the root of the layout, as required by ViewBinding.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. The caller must add the root to a hierarchy
   * itself.
   */
  @NonNull
  public static LayoutCardViewAddPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * root.
   */
  @NonNull
  public static LayoutCardViewAddPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so that the returned view is the layout's own
    // root. It is added to the parent afterwards if asked, and bind therefore always receives the
    // layout root.
    View root = inflater.inflate(R.layout.layout_card_view_add_payment, parent, false);
    // Adds the root only after the inflation has finished.
    if (attachToParent) {
      parent.addView(root);
    }
    // Throws if any required child is absent, so a partially bound object is never returned.
    return bind(root);
  }

  @NonNull
  public static LayoutCardViewAddPaymentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Before each lookup, id is set to the id being searched for. When a break leaves the labelled
    // block, id still holds the id that failed. For example, if the checkbox is missing, id stays
    // R.id.create_payment_method_checkBox, and the lookups after it never run.
    missingId: {
      id = R.id.create_payment_method_button;
      // The lookup searches the children of rootView. A null result ends the checks at this view.
      Button createPaymentMethodButton = ViewBindings.findChildViewById(rootView, id);
      if (createPaymentMethodButton == null) {
        break missingId;
      }

      id = R.id.create_payment_method_checkBox;
      CheckBox createPaymentMethodCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (createPaymentMethodCheckBox == null) {
        break missingId;
      }

      id = R.id.create_payment_method_textView_error;
      TextView createPaymentMethodTextViewError = ViewBindings.findChildViewById(rootView, id);
      if (createPaymentMethodTextViewError == null) {
        break missingId;
      }

      id = R.id.payment_method_create_et_card_number;
      CardNumberEditText paymentMethodCreateEtCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodCreateEtCardNumber == null) {
        break missingId;
      }

      id = R.id.payment_method_create_et_cvc;
      EditText paymentMethodCreateEtCvc = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodCreateEtCvc == null) {
        break missingId;
      }

      id = R.id.payment_method_create_et_expiry_date;
      ExpiryDateEditText paymentMethodCreateEtExpiryDate = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodCreateEtExpiryDate == null) {
        break missingId;
      }

      id = R.id.payment_method_create_imageView_amex;
      ImageView paymentMethodCreateImageViewAmex = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodCreateImageViewAmex == null) {
        break missingId;
      }

      id = R.id.payment_method_create_imageView_masterCard;
      ImageView paymentMethodCreateImageViewMasterCard = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodCreateImageViewMasterCard == null) {
        break missingId;
      }

      id = R.id.payment_method_create_imageView_visa;
      ImageView paymentMethodCreateImageViewVisa = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodCreateImageViewVisa == null) {
        break missingId;
      }

      // Reached only when all nine children were found. The cast requires the root to be a
      // LinearLayout; any other type throws ClassCastException.
      return new LayoutCardViewAddPaymentBinding((LinearLayout) rootView, createPaymentMethodButton, createPaymentMethodCheckBox, createPaymentMethodTextViewError, paymentMethodCreateEtCardNumber, paymentMethodCreateEtCvc, paymentMethodCreateEtExpiryDate, paymentMethodCreateImageViewAmex, paymentMethodCreateImageViewMasterCard, paymentMethodCreateImageViewVisa);
    }
    // Resolves the failing id to its full resource name, written as package:type/entry, so the
    // message names the view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails with a NullPointerException carrying that name. No binding is returned for an
    // incomplete layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
