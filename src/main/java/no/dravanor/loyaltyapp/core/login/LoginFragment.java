/*
 * Drives a two-step login screen: a phone number is validated, formatted and sent to a
 * user-existence check, and if the account exists a password field appears and a second submit
 * runs a login request. Both steps validate through one FormController, check the inherited
 * requestInProgress flag before starting, and launch a task fragment through FragmentAttacher
 * whose ConnectivityListener routes results back here. Each step's outcome is reported to the
 * hosting activity through CallbacksListener. Arguments of the request in flight are kept in
 * requestArgs and saved with the instance state, so onCreateView can restart the same task after
 * the fragment is recreated.
 */
package no.dravanor.loyaltyapp.core.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserRRO;
import no.dravanor.loyaltyapp.core.login.tasks.CheckUserExistenceTask;
import no.dravanor.loyaltyapp.core.login.tasks.LoginTask;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.EditTextField;
import no.dravanor.loyaltyapp.core.util.FormController;
import no.dravanor.loyaltyapp.core.util.FormField;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;
import no.dravanor.loyaltyapp.core.util.ViewUtils;
import no.dravanor.loyaltyapp.core.util.validation.FourCharValidator;
import no.dravanor.loyaltyapp.core.util.validation.ServiceLookupValidator;

public final class LoginFragment extends BaseLoginFragment {

  /**
   * Implemented by the hosting activity, which onAttach casts to this type; after onDetach a no-op
   * instance takes its place.
   */
  public interface CallbacksListener {

    void onPhoneNumberSubmitted(String phoneNumber);

    void onLoginSucceeded(UserRRO userRRO);

    void onNewUserDetected(String e164PhoneNumber);

    void onExistingUserDetected(String phoneNumber);

    void onPasswordRejected(String phoneNumber);
  }

  /**
   * Holds the phone field from onCreateView and, once showPasswordField has run, the password
   * field too; validate() sets valid and firstInvalid, which the submit methods read.
   */
  FormController formValidator;
  EditText passwordField;
  private View rootView;
  private EditText phoneField;
  private Button submitButton;

  CallbacksListener callbacks;

  /**
   * Arguments of the request in flight: phone_number alone for the existence check, plus password
   * for login. A HashMap so it can go into the Bundle as Serializable; resetState empties it.
   */
  private HashMap<String, String> requestArgs = new HashMap<>();

  // UI Binding code

  public final void submitPhoneNumber() {
    // Ignores repeated taps or editor actions while a request runs; here the flag is cleared only
    // when validation fails, so the form can be submitted again.
    if (!requestInProgress) {
      requestInProgress = true;
      formValidator.reset();
      formValidator.validate();

      if (formValidator.valid) {
        String phoneNumber = formValidator.getValue("phone_number");
        phoneNumber = formatPhoneNumber(phoneNumber);
        startUserCheckTask(phoneNumber);
      } else {
        requestInProgress = false;
        formValidator.firstInvalid.getView().requestFocus();
        // Only this invalid path calls onPhoneNumberSubmitted, and it passes the raw, unformatted
        // input.
        callbacks.onPhoneNumberSubmitted(formValidator.getValue("phone_number"));
      }
    }
  }

  private boolean isPasswordFieldVisible() {
    return passwordField.getVisibility() == View.VISIBLE;
  }

  final void showPasswordField() {
    // The phone field's IME action gets the login label with R.id.password as its id; once the
    // password field is visible, the phone field's editor listener no longer submits anyway.
    phoneField.setImeActionLabel(getString(R.string.action_login), R.id.password);

    passwordField.setVisibility(View.VISIBLE);
    passwordField.requestFocus();

    submitButton.setText(R.string.action_login);

    // Registering the password under the key password makes later validate calls check both
    // fields, and lets the login callback's onDataRestored find it through formValidator.get.
    EditText passwordField = (EditText) rootView.findViewById(R.id.password);
    FormField passwordFormField = new EditTextField(passwordField);
    passwordFormField.required = true;
    passwordFormField.validator = new FourCharValidator();
    passwordFormField.errorMessage = getString(R.string.error_invalid_password);
    formValidator.put(passwordFormField, "password");
  }

  public final void submit() {
    // Visibility of the password field is the only record of which step the form is on.
    if (isPasswordFieldVisible()) {
      submitPassword();
    } else {
      submitPhoneNumber();
    }
  }

