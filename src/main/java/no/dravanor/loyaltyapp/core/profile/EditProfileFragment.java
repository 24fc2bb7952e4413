/*
 * Edit mode of the registration form: it loads the signed-in user's profile into the form, then
 * saves edits through an update request. Both requests run as separate task fragments attached by
 * FragmentAttacher under fixed tags. The two ConnectivityListener fields receive their loading,
 * result and restore events. populateForm and pendingRequest are read back from the saved Bundle,
 * so the profile is fetched only until one fetch has filled the form, and a pending update is
 * submitted again after re-creation. The host activity must implement LogoutListener, because the
 * logout button casts the callbacks to it.
 */
package no.dravanor.loyaltyapp.core.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.Authenticator;
import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserRRO;
import no.dravanor.loyaltyapp.core.LoaderFragment;
import no.dravanor.loyaltyapp.core.OfferStore;
import no.dravanor.loyaltyapp.core.login.RegistrationFragment;
import no.dravanor.loyaltyapp.core.profile.requests.GetUserTask;
import no.dravanor.loyaltyapp.core.profile.requests.UpdateUserTask;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.FormBuilder;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;

public final class EditProfileFragment extends RegistrationFragment {

    public interface LogoutListener extends CallbacksListener {
        void logout();
    }

    /**
     * The user id and international phone number are copied from Authenticator into the arguments
     * at creation time; getUserId() reads the id back from there.
     */
    public static EditProfileFragment newInstance() {
        EditProfileFragment fragment = new EditProfileFragment();
        Authenticator authenticator = Authenticator.getInstance();
        Bundle args = new Bundle();

        args.putString("no.dravanor.loyaltyapp.core.getting_started.USER_ID", authenticator.getUserId());
        args.putString("no.dravanor.loyaltyapp.core.getting_started.PHONE_NUMBER",
                authenticator.getInternationalPhoneNumber());

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * True until a fetched profile has filled the form. It is saved in onSaveInstanceState so a
     * re-created view does not fetch again and refill the form over the user's edits.
     */
    boolean populateForm = true;

    private ConnectivityFragment.ConnectivityListener getUserCallback = new ConnectivityFragment.ConnectivityListener() {
        @Override public void load() {
            LoaderFragment.showLoader(getActivity());
        }

        @Override public void onDataReceived(Bundle data) {
            android.app.Activity context = getActivity();
            if (context != null) {
                // The fetched user is read from the shared OfferStore, not from the Bundle. The
                // null check above skips this when the fragment is no longer attached to an
                // activity.
                UserRRO user = OfferStore.getInstance(context.getApplicationContext()).user;
                profile = user.getProfile();

                if (!user.getId().equals(getUserId())) {
                    // Non-matching accounts: switch to the fetched user's id.
                    String userId = user.getId();
                    // Both the arguments and Authenticator are updated, so later getUserId()
                    // calls, including the one in submitUpdate(), use the fetched id.
                    getArguments().putString("no.dravanor.loyaltyapp.core.getting_started.USER_ID", userId);
                    Authenticator.getInstance().setUserId(userId);
                }
                fillForm(form, profile);
                // Cleared only after a successful fill; a restored load leaves it true, so the
                // next view creation fetches again.
                populateForm = false;
            }
            LoaderFragment.hideLoader(getActivity());
        }

        @Override public void onDataRestored(Bundle data) {
            LoaderFragment.hideLoader(getActivity());
        }
    };

    private void submitUpdate() {
        // onCreateView compares a restored pendingRequest with this action to decide whether to
        // resend the update.
        pendingRequest = RequestService.ACTION_UPDATE_USER;

        FragmentAttacher attacher =
                new FragmentAttacher(getFragmentManager(), "fragment.update_user_task");

        attacher.listener = updateUserCallback;
        String userId = getUserId();
        // The profile is rebuilt from the current form values on every submit, including a
        // resubmit after re-creation.
        UserProfileRRO updatedProfile = buildProfile(form);
        UpdateUserTask task = new UpdateUserTask();
        task.userId = userId;
        task.profile = updatedProfile;
        attacher.attach(task);
    }

    private ConnectivityFragment.ConnectivityListener updateUserCallback = new ConnectivityFragment.ConnectivityListener() {
        @Override public void load() {
            showProgress(getString(R.string.saving_changes));
        }

        @Override public void onDataReceived(Bundle data) {
            // The saved name and birth date come from the form again, not from the response
            // Bundle, which is never read here.
            resetState();
            UserProfileRRO profile = buildProfile(form);
            saveUserName(profile.getFullName());
            saveBirthDate(profile.getBirthDay());

            UserRRO user = new UserRRO();
            user.setId(getUserId());
            user.setProfile(profile);
            callbacks.onRegistrationComplete(user);
        }

        @Override public void onDataRestored(Bundle data) {
            resetState();
            // When the result arrives as restored data rather than a fresh reply, the
            // invalid-profile notice is shown unless LoyaltyApp reports a reload pending.
            if (!LoyaltyApp.isReloadPending()) {
                showInvalidProfile();
            }
        }
    };

    @Override public final void onFormBuilt(FormBuilder form) {
        // The password field is removed from both the by-name map and the field registry, so the
        // edit form has no password entry in either lookup.
        form.fieldsByName.remove("password");
        form.fieldRegistry.fields.remove("password");
        // The submit button is relabelled with the update action and runs submit().
        form.setSubmitAction(R.id.submit, R.string.action_update, new Runnable() {
            @Override public void run() {
                submit();
            }
        });
    }

    @Override public final void onSubmit() {
        submitUpdate();
    }

    /**
     * Returns the id set by newInstance(), or the one that replaced it after a mismatched fetch.
     */
    final String getUserId() {
        return getArguments().getString("no.dravanor.loyaltyapp.core.getting_started.USER_ID");
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View header = view.findViewById(R.id.profile_header);
        View note = view.findViewById(R.id.legal_note);
        // Hiding the header and legal note and showing the logout button turns the sign-up layout
        // into a profile editor.
        header.setVisibility(View.GONE);
        note.setVisibility(View.GONE);

        Button logout = view.findViewById(R.id.logout);
        logout.setVisibility(View.VISIBLE);
        logout.setOnClickListener(new View.OnClickListener() {
            // Throws ClassCastException if the host does not implement LogoutListener.
            @Override public void onClick(View v) {
                ((LogoutListener) callbacks).logout();
            }
        });

        // The saved flag is read before the fetch decision, so a re-created view whose form was
        // already filled skips the get request.
        if (savedInstanceState != null) {
            populateForm = savedInstanceState.getBoolean("no.dravanor.loyaltyapp.core.getting_started.POPULATE_FORM");
        }

        if (populateForm) {
            pendingRequest = RequestService.ACTION_GET_USER;

            FragmentAttacher attacher =
                    new FragmentAttacher(getFragmentManager(), "fragment.get_user_task");

            attacher.listener = getUserCallback;
            GetUserTask task = GetUserTask.create(getUserId());
            attacher.attach(task);
        }

        // Checked after the fetch decision: if an update was pending when state was saved, it is
        // sent again with the current form values.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("no.dravanor.loyaltyapp.core.getting_started.PENDING_REQUEST")) {
            pendingRequest = savedInstanceState.getString("no.dravanor.loyaltyapp.core.getting_started.PENDING_REQUEST");
            if (RequestService.ACTION_UPDATE_USER.equals(pendingRequest)) {
                submitUpdate();
            }
        }

        return view;
    }

    @Override public final void onPause() {
        super.onPause();
    }
    @Override public final void onResume() {
        super.onResume();
    }

    @Override public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the populate flag is added here; onCreateView reads it back.
        outState.putBoolean("no.dravanor.loyaltyapp.core.getting_started.POPULATE_FORM", populateForm);
    }

    @Override public final void onStop() {
        super.onStop();
        // Dismisses the saving progress shown by updateUserCallback.load() whenever the fragment
        // stops.
        dismissProgress();
    }
}
