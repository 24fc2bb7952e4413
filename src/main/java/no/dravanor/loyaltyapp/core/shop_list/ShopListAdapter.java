/*
 * Turns loaded shops into list rows with letter headers and filters them by name. allShops holds
 * every loaded shop and visibleShops holds the subset the filter kept. buildRows walks
 * visibleShops, inserts a LetterItem before each shop whose first character differs from the
 * previous shop's, and then redraws. The filter matches a lowercased substring of the shop name on
 * a worker thread, and publishResults rebuilds the rows. getView binds either a shop row, whose
 * layout, icon and description follow feature flags, or a letter header.
 */
package no.dravanor.loyaltyapp.core.shop_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.ShopRRO;

/**
 * {@link BaseAdapter} that presents a {@link List} of {@link ShopRRO}es.
 */
public final class ShopListAdapter extends BaseAdapter implements Filterable {
	private List<ListRow> rows = new ArrayList<>();

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		// Header rows are type 1 and shop rows type 0, within the two types declared above, so
		// recycled views are reused only for their own kind.
		return getRow(position) instanceof LetterItem ? 1 : 0;
	}

	public ListRow getRow(int position) {
		return rows.get(position);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(final int position) {
		return getRow(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is the position, so it changes whenever the filter changes the rows.
		return position;
	}

	List<ShopItem> allShops;

	List<ShopItem> visibleShops;

	private Filter filter;

	@Override
	public Filter getFilter() {
		// One Filter for the adapter: Android runs performFiltering on its worker thread, one query
		// after another, and publishResults on the UI thread, so the last query typed wins.
		if (filter == null) filter = new Filter() {
			@Override
			protected void publishResults(final CharSequence constraint, final FilterResults results) {
				// Null values mean no shops are loaded yet, and the rows are left as they are.
				if (results.values != null) {
					visibleShops = (List<ShopItem>) results.values;
					ShopListAdapter.this.buildRows();
				}
			}

			@Override
			protected FilterResults performFiltering(final CharSequence constraint) {
				final FilterResults filterResults = new FilterResults();
				final List<ShopItem> foundShops = new ArrayList<>();

				if (allShops == null) {
					filterResults.count = 0;
					filterResults.values = null;
				} else if (constraint == null || constraint.length() == 0) {
					filterResults.count = allShops.size();
					// An empty query returns allShops itself, so every shop is shown.
					filterResults.values = allShops;
				} else {
					// Both sides are lowercased, so the query "bak" matches "Bakeri Nord" and "The
					// Bakehouse".
					final String searchString = constraint.toString().toLowerCase();
					for (final ShopItem item : allShops) {
						if (item.shop.getName().toLowerCase().contains(searchString)) {
							foundShops.add(item);
						}
					}

					filterResults.count = foundShops.size();
					filterResults.values = foundShops;
				}

				return filterResults;
			}
		};
		return filter;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view;

		if(getItemViewType(position) == 0) {
			if (convertView == null) {
				final View newView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(AppConfig.FeatureFlags.flatShopList ? R.layout.fragment_flat_shop_list_item : R.layout.fragment_shop_list_item, parent, false);
				// The background is set only on new views; recycled ones already have it.
				newView.setBackground(parent.getContext().getResources().getDrawable(R.drawable.clickable_list_background));
				view = newView;
			} else {
				view = convertView;
			}

			final ShopItem shop = (ShopItem) getRow(position);

			TextView title = (TextView) view.findViewById(R.id.title);
			TextView description = (TextView) view.findViewById(R.id.description);

			title.setText(shop.shop.getName());

			if (AppConfig.FeatureFlags.flatShopList) {
				((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_call);
			}

			// Any value other than these two throws each time a shop row is bound.
			if("CONTACT_NUMBER".equals(AppConfig.FeatureFlags.shopListDetails)) {
				description.setText(shop.shop.getContactNumber());
			} else if("LOCATION".equals(AppConfig.FeatureFlags.shopListDetails)) {
				final String SEPARATOR = ", ";
				final StringBuilder locations = new StringBuilder();

				for(String location: shop.shop.getLocations()) {
					locations.append(location).append(SEPARATOR);
				}

				// Locations ["Oslo", "Bergen"] build "Oslo, Bergen, ", and the trim leaves "Oslo,
				// Bergen". No locations leave an empty string, which is too short to trim.
				if (locations.length() >= SEPARATOR.length()) {
					locations.setLength(locations.length() - SEPARATOR.length());
				}

				description.setText(locations.toString());
			} else {
				throw new RuntimeException("Config.Feature.SHOP_LIST_DETAILS is supposed to return either CONTACT_NUMBER or LOCATION. " +
					"Value: " + AppConfig.FeatureFlags.shopListDetails);
			}
		} else {
			if (convertView == null) {
				view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.fragment_shop_list_letter, parent, false);
			} else {
				view = convertView;
			}

			final LetterItem item = (LetterItem) getRow(position);
			TextView letter = (TextView) view.findViewById(R.id.letter);
			letter.setText(item.letter);
		}

		return view;
	}

	/**
	 * Headers group only neighbouring shops and compare case-sensitively. Names "Apple",
	 * "Avocado", "Bread" give rows A, Apple, Avocado, B, Bread, while unsorted input repeats
	 * letters. Each name must be non-empty, because substring(0, 1) throws otherwise.
	 */
	void buildRows() {
		List<ListRow> rows = new ArrayList<>();
		String currentLetter = null;

		for(ShopItem item: visibleShops) {
			String letter = item.shop.getName().substring(0, 1);
			if(!letter.equals(currentLetter)) {
				rows.add(new LetterItem(letter));
			}
			rows.add(item);
			currentLetter = letter;
		}

		// The new list replaces the old one in a single assignment, and only after it is complete.
		this.rows = rows;
		notifyDataSetChanged();
	}

	public static abstract class ListRow {}

	public static final class ShopItem extends ListRow {
		public final ShopRRO shop;

		public ShopItem(ShopRRO shop) {
			this.shop = shop;
		}
	}

	public static final class LetterItem extends ListRow {
		public final String letter;

		public LetterItem(String letter) {
			this.letter = letter;
		}
	}
}
