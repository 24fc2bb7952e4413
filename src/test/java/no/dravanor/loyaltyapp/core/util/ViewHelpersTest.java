/*
 * Robolectric tests on a plain Activity: how EditTextWithCustomError's end drawable follows errors
 * as they are set and cleared, saving its state while an end drawable it did not set is in place,
 * and FadeInAnimator making a GONE view visible.
 */
package no.dravanor.loyaltyapp.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import no.dravanor.loyaltyapp.core.util.animation.FadeInAnimator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The form field's error display and the fade the screens show their content with. */
@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own freshly set-up
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void anErrorMessageAloneShowsTheIconAndAnyEndDrawableLetsTheFieldSaveItsState() {
        EditTextWithCustomError field = new EditTextWithCustomError(activity);
        activity.setContentView(field);

        field.setError("Wrong");
        // Index 2 of getCompoundDrawables is the end (right) slot, where the error icon goes.
        assertNotNull(field.getCompoundDrawables()[2]);

        // This puts a plain ColorDrawable, which the field did not set itself, in the end slot.
        field.setCompoundDrawables(null, null, new ColorDrawable(Color.RED), null);
        Parcel parcel = Parcel.obtain();
        // There is no assertion: the test passes if saving the state and writing it to a parcel
        // throw nothing.
        field.onSaveInstanceState().writeToParcel(parcel, 0);
        parcel.recycle();
    }

    @Test
    public void anErrorClearedBeforeTheFieldIsShownDoesNotPopUpWhenItIs() {
        EditTextWithCustomError field = new EditTextWithCustomError(activity);
        // Focus and error are both set before the field is attached to any window.
        field.requestFocus();
        field.setError("Wrong");
        field.setError(null);

        activity.setContentView(field);
        // This runs the main looper's queued work, where a pop-up posted for the earlier error
        // would appear.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(field.getCompoundDrawables()[2]);
    }

    @Test
    public void aHiddenViewIsShownWhileItFadesIn() {
        View view = new View(activity);
        activity.setContentView(view);
        view.setVisibility(View.GONE);
        FadeInAnimator fadeIn = new FadeInAnimator();
        fadeIn.setDuration(300);

        fadeIn.fadeIn(view);
        // The animation is started by hand: initialize with zero sizes, then one getTransformation
        // at the current animation time.
        view.getAnimation().initialize(0, 0, 0, 0);
        view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());

        // The view was GONE, and once the fade starts it must be VISIBLE.
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
