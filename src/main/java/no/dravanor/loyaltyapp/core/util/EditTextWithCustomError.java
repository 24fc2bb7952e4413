/*
 * Replaces EditText's built-in error popup with its own PopupWindow that uses app drawables and
 * white text. setError stores the text, puts the icon in the right compound drawable slot and
 * shows the popup if the field has focus. CompoundDrawables tracks that slot's size so the popup
 * can be placed. Focus changes, attach, detach and setFrame then show, hide, or remeasure and move
 * the popup. A show requested before the view has a window waits in pendingErrorShow until
 * onAttachedToWindow. The error and a bitmap icon survive saved state in ErrorSavedState and come
 * back through a posted setError.
 */
package no.dravanor.loyaltyapp.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import no.dravanor.loyaltyapp.core.R;

/**
 * {@link EditText} Decorator that allows for custom styling of error messages.
 */
public class EditTextWithCustomError extends EditText {

	/**
	 * Once set it stays set: setError then defers to the platform, and the attach, detach,
	 * setCompoundDrawables and setFrame hooks skip their own handling.
	 */
	private boolean errorDisabled = false;

	/**
	 * ErrorPopup picks one of these two backgrounds depending on whether it sits below or above
	 * the field.
	 */
	Drawable errorBackground;
	Drawable errorBackgroundAbove;
	int errorTextColor;

	private CompoundDrawables compoundDrawables;
	private ErrorPopup errorPopup;

	/**
	 * True when a show was asked for with no window token; cleared when that show runs on attach,
	 * when the popup is hidden, or when the error is cleared.
	 */
	private boolean pendingErrorShow;

	// Information from fields in super.
	Drawable errorIcon;
	private boolean errorWasChanged;
	/**
	 * Null means no error; the focus and detach hooks check it before touching the popup.
	 */
	private CharSequence errorText;

	public EditTextWithCustomError(Context context) {
		super(context);
		loadDrawables(context);
	}

	public EditTextWithCustomError(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.loadDrawables(context);
	}

	public EditTextWithCustomError(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.loadDrawables(context);
	}

	private void hideErrorPopup() {
		if (errorPopup != null && errorPopup.isShowing()) {
			errorPopup.dismiss();
		}

		pendingErrorShow = false;
	}

	private void loadDrawables(Context context) {
		this.errorBackground = context.getResources().getDrawable(R.drawable.popup_inline_error);
		this.errorBackgroundAbove = context.getResources().getDrawable(R.drawable.popup_inline_error_above);
		this.errorTextColor = context.getResources().getColor(android.R.color.white);
		this.errorIcon = context.getResources().getDrawable(R.drawable.ic_indicator_input_error);
	}

