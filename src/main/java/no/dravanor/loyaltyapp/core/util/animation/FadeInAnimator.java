/*
 * Fades a view from fully transparent to opaque, using the duration and start offset inherited
 * from AnimationBase. A view that is already visible with no animation attached is left alone. The
 * new animation is also stored in the inherited animation field.
 */
package no.dravanor.loyaltyapp.core.util.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fade-in animation
 */
public final class FadeInAnimator extends AnimationBase {
    public final void fadeIn(final View view) {
        Animation viewAnimation = view.getAnimation();
        boolean isVisible = view.getVisibility() == View.VISIBLE && viewAnimation == null;
        if (!isVisible) {
            // Drops any animation still attached to the view before the new fade replaces it.
            view.clearAnimation();
            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(duration);
            animation.setStartOffset(startOffset);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible as the fade starts, so the fade itself shows.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Repeats the start callback's setting so the view is left visible when the
                    // fade finishes.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // blank
                }
            });

            // After delayStart the offset is 1000 ms, and the view keeps its old visibility until
            // the start callback runs.
            view.startAnimation(animation);
        }
    }
}
