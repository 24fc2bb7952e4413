/*
 * Fades a view from opaque to transparent, then sets it to GONE and runs an optional callback. A
 * view that is already not visible, with no animation attached, is left as it is, and the callback
 * is not run. Otherwise any attached animation is cleared first.
 */
package no.dravanor.loyaltyapp.core.util.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fade-out animation
 */
public final class FadeOutAnimator extends AnimationBase {
    public final void fadeOut(final View view, final Runnable onEnd) {
        Animation viewAnimation = view.getAnimation();
        // A hidden view that still has an animation attached, such as a fade-in waiting out its
        // start offset, is still faded out.
        boolean isHidden = view.getVisibility() != View.VISIBLE && viewAnimation == null;
        if (!isHidden) {
            view.clearAnimation();
            animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(duration);
            animation.setStartOffset(startOffset);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible so that the fade from full opacity is seen even when the view
                    // was hidden.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE after the fade, so the view also stops taking layout space; onEnd may
                    // be null and runs only after this.
                    view.setVisibility(View.GONE);
                    if (onEnd != null) {
                        onEnd.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // blank
                }
            });

            view.startAnimation(animation);
        }
    }
}
