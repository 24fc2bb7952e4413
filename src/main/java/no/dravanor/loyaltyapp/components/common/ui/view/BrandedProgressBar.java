/*
 * Tints a ProgressBar's indeterminate animation with the app's primary color as soon as any of the
 * four constructors has run the superclass setup. On Lollipop and later the existing indeterminate
 * drawable is tinted through a color state list. On older releases that drawable is replaced by an
 * IndeterminateDrawable built from the primary color.
 */
package no.dravanor.loyaltyapp.components.common.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import no.dravanor.loyaltyapp.components.common.ui.R;
import no.dravanor.loyaltyapp.components.common.ui.drawable.IndeterminateDrawable;

public class BrandedProgressBar extends ProgressBar {
    public BrandedProgressBar(Context context) {
        super(context);
        // Runs after super so the superclass has already installed its default indeterminate
        // drawable, which the branding then tints or replaces.
        applyBranding();
    }

    public BrandedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBranding();
    }

    public BrandedProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBranding();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandedProgressBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        applyBranding();
    }

    private void applyBranding() {
        Context context = getContext();
        Resources resources = context.getResources();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setIndeterminateTintList(resources.getColorStateList(R.color.primary));
        } else {
            Drawable drawable = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ProgressBar temp = new ProgressBar(context);
                temp.setIndeterminateTintList(resources.getColorStateList(R.color.primary));
                drawable = temp.getIndeterminateDrawable();
            } else {
                // The second IndeterminateDrawable argument is 4 scaled by screen density, so on a
                // device with density 2.0 it receives 8.0 pixels.
                float density = resources.getDisplayMetrics().density;
                int indeterminateColor = resources.getColor(R.color.primary);
                drawable = new IndeterminateDrawable(indeterminateColor, 4 * density);
            }

            setIndeterminateDrawable(drawable);
        }
    }
}
