/*
 * Runs the getting-started slides. A static block builds the slide list from resources named by
 * number, and onCreate puts it into a ViewPager. Page indicators beyond the slide count are
 * hidden, and the indicators cross-fade as pages scroll. The button stores a seen flag, which
 * LaunchActivity reads, and then opens login.
 */
package no.dravanor.loyaltyapp.core.getting_started;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.login.LoginActivity;
import no.dravanor.loyaltyapp.core.util.AlphaPageIndicator;
import no.dravanor.loyaltyapp.core.util.ResourceLookup;

public class GettingStartedActivity extends Activity {


    /**
     * Static, so the list is built once per class load and shared by all instances.
     */
    private static ArrayList<SlideItem> slides = new ArrayList<SlideItem>();
    static {

        final ResourceLookup resources = new ResourceLookup();

        // Example: with a slide count of 3 this looks up getting_started_slide_1 to
        // getting_started_slide_3.
        for (int i = 1; i <= AppConfig.gettingStartedSlideCount; ++i) {

            final String sequenceNumber = Integer.toString(i);
            final String imageResourceId = "getting_started_slide_" + sequenceNumber;
            final String descriptionStringId = "getting_started_slide_" + sequenceNumber;

            // The drawable and the string share one name and are told apart only by the resource
            // type passed to getIdentifier.
            slides.add(new SlideItem(resources.getIdentifier(imageResourceId, "drawable"), resources.getIdentifier(descriptionStringId, "string")));
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the base context with Calligraphy so that library can apply its fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    private ViewPager pager;
    private SlidePagerAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_getting_started);


        pager = (ViewPager) findViewById(R.id.pager);

        adapter = new SlidePagerAdapter(getFragmentManager());
        pager.setAdapter(adapter);
        // Copies the shared slides into the adapter's own list, notifying the pager after each
        // add.
        for (SlideItem slide : slides) {
            adapter.slides.add(slide);
            adapter.notifyDataSetChanged();
        }


        final ViewGroup indicatorsGroup = (ViewGroup) findViewById(R.id.indicators);

        for (int i = 0; i < indicatorsGroup.getChildCount(); ++i) {

            final AlphaPageIndicator indicator = (AlphaPageIndicator) indicatorsGroup.getChildAt(i);
            // Hides indicator i when i is at or past the slide count, e.g. 5 indicators and 3
            // slides hide indexes 3 and 4.
            if (i > AppConfig.gettingStartedSlideCount - 1 && indicator != null) {
                indicator.setVisibility(View.GONE);
            }
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            ViewGroup indicators = (ViewGroup) findViewById(R.id.indicators);


            @Override
            public void onPageScrollStateChanged(int position) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ((AlphaPageIndicator) indicators.getChildAt(position)).setSelectionLevel(1 - positionOffset);
                // Only touches the next indicator when a child exists at position + 1.
                if (indicators.getChildCount() >= position + 2) {
                    ((AlphaPageIndicator) indicators.getChildAt(position + 1)).setSelectionLevel(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {}
        });


        ((Button) findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                // apply writes the flag in the background; the key matches the one LaunchActivity
                // checks.
                editor.putBoolean("user_seen_getting_started", true).apply();

                final Intent intent = LoginActivity.createIntent(getApplicationContext());
                startActivity(intent);
            }
        });
    }


    /**
     * Builds a new SlideFragment for each page from the adapter's own slides list, which onCreate
     * fills.
     */
    public final class SlidePagerAdapter extends FragmentStatePagerAdapter {


        ArrayList<SlideItem> slides;


        public SlidePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            slides = new ArrayList<SlideItem>();
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Fragment getItem(int position) {
            return SlideFragment.newInstance(slides.get(position));
        }
    }
}