  public final void submitPassword() {
    if (!requestInProgress) {
      requestInProgress = true;
      formValidator.reset();
      formValidator.validate();

      if (formValidator.valid) {
        // The number is formatted again because the form still holds what the user typed.
        String phoneNumber = formatPhoneNumber(formValidator.getValue("phone_number"));
        startLoginTask(phoneNumber, formValidator.getValue("password"));
      } else {
        requestInProgress = false;
        formValidator.firstInvalid.getView().requestFocus();
      }
    }
  }

  // Login logic
  @Override
  public final void resetState() {
    super.resetState();
    // Clearing the arguments means a request that has already reported back is not restarted on
    // the next recreation.
    requestArgs.clear();
  }

  public final void completeLogin(String password, UserRRO userRRO) {
    // Credentials are saved with the profile's prefixed phone number and the user id from the
    // server, not the number typed in the form.
    final UserProfileRRO userProfile = userRRO.getProfile();
    saveCredentials(userProfile.getPrefixedPhoneNumber(), password, userRRO.getId());
    saveUserName(userProfile.getFullName());
    saveBirthDate(userProfile.getBirthDay());
    ViewUtils.hideKeyboard(rootView);
    callbacks.onLoginSucceeded(userRRO);
  }

  // Communication with the API
  private ConnectivityFragment.ConnectivityListener checkUserExistenceCallback = new ConnectivityFragment.ConnectivityListener() {
    @Override
    public void load() {
      startRequest(getString(R.string.checking_if_you_have_account));
    }

    @Override
    public void onDataReceived(Bundle resultData) {
      // Each callback resets state first, which also empties requestArgs, before acting on the
      // result.
      resetState();
      final String phone = resultData.getString(RequestService.BUNDLE_PHONE_NUMBER);
      // A true simple-check flag means the account exists and the form moves to the password step;
      // false or missing sends the bundle's phone number to onNewUserDetected.
      if (resultData.getBoolean(RequestService.BUNDLE_SIMPLE_CHECK, false)) {
        showPasswordField();
        callbacks.onExistingUserDetected(phone);
      } else {
        callbacks.onNewUserDetected(phone);
      }
    }

    @Override
    public void onDataRestored(Bundle resultData) {
      resetState();

      // Unless a reload is pending, a restored check result is shown as an invalid phone number.
      if (!LoyaltyApp.isReloadPending()) {
        formValidator.get("phone_number").markInvalid();
      }
    }
  };

  private void startUserCheckTask(String phoneNumber) {
    // The tag names the task fragment; the listener is set before attach so results reach
    // checkUserExistenceCallback.
    FragmentAttacher attacher = new FragmentAttacher(getActivity().getFragmentManager(),
        "fragment.check_user_existence_task");
    // Recorded so onCreateView can restart this check after recreation.
    requestArgs.put("phone_number", phoneNumber);
    attacher.listener = checkUserExistenceCallback;
    CheckUserExistenceTask task = new CheckUserExistenceTask();
    task.phoneNumber = phoneNumber;
    attacher.attach(task);
  }

  private ConnectivityFragment.ConnectivityListener loginCallback = new ConnectivityFragment.ConnectivityListener() {
    @Override
    public void load() {
      startRequest(getString(R.string.logging_in));
    }

    @Override
    public void onDataReceived(Bundle resultData) {
      resetState();

      // The password comes from the result bundle, and the JSON model is parsed into UserRRO with
      // the shared AbstractRRO parser before completeLogin stores them.
      final String password = resultData.getString(RequestService.BUNDLE_PASSWORD);
      final String json = resultData.getString(RequestService.BUNDLE_JSON_MODEL);
      final UserRRO userRRO = AbstractRRO.getParser().fromJson(json, UserRRO.class);
      completeLogin(password, userRRO);
    }

    @Override
    public void onDataRestored(Bundle resultData) {
      resetState();

      // Unless a reload is pending, a restored login result is treated as a rejected password: the
      // field is marked invalid and focused, and the bundle's phone number goes to
      // onPasswordRejected.
      if (!LoyaltyApp.isReloadPending()) {
        final String phone = resultData.getString(RequestService.BUNDLE_PHONE_NUMBER);
        formValidator.get("password").markInvalid();
        passwordField.requestFocus();
        callbacks.onPasswordRejected(phone);
      }
    }
  };

