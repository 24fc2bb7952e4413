package no.dravanor.loyaltyapp.core.util.animation;

import android.view.animation.Animation;

/**
 * Template for animation util classes
 */
public abstract class AnimationBase {
    /**
     * Delays the animation so it appears when all other animation are done.
     */
    protected int startOffset = 0;
    protected int duration;
    protected Animation animation;

    /**
     * Sets a fixed 1000 ms offset; only animations built after this call pick it up.
     */
    public final void delayStart() {
        startOffset = 1000;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }
}
