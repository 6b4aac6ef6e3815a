/*
 * Finds the views of the personal details sign-up layout once and keeps them as typed fields.
 * inflate builds the layout detached and passes the root to bind. bind checks the ids one by one,
 * starting with the app bar, which it binds through LayoutAppbarProgressBinding. It constructs the
 * object only when all nineteen views are present. The first id that is missing ends the checks
 * and becomes a NullPointerException naming its resource, and the root must be a FrameLayout
 * because bind casts it.
 */
package io.quabevan.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.quabevan.login.R;

/**
 * View binding for fragment_auth_personal_details. Every field is non-null because bind() throws
 * before construction if any listed view is absent.
 */
public final class FragmentAuthPersonalDetailsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final LayoutAppbarProgressBinding appbar;

  /**
   * A ConstraintLayout Group passes its visibility to every view it references, so each form
   * field's card and input can be shown or hidden together through one Group.
   */
  @NonNull
  public final Group birthDateGroup;

  @NonNull
  public final MaterialButton buttonContinue;

  @NonNull
  public final CardView cardViewBirthDate;

  @NonNull
  public final CardView cardViewFirstName;

  @NonNull
  public final CardView cardViewLastName;

  /**
   * Unlike the payment binding's LinearLayout, content here is a ConstraintLayout, which the
   * Groups need in order to act on their views.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final EditText editTextBirthDate;

  @NonNull
  public final EditText editTextFirstName;

  @NonNull
  public final EditText editTextLastName;

  @NonNull
  public final Group firstNameGroup;

  @NonNull
  public final Group lastNameGroup;

  @NonNull
  public final FrameLayout layoutLoader;

  @NonNull
  public final CheckBox privacyPolicyCheckBox;

  /**
   * radioFemale and radioMale come from the ids radio_female and radio_male; every other field
   * name matches its id exactly.
   */
  @NonNull
  public final RadioButton radioFemale;

  /**
   * While neither radio button is checked, getCheckedRadioButtonId on this group returns -1.
   */
  @NonNull
  public final RadioGroup radioGroupSex;

  @NonNull
  public final RadioButton radioMale;

  @NonNull
  public final Group sexGroup;

  public FragmentAuthPersonalDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull LayoutAppbarProgressBinding appbar, @NonNull Group birthDateGroup,
      @NonNull MaterialButton buttonContinue, @NonNull CardView cardViewBirthDate,
      @NonNull CardView cardViewFirstName, @NonNull CardView cardViewLastName,
      @NonNull ConstraintLayout content, @NonNull EditText editTextBirthDate,
      @NonNull EditText editTextFirstName, @NonNull EditText editTextLastName,
      @NonNull Group firstNameGroup, @NonNull Group lastNameGroup,
      @NonNull FrameLayout layoutLoader, @NonNull CheckBox privacyPolicyCheckBox,
      @NonNull RadioButton radioFemale, @NonNull RadioGroup radioGroupSex,
      @NonNull RadioButton radioMale, @NonNull Group sexGroup) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.birthDateGroup = birthDateGroup;
    this.buttonContinue = buttonContinue;
    this.cardViewBirthDate = cardViewBirthDate;
    this.cardViewFirstName = cardViewFirstName;
    this.cardViewLastName = cardViewLastName;
    this.content = content;
    this.editTextBirthDate = editTextBirthDate;
    this.editTextFirstName = editTextFirstName;
    this.editTextLastName = editTextLastName;
    this.firstNameGroup = firstNameGroup;
    this.lastNameGroup = lastNameGroup;
    this.layoutLoader = layoutLoader;
    this.privacyPolicyCheckBox = privacyPolicyCheckBox;
    this.radioFemale = radioFemale;
    this.radioGroupSex = radioGroupSex;
    this.radioMale = radioMale;
    this.sexGroup = sexGroup;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthPersonalDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthPersonalDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root is always handed to bind, whether or not it was attached; attaching with a
    // null parent throws.
    View root = inflater.inflate(R.layout.fragment_auth_personal_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthPersonalDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The app bar is checked first, so a layout that lacks it fails on appbar, or on a view
      // inside it, no matter what else is missing.
      LayoutAppbarProgressBinding binding_appbar = LayoutAppbarProgressBinding.bind(appbar);

      id = R.id.birthDateGroup;
      Group birthDateGroup = ViewBindings.findChildViewById(rootView, id);
      if (birthDateGroup == null) {
        break missingId;
      }

      id = R.id.buttonContinue;
      MaterialButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.cardViewBirthDate;
      // A failed lookup leaves id holding the id just tried, and the message is built from that
      // id.
      CardView cardViewBirthDate = ViewBindings.findChildViewById(rootView, id);
      if (cardViewBirthDate == null) {
        break missingId;
      }

      id = R.id.cardViewFirstName;
      CardView cardViewFirstName = ViewBindings.findChildViewById(rootView, id);
      if (cardViewFirstName == null) {
        break missingId;
      }

      id = R.id.cardViewLastName;
      CardView cardViewLastName = ViewBindings.findChildViewById(rootView, id);
      if (cardViewLastName == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.editTextBirthDate;
      EditText editTextBirthDate = ViewBindings.findChildViewById(rootView, id);
      if (editTextBirthDate == null) {
        break missingId;
      }

      id = R.id.editTextFirstName;
      EditText editTextFirstName = ViewBindings.findChildViewById(rootView, id);
      if (editTextFirstName == null) {
        break missingId;
      }

      id = R.id.editTextLastName;
      EditText editTextLastName = ViewBindings.findChildViewById(rootView, id);
      if (editTextLastName == null) {
        break missingId;
      }

      id = R.id.firstNameGroup;
      Group firstNameGroup = ViewBindings.findChildViewById(rootView, id);
      if (firstNameGroup == null) {
        break missingId;
      }

      id = R.id.lastNameGroup;
      Group lastNameGroup = ViewBindings.findChildViewById(rootView, id);
      if (lastNameGroup == null) {
        break missingId;
      }

      id = R.id.layoutLoader;
      FrameLayout layoutLoader = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoader == null) {
        break missingId;
      }

      id = R.id.privacyPolicyCheckBox;
      CheckBox privacyPolicyCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyCheckBox == null) {
        break missingId;
      }

      // The lookup uses the snake_case id, so renaming radio_female in the layout without changing
      // this line makes bind fail.
      id = R.id.radio_female;
      RadioButton radioFemale = ViewBindings.findChildViewById(rootView, id);
      if (radioFemale == null) {
        break missingId;
      }

      id = R.id.radioGroupSex;
      RadioGroup radioGroupSex = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupSex == null) {
        break missingId;
      }

      id = R.id.radio_male;
      RadioButton radioMale = ViewBindings.findChildViewById(rootView, id);
      if (radioMale == null) {
        break missingId;
      }

      id = R.id.sexGroup;
      Group sexGroup = ViewBindings.findChildViewById(rootView, id);
      if (sexGroup == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after all nineteen
      // lookups have passed.
      return new FragmentAuthPersonalDetailsBinding((FrameLayout) rootView, binding_appbar,
          birthDateGroup, buttonContinue, cardViewBirthDate, cardViewFirstName, cardViewLastName,
          content, editTextBirthDate, editTextFirstName, editTextLastName, firstNameGroup,
          lastNameGroup, layoutLoader, privacyPolicyCheckBox, radioFemale, radioGroupSex, radioMale,
          sexGroup);
    }
    // Example: with no sexGroup in the layout, the message reads "Missing required view with ID: "
    // followed by the package and "id/sexGroup".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
