/*
 * Switches a screen between three views, a loading indicator, a content view and an error view, by
 * changing visibility, alpha and vertical translation. Each public method first calls createState,
 * which keys the three views in a map and splits off the loading and error views, leaving only the
 * content view. The loading state is applied at once. The error and content states run an
 * AnimatorSet and restore alpha and translation when it ends, so the next state starts from an
 * opaque, unshifted view.
 */
package no.dravanor.loyaltyapp.components.mvp.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows and hides loading, content and error views.
 */
public final class ViewStateAnimator {
    /**
     * Shows the loading state. Immediately.
     *
     * @param loadingView the loading view. Should be progress-bar
     * @param contentView the content view
     * @param errorView the error-view.
     */
    public static void showLoading(
            View loadingView,
            View contentView,
            View errorView
    ) {
        AnimationState animationState = createState(loadingView, contentView, errorView);

        // Immediately hide the content views
        Collection<View> views = animationState.contentViews.values();
        for (View view : views) {
            view.setVisibility(View.GONE);
        }

        animationState.errorView.setVisibility(View.GONE);
        // No animation runs here, so the loading view shows with whatever alpha it has; the error
        // and content transitions restore it to 1 at their end.
        animationState.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the error state. Animated.
     *
     * @param loadingView the loading view. Should be progress-bar
     * @param contentView the content view
     * @param errorView the error-view.
     */
    public static void showError(
            View loadingView,
            View contentView,
            View errorView
    ) {
        final AnimationState animationState = createState(loadingView, contentView, errorView);

        // Immediately hide the content views
        Collection<View> views = animationState.contentViews.values();
        for (View view : views) {
            view.setVisibility(View.GONE);
        }

        List<Animator> animationList = new LinkedList<>();

        // The error view fades from alpha 0 to 1 while the loading view fades from 1 to 0, both
        // over 200 ms.
        animationList.add(AnimationState.fadeIn(animationState.errorView));

        animationList.add(AnimationState.fadeOut(animationState.loadingView));

        long duration = 200;
        AnimationState.playTogetherWithListener(animationList, duration,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hiding the loading view and putting its alpha back to 1 lets a later
                        // showLoading display it fully opaque.
                        animationState.loadingView.setVisibility(View.GONE);
                        animationState.loadingView.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The error-view must be visible for the fade-in
                        animationState.errorView.setVisibility(View.VISIBLE);
                    }
                }
        );
    }



    /**
     * Shows the content. Animated.
     *
     * @param loadingView the loading view. Should be progress-bar
     * @param contentView the content view
     * @param errorView the error-view.
     */
    public static void showContent(
            View loadingView,
            View contentView,
            View errorView
    ) {
        final AnimationState animationState = createState(loadingView, contentView, errorView);

        final View contentChild = animationState.contentViews.get("content");

        // When content is already visible, for example after a second page finish, the other two
        // views are simply hidden without animation.
        if (contentChild.getVisibility() == View.VISIBLE) {
            animationState.errorView.setVisibility(View.GONE);
            animationState.loadingView.setVisibility(View.GONE);
        } else {
            animationState.errorView.setVisibility(View.GONE);

            List<Animator> animationList = new LinkedList<>();
            // Content slides up from the slide distance to 0 while fading in; with density 2.0
            // getSlideDistance gives (int)(40 * 2.0 + 0.5) = 80 pixels.
            ObjectAnimator contentIn = ObjectAnimator.ofFloat(contentChild, "translationY",
                    AnimationState.getSlideDistance(contentChild.getContext()), 0.0f);
            animationList.add(contentIn);

            animationList.add(AnimationState.fadeIn(contentChild));

            // The loading view moves the same distance upward, from 0 to -80 pixels in that
            // example, while fading out, all over 500 ms.
            ObjectAnimator loadingViewAnimator = ObjectAnimator.ofFloat(animationState.loadingView,
                    "translationY", 0.0f,
                    -AnimationState.getSlideDistance(animationState.loadingView.getContext()));
            animationList.add(loadingViewAnimator);

            animationList.add(AnimationState.fadeOut(animationState.loadingView));

            long duration = 500;
            AnimationState.playTogetherWithListener(animationList, duration,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Resets the loading view's visibility, alpha and translation and the
                        // content view's translation so the next state change starts from neutral
                        // values.
                        animationState.loadingView.setVisibility(View.GONE);
                        animationState.loadingView.setAlpha(1.0f);
                        contentChild.setTranslationY(0.0f);
                        animationState.loadingView.setTranslationY(0.0f);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        contentChild.setTranslationY(0.0f);
                        animationState.loadingView.setTranslationY(0.0f);

                        // The content view is made visible at start, as a GONE view would not show
                        // the fade-in.
                        contentChild.setVisibility(View.VISIBLE);
                    }
                }
            );
        }
    }

    private static AnimationState createState(View loadingView,
                                              View contentView,
                                              View errorView) {
        AnimationState.Builder builder = new AnimationState.Builder()
                .addView("loading", loadingView)
                .addView("content", contentView)
                .addView("error", errorView);

        // Removing the two keys leaves only the "content" entry in the map handed to
        // AnimationState as its content views.
        View loading = builder.views.remove("loading");
        View error = builder.views.remove("error");

        // A HashMap keeps null values, so remove returns null when a null view was passed, which
        // triggers the exception.
        if (loading == null || error == null) {
            throw new IllegalArgumentException(
                    "Cannot build animator without loadingView or errorView");
        }

        return new AnimationState(loading, error, builder.views);
    }
}