	/**
	 * Sizes the popup so that it can always display all the text.
	 *
	 * @param popup The popup window to measure.
	 * @param text The text that will be displayed.
	 * @param view The view that will display the text.
	 */
	private void measurePopup(PopupWindow popup, CharSequence text, TextView view) {
		int horizontalPadding = view.getPaddingLeft() + view.getPaddingRight();
		int verticalPadding = view.getPaddingTop() + view.getPaddingBottom();
		// Text wraps at the field's width minus the label's padding, and the popup then shrinks to
		// the longest line. For example, a 300 px field with 20 px padding wraps at 280, and a
		// longest line of 150.3 px gives a width of 151 + 20 = 171.
		int width = this.getWidth() - horizontalPadding;

		// A negative width, such as a field with padding that has not been laid out yet, falls
		// back to 200 px.
		if (width < 0)
			width = 200;

		Layout layout = new StaticLayout(text, view.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

		float biggestLineWidth = 0.0f;

		for (int i = 0; i < layout.getLineCount(); ++i) {
			biggestLineWidth = Math.max(biggestLineWidth, layout.getLineWidth(i));
		}

		popup.setWidth((int) Math.ceil(biggestLineWidth) + horizontalPadding);
		popup.setHeight(layout.getHeight() + verticalPadding);
	}

	/**
	 * Shows the error popup window.
	 */
	private void showErrorPopup() {
		// Without a window token the popup cannot be shown, so the show waits for
		// onAttachedToWindow.
		if (getWindowToken() == null) {
			pendingErrorShow = true;
			return;
		}

		// One popup is built and reused until setError(null) discards it.
		if (errorPopup == null) {
			TextView textView = new TextView(getContext());
			textView.setTextColor(this.errorTextColor);

			float density = getResources().getDisplayMetrics().density;
			// Create a new popup and a new text view to go with it.
			errorPopup = new ErrorPopup(textView, (int) (200 * density + 0.5f), (int) (50 * density + 0.5f));
			errorPopup.setFocusable(false);
			// The user is entering text, so the input method is needed.
			// We don't want the popup window to be above it, so INPUT_METHOD_NEEDED
			// is set so that this popup window is forced to below the input method.
			errorPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		}

		// Now, we need to update the text in the popup window.
		TextView contentView = (TextView) errorPopup.getContentView();

		// Sizing uses errorText directly, so it can run before the text is put in the view.
		measurePopup(errorPopup, errorText, contentView);

		contentView.setText(errorText);

		errorPopup.showAsDropDown(this, getErrorX(), getErrorY());
		// The background is picked after showing, because only then is it known whether the popup
		// had to sit above the field.
		errorPopup.updateBackground(errorPopup.isAboveAnchor());
	}

	private int getErrorX() {
		float density = getResources().getDisplayMetrics().density;
		// Only the right drawable's width is halved here. With a 600 px field, a 300 px popup, 20
		// px right padding, a 40 px icon and density 2, the result is 600 - 300 - 20 - 20 + 50 =
		// 310.
		return getWidth() - errorPopup.getWidth() - getPaddingRight() - (this.compoundDrawables != null ? this.compoundDrawables.rightWidth : 0) / 2
			+ (int) (25 * density + 0.5f);
	}

	private int getErrorY() {
		// Lines the popup up with the right drawable, centred between the compound paddings. With
		// a 100 px field, 10 px compound paddings and a 40 px icon, available is 80 and drawableY
		// is 10 + 20 = 30. The result is 30 + 40 - 100 - 2 = -32, which puts the popup's top 2 px
		// above the icon's bottom.
		int availableHeight = getBottom() - getTop() - getCompoundPaddingBottom() - getCompoundPaddingTop();
		int drawableHeight = this.compoundDrawables != null ? this.compoundDrawables.rightHeight : 0;
		int drawableY = getCompoundPaddingTop() + (availableHeight - drawableHeight) / 2;
		return drawableY + drawableHeight - getHeight() - 2;
	}

	private void setTheError(CharSequence error) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		// Plain text is kept as a String and styled text as a SpannedString; null stays null.
		this.errorText = TextUtils.stringOrSpannedString(error);
	}

