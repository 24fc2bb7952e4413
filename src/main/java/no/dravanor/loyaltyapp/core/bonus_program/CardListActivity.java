/*
 * Lists the user's bonus program cards and lets the user remove one or register another. Cards are
 * fetched through the "fragment.get_cards" task in onResume whenever refreshPending is set, and
 * showCards replaces the list. A tap on a row opens a confirmation dialog whose onRemovalConfirmed
 * callback starts the "fragment.remove_card" task. The adapter contents and the id of a removal
 * still in flight are saved in instance state. On recreation the list is redrawn from JSON and a
 * saved removal is started again. The ListView height is refitted to its content after every
 * change.
 */
package no.dravanor.loyaltyapp.core.bonus_program;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import no.dravanor.loyaltyapp.core.BaseActivity;
import no.dravanor.loyaltyapp.core.LoaderFragment;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.CardListRRO;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.CardRRO;
import no.dravanor.loyaltyapp.core.bonus_program.requests.GetBonusProgramCardsTask;
import no.dravanor.loyaltyapp.core.bonus_program.requests.RemoveBonusProgramCardTask;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;
import no.dravanor.loyaltyapp.core.util.ListViewHelper;

public class CardListActivity extends BaseActivity implements RemoveCardDialog.OnRemovalConfirmedListener
{

	/**
	 * Holds the displayed cards and is the only source for the list saved in onSaveInstanceState.
	 * It is nulled in onDestroy.
	 */
	CardListAdapter adapter;
	/**
	 * Id of the card whose removal is in flight. It is non-null from startCardRemoval until either
	 * removal callback, and it is saved so a recreated activity restarts the removal.
	 */
	private String removingCardId;
	/**
	 * Set on a fresh start, after a successful registration, or on recreation while the fetch
	 * fragment still exists. onResume consumes it.
	 */
	private boolean refreshPending = false;
	
	private ConnectivityFragment.ConnectivityListener cardsCallback = new ConnectivityFragment.ConnectivityListener()
	{
		@Override
		public void onDataReceived(Bundle args)
		{
			String json = args.getString(RequestService.BUNDLE_JSON_MODEL);
			CardListRRO rro = AbstractRRO.getParser(CardListRRO.class).fromJson(json, CardListRRO.class);
			
			showCards(rro);
			LoaderFragment.hideLoader(CardListActivity.this);
		}
		
		@Override
		public void onDataRestored(Bundle data)
		{
			LoaderFragment.hideLoader(CardListActivity.this);
		}
		
		@Override
		public void load()
		{
			LoaderFragment.showLoader(CardListActivity.this);
		}
	};
	
	/**
	 * Removal listener. load shows a progress message. Both outcomes dismiss the progress and
	 * clear removingCardId, so a finished removal is no longer saved.
	 */
	private ConnectivityFragment.ConnectivityListener removeCallback = new ConnectivityFragment.ConnectivityListener()
	{

		@Override
		public void load()
		{
			showProgress(getString(R.string.bonus_program_removing_card));
		}

		@Override
		public void onDataReceived(Bundle args)
		{
			dismissProgress();
			
			// The model id returned by the request picks the card to drop. Only the first adapter
			// entry with that id is removed; for example, removing "b" from [a, b, c] leaves [a,
			// c]. With no match the list is unchanged but is still resized.
			String modelId = args.getString(RequestService.BUNDLE_MODEL_ID);
			removingCardId = null;

			// Remove card from list.
			for (int i = 0; i < adapter.getCount(); i++)
			{
				CardRRO item = adapter.getItem(i);
				if (item.getId().equals(modelId))
				{
					adapter.remove(item);
					break;
				}
			}
			// The row count changed, so the list height must be refitted to its content.
			ListViewHelper.fitHeightToContent(views.listView);
			analytics.tracker.trackWithProperties("bonus_program:delete_card:success", null);
		}

		@Override
		public void onDataRestored(Bundle data)
		{
			// This outcome is treated as a failed removal: the list stays unchanged and the failed
			// event is logged.
			dismissProgress();
			removingCardId = null;
			
			analytics.tracker.trackWithProperties("bonus_program:delete_card:failed", null);
		}
		
	};
	
	/**
	 * Views looked up once in onCreate and released in onDestroy.
	 */
	private static final class CardListViews
	{
		public ListView listView;
		public View emptyView;
		public TextView noteView;
		
		private CardListViews()
		{
			
		}
	}
	
	CardListViews views;
	
    @Override
    public final void onRemovalConfirmed(String cardId)
    {
		// Called with the cardId that the row click listener in showCards put on the dialog.
		startCardRemoval(cardId);
		
		analytics.tracker.trackWithProperties("bonus_program:delete_card_confirm", null);
    }

