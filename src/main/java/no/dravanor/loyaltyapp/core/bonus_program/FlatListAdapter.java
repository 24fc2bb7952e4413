/*
 * ArrayAdapter that shows FlatListItem title and description pairs in the fragment_flat_list_item
 * layout, reusing rows through a holder kept in the view tag.
 */
package no.dravanor.loyaltyapp.core.bonus_program;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import no.dravanor.loyaltyapp.core.R;

public final class FlatListAdapter extends ArrayAdapter<FlatListAdapter.FlatListItem>
{

	private static final class FlatListViewHolder
	{
		TextView title;
		TextView description;
		int position;
	}
	
	private int layoutResId;
	
	public FlatListAdapter(Context context)
	{
		this(context, R.layout.fragment_flat_list_item);
	}
	
	/**
	 * Private, so callers always get the fixed layout from the public constructor.
	 */
	private FlatListAdapter(Context context, int layoutResId)
	{
		super(context, layoutResId);
		this.layoutResId = layoutResId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflation and child lookups happen only for new rows; recycled rows reuse the tagged
		// holder.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
			
			FlatListViewHolder holder = new FlatListViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.position = position;
			convertView.setTag(holder);
		}
		
		FlatListViewHolder holder = (FlatListViewHolder) convertView.getTag();
		FlatListItem item = getItem(position);
		// Both texts are set on every call because a recycled row may still show another item.
		holder.title.setText(item.title);
		holder.description.setText(item.description);
		
		return convertView;
	}
	
	/**
	 * Mutable title and description pair that the caller fills before adding it to the adapter.
	 */
	public static final class FlatListItem
	{
		public String title;
		public String description;
	}

}
