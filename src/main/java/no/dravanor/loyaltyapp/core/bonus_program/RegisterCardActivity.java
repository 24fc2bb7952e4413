/*
 * Hosts the card registration web page. It asks for a card session through
 * "fragment.create_card_session" and loads the session URL only once. It watches every page start
 * for a "status" query parameter. "success" finishes with RESULT_OK, and any other status finishes
 * with RESULT_CANCELED plus "error_title" and "error_message" extras that the callers show. The
 * WebView state and sessionOpen are saved, so a recreated activity does not reload the session
 * page.
 */
package no.dravanor.loyaltyapp.core.bonus_program;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import no.dravanor.loyaltyapp.core.BaseActivity;
import no.dravanor.loyaltyapp.core.LoaderFragment;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.CardSessionRRO;
import no.dravanor.loyaltyapp.core.bonus_program.requests.CreateCardSessionTask;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;

public class RegisterCardActivity extends BaseActivity
{

	private static final class RegisterCardViews
	{
		public WebView webView;
	}
	
	protected RegisterCardViews views;
	/**
	 * True once the session URL has been loaded. It is saved and restored so a session result
	 * delivered after recreation does not load the page again.
	 */
	protected boolean sessionOpen;
	
	private ConnectivityFragment.ConnectivityListener sessionCallback = new ConnectivityFragment.ConnectivityListener()
	{
		
		@Override
		public void onDataReceived(Bundle args)
		{
			String json = args.getString(RequestService.BUNDLE_JSON_MODEL);
			CardSessionRRO rro = AbstractRRO.getParser(CardSessionRRO.class).fromJson(json, CardSessionRRO.class);
			
			loadRegistrationPage(rro);
		}
		
		@Override
		public void onDataRestored(Bundle args)
		{
			// Cancels and closes the activity unless LoyaltyApp.isReloadPending() returns true, in
			// which case the activity stays open.
			if (!LoyaltyApp.isReloadPending())
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		}
		
		@Override
		public void load()
		{
			LoaderFragment.showLoader(RegisterCardActivity.this);
		}
	};
	
	public final void loadRegistrationPage(CardSessionRRO rro)
	{
		// After rotation, restoreState has brought back the page and sessionOpen is true, so a
		// newly delivered session response is ignored.
		if (!sessionOpen)
		{
			views.webView.loadUrl(rro.getUrl());
			sessionOpen = true;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_details);
		
		views = new RegisterCardViews();
		views.webView = (WebView) findViewById(R.id.browser);
		
		WebSettings settings = views.webView.getSettings();
		// JavaScript is on for the registration page, and zoom controls are off.
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		
		views.webView.setWebViewClient(new WebViewClient()
		{
			
			// Per-client flag, so the loader is hidden only after the first finished page and
			// later navigations leave it alone.
			private boolean pageLoaded = false;
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// A URL without "status" loads normally. A URL such as "...?status=duplicate" ends
				// the activity with the duplicate texts.
				String status = Uri.parse(url).getQueryParameter("status");
				if (status == null)
					return;
				
				// The comparisons below use error.value, while the raw status is what goes into
				// the analytics properties.
				CardSessionError error = new CardSessionError(status);
				
				if ("success".equals(error.value))
				{
					analytics.tracker.trackWithProperties("bonus_program:register_card:success", null);
					
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					analytics.tracker.trackWithProperties("bonus_program:register_card:failed",
							AnalyticsTracker.EventProperties.of("status", status));
					
					CardSessionError.ErrorTexts texts = null;
					Context context = getApplicationContext();
					
					// Map the status to an error code.
					int code = -1;
					switch(error.value)
					{
					case "notsupported":
						code = 2;
						break;
					case "success":
						code = 0;
						break;
					case "maxlimitexceeded":
						code = 3;
						break;
					case "error":
						code = 4;
						break;
					case "duplicate":
						code = 1;
						break;
					default:
						break;
					}
					
					switch(code)
					{
					case 0:
						break;
					case 1:
						texts = new CardSessionError.ErrorTexts(
								R.string.bonus_program_card_session_error_duplicate_title,
								R.string.bonus_program_card_session_error_duplicate_message,
								context);
						break;
					case 2:
						texts = new CardSessionError.ErrorTexts(
								R.string.bonus_program_card_session_error_not_supported_title,
								R.string.bonus_program_card_session_error_not_supported_message,
								context);
						break;
					case 3:
						texts = new CardSessionError.ErrorTexts(
								R.string.bonus_program_card_session_error_limit_exceeded_title,
								R.string.bonus_program_card_session_error_limit_exceeded_message,
								context);
						break;
					case 4:
						texts = CardSessionError.ErrorTexts.createSessionError(context);
						break;
					default:
						texts = CardSessionError.ErrorTexts.createSessionError(context);
						break;
					}
					
					// Both extras are set, though Activity and CardListActivity read only
					// "error_message".
					Intent resultData = new Intent();
					resultData.putExtra("error_title", texts.title);
					resultData.putExtra("error_message", texts.message);
					
					setResult(RESULT_CANCELED, resultData);
					finish();
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (!pageLoaded)
				{
					LoaderFragment.hideLoader(RegisterCardActivity.this);
					pageLoaded = true;
				}
			}
			
		});
		
		if (savedInstanceState == null)
		{
			analytics.tracker.trackWithProperties("bonus_program:register_card", null);
		}
		else
		{
			// Rebuilds the WebView page and history, so the registration in progress survives
			// recreation.
			views.webView.restoreState(savedInstanceState);
			
			sessionOpen = savedInstanceState.getBoolean("session_open", false);
		}
		
		// Attaches on every creation, including recreation; sessionOpen decides whether the
		// delivered result loads a page.
		FragmentAttacher attacher = new FragmentAttacher(getFragmentManager(),
				"fragment.create_card_session");
		attacher.listener = sessionCallback;
		attacher.attach(new CreateCardSessionTask());
	}
	
	@Override
	public void onDestroy()
	{
		// Releases the views. onSaveInstanceState checks them for null before saving the WebView
		// state.
		views = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		if (views != null)
		{
			views.webView.saveState(outState);
		}

		outState.putBoolean("session_open", sessionOpen);
	}
	
}