	private void setTheErrorWasChanged(boolean done) throws NoSuchFieldException, IllegalArgumentException,
		IllegalAccessException {
		this.errorWasChanged = done;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!errorDisabled) {
			// Runs the show that was deferred because there was no window token.
			if (pendingErrorShow) {
				showErrorPopup();
				pendingErrorShow = false;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!errorDisabled) {
			if (errorText != null) {
				// Hiding also cancels a pending show; the popup object is kept for the next show.
				hideErrorPopup();
			}
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// The popup is visible only while the field has focus and an error is set.
		if (focused) {
			if (errorText != null) {
				showErrorPopup();
			}
		} else {
			if (errorText != null) {
				hideErrorPopup();
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// States that are not ErrorSavedState go to super unchanged.
		if (!(state instanceof ErrorSavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			final ErrorSavedState ss = (ErrorSavedState) state;
			super.onRestoreInstanceState(ss.superState);
			if (ss.error != null) {
				// Posted so the error is set after the restore has run, using the restored icon.
				post(new Runnable() {
					public void run() {
						setError(ss.error, ss.errorIcon);
					}
				});
			}
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable result = super.onSaveInstanceState();
		// Only a TextView.SavedState is wrapped; anything else is returned as it is.
		if (result instanceof TextView.SavedState) {
			ErrorSavedState errorState = new ErrorSavedState((TextView.SavedState) result);
			errorState.error = errorText;
			if (this.compoundDrawables != null && this.compoundDrawables.rightDrawable instanceof BitmapDrawable) {
				// The icon is saved only when the right drawable is a bitmap, the one kind
				// writeToParcel can write.
				errorState.errorIcon = compoundDrawables.rightDrawable;
			}
			result = errorState;
		}
		return result;
	}

	/*
	 * Keeps track of the compound drawables and their sizes, which are used to place the error popup.
	 */
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawables(left, top, right, bottom);

		// With errorDisabled set, only super runs and the tracked drawables are left as they were.
		if (!errorDisabled) {
			CompoundDrawables drawables = this.compoundDrawables;
			boolean hasDrawables = left != null || top != null || right != null || bottom != null;

			// Clearing all four drawables either drops the tracking object when its state is 0, or
			// detaches each drawable's callback and zeroes every size.
			if (!hasDrawables) {
				if (drawables == null) {
					return;
				}
				if (drawables.state == 0) {
					this.compoundDrawables = null;
					return;
				}
				if (drawables.leftDrawable != null) {
					drawables.leftDrawable.setCallback(null);
				}
				drawables.leftDrawable = null;
				if (drawables.topDrawable != null) {
					drawables.topDrawable.setCallback(null);
				}
				drawables.topDrawable = null;
				if (drawables.rightDrawable != null) {
					drawables.rightDrawable.setCallback(null);
				}
				drawables.rightDrawable = null;
				if (drawables.bottomDrawable != null) {
					drawables.bottomDrawable.setCallback(null);
				}
				drawables.bottomDrawable = null;
				drawables.leftHeight = 0;
				drawables.leftWidth = 0;
				drawables.rightHeight = 0;
				drawables.rightWidth = 0;
				drawables.topWidth = 0;
				drawables.topHeight = 0;
				drawables.bottomWidth = 0;
				drawables.bottomHeight = 0;
			} else {
				if (drawables == null) {
					drawables = new CompoundDrawables();
					this.compoundDrawables = drawables;
				}
				// Replaced drawables lose their callback so they no longer invalidate this view.
				if (drawables.leftDrawable != left && drawables.leftDrawable != null) {
					drawables.leftDrawable.setCallback(null);
				}
				drawables.leftDrawable = left;
				if (drawables.topDrawable != top && drawables.topDrawable != null) {
					drawables.topDrawable.setCallback(null);
				}
				drawables.topDrawable = top;
				if (drawables.rightDrawable != right && drawables.rightDrawable != null) {
					drawables.rightDrawable.setCallback(null);
				}
				drawables.rightDrawable = right;
				if (drawables.bottomDrawable != bottom && drawables.bottomDrawable != null) {
					drawables.bottomDrawable.setCallback(null);
				}
				drawables.bottomDrawable = bottom;

				// The bounds object is reused as scratch space. Each size comes from the bounds
				// the drawable already has, not its intrinsic size, which is why
				// setError(CharSequence) sets the icon's bounds first.
				Rect bounds = drawables.bounds;
				int[] state = getDrawableState();
				if (left != null) {
					left.setState(state);
					left.copyBounds(bounds);
					left.setCallback(this);
					drawables.leftWidth = bounds.width();
					drawables.leftHeight = bounds.height();
				} else {
					drawables.leftHeight = 0;
					drawables.leftWidth = 0;
				}
				if (right != null) {
					right.setState(state);
					right.copyBounds(bounds);
					right.setCallback(this);
					drawables.rightWidth = bounds.width();
					drawables.rightHeight = bounds.height();
				} else {
					drawables.rightHeight = 0;
					drawables.rightWidth = 0;
				}
				if (top != null) {
					top.setState(state);
					top.copyBounds(bounds);
					top.setCallback(this);
					drawables.topHeight = bounds.height();
					drawables.topWidth = bounds.width();
				} else {
					drawables.topWidth = 0;
					drawables.topHeight = 0;
				}
				if (bottom != null) {
					bottom.setState(state);
					bottom.copyBounds(bounds);
					bottom.setCallback(this);
					drawables.bottomHeight = bounds.height();
					drawables.bottomWidth = bounds.width();
				} else {
					drawables.bottomWidth = 0;
					drawables.bottomHeight = 0;
				}
			}
		}
	}

	@Override
	public void setError(CharSequence error) {
		// A null error goes to the two-argument form with a null icon, which clears the right
		// drawable.
		if (error == null) {
			setError(null, null);
		} else {
			Drawable dr = this.errorIcon;
			if (dr != null) {
				dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
			}
			setError(error, dr);
		}
	}

	@Override
	public void setError(CharSequence error, Drawable icon) {
		// If storing the error fails, this view falls back to the platform error for good.
		try {
			setTheError(error);
			setTheErrorWasChanged(true);
		} catch (Exception exception) {
			exception.printStackTrace();
			errorDisabled = true;
			super.setError(error, icon);
			return;
		}
		// The left, top and bottom drawables are kept, and only the right one becomes the icon.
		if (this.compoundDrawables != null) {
			setCompoundDrawables(this.compoundDrawables.leftDrawable, this.compoundDrawables.topDrawable, icon, this.compoundDrawables.bottomDrawable);
		} else {
			setCompoundDrawables(null, null, icon, null);
		}

		// The popup is discarded, not just hidden, so the next error builds a fresh one, and one
		// waiting for the window is not shown.
		if (error == null) {
			pendingErrorShow = false;
			if (errorPopup != null) {
				if (errorPopup.isShowing()) {
					errorPopup.dismiss();
				}
				errorPopup = null;
			}
		} else {
			// An error set while the field is unfocused waits for onFocusChanged to show it.
			if (isFocused()) {
				showErrorPopup();
			}
		}
	}

	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		boolean result = super.setFrame(left, top, right, bottom);

		// On every layout change, a popup that has been built is remeasured and moved with the
		// field.
		if (!errorDisabled && errorPopup != null) {
			TextView tv = (TextView) errorPopup.getContentView();

			measurePopup(errorPopup, errorText, tv);
			errorPopup.update(this, getErrorX(), getErrorY(), errorPopup.getWidth(), errorPopup.getHeight());
		}

		return result;
	}

	/**
	 * Custom popup window that updates the background when the pop appears.
	 */
	private final class ErrorPopup extends PopupWindow {

		/**
		 * Remembers which background is in use, so update swaps it only when the popup changes
		 * side.
		 */
		private boolean aboveAnchor = false;

		private TextView errorText;

		ErrorPopup(TextView textView, int width, int height) {
			super(textView, width, height);
			this.errorText = textView;
		}

		final void updateBackground(boolean aboveAnchor) {
			this.aboveAnchor = aboveAnchor;
			// Set its background
			if (this.errorText.getText().toString().length() > 0) {
				if (aboveAnchor) {
					// setBackground exists from API 16; older versions use setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						this.errorText.setBackground(errorBackgroundAbove);
					} else {
						this.errorText.setBackgroundDrawable(errorBackgroundAbove);
					}
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						this.errorText.setBackground(errorBackground);
					} else {
						this.errorText.setBackgroundDrawable(errorBackground);
					}
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					this.errorText.setBackground(null);
				} else {
					this.errorText.setBackgroundDrawable(null);
				}
			}
		}

		@Override
		public void update(int x, int y, int width, int height, boolean force) {
			super.update(x, y, width, height, force);

			// After each reposition the side is read again, and the background is switched if it
			// changed.
			boolean aboveAnchor = isAboveAnchor();
			if (aboveAnchor != this.aboveAnchor) {
				updateBackground(aboveAnchor);
			}
		}

	}

	public static final class ErrorSavedState implements Parcelable {
		public static final Parcelable.Creator<ErrorSavedState> CREATOR = new Parcelable.Creator<ErrorSavedState>() {
			@Override
			public ErrorSavedState createFromParcel(Parcel parcel) {
				return new ErrorSavedState(parcel);
			}

			@Override
			public ErrorSavedState[] newArray(int size) {
				return new ErrorSavedState[size];
			}
		};
		TextView.SavedState superState;
		CharSequence error;
		Drawable errorIcon;

		public ErrorSavedState(TextView.SavedState superState) {
			this.superState = superState;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Written as a parcelable so that the constructor below can read it back.
			dest.writeParcelable(superState, flags);
			if (error != null) {
				// The error is written as plain text, so its styling is not kept.
				dest.writeString(error.toString());
			} else {
				dest.writeString(null);
			}
			// The icon is cast to BitmapDrawable, which holds because onSaveInstanceState saves
			// only bitmap icons.
			if (errorIcon != null) {
				dest.writeParcelable(((BitmapDrawable) errorIcon).getBitmap(), flags);
			} else {
				dest.writeParcelable(null, flags);
			}
		}

		private ErrorSavedState(Parcel in) {
			// Fields are read in the order writeToParcel wrote them: super state, error, bitmap.
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			superState = (TextView.SavedState) in.readParcelable(loader);
			error = in.readString();
			errorIcon = new BitmapDrawable((Bitmap) in.readParcelable(loader));
		}
	}

	/**
	 * Holds the last drawables passed to setCompoundDrawables and their bound sizes; getErrorX and
	 * getErrorY read the right-hand ones.
	 */
	final class CompoundDrawables {
		final Rect bounds = new Rect();
		int bottomHeight;
		Drawable bottomDrawable;
		int bottomWidth;
		int leftHeight;
		Drawable leftDrawable;
		int leftWidth;
		int rightHeight;
		Drawable rightDrawable;
		int rightWidth;

		int state;
		int topHeight;
		Drawable topDrawable;
		int topWidth;
	}
}
