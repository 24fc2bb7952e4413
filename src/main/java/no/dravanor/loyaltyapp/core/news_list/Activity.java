/*
 * News list screen. It inflates its layout and attaches a NewsListLoader fragment under a fixed
 * tag. When the JSON reply arrives, it parses a NewsListRRO and shows the items in a staggered
 * grid through a NewsAdapter. Tapping an item opens the web details screen with the item's URL and
 * title, and logs a news:open event with the item id. The loader shows when loading starts and
 * hides on receipt or restore. A new intent discards the old loader fragment and fetches again.
 */
package no.dravanor.loyaltyapp.core.news_list;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.etsy.android.grid.StaggeredGridView;

import java.util.List;

import no.dravanor.loyaltyapp.core.LoaderFragment;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.api.rro.NewsListRRO;
import no.dravanor.loyaltyapp.core.api.rro.NewsRRO;
import no.dravanor.loyaltyapp.core.news_list.loader.NewsListLoader;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;

public class Activity extends no.dravanor.loyaltyapp.core.main_navigation.Activity implements NewsAdapter.OnNewsClickListener
{
    protected ProgressDialog progressDialog;
    /**
     * Replaced by a new adapter on every showNews call.
     */
    protected NewsAdapter adapter;

	private ConnectivityFragment.ConnectivityListener loaderCallbacks = new ConnectivityFragment.ConnectivityListener()
	{
		@Override
		public void onDataReceived(Bundle bundle)
		{
			String data = bundle.getString(RequestService.BUNDLE_JSON_MODEL);
			// The reply is a JSON string in the bundle, parsed with the shared parser from
			// AbstractRRO.
			NewsListRRO newsList = AbstractRRO.getParser().fromJson(data, NewsListRRO.class);

			showNews(newsList);
			LoaderFragment.hideLoader(Activity.this);
		}

		@Override
		public void onDataRestored(Bundle data)
		{
			LoaderFragment.hideLoader(Activity.this);
		}

		@Override
		public void load()
		{
			LoaderFragment.showLoader(Activity.this);
		}

	};

	private void loadNews(boolean isNew)
	{
		FragmentAttacher fragmentAttacher = new FragmentAttacher(getFragmentManager(), "fragment.get_list");

		if (isNew)
		{
			// With isNew true, remove() runs before attach, so the loader under this tag is
			// swapped for a new NewsListLoader.
			fragmentAttacher.remove();
		}

		fragmentAttacher.listener = this.loaderCallbacks;
		fragmentAttacher.attach(new NewsListLoader());
	}

	public final void showNews(NewsListRRO newsList)
	{
		// The grid is looked up in the activity's own view tree each time news arrives.
		StaggeredGridView gridView = (StaggeredGridView) findViewById(R.id.grid);
        List<NewsRRO> news = newsList.getNews();
        adapter = new NewsAdapter(this, news);
        // gridView is set before footer.attach(). From then on, getGridView on the adapter returns
        // this grid instead of null.
        adapter.gridView = gridView;
        adapter.footer.attach();
        gridView.setAdapter(adapter);
    }

	@Override
	public final void onNewsClick(NewsRRO news)
	{
		Intent intent = new Intent(this, no.dravanor.loyaltyapp.core.web_details.Activity.class);
		intent.putExtra("model_url", news.getUrl());
		intent.putExtra("title", news.getTitle());
		startActivity(intent);

		// The event is logged after the details screen has been started, with the news id as its
		// id property.
		int newsId = news.getId();
		analytics.tracker.trackWithProperties("news:open", AnalyticsTracker.EventProperties.of("id", Integer.valueOf(newsId)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		View contentView = getLayoutInflater().inflate(R.layout.activity_news_list, null);
		container.addView(contentView);

		// Passing false skips remove(), so a loader fragment already under the tag is kept when
		// attach runs.
		loadNews(false);

		// The list open is tracked only on first creation, not when restoring from saved state.
		if (savedInstanceState == null)
		{
			analytics.trackNewsListOpened();
		}
	}

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Reloads with isNew true and counts the new intent as another list open.
        loadNews(true);
        analytics.trackNewsListOpened();
    }

	@Override
	public void onPause()
	{
		super.onPause();

		// The dialog is dismissed on pause and the field cleared, so a later pause does not
		// dismiss it again.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

}
