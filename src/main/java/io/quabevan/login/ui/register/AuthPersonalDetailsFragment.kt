/*
 * Collects a registrant's sex, names and birth date, showing only the fields the login flow
 * configuration asks for. It then either forwards them to the address or secondary identifier
 * screen, or registers the user and opens code confirmation. View model state drives which field
 * groups are visible and the app bar progress. On submit, getValidationError checks the fields in
 * a fixed order and stops at the first failure; a valid submit disables the continue button and
 * cross-fades the form to a loader. onResume re-enables the button, and a failed registration
 * brings the form back.
 */
package io.quabevan.login.ui.register

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import io.quabevan.login.R
import io.quabevan.login.databinding.FragmentAuthPersonalDetailsBinding
import io.quabevan.login.model.LoginScreen
import io.quabevan.login.ui.LoginViewModel
import io.quabevan.login.ui.code.AuthCodeFragment
import io.quabevan.login.ui.getNextScreen
import io.quabevan.login.ui.utils.setupAppbarProgress
import io.quabevan.ui.utils.MessageUtils
import io.quabevan.utils.hideKeyBoard
import io.quabevan.utils.showKeyboard
import io.quabevan.zoov.core.model.ErrorCode
import io.quabevan.zoov.core.model.ServiceError
import io.quabevan.zoov.core.utils.CustomTabs
import io.quabevan.zoov.core.utils.findInstanceOf
import io.quabevan.zoov.core.utils.firebase.PersonalDetailsConfig.UserField
import io.quabevan.zoov.core.utils.map
import io.quabevan.zoov.core.utils.observeNotNull
import io.quabevan.zoov.network.model.user.Sex
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class AuthPersonalDetailsFragment : Fragment() {

	private val viewModel: LoginViewModel by viewModels()
	private val args: AuthPersonalDetailsFragmentArgs by navArgs()

	/**
	 * Inflated once per fragment instance on first access, so onCreateView hands back the same
	 * view tree if the view is created again.
	 */
	private val binding by lazy { FragmentAuthPersonalDetailsBinding.inflate(layoutInflater) }

	/**
	 * The pattern must match the slash positions inserted by the birth date watcher. Strict, so an
	 * impossible date such as 32/01/2000 fails instead of rolling over.
	 */
	private val dateFormat = SimpleDateFormat("dd/MM/yyyy").apply { isLenient = false }

	/**
	 * The registration under way, disposed when the view goes.
	 */
	private var registration: Disposable? = null

	private fun showErrorMessage(errorMessage: String) {
		activity?.let { activity ->
			MessageUtils.showErrorMessage(activity, errorMessage)
		}
	}

	/**
	 * Registers the user and opens the confirmation code screen on success
	 */
	private fun registerUser(formData: FormData): Disposable {
		// Only the phone and email from the navigation args are sent; the form data is held in the
		// closure and forwarded to the code screen on success.
		return viewModel.register(
			mobilePhone = args.phoneNumber,
			email = args.email
		).subscribeBy(
			onSuccess = { navigateToConfirmationCode(formData) },
			onError = { error ->
				val context = binding.root.context
				val errorMessage = when (error) {
					is ServiceError.AuthServiceError -> ErrorCode.getUserMessage(context, error, 0)
					is SocketTimeoutException,
					is IOException,
					is UnknownHostException ->
						context.getString(io.quabevan.zoov.core.R.string.error_no_internet)
					else ->
						context.getString(io.quabevan.zoov.core.R.string.error_message_error_occurred)
				}
				showErrorMessage(errorMessage)
				// The form comes back, so the user can correct it or try again.
				binding.content.animate().cancel()
				showContent(binding)
				hideLoader(binding)
				binding.buttonContinue.isEnabled = true
			}
		)
	}

	private fun navigateToAddress(formData: FormData) {
		val action = AuthPersonalDetailsFragmentDirections.actionAuthAddressFragment(
			phoneNumber = args.phoneNumber,
			email = args.email,
			sex = formData.sex,
			firstName = formData.firstName,
			lastName = formData.lastName,
			birthDate = formData.birthDate
		)
		findNavController().navigate(action)
	}

	private fun navigateToSecondIdentifier(formData: FormData) {
		val action = AuthPersonalDetailsFragmentDirections.actionAuthSecondIdentifierFragment(
			phoneNumber = args.phoneNumber,
			email = args.email,
			sex = formData.sex,
			firstName = formData.firstName,
			lastName = formData.lastName,
			birthDate = formData.birthDate
		)
		findNavController().navigate(action)
	}

	private fun navigateToConfirmationCode(formData: FormData) {
		val action = AuthPersonalDetailsFragmentDirections.actionAuthConfirmationCodeFragment(
			codeVerificationSource = AuthCodeFragment.CodeVerificationSource.REGISTRATION,
			phoneNumber = args.phoneNumber,
			verificationId = System.currentTimeMillis(),
			email = args.email,
			sex = formData.sex,
			firstName = formData.firstName,
			lastName = formData.lastName,
			birthDate = formData.birthDate
		)
		findNavController().navigate(action)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = binding.root

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupListeners()
		observeViewModel()
		setupPrivacyPolicyText()
		// Resize mode lets the form shrink above the keyboard while this view exists;
		// onDestroyView switches to pan mode.
		activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
	}

	private fun setupPrivacyPolicyText() {
		val fullText = getString(
			R.string.onboarding_register_checkbox_privacy_policy_and_gcu,
			getString(R.string.onboarding_register_checkbox_privacy_policy),
			getString(R.string.onboarding_register_checkbox_gcu)
		)

		val spannableString = SpannableString(fullText)

		val gcuClickListener = object : ClickableSpan() {
			override fun onClick(widget: View) {
				CustomTabs.openGCU(requireContext())
			}
		}

		val privacyClickListener = object : ClickableSpan() {
			override fun onClick(widget: View) {
				CustomTabs.openPrivatePolicy(requireContext())
			}
		}

		// Both labels must appear verbatim in the formatted text, because indexOf returns the
		// first match, or -1 when there is none. For example, a 3-character label found at index
		// 10 gets a span over 10 until 13.
		val gcuStartIndex = fullText.indexOf(getString(R.string.onboarding_register_checkbox_gcu))
		val gcuEndIndex = gcuStartIndex +
				getString(R.string.onboarding_register_checkbox_gcu).length
		spannableString.setSpan(
			gcuClickListener,
			gcuStartIndex,
			gcuEndIndex,
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		)

		val privacyPolicyStartIndex = fullText.indexOf(
			getString(R.string.onboarding_register_checkbox_privacy_policy)
		)
		val privacyPolicyEndIndex = privacyPolicyStartIndex +
				getString(R.string.onboarding_register_checkbox_privacy_policy).length
		spannableString.setSpan(
			privacyClickListener,
			privacyPolicyStartIndex,
			privacyPolicyEndIndex,
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		)

		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
		binding.privacyPolicyCheckBox.movementMethod = LinkMovementMethod.getInstance()
		binding.privacyPolicyCheckBox.text = spannableString
	}

	private fun getUserFields(state: LoginViewModel.State): List<UserField>? =
		state.flowConfig.screens.findInstanceOf(SCREEN_TYPE)?.userFields

	private fun hideLoader(binding: FragmentAuthPersonalDetailsBinding) {
		binding.layoutLoader.visibility = View.GONE
	}

	override fun onDestroyView() {
		super.onDestroyView()
		registration?.dispose()
		activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
	}

	/**
	 * Shows the fields required by the flow configuration
	 * and updates the app bar progress
	 */
	private fun observeViewModel() {
		binding.run {
			// Each state emission is mapped to the field list for this screen.
			val userFieldsLiveData = viewModel.stateLiveData.map {
				getUserFields(it)
			}
			userFieldsLiveData.observeNotNull(viewLifecycleOwner) { userFields ->
				showContent(this)
				hideLoader(this)

				// getValidationError checks the sex radio group and the card views, so these group
				// toggles decide which checks run.
				sexGroup.isVisible = userFields.contains(UserField.SEX)
				firstNameGroup.isVisible = userFields.contains(UserField.FIRST_NAME)
				lastNameGroup.isVisible = userFields.contains(UserField.LAST_NAME)
				birthDateGroup.isVisible = userFields.contains(UserField.BIRTH_DATE)
			}
			viewModel.stateLiveData.map { it.progress }.observeNotNull(viewLifecycleOwner) { progress ->
				setupAppbarProgress(appbar, 0, progress)
			}
		}
	}

	private fun showContent(binding: FragmentAuthPersonalDetailsBinding) {
		binding.content.visibility = View.VISIBLE
		binding.content.alpha = 1f
	}

	/**
	 * Fades the receiver out while fading the given view in
	 */
	private infix fun ViewGroup.crossFadeTo(view: View) {
		// The target starts transparent but visible, so the 500 ms fade-in is seen while the
		// receiver fades out over 200 ms.
		view.alpha = 0f
		view.visibility = View.VISIBLE
		view.animate().alpha(1f).setDuration(500L)
		animate().alpha(0f).setDuration(200L)
	}

	private fun FragmentAuthPersonalDetailsBinding.birthDateWatcher(): TextWatcher {
		return object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				s?.run {
					// A slash is added only while typing forward (before == 0). Typing 1 then 5
					// reaches length 2 and gives "15/", and typing 0 then 3 reaches length 5 and
					// gives "15/03/". The append re-enters this method at lengths 3 and 6, which
					// match neither case, and deleting has before > 0, so no slash is added then.
					if (length == 2 && before == 0 || length == 5 && before == 0) {
						editTextBirthDate.append("/")
						// Moves the cursor past the appended slash so the next digit lands after
						// it.
						editTextBirthDate.setSelection(editTextBirthDate.length())
					}
				}
			}
		}
	}

	private fun FragmentAuthPersonalDetailsBinding.registerToBirthDateEvents() {
		editTextBirthDate.addTextChangedListener(birthDateWatcher())
		editTextBirthDate.setOnEditorActionListener { textView, id, _ ->
			if (id == EditorInfo.IME_ACTION_GO) {
				textView.context.validateAndSubmit()
				true
			} else false
		}
	}

	private fun FragmentAuthPersonalDetailsBinding.registerToRegisterButtonEvent() {
		buttonContinue.setOnClickListener { it.context.validateAndSubmit() }
	}

	private fun setupListeners() {
		binding.run {
			registerToBirthDateEvents()
			registerToRegisterButtonEvent()
		}
	}

	/**
	 * Validates the form, then passes the form data to the next screen
	 * or registers the user
	 */
	private fun Context.validateAndSubmit() {
		// showErrorMessage returns Unit, which is non-null, so the run block after the elvis
		// operator runs only when validation returns null.
		getValidationError()?.let(::showErrorMessage) ?: run {
			binding.run {
				buttonContinue.hideKeyBoard()
				// Disabling the button blocks a second submit while navigation or registration is
				// under way.
				buttonContinue.isEnabled = false
				content crossFadeTo layoutLoader
			}
			val formData = collectFormData()
			// The next screen comes from the flow state. Address and secondary identifier screens
			// receive the form data without any network call, and only the fallback case starts a
			// registration, tracked so that onDestroyView can dispose it.
			when (viewModel.state.getNextScreen()) {
				is LoginScreen.Address -> navigateToAddress(formData)
				is LoginScreen.SecondaryIdentifier -> navigateToSecondIdentifier(formData)
				else -> registration = registerUser(formData)
			}
		}
	}

	private val selectedSex: Sex
		get() = when (binding.radioGroupSex.checkedRadioButtonId) {
			// A group with nothing checked maps to Sex.UNDEFINED.
			R.id.radio_male -> Sex.MALE
			R.id.radio_female -> Sex.FEMALE
			else -> Sex.UNDEFINED
		}

	private fun collectFormData(): FormData {
		return binding.run {
			FormData(
				sex = selectedSex,
				firstName = editTextFirstName.text.toString(),
				lastName = editTextLastName.text.toString(),
				birthDate = dateFormat.parseDate(editTextBirthDate.text.toString())
			)
		}
	}

	/**
	 * Returns the parsed date, or null when the text is not a valid date
	 */
	private fun DateFormat.parseDate(text: String): Date? {
		return try {
			parse(text)
		} catch (e: Exception) {
			null
		}
	}

	private fun EditText.isBirthDateValid(): Boolean {
		// Valid only when the text parses and falls strictly before the current instant;
		// unparseable text gives false, as does a future date.
		return dateFormat.parseDate(text.toString())
			?.before(Date())
			?: false
	}

	/**
	 * -1 is the id RadioGroup reports when no button is checked.
	 */
	private fun RadioGroup.isNoSexSelected(): Boolean = checkedRadioButtonId == -1

	/**
	 * Whitespace-only input counts as empty.
	 */
	private fun EditText.isFieldEmpty(): Boolean = text.toString().isBlank()

	override fun onResume() {
		super.onResume()
		// Re-enables the button that validateAndSubmit disabled, for example when the user comes
		// back from a later screen.
		binding.buttonContinue.isEnabled = true

		// Tells the view model this screen is current, which affects the progress and next-screen
		// data it produces.
		viewModel.setScreen(SCREEN_TYPE)
	}

	/**
	 * Validates the form fields and returns the error message if one of the
	 * form fields is wrong, so that it can be displayed to the user
	 */
	private fun Context.getValidationError(): String? {
		binding.run {
			// Checks run in on-screen order, and each failure moves focus to the offending field
			// so the user lands on the first problem. The date field uses the same check for empty
			// and malformed input, so both show the same message.
			if (
				radioGroupSex.isVisible &&
				radioGroupSex.isNoSexSelected()
			) {
				radioGroupSex.requestFocus()
				return getString(R.string.error_unselected_sex)
			}
			if (cardViewFirstName.isVisible) {
				if (editTextFirstName.isFieldEmpty()) {
					editTextFirstName.requestFocus()
					editTextFirstName.showKeyboard()
					return getString(R.string.error_empty_first_name)
				}
			}
			if (cardViewLastName.isVisible) {
				if (editTextLastName.isFieldEmpty()) {
					editTextLastName.requestFocus()
					editTextLastName.showKeyboard()
					return getString(R.string.error_empty_last_name)
				}
			}
			if (cardViewBirthDate.isVisible) {
				if (!editTextBirthDate.isBirthDateValid()) {
					editTextBirthDate.requestFocus()
					editTextBirthDate.showKeyboard()
					return getString(R.string.error_empty_birth_date)
				}
			}
			// The policy checkbox is always required, whatever fields the configuration shows.
			if (!privacyPolicyCheckBox.isChecked) {
				return getString(R.string.error_privacy_policy_and_gcu_not_accepted)
			}
		}
		return null
	}

	/**
	 * Values forwarded to whichever screen comes next; hidden fields still contribute their text,
	 * possibly empty, and a birth date of null.
	 */
	private data class FormData(
		val sex: Sex = Sex.UNDEFINED,
		val firstName: String? = null,
		val lastName: String? = null,
		val birthDate: Date? = null
	)

	companion object {
		/**
		 * Used both to look up this screen's field config and to mark it as the current screen in
		 * the view model.
		 */
		val SCREEN_TYPE = LoginScreen.PersonalDetails::class.java
	}
}
