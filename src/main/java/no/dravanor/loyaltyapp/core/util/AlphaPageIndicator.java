package no.dravanor.loyaltyapp.core.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import no.dravanor.loyaltyapp.core.R;

/**
 * Simple view which renders itself with the correct alpha,
 * based on whether the view is selected or not.
 */
public class AlphaPageIndicator extends View {
	private boolean selected;

	private float normalAlpha;
	private float selectedAlpha;

	public AlphaPageIndicator(Context context) {
		// This constructor reads no attributes, so both alphas stay 0 and no level is applied.
		super(context);
	}

	public AlphaPageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlphaPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AlphaPageIndicator, defStyleAttr, 0);
		selected = attributes.getBoolean(R.styleable.AlphaPageIndicator_selected, false);
		// The defaults are 0.5 unselected and 1.0 selected.
		normalAlpha = attributes.getFloat(R.styleable.AlphaPageIndicator_normalAlpha, 0.5f);
		selectedAlpha = attributes.getFloat(R.styleable.AlphaPageIndicator_selectedAlpha, 1.0f);
		attributes.recycle();

		if(selected) {
			this.setSelectionLevel(1);
		} else {
			this.setSelectionLevel(0);
		}
	}

	public float getNormalAlpha() {
		return normalAlpha;
	}

	public float getSelectedAlpha() {
		return selectedAlpha;
	}

	/**
	 * How done the selection animation is.
	 *
	 * @param level should be [0, 1] where 0 is not selected at all and 1 is the maximum level. This can be used to animate
	 *              between selected and unselected.
	 */
	public void setSelectionLevel(float level) {
		// Linear blend between the two alphas. With 0.5 and 1.0, level 0.5 gives 0.75. The level
		// is not clamped, so values outside [0, 1] give alphas outside the pair.
		float alpha = this.getNormalAlpha() + (this.getSelectedAlpha() - this.getNormalAlpha()) * level;
		this.setAlpha(alpha);
	}
}
