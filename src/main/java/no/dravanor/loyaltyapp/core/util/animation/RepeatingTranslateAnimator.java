/*
 * Slides a view to the right along the x-axis in an endless linear loop, restarting from its own
 * position each cycle. The distance comes from a dimension resource; duration and start offset
 * come from AnimationBase. Unlike the fade animators, the animation is kept in a local and not in
 * the inherited field.
 */
package no.dravanor.loyaltyapp.core.util.animation;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import no.dravanor.loyaltyapp.core.R;

/**
 * Repeatable translation animation (across x-axis)
 */
public final class RepeatingTranslateAnimator extends AnimationBase {
    public final void animateRepeatingBar(View view) {
        view.clearAnimation();

        Resources res = view.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();

        // getDimension returns a float, which is truncated to int here.
        int animationWidthInDp = (int) res.getDimension(R.dimen.offer_details_activation_bar_repeatable_width);

        // The integer division by 2 runs before the float multiply: 101 gives 50, times density
        // 2.0 is 100.0, plus 0.5 truncates to 100.
        int animationWidthInPixels = (int) (animationWidthInDp / 2 * displayMetrics.density + 0.5f);
        Animation animation = new TranslateAnimation(0, animationWidthInPixels, 0, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.RESTART);
        // With RESTART each cycle jumps back to x = 0 instead of reversing, and it keeps going
        // until the view's animation is cleared.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        view.startAnimation(animation);
    }
}
