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
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.api.rro.GenderAttr;
import no.dravanor.loyaltyapp.core.api.rro.InterestAttr;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserRRO;
import no.dravanor.loyaltyapp.core.login.tasks.CreateUserTask;
import no.dravanor.loyaltyapp.core.util.BirthdayField;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.DatePickerFragment;
import no.dravanor.loyaltyapp.core.util.FormBuilder;
import no.dravanor.loyaltyapp.core.util.FormController;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;
import no.dravanor.loyaltyapp.core.util.RadioGroupField;
import no.dravanor.loyaltyapp.core.util.ViewStyler;
import no.dravanor.loyaltyapp.core.util.validation.EmailValidator;
import no.dravanor.loyaltyapp.core.util.validation.FourCharValidator;
import no.dravanor.loyaltyapp.core.util.validation.NotEmptyValidator;
import no.dravanor.loyaltyapp.core.util.validation.ZipCodeValidator;

/**
 * This fragment lets the user sign up to the system.
 */
public class RegistrationFragment extends BaseLoginFragment implements ChildrenFragment.ChildrenCallbacksListener,
                                                                       InterestsFragment.InterestsCallbacksListener {

    // Parameters
    protected static final String KEY_USER_PROFILE = "no.dravanor.loyaltyapp.core.getting_started.PROFILE";

    // Request tasks.
    private static final String FRAGMENT_REGISTR_REQUEST_TASK = "fragment.create_user_task";
    /**
     * Field keys shared by onCreateView, buildProfile and fillForm. Each field's input is bound to
     * the view tagged "field:" plus its key, so the layouts must use the same strings. Email and
     * birthday use literal keys instead.
     */
    protected final String firstNameKey = "first_name";
    protected final String lastNameKey = "last_name";
    protected final String zipCodeKey = "zip_code";
    protected final String passwordKey = "password";
    protected final String genderKey = "gender";
    protected final String interestsKey = "interests";
    protected final String childrenKey = "children";
    // User input.
    public UserProfileRRO profile;
    // UI.
    protected BirthdayField datePicker;
    protected View rootView;
    // Pending data.
    protected List<InterestAttr> interests;
    /**
     * Null means the user has not opened the children or interests page yet. fillForm then takes
     * the values from the profile instead.
     */
    protected ArrayList<Integer> children;

    /**
     * Stays null until onCreateView runs, which is why onPause, showInvalidProfile and
     * onSaveInstanceState check it.
     */
    public FormController form;

    /**
     * Creates the fragment for the given phone number with auto focus on the
     * first field.
     */
    public static RegistrationFragment newInstance(String phoneNumber) {
        // No KEY_USER_PROFILE is put here, so every identity field stays visible. Only a caller
        // that adds that key gets the shortened form.
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putString("no.dravanor.loyaltyapp.core.getting_started.PHONE_NUMBER", phoneNumber);
        args.putBoolean("no.dravanor.loyaltyapp.core.getting_started.AUTO_FOCUS", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets subclasses adjust the form before it is built.
     */
    public void onFormBuilt(FormBuilder form) {
    }

    /**
     * This callback is triggered when the user registers.
     */
    public interface CallbacksListener {
        /**
         * This callback is fired when the server refused the profile, or the
         * request for it failed.
         *
         * @param profile the changes user has made.
         */
        void onRegistrationFailed(UserProfileRRO profile);

        /**
         * This callback is fired when the user opens terms.
         */
        void onLegalNoteClicked();

        /**
         * This callback is called when the user clicked on the children
         * button.
         *
         * @param selectedBirthYears birth years of children which user
         *                           entered before and wants to see them
         *                           selected.
         */
        void onChildrenRequested(ArrayList<Integer> selectedBirthYears);

        /**
         * This callback is called when the user clicked on the interests
         * button.
         *
         * @param selectedLeafIds which user
         *                        entered before and wants
         *                        to see them selected.
         */
        void onInterestsRequested(List<InterestAttr> selectedLeafIds);

        /**
         * This callback is called when the submitted form is invalid.
         *
         * @param profile profile which user has entered so far.
         */
        void onInvalidFormSubmitted(UserProfileRRO profile);

        /**
         * This callback is called when registration has succeeded and the user
         * has been created and logged in.
         */
        void onRegistrationComplete(UserRRO user);
    }

    /**
     * This callback is replaced by the attached activity; an empty one is
     * used while the fragment is detached.
     */
    public CallbacksListener callbacks = createEmptyCallbacks();

    /**
     * Submits on the custom R.id.submit IME action or on IME_NULL (hardware enter). Other actions
     * return false so the default handling still runs.
     */
    protected TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == R.id.submit || actionId == EditorInfo.IME_NULL) {
                submit();
                handled = true;
            }
            return handled;
        }
    };


    /**
     * Receives the CreateUserTask outcome. A restored result without a user reports the profile as
     * invalid, unless the app is about to reload anyway.
     */
    private ConnectivityFragment.ConnectivityListener taskCallbacks = new ConnectivityFragment.ConnectivityListener() {
        @Override
        public void load() {
            showProgress(getString(R.string.registering));
        }

        @Override
        public void onDataReceived(Bundle bundle) {
            resetState();

            String password = bundle.getString(RequestService.BUNDLE_PASSWORD);
            String json = bundle.getString(RequestService.BUNDLE_JSON_MODEL);
            // The password travels beside the user JSON because onRegistered stores it with the
            // credentials and the user model does not carry it.
            onRegistered(password, AbstractRRO.getParser().fromJson(json, UserRRO.class));
        }

        @Override
        public void onDataRestored(Bundle bundle) {
            resetState();
            if (!LoyaltyApp.isReloadPending()) showInvalidProfile();
        }

    };


    /**
     * Null object, so callbacks is never null. Results or clicks that arrive after onDetach go
     * nowhere instead of reaching a departed activity.
     */
    private CallbacksListener createEmptyCallbacks() {
        return new CallbacksListener() {
            @Override
            public void onLegalNoteClicked() {
            }

            @Override
            public void onRegistrationFailed(UserProfileRRO profile) {
            }

            @Override
            public void onChildrenRequested(ArrayList<Integer> selectedBirthYears) {
            }

            @Override
            public void onInterestsRequested(List<InterestAttr> selectedInterests) {
            }

            @Override
            public void onInvalidFormSubmitted(UserProfileRRO profile) {
            }

            @Override
            public void onRegistrationComplete(UserRRO user) {
            }
        };
    }

    /**
     * This method builds a user profile from the data entered by user.
     *
     * @param form filled form with profile information.
     */
    public final UserProfileRRO buildProfile(FormController form) {
        // Save the fields which make total sense to be parsed.
        UserProfileRRO newProfile = new UserProfileRRO();
        newProfile.setPrefixedPhoneNumber(getPhoneNumber());
        newProfile.setFirstName(form.getValue(firstNameKey));
        newProfile.setLastName(form.getValue(lastNameKey));
        newProfile.setZipCode(form.getValue(zipCodeKey));
        newProfile.setEmail(form.getValue("email"));
        // The form stores the checked radio button id as a decimal string, or null while none is
        // checked. Every value other than gender_male maps to WOMAN.
        if (String.valueOf(R.id.gender_male).equals(form.getValue(genderKey))) {
            newProfile.setGender(GenderAttr.Gender.MAN);
        } else {
            newProfile.setGender(GenderAttr.Gender.WOMAN);
        }
        // Interests and children come from the other pages, not from form fields, and may be null.
        newProfile.setInterests(interests);
        newProfile.setChildrenBirthYears(children);
        // Birthday is read from the picker, not the form.
        newProfile.setBirthDay(datePicker.date);
        return newProfile;
    }

    /**
     * This method displays processing dialog and attempts registration.
     */
    private void submitRegistration() {
        // The same action string is checked in onCreateView, and a saved one makes the
        // registration be submitted again after recreation.
        pendingRequest = RequestService.ACTION_CREATE_USER;
        FragmentAttacher attacher = new FragmentAttacher(getFragmentManager(), FRAGMENT_REGISTR_REQUEST_TASK);
        attacher.listener = taskCallbacks;

        CreateUserTask task = new CreateUserTask();
        task.phoneNumber = getPhoneNumber();
        // The password is kept out of the profile and passed to the task separately.
        task.profile = buildProfile(form);
        task.password = form.getValue(passwordKey);
        attacher.attach(task);
    }


    private String getPhoneNumber() {
        return getArguments().getString("no.dravanor.loyaltyapp.core.getting_started.PHONE_NUMBER");
    }

    /**
     * This method is called after successful registration to persist data and
     * notify listeners.
     *
     * @param password login
     * @param user     model.
     */
    public final void onRegistered(String password, UserRRO user) {
        // Credentials use the phone number returned by the server, not the one from the arguments.
        UserProfileRRO profile = user.getProfile();
        saveCredentials(profile.getPrefixedPhoneNumber(), password, user.getId());
        saveUserName(profile.getFullName());
        saveBirthDate(profile.getBirthDay());
        // After registration is completed, we consider user is logged.
        callbacks.onRegistrationComplete(user);
    }

 /* ----------- Listener methods */

    @Override
    public final void onBirthYearsSubmitted(ArrayList<Integer> selectedIds) {
        children = selectedIds;
        updateChildrenButton();
    }

    @Override
    public final void onInterestsSubmitted(List<InterestAttr> selectedLeafIds) {
        this.interests = selectedLeafIds;
        updateInterestsButton();
    }

 /* ----------- End of listener methods */

    /**
     * This method fills the view with the user model data.
     *
     * @param profile filled with the user data.
     */
    public final void fillForm(FormController form, UserProfileRRO profile) {
        // Interests, children and birthday come from this.profile, not the parameter, so callers
        // must assign this.profile first. Pending selections win over the profile and are written
        // back into it.
        form.reset();
        form.setValue(firstNameKey, profile.getFirstName());
        form.setValue(lastNameKey, profile.getLastName());
        form.setValue(zipCodeKey, profile.getZipCode());
        form.setValue("email", profile.getEmail());
        // A null gender fills in as female.
        if (profile.getGender() == GenderAttr.Gender.MAN) {
            form.setValue(genderKey, String.valueOf(R.id.gender_male));
        } else {
            form.setValue(genderKey, String.valueOf(R.id.gender_female));
        }
        if (interests != null) {
            this.profile.setInterests(interests);
        } else {
            interests = this.profile.getInterests();
        }
        if (children != null) {
            this.profile.setChildrenBirthYears(children);
        } else {
            children = this.profile.getChildrenBirthYears();
        }
        updateInterestsButton();
        updateChildrenButton();
        datePicker.setDate(this.profile.getBirthDay());
    }

    /**
     * This method is called when the form is valid and should be submitted. A task left from a
     * refused registration is removed first, so a fresh one sends the form.
     */
    public void onSubmit() {
        new FragmentAttacher(getFragmentManager(), FRAGMENT_REGISTR_REQUEST_TASK).remove();
        submitRegistration();
    }

    /**
     * requestInProgress blocks a second submit from the IME and the button. It stays true after a
     * valid submit and is reset only when the form is invalid.
     */
    public final void submit() {
        if (!requestInProgress) {
            requestInProgress = true;
            form.reset();
            form.validate();
            if (form.valid) {
                onSubmit();
                return;
            }
            requestInProgress = false;
            form.firstInvalid.getView().requestFocus();
            callbacks.onInvalidFormSubmitted(buildProfile(form));
        }
    }

    /**
     * This method will update the interests button text according to user's
     * choice.
     */
    private void updateInterestsButton() {
        Button button = (Button) rootView.findViewById(R.id.open_interests);

        // Null counts as zero and shows the "no interests" text.
        int selected = interests != null ? interests.size() : 0;
        if (selected > 0) {
            String text = getResources().getQuantityString(R.plurals.selected_interests, selected, selected);
            button.setText(text);
        } else {
            button.setText(getResources().getString(R.string.no_interests_selected));
        }
    }

    /**
     * This method will update the children button text according to user's
     * choice.
     */
    private void updateChildrenButton() {
        // The children button exists only with this flag. The list keeps one slot per child with
        // null for unset, so [2010, null, null] shows 1.
        if (AppConfig.FeatureFlags.firstChildBirthYearSet) {
            Button button = (Button) rootView.findViewById(R.id.open_children);

            int selected = 0;
            if (children != null) {
                for (Integer age : children) {
                    if (age != null) {
                        selected++;
                    }
                }
            }

            if (selected > 0) {
                String text = getResources().getQuantityString(R.plurals.defined_children, selected, selected);
                button.setText(text);
            } else {
                button.setText(getResources().getString(R.string.no_children_defined));
            }
        }
    }

    /**
     * Tells the user that the cached profile is invalid and reports the
     * profile entered so far.
     */
    public final void showInvalidProfile() {
        // The activity may be gone when a task result arrives late.
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(),
                           ViewStyler.getFontText(getString(R.string.profile_invalid)),
                           Toast.LENGTH_LONG).show();
        }

        if (callbacks != null && form != null) {
            callbacks.onRegistrationFailed(buildProfile(form));
        }
    }


 /* ----------- Overridden fragment methods                                     */

    @Override
    public void onAttach(Activity activity) {
        // Fails at attach time, not at the first callback, if the activity does not implement the
        // listener.
        super.onAttach(activity);
        try {
            callbacks = (CallbacksListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement RegistrationFragment.CallbacksListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_profile, container, false);
        FormBuilder formBuilder = new FormBuilder(rootView);
        formBuilder.addEditTextField(firstNameKey).required()
                .setValidator(new NotEmptyValidator())
                .setErrorMessage(R.string.error_invalid_first_name)
                .setLayoutRes(R.layout.fragment_profile_field_first_name)
                .register();

        formBuilder.addEditTextField(lastNameKey).required()
                .setValidator(new NotEmptyValidator())
                .setErrorMessage(R.string.error_invalid_last_name)
                .setLayoutRes(R.layout.fragment_profile_field_last_name)
                .register();

        // No validator is set; the birthday view is the Button that BirthdayField drives below.
        formBuilder.addButtonField("birthday").required()
                .setLayoutRes(R.layout.fragment_profile_field_birthday)
                .register();


        // Gender has no add helper, so the builder is made directly around a RadioGroupField and
        // its key is set by hand.
        FormBuilder.FieldBuilder gender = formBuilder.new FieldBuilder(new RadioGroupField());
        gender.key = genderKey;
        gender.required()
                .setLayoutRes(R.layout.fragment_profile_field_gender)
                .register();

        // These fields are required from the user or not based on config.
        FormBuilder.FieldBuilder zipCode = formBuilder.addEditTextField(zipCodeKey)
                .setValidator(new ZipCodeValidator())
                .setErrorMessage(R.string.error_invalid_zip_code)
                .setLayoutRes(R.layout.fragment_profile_field_zip_code);
        FormBuilder.FieldBuilder email = formBuilder.addEditTextField("email")
                .setValidator(new EmailValidator())
                .setErrorMessage(R.string.error_invalid_email)
                .setLayoutRes(R.layout.fragment_profile_field_email);
        // Collection order follows the calls: required zip code and email come before the
        // password, optional ones after it.
        if (AppConfig.zipCodeRequired) zipCode.required().register();
        if (AppConfig.emailRequired) email.required().register();

        formBuilder.addEditTextField(passwordKey).required()
                .setValidator(new FourCharValidator())
                .setErrorMessage(R.string.error_invalid_password)
                .setLayoutRes(R.layout.fragment_profile_field_password)
                .register();

        // These fields are collected at the end, but shown in the middle of the
        // form, if they are required by config.
        if (!AppConfig.zipCodeRequired) zipCode.register();
        if (!AppConfig.emailRequired) email.register();

        // These fields are entered in other fragments only; the buttons to
        // open them are created according to config rules.
        formBuilder.addButtonField(interestsKey)
                .setLayoutRes(R.layout.fragment_profile_field_interests)
                .register();
        if (AppConfig.FeatureFlags.firstChildBirthYearSet) {
            formBuilder.addButtonField(childrenKey)
                    .setLayoutRes(R.layout.fragment_profile_field_children)
                    .register();
        }
        formBuilder.setSubmitAction(R.id.submit, R.string.action_register, new SubmitAction(this));
        // The subclass hook runs after all fields are added but before their layouts are inflated,
        // so it can still add or change fields.
        onFormBuilt(formBuilder);
        form = formBuilder.fieldRegistry;
        // Inflate each field's layout and bind its input view.
        for (FormBuilder.FieldBuilder fieldBuilder : formBuilder.fieldsByName.values()) {
            // Every field needs setLayoutRes. Its layout is inflated into the field container and
            // must hold a view tagged, for example, "field:first_name".
            if (fieldBuilder.layoutRes == null) {
                throw new RuntimeException("only custom layouts are supported!");
            }
            fieldBuilder.fieldView = ((Activity) fieldBuilder.container.getContext()).getLayoutInflater()
                    .inflate(fieldBuilder.layoutRes.intValue(), fieldBuilder.container);
            fieldBuilder.field.bindView(fieldBuilder.fieldView.findViewWithTag("field:" + fieldBuilder.key));
        }
        formBuilder.shown = true;
        formBuilder.show();

        // Needs the built form, and the birthday view must be a Button.
        datePicker = new BirthdayField(getFragmentManager(), (Button) form.get("birthday").getView());

        // Reconnects a date picker dialog that survived recreation.
        datePicker.dialog = (DatePickerFragment) datePicker.fragmentManager.findFragmentByTag("fragment.date_picker");
        // A parse failure is ignored and the date stays as it was.
        if (savedInstanceState != null) {
            try {
                datePicker.date = AppConfig.dateFormat.parse(savedInstanceState.getString("birthday_picker_manager.value"));
            } catch (ParseException e) {
                e.getMessage();
            }
        }

        FormController form = this.form;
        // restore data according to the following priorities:
        // 1. information saved in bundle.
        // 2. information came at launch of this fragment and saved in args.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_USER_PROFILE)) {
            profile = UserProfileRRO.fromJson(savedInstanceState.getString(KEY_USER_PROFILE));
            fillForm(form, profile);
        }

        if (getArguments().containsKey(KEY_USER_PROFILE)) {
            if (profile == null) {
                profile = UserProfileRRO.fromJson(getArguments().getString(KEY_USER_PROFILE));
                fillForm(form, profile);
            }
            // at this point the profile contains all required parameters,
            // so we clean up some form entries.
            form.get(firstNameKey).hide();
            form.get(lastNameKey).hide();
            form.get(zipCodeKey).hide();
            form.get("email").hide();
            form.get(genderKey).hide();
            if (profile.getBirthDay() != null) {
                form.get("birthday").hide();
            }
        }

        // Auto focus applies only on first creation, not after restore.
        if (savedInstanceState == null
                && getArguments().getBoolean("no.dravanor.loyaltyapp.core.getting_started.AUTO_FOCUS", false)) {
            ((EditText) rootView.findViewById(R.id.first_name)).requestFocus();
        }

        // Resume task progress dialog.
        if (savedInstanceState != null &&
                RequestService.ACTION_CREATE_USER.equals(
                        savedInstanceState.getString("no.dravanor.loyaltyapp.core.getting_started.PENDING_REQUEST"))) {
            submitRegistration();
        }

        // Passes the current selection, which may be null.
        form.get(interestsKey).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onInterestsRequested(interests);
            }
        });
        if (AppConfig.FeatureFlags.firstChildBirthYearSet)
            form.get(childrenKey).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbacks.onChildrenRequested(children);
                }
            });

        // The shared profile layout has a logout button that does not apply before registration.
        rootView.findViewById(R.id.logout).setVisibility(View.GONE);

        rootView.findViewById(R.id.legal_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears focus so the keyboard's field does not keep focus while terms are shown.
                rootView.clearFocus();
                callbacks.onLegalNoteClicked();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views must not be touched after this.
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Swaps in the no-op listener so late events do not reach the old activity.
        callbacks = createEmptyCallbacks();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The picker stops calling back while paused and is rebound in onResume. The profile
        // snapshot taken here is what onSaveInstanceState writes.
        if (datePicker.dialog != null) {
            datePicker.dialog.listener = null;
        }
        if (form != null) {
            profile = buildProfile(form);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, rebinding both the picker listener and the button click.
        final BirthdayField datePicker = this.datePicker;
        datePicker.updateButtonText();
        if (datePicker.dialog != null) {
            datePicker.dialog.listener = datePicker;
        }
        datePicker.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker.showPicker();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a form the view was never built, so the launch profile from the arguments is
        // carried over unchanged.
        if (form == null && getArguments().containsKey(KEY_USER_PROFILE)) {
            // ensure that initial parameters will be retained from this fragment
            // transaction.
            outState.putString(KEY_USER_PROFILE, getArguments().getString(KEY_USER_PROFILE));
        } else {
            if (profile != null) {
                outState.putString(KEY_USER_PROFILE, profile.toJsonString());
            }
            if (datePicker.dialog != null) {
                datePicker.dialog.onSaveInstanceState(outState);
            }
            outState.putString("birthday_picker_manager.value", AppConfig.dateFormat.format(datePicker.date));
        }
    }

 /* ----------- End of overridden fragment methods                            */


}
