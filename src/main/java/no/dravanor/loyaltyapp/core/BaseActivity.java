package no.dravanor.loyaltyapp.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base activity for all shared features of views and dialogs in the app. Applies the custom font
 * and manages a progress dialog.
 */
public class BaseActivity extends Activity {
	private WeakReference<ProgressDialog> progressDialogRef;

	public AnalyticsTracker analytics;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context applies the Calligraphy custom font to the views of this
		// activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.analytics = AnalyticsTracker.getInstance(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		// Pending analytics are flushed before the tracker is dropped; the field is null from here on.
		this.analytics.flush();
		this.analytics = null;
		dismissProgress();
		super.onDestroy();
	}

	public final void dismissProgress() {
		if (progressDialogRef != null) {
			ProgressDialog progressDialog = progressDialogRef.get();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialogRef.clear();
			}
		}
	}

	public final void showProgress(String message) {
		// Only one dialog is shown at a time, so any earlier one is dismissed first.
		dismissProgress();
		progressDialogRef = new WeakReference<ProgressDialog>(ProgressDialog.show(this, "", message));
	}
}
