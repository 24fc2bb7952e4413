package no.dravanor.loyaltyapp.core.web_details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.LoaderFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows web details
 */
public class Activity extends android.app.Activity
{

	protected Boolean loaded = false;
	protected WebView webView;
	protected String modelUrl;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// enable progress indicator
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// set layout
		View view = getLayoutInflater().inflate(R.layout.activity_web_details, null);
		// Must stay after requestFeature, because requesting a window feature once content is set
		// throws.
		setContentView(view);

		// set app title
		getActionBar().setTitle(getIntent().getStringExtra("title"));

		// get web view
		webView = (WebView) view.findViewById(R.id.browser);
		modelUrl = getIntent().getStringExtra("model_url");

		if (savedInstanceState != null)
		{
			loaded = savedInstanceState.getBoolean("loaded");
			if (!loaded)
			{
				LoaderFragment.showLoader(this);
			}

			// On a restored instance the page comes from the saved WebView state instead of
			// reloading modelUrl.
			webView.restoreState(savedInstanceState);
		} else
		{
			LoaderFragment.showLoader(this);
		}
		{
			// sets up web view, for a restored page too, so that its loader is hidden when it
			// has finished
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setDisplayZoomControls(false);
			webView.setWebViewClient(new WebViewClient()
			{
				/** Has page finished loading? */
				private boolean pageFinished = false;

				/*
				 * (non-Javadoc)
				 * 
				 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
				 */
				@Override
				public final void onPageFinished(WebView view, String url)
				{
					// onPageFinished can fire more than once for one page, for example on
					// redirects, so the loader is hidden only once.
					if (!pageFinished)
					{
						LoaderFragment.hideLoader(Activity.this);
						pageFinished = true;
						loaded = true;
					}
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
				 */
				@Override
				public final boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					boolean result;
					// Until the first page finishes, redirects of modelUrl load inside the
					// WebView; after that, every link is handed to an external viewer via
					// ACTION_VIEW.
					if (!pageFinished)
					{
						// default url; do not override loading
						result = false;
					} else
					{
						// override loading next page
						Uri uri = Uri.parse(url);
						// launch browser to load the URL specified
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
						result = true;
					}
					return result;
				}
			});

			// loads website, unless it was restored above
			if (savedInstanceState == null) webView.loadUrl(modelUrl);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back under the same key in onCreate to decide whether to show the loader again.
		outState.putBoolean("loaded", loaded);

		if (webView != null)
		{
			webView.saveState(outState);
		}
	}

}
