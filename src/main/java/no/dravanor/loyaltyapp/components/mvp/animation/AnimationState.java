package no.dravanor.loyaltyapp.components.mvp.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Data object for view state animations.
 */
public final class AnimationState {
    /** Reference to the loading view. */
    final View loadingView;

    /** Reference to the error view. */
    final View errorView;

    /** A map containing all the views which is part of the content state. */
    final Map<String, View> contentViews;

    /**
     * Loading and error are kept apart from the content map, which holds the remaining views by
     * id.
     */
    AnimationState(View loadingView, View errorView, Map<String, View> contentViews) {
        this.loadingView = loadingView;
        this.errorView = errorView;
        this.contentViews = contentViews;
    }

    /**
     * Gets slide distance, in pixels.
     *
     * @param context the context.
     * @return a 40dp conversion for current device, in pixels
     */
    public static int getSlideDistance(Context context) {
        return (int) (40 * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Fade-out animator for target view.
     * @param target the view target.
     * @return the animator. Use in a set.
     */
    static Animator fadeOut(View target) {
        return ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
    }

    /**
     * Plays a set of animations together.
     *
     * @param animations the animations to play together.
     * @param duration the duration of each.
     * @param listener a callback to interact on show start and show end.
     */
    static void playTogetherWithListener(
            Collection<Animator> animations,
            long duration,
            Animator.AnimatorListener listener
    ) {
        // The duration is applied to every child animation, so they all run the same length.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animations);
        set.setDuration(duration);
        set.addListener(listener);
        set.start();
    }

    /**
     * Fade-in animator for target view.
     * @param target the view target.
     * @return the animator. Use in a set.
     */
    static Animator fadeIn(View target) {
        return ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
    }

    /**
     * Builder for {@link AnimationState}.
     */
    public static final class Builder {
        Map<String, View> views;

        public Builder() {
            this.views = new HashMap<>();
        }

        /**
         * Adds a certain view to the state.
         * @param id the id.
         * @param view the view.
         * @return self.
         */
        final Builder addView(String id, View view) {
            views.put(id, view);
            return this;
        }
    }
}
