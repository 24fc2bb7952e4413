/*
 * ArrayAdapter of CardRRO rows. Each row shows the card type as the title, the card number as the
 * description, and a brand icon for Visa or MasterCard. New rows are inflated with a holder stored
 * in the view tag; recycled rows reuse that holder.
 */
package no.dravanor.loyaltyapp.core.bonus_program;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.CardRRO;

public final class CardListAdapter extends ArrayAdapter<CardRRO>
{

	private static final class CardViewHolder
	{
		TextView title;
		TextView description;
		ImageView icon;
		int position;
	}
	
	private int layoutResId;
	
	public CardListAdapter(Context context, int layoutResId)
	{
		super(context, layoutResId);
		this.layoutResId = layoutResId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only a new row is inflated and searched for its child views. A recycled row gets its
		// holder back from the tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
			
			CardViewHolder holder = new CardViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.position = position;
			convertView.setTag(holder);
		}
		
		CardViewHolder holder = (CardViewHolder) convertView.getTag();
		CardRRO item = getItem(position);
		// Every call rebinds all fields, because a recycled row may have shown a different card.
		holder.title.setText(item.getCardType());
		holder.description.setText(item.getNumber());
		
		// Set icon.
		int iconId = 0;
		switch(item.getCardType())
		{
		case "Visa":
			iconId = R.drawable.ic_card_visa;
			break;
		case "MasterCard":
			iconId = R.drawable.ic_card_mastercard;
			break;
		default:
			break;
		}
		
		if (iconId > 0)
		{
			holder.icon.setImageResource(iconId);
			holder.icon.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.icon.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