    private void startCardRemoval(String cardId)
    {
		FragmentAttacher attacher = new FragmentAttacher(getFragmentManager(),
				"fragment.remove_card");
		attacher.listener = removeCallback;
		
		// The id is set before attach, so any callback, even one fired during attach, leaves it
		// cleared rather than overwritten afterwards.
		removingCardId = cardId;
		attacher.attach(RemoveBonusProgramCardTask.create(cardId));
    }
    
    public final void showCards(CardListRRO rro)
    {
		// Replaces the whole contents rather than merging, so a refetch after a restore drops the
		// restored rows.
		adapter.clear();
		adapter.addAll(rro.getCards());
		ListViewHelper.fitHeightToContent(views.listView);
		
		views.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
			{
				// The click parameter named adapter shadows the field, so the activity's adapter
				// is reached through the qualified name.
				CardRRO item = CardListActivity.this.adapter.getItem(pos);
				RemoveCardDialog dialog = new RemoveCardDialog();
				dialog.cardId = item.getId();
				dialog.show(getFragmentManager(), "card_removal_confirmation");
				
				analytics.tracker.trackWithProperties("bonus_program:delete_card", null);
			}
			
		});
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Same request code 1 as onRegisterCardClicked. RESULT_OK makes the next onResume refetch
		// the cards.
		if (requestCode == 1)
		{
			// Register card session result.
			if (resultCode == RESULT_OK)
			{
				refreshPending = true;
			}
			else if (resultCode == RESULT_CANCELED && data != null)
			{
				String message = data.getStringExtra("error_message");
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bonus_program_card_list);

		views = new CardListViews();
		views.listView = (ListView) findViewById(R.id.cards);
		views.emptyView = findViewById(R.id.no_cards);
		views.noteView = (TextView) findViewById(R.id.card_list_note);
		
		adapter = new CardListAdapter(this, R.layout.fragment_bonus_program_card_list_item);
		views.listView.setAdapter(adapter);
		// R.id.no_cards is shown in place of the list whenever the adapter has zero items.
		views.listView.setEmptyView(views.emptyView);
		
		// Set card limit note.
		Intent intent = getIntent();
		// Falls back to 5 when there is no intent or no "limit" extra. The value fills the
		// placeholder of the note string.
		int limit = intent != null? intent.getIntExtra("limit", 5) : 5;
		views.noteView.setText(getString(R.string.bonus_program_cards_note, limit));
		
		if (savedInstanceState == null)
		{
			refreshPending = true;
			analytics.tracker.trackWithProperties("bonus_program:card_list:open", null);
		}
		else
		{
			// A fetch still running when the state was saved is rejoined in onResume.
			refreshPending = getFragmentManager().findFragmentByTag("fragment.get_cards") != null;

			// The saved list is drawn at once even when a fetch is also pending; the fetch result
			// later replaces it through showCards.
			if (savedInstanceState.containsKey("card_list"))
			{
				String json = savedInstanceState.getString("card_list");
				CardListRRO rro = AbstractRRO.getParser(CardListRRO.class).fromJson(json, CardListRRO.class);
				showCards(rro);
			}
			
			if (savedInstanceState.containsKey("removing_card_id"))
		    {
		    	String cardId = savedInstanceState.getString("removing_card_id");
		    	// Sends the removal task again for the saved id with the same fragment tag.
		    	startCardRemoval(cardId);
		    }
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Drops the view and adapter references before the super call. onSaveInstanceState checks
		// adapter for null.
		views = null;
		adapter = null;
		
	    super.onDestroy();
	}
    
	@SuppressWarnings("unused")
	public void onRegisterCardClicked(View target)
	{
		Intent intent = new Intent(this, RegisterCardActivity.class);
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The flag is cleared after attaching, so later resumes do not refetch unless a
		// registration succeeds.
		if (refreshPending)
		{
			// Retrieve cards status when we returning back to the activity.
			FragmentAttacher attacher = new FragmentAttacher(getFragmentManager(),
					"fragment.get_cards");
			attacher.listener = cardsCallback;
			attacher.attach(new GetBonusProgramCardsTask());
			
			refreshPending = false;
		}
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	
    	if (removingCardId != null)
    	{
    		outState.putString("removing_card_id", removingCardId);
    	}
    	
    	if (adapter != null)
    	{
    		// Rebuilds a CardListRRO from the adapter rows in order, so the saved list includes
    		// removals made since the fetch.
    		CardListRRO listRRO = new CardListRRO();
    		for(int i = 0; i < adapter.getCount(); i++)
    		{
    			listRRO.addCard(adapter.getItem(i));
    		}
    		
    		outState.putString("card_list", listRRO.toJsonString());
    	}
    }
    
}
