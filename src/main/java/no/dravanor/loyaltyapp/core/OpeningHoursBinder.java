/*
 * Turns a list of named opening days, or prebuilt title and description pairs, into rows of a
 * ListView, and hides the surrounding container when there is nothing to show. fillFromAttributes
 * maps each day to a ListItem of its name and formatted hours and passes the list to showItems.
 * showItems builds an adapter, sizes the list to its rows and then reveals the container. The
 * public context field must be set before createItem or showItems runs, because both read it and
 * the constructor stores only the mall.
 */
package no.dravanor.loyaltyapp.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.dravanor.loyaltyapp.core.api.rro.NamedOpeningDayAttr;
import no.dravanor.loyaltyapp.core.api.rro.ShoppingMallRRO;
import no.dravanor.loyaltyapp.core.util.ListViewHelper;

public final class OpeningHoursBinder {
	public Context context;
	public View container;
	public ShoppingMallRRO mall;

	public OpeningHoursBinder(ShoppingMallRRO mall) {
		this.mall = mall;
	}

	public final ListItem createItem(int titleRes, String description) {
		// The title is a string resource id resolved through the context field, so that field must
		// already be assigned.
		return new ListItem(context.getString(titleRes), description);
	}

	public final void fillFromAttributes(View container, ListView listView, List<NamedOpeningDayAttr> days) {
		List<ListItem> items = new ArrayList<>();

		for (NamedOpeningDayAttr day : days) {
			items.add(new ListItem(day.getName(), day.formatHours()));
		}

		showItems(container, listView, items);
	}

	public final void showItems(View container, ListView listView, List<ListItem> items) {
		if (items.isEmpty()) {
			// GONE rather than INVISIBLE removes the whole block from layout, so an empty list
			// leaves no blank gap.
			container.setVisibility(View.GONE);
		} else {
			ItemAdapter adapter = new ItemAdapter(context, R.layout.fragment_list_item);

			listView.setAdapter(adapter);

			adapter.addAll(items);

			// The list is resized only after every item is in the adapter, so the sizing sees all
			// rows.
			ListViewHelper.fitHeightToContent(listView);

			container.setVisibility(View.VISIBLE);
		}
	}

	public final class ItemAdapter extends ArrayAdapter<ListItem> {
		private int mResource;
		private LayoutInflater mInflater;

		public ItemAdapter(Context context, int resource) {
			super(context, resource);
			mResource = resource;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is and only its two texts are overwritten; a new row is
			// inflated without attaching, because the ListView adds it to the parent itself.
			View v = convertView;

			if (v == null) {
				v = mInflater.inflate(mResource, parent, false);
			}

			ListItem item = getItem(position);

			((TextView) v.findViewById(R.id.title)).setText(item.title);
			((TextView) v.findViewById(R.id.description)).setText(item.description);

			return v;
		}
	}

	/**
	 * An inner, non-static class, so each item is created through a binder instance.
	 */
	public final class ListItem {
		String title;
		String description;

		public ListItem(String title, String description) {
			this.title = title;
			this.description = description;
		}
	}
}