  private void startLoginTask(String phoneNumber, String password) {
    FragmentAttacher attacher = new FragmentAttacher(getActivity().getFragmentManager(),
        "fragment.login_task");

    // Storing the password as well is what makes onCreateView choose the login task rather than
    // the existence check on restore.
    requestArgs.put("phone_number", phoneNumber);
    requestArgs.put("password", password);

    attacher.listener = loginCallback;
    LoginTask task = new LoginTask();
    task.phoneNumber = phoneNumber;
    task.password = password;
    attacher.attach(task);
  }

  // Fragment lifecycle

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);

    // A host that does not implement CallbacksListener fails here with a message naming the
    // activity, rather than later at the first callback.
    try {
      callbacks = (CallbacksListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement LoginFragment.CallbacksListener");
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_login, container, false);
    // A fresh controller holds only the phone field; showPasswordField adds the password field
    // when that step is reached or restored.
    FormController controller = new FormController();
    EditText phoneInput = (EditText) rootView.findViewById(R.id.phone_number);
    FormField phoneFormField = new EditTextField(phoneInput);
    phoneFormField.required = true;
    phoneFormField.validator = new ServiceLookupValidator();
    phoneFormField.errorMessage = getString(R.string.error_invalid_phone_number);
    controller.put(phoneFormField, "phone_number");
    formValidator = controller;
    phoneField = (EditText) rootView.findViewById(R.id.phone_number);
    phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter on the phone field submits only while the form is on the phone step; IME_NULL
        // covers a hardware Enter key, and returning true consumes the action.
        if (!isPasswordFieldVisible() && (actionId == R.id.submit || actionId == EditorInfo.IME_NULL)) {
          submitPhoneNumber();
          return true;
        }
        return false;
      }
    });

    passwordField = (EditText) rootView.findViewById(R.id.password);
    passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The password field submits on the same two action ids, whatever the step.
        if (actionId == R.id.submit || actionId == EditorInfo.IME_NULL) {
          submitPassword();
          return true;
        }
        return false;
      }
    });

    submitButton = (Button) rootView.findViewById(R.id.submit);
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });

    if (savedInstanceState != null) {
      final boolean restoredPasswordField;

      // The flag is written only when the password field was visible, so a missing key reads as
      // false.
      restoredPasswordField = savedInstanceState.getBoolean("no.dravanor.loyaltyapp.core.login.PASSWORD_FIELD_SHOWN", false);
      if (restoredPasswordField) {
        showPasswordField();
      }

      // onSaveInstanceState always stores this map, possibly empty.
      requestArgs = (HashMap<String, String>) savedInstanceState.getSerializable(
          "no.dravanor.loyaltyapp.core.login.REQUEST_ARGS");

      // Resume the request that was running before the state was saved
      if (!requestArgs.isEmpty()) {
        // For example, saved keys phone_number and password restart the login task, while
        // phone_number alone restarts the existence check; showPasswordField has already run
        // above, so the login callback can look up the password form field.
        if (requestArgs.containsKey("password")) {
          startLoginTask(requestArgs.get("phone_number"), requestArgs.get("password"));
        } else {
          startUserCheckTask(requestArgs.get("phone_number"));
        }
      }
    }

    return rootView;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    dismissProgress();
  }

  @Override
  public final void onDetach() {
    super.onDetach();
    // No-op listener so that late results are ignored once detached
    callbacks = new CallbacksListener() {
      @Override
      public void onPasswordRejected(String phone) {
      }

      @Override
      public void onLoginSucceeded(UserRRO user) {
      }

      @Override
      public void onExistingUserDetected(String phone) {
      }

      @Override
      public void onNewUserDetected(String phone) {
      }

      @Override
      public void onPhoneNumberSubmitted(String phone) {
      }
    };
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (isPasswordFieldVisible()) {
      outState.putBoolean("no.dravanor.loyaltyapp.core.login.PASSWORD_FIELD_SHOWN", true);
    }

    // The map is saved even when empty, because onCreateView reads it back and calls isEmpty on
    // it.
    outState.putSerializable("no.dravanor.loyaltyapp.core.login.REQUEST_ARGS", requestArgs);
  }
}
