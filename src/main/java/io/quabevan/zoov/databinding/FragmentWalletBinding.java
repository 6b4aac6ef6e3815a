/*
 * Binds fragment_wallet to typed fields: a FrameLayout root, an amount EditText with its currency
 * label and CTA button, four IncludeAssumptionWalletBinding cards, four bulletpoint texts, a
 * wallet value text, and nested bindings for the app bar and the loader. inflate() builds the tree
 * and passes its root to bind(). bind() looks up fourteen ids in a fixed order and throws
 * NullPointerException naming the first one absent, so every field of a built binding is non-null.
 * The four assumption cards share one binding class, and each card's inner views are searched only
 * under that card's own root.
 */
package io.quabevan.zoov.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.quabevan.zoov.R;

/**
 * View binding for fragment_wallet.
 */
public final class FragmentWalletBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button amountCTA;

  /**
   * One of four bindings of the same include layout, each wrapping a different included root found
   * under amount_assumption_1 to amount_assumption_4.
   */
  @NonNull
  public final IncludeAssumptionWalletBinding amountAssumption1;

  @NonNull
  public final IncludeAssumptionWalletBinding amountAssumption2;

  @NonNull
  public final IncludeAssumptionWalletBinding amountAssumption3;

  @NonNull
  public final IncludeAssumptionWalletBinding amountAssumption4;

  /**
   * Taken from amount_edit_text; the typed assignment in bind() needs that view to be an EditText.
   */
  @NonNull
  public final EditText amountEditText;

  @NonNull
  public final IncludeAppbarBinding appbar;

  @NonNull
  public final TextView currency;

  /**
   * Binding of the loader include; bind() needs its view to be a FrameLayout.
   */
  @NonNull
  public final IncludeLoaderBinding loader;

  @NonNull
  public final TextView walletBulletpoint1;

  @NonNull
  public final TextView walletBulletpoint2;

  @NonNull
  public final TextView walletBulletpoint3;

  @NonNull
  public final TextView walletBulletpoint4;

  @NonNull
  public final TextView walletValue;

  public FragmentWalletBinding(@NonNull FrameLayout rootView,
      @NonNull Button amountCTA,
      @NonNull IncludeAssumptionWalletBinding amountAssumption1,
      @NonNull IncludeAssumptionWalletBinding amountAssumption2,
      @NonNull IncludeAssumptionWalletBinding amountAssumption3,
      @NonNull IncludeAssumptionWalletBinding amountAssumption4,
      @NonNull EditText amountEditText,
      @NonNull IncludeAppbarBinding appbar,
      @NonNull TextView currency,
      @NonNull IncludeLoaderBinding loader,
      @NonNull TextView walletBulletpoint1,
      @NonNull TextView walletBulletpoint2,
      @NonNull TextView walletBulletpoint3,
      @NonNull TextView walletBulletpoint4,
      @NonNull TextView walletValue) {
    this.rootView = rootView;
    this.amountCTA = amountCTA;
    this.amountAssumption1 = amountAssumption1;
    this.amountAssumption2 = amountAssumption2;
    this.amountAssumption3 = amountAssumption3;
    this.amountAssumption4 = amountAssumption4;
    this.amountEditText = amountEditText;
    this.appbar = appbar;
    this.currency = currency;
    this.loader = loader;
    this.walletBulletpoint1 = walletBulletpoint1;
    this.walletBulletpoint2 = walletBulletpoint2;
    this.walletBulletpoint3 = walletBulletpoint3;
    this.walletBulletpoint4 = walletBulletpoint4;
    this.walletValue = walletValue;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree whose root has no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_wallet, parent, false);
    if (attachToParent) {
      // Adding the root by hand after inflating keeps root as the value passed to bind(); with a
      // true attachToParent, a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWalletBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.amountCTA;
      Button amountCTA = ViewBindings.findChildViewById(rootView, id);
      if (amountCTA == null) {
        break missingId;
      }

      id = R.id.amount_assumption_1;
      View amountAssumption1 = ViewBindings.findChildViewById(rootView, id);
      if (amountAssumption1 == null) {
        break missingId;
      }
      // Each assumption card is bound as soon as it is found, so a card missing amount_cardview or
      // wallet_assumptions_value throws from the nested bind, naming that inner id, before the
      // next card is looked up.
      IncludeAssumptionWalletBinding binding_amountAssumption1 = IncludeAssumptionWalletBinding.bind(amountAssumption1);

      id = R.id.amount_assumption_2;
      View amountAssumption2 = ViewBindings.findChildViewById(rootView, id);
      if (amountAssumption2 == null) {
        break missingId;
      }
      IncludeAssumptionWalletBinding binding_amountAssumption2 = IncludeAssumptionWalletBinding.bind(amountAssumption2);

      id = R.id.amount_assumption_3;
      View amountAssumption3 = ViewBindings.findChildViewById(rootView, id);
      if (amountAssumption3 == null) {
        break missingId;
      }
      IncludeAssumptionWalletBinding binding_amountAssumption3 = IncludeAssumptionWalletBinding.bind(amountAssumption3);

      id = R.id.amount_assumption_4;
      View amountAssumption4 = ViewBindings.findChildViewById(rootView, id);
      if (amountAssumption4 == null) {
        break missingId;
      }
      IncludeAssumptionWalletBinding binding_amountAssumption4 = IncludeAssumptionWalletBinding.bind(amountAssumption4);

      id = R.id.amount_edit_text;
      EditText amountEditText = ViewBindings.findChildViewById(rootView, id);
      if (amountEditText == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The appbar binding in turn binds its toolbar include, so lookups go three levels deep at
      // this step.
      IncludeAppbarBinding binding_appbar = IncludeAppbarBinding.bind(appbar);

      id = R.id.currency;
      TextView currency = ViewBindings.findChildViewById(rootView, id);
      if (currency == null) {
        break missingId;
      }

      id = R.id.loader;
      View loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }
      // IncludeLoaderBinding.bind does no child lookup; it only checks for null and casts the
      // found view to FrameLayout.
      IncludeLoaderBinding binding_loader = IncludeLoaderBinding.bind(loader);

      // The bulletpoints are checked 1 to 4; if only wallet_bulletpoint_3 is missing, the first
      // two are found and the message names wallet_bulletpoint_3.
      id = R.id.wallet_bulletpoint_1;
      TextView walletBulletpoint1 = ViewBindings.findChildViewById(rootView, id);
      if (walletBulletpoint1 == null) {
        break missingId;
      }

      id = R.id.wallet_bulletpoint_2;
      TextView walletBulletpoint2 = ViewBindings.findChildViewById(rootView, id);
      if (walletBulletpoint2 == null) {
        break missingId;
      }

      id = R.id.wallet_bulletpoint_3;
      TextView walletBulletpoint3 = ViewBindings.findChildViewById(rootView, id);
      if (walletBulletpoint3 == null) {
        break missingId;
      }

      id = R.id.wallet_bulletpoint_4;
      TextView walletBulletpoint4 = ViewBindings.findChildViewById(rootView, id);
      if (walletBulletpoint4 == null) {
        break missingId;
      }

      id = R.id.wallet_value;
      TextView walletValue = ViewBindings.findChildViewById(rootView, id);
      if (walletValue == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order, and the cast needs a FrameLayout
      // root.
      return new FragmentWalletBinding((FrameLayout) rootView, amountCTA, binding_amountAssumption1, binding_amountAssumption2, binding_amountAssumption3, binding_amountAssumption4, amountEditText, binding_appbar, currency, binding_loader, walletBulletpoint1, walletBulletpoint2, walletBulletpoint3, walletBulletpoint4, walletValue);
    }
    // id holds the last value assigned before the break, and that is always the id whose lookup
    // returned null, since each break comes right after such a lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
