/*
 * Feeds the navigation item list to a ListView, one row per item showing its icon and localized
 * title. The list given to the constructor is used as is, and item ids equal positions. Rows reuse
 * convertView when the ListView supplies one and inflate a new row layout otherwise.
 */
package no.dravanor.loyaltyapp.core.main_navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.main_navigation.items.NavigationItem;

public final class DrawerItemAdapter extends BaseAdapter {

	private ArrayList<NavigationItem> items;

	public DrawerItemAdapter(ArrayList<NavigationItem> items) {
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// Positions double as ids, so ids shift if the list changes.
		return i;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null root means the row layout is inflated without the parent's layout parameters.
			view = inflater.inflate(R.layout.fragment_main_navigation_item, null);
		}

		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView title = (TextView) view.findViewById(R.id.title);

		// getItemResources() supplies the title and icon resource ids for this row.
		NavigationItemResources itemResources = items.get(position).getItemResources();

		icon.setImageResource(itemResources.iconRes);
		String titleText = context.getResources().getString(itemResources.titleRes);
		title.setText(titleText);

		return view;
	}
}
