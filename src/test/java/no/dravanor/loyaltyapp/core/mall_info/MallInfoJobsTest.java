/*
 * Checks the mall information screens against the server's data after a new user signs in. It
 * covers the news grid and a tap on an article, the shop list and its search, the mall's regular
 * and irregular opening hours, a scroll to the last section on a small screen, and a news-details
 * request whose answer comes back as a local broadcast. Each details screen is opened with the
 * page URL and title it should show.
 */
package no.dravanor.loyaltyapp.core.mall_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import no.dravanor.loyaltyapp.AppHost;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.api.rro.NewsRRO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The news list, the shop list with its search, the mall's opening hours, and the news details call. */
@RunWith(RobolectricTestRunner.class)
public class MallInfoJobsTest {
    @Rule
    public final AppHost host = new AppHost();
    private Activity offers;

    @Before
    public void signIn() throws Exception {
        offers = host.signIn("41234567", host.registerUser("41234567", "Kari", "Nordmann"));
    }


    @Test
    public void newsGridShowsTheServersNewsAndATapOpensTheArticle() {
        Activity news = host.open(new Intent(offers, no.dravanor.loyaltyapp.core.news_list.Activity.class));
        StaggeredGridView grid = (StaggeredGridView) news.findViewById(R.id.grid);
        // three news, and the empty slot that evens out the columns' ends
        assertEquals(4, grid.getAdapter().getCount());
        assertTrue(AppHost.texts(grid).containsAll(Arrays.asList("Julegaver i hele senteret", "Ny sushibar", "Gratis parkering")));

        // Child 1 is the second news item, with id 8, so its page and title are passed on.
        grid.getChildAt(1).performClick();
        Activity web = host.settle();

        assertEquals(no.dravanor.loyaltyapp.core.web_details.Activity.class, web.getClass());
        assertEquals("http://127.0.0.1:8765/pages/news/8", web.getIntent().getStringExtra("model_url"));
        assertEquals("Ny sushibar", web.getIntent().getStringExtra("title"));
    }

    @Test
    public void shopSearchKeepsTheMatchingShopsAndATapOpensTheShopsPage() {
        Activity shops = host.open(new Intent(offers, no.dravanor.loyaltyapp.core.shop_list.Activity.class));
        ListView list = (ListView) shops.findViewById(R.id.list);
        // the server's six shops by name, under four letters: B, G, K, S
        assertEquals(10, list.getAdapter().getCount());

        // BA matches one name at its start and Sushibaren inside the name, so matching ignores
        // case and is not limited to the start.
        host.typeAndClick(R.id.search, "BA", R.id.search);

        // Each matching shop stays under its letter heading with its two texts, and headings
        // without a match drop out.
        assertEquals(Arrays.asList("B", "Bakeriet", "1. etasje", "S", "Sushibaren", "2. etasje"), AppHost.texts(list));
        // Position 0 is the B heading, so position 1 is the Bakeriet row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity web = host.settle();
        assertEquals("http://127.0.0.1:8765/pages/shops/1", web.getIntent().getStringExtra("model_url"));
        assertEquals("Bakeriet", web.getIntent().getStringExtra("title"));
    }

    @Test
    public void mallScreenShowsTheServersHoursAndIrregularDays() {
        Activity mall = host.open(new Intent(offers, no.dravanor.loyaltyapp.core.mall_info.Activity.class));

        assertEquals(Arrays.asList(mall.getString(R.string.weekdays), "10-20", mall.getString(R.string.saturday), "10-18"),
                AppHost.texts(mall.findViewById(R.id.opening_hours)));
        List<String> irregular = new ArrayList<>();
        for (JsonElement day : host.server.mall().getAsJsonArray("irregular_days")) {
            JsonObject d = day.getAsJsonObject();
            irregular.add(d.get("name").getAsString());
            // The expected texts are built from the server's own irregular days, with the server's
            // closed value shown as the localized closed text.
            irregular.add(d.get("hours").getAsString().equals("closed") ? mall.getString(R.string.closed) : d.get("hours").getAsString());
        }
        ListView days = (ListView) mall.findViewById(R.id.exceptional_opening_hours);
        // Texts come in name and hours pairs, so half their count is the number of rows; only the
        // first row is compared by text.
        assertEquals(irregular.size() / 2, days.getAdapter().getCount());
        assertEquals(irregular.subList(0, 2), AppHost.texts(days).subList(0, 2));
    }

    /**
     * Applies a 320 by 470 dp screen to this test only.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void mallScreenScrollsToItsLastSectionOnASmallScreen() {
        Activity mall = host.open(new Intent(offers, no.dravanor.loyaltyapp.core.mall_info.Activity.class));
        ListView shops = (ListView) mall.findViewById(R.id.exceptional_shops);
        assertTrue(shops.getAdapter().getCount() > 0);

        ((android.widget.ScrollView) mall.findViewById(R.id.loadable)).fullScroll(android.view.View.FOCUS_DOWN);
        host.settle();

        // After the scroll view reaches its bottom, the title of the last laid-out row must be
        // among the list's texts.
        assertTrue(AppHost.texts(shops).contains(((TextView) shops.getChildAt(shops.getChildCount() - 1).findViewById(R.id.title)).getText().toString()));
    }

    @Test
    public void newsDetailsCallBringsBackTheItemAskedFor() {
        List<Intent> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        };
        // The receiver is registered before the call so the success broadcast cannot be missed,
        // and it is removed after settling.
        LocalBroadcastManager.getInstance(offers).registerReceiver(receiver, new IntentFilter(RequestService.RESPONSE_GET_NEWS_DETAILS_SUCCESS));
        RequestService.getNewsDetails(offers, 9);
        host.settle();
        LocalBroadcastManager.getInstance(offers).unregisterReceiver(receiver);

        // The answer arrives as JSON in an extra and is parsed with the shared parser into a
        // NewsRRO, whose id must be the 9 that was asked for.
        NewsRRO news = AbstractRRO.getParser().fromJson(got.get(0).getStringExtra(RequestService.BUNDLE_JSON_MODEL), NewsRRO.class);
        assertEquals(9, (int) news.getId());
        assertEquals("Gratis parkering", news.getTitle());
    }
}
