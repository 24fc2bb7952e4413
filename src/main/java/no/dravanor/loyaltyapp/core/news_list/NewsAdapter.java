/*
 * Grid adapter for news items that can append one extra footer cell. The count grows by one while
 * the GridScrollListener reports a gap, and any position past the real items is bound by that
 * listener instead of as news. Each news cell is filled by NewsItemBinder. On click it passes its
 * item to the adapter's context, which must implement OnNewsClickListener, or the cast fails.
 */
package no.dravanor.loyaltyapp.core.news_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.etsy.android.grid.StaggeredGridView;

import java.util.List;

import no.dravanor.loyaltyapp.core.NewsItemBinder;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.NewsRRO;
import no.dravanor.loyaltyapp.core.util.GridScrollListener;

public final class NewsAdapter extends ArrayAdapter<NewsRRO> implements GridScrollListener.GridHost
{
	/**
	 * The listener gets this adapter as its GridHost and reaches the grid through getGridView.
	 */
	final GridScrollListener footer = new GridScrollListener(this);
	StaggeredGridView gridView;

	public NewsAdapter(Context context, List<NewsRRO> news)
	{
		super(context, R.layout.fragment_news_list_item, news);
	}

	@Override
	public StaggeredGridView getGridView()
	{
		return gridView;
	}

	@Override
	public int getCount()
	{
		int itemsCount = super.getCount();
		// Example: with 10 news items and a gap, the count is 11, and position 10 is bound as the
		// footer.
		return itemsCount + (footer.hasGap() ? 1 : 0);
	}

	@Override
	public View getView(int position, View recycledView, ViewGroup parent)
	{
		View view = recycledView;

		// Footer and news cells share one item layout, so a recycled view can serve either branch.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.fragment_news_list_item, null);
		}

		if (position >= super.getCount())
		{
			this.footer.bindContent(view);
		}
		else
		{
			final NewsRRO item = getItem(position);
			NewsItemBinder newsItemBinder = new NewsItemBinder(item);
			newsItemBinder.bind(view, getContext());

			// The item is captured as final for the click listener. A recycled view gets a new
			// listener on every bind, so a click always reports the item currently shown.
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((OnNewsClickListener) getContext()).onNewsClick(item);
				}
			});
		}
		return view;
	}

	public interface OnNewsClickListener
	{
		void onNewsClick(NewsRRO news);
	}
}
