/*
 * Tests the offers screen's tabs: one tab per offer collection from the server, followed by a
 * favourites tab. A like is posted before sign-in so that favourites is not empty. The test then
 * checks the tab titles, the first collection's grid and item order, a tap that opens offer
 * details, and the favourites grid.
 */
package no.dravanor.loyaltyapp.core.offer_collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.ActionBar;
import android.app.Activity;
import android.widget.ImageView;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonObject;
import no.dravanor.loyaltyapp.AppHost;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.rro.OfferRRO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferCollectionsTest {
    @Rule
    public final AppHost host = new AppHost();



    /** The grid of the collection with this id (favourites: 0). */
    static StaggeredGridView grid(Activity offers, int collectionId) {
        // Only the pager's current children are searched, so a page that has not been created yet
        // returns null.
        android.view.ViewGroup pager = (android.view.ViewGroup) offers.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            StaggeredGridView grid = (StaggeredGridView) pager.getChildAt(i).findViewById(R.id.grid);
            // Pages are matched by the collectionId that their adapter carries, not by position.
            if (((OfferGridAdapter) grid.getAdapter()).collectionId == collectionId) return grid;
        }
        return null;
    }

    @Test
    public void tabsPerCollectionPlusFavouritesAndATapOpensDetails() {
        String password = host.registerUser("41234567", "Kari", "Nordmann");
        JsonObject like = AppHost.credentials("41234567", password);
        // A like is posted with the user's credentials plus the offer id, so offer 201 is already
        // a favourite at sign-in.
        like.addProperty("offerId", 201);
        host.server.post("/offers/like", like);

        Activity offers = host.signIn("41234567", password);

        ActionBar bar = offers.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Mote", bar.getTabAt(0).getText().toString());
        assertEquals("Mat", bar.getTabAt(1).getText().toString());
        assertEquals(offers.getString(R.string.favourites), bar.getTabAt(2).getText().toString());
        StaggeredGridView grid = grid(offers, 1);
        // three offers, and the empty slot that evens out the columns' ends
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // The adapter keeps the server's order: positions 0 to 2 hold offers 101 to 103.
            assertEquals(101 + i, (int) ((OfferRRO) grid.getAdapter().getItem(i)).getId());
        }
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable());
        grid.getChildAt(1).performClick();
        Activity details = host.settle();

        assertEquals(no.dravanor.loyaltyapp.core.offer_details.Activity.class, details.getClass());
        assertEquals(102, details.getIntent().getIntExtra("offer_id", 0));
        // The tapped tile passes both its offer id and its collection's id, here 102 from
        // collection 1.
        assertEquals(1, details.getIntent().getIntExtra("collection_id", 0));
        host.back();
        // With the offers screen in front again, selecting the favourites tab puts the liked offer
        // first in collection 0's grid.
        bar.selectTab(bar.getTabAt(2));
        host.settle();
        assertEquals(201, (int) ((OfferRRO) grid(offers, 0).getAdapter().getItem(0)).getId());
    }
}
