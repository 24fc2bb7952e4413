/*
 * Walks through the first-launch slides. It checks that the pager has three pages with three
 * visible indicators, that paging gives the next indicator the selected alpha, and that the button
 * opens login. Finally it shows that, once the button has been used, a new launch goes straight to
 * login.
 */
package no.dravanor.loyaltyapp.core.getting_started;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import no.dravanor.loyaltyapp.AppHost;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.login.LoginActivity;
import no.dravanor.loyaltyapp.core.util.AlphaPageIndicator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GettingStartedTest {
    @Rule
    public final AppHost host = new AppHost();



    @Test
    public void slidesThenTheButtonOpensLogin() {
        Activity slides = host.launch();
        ViewPager pager = (ViewPager) slides.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        ViewGroup indicators = (ViewGroup) slides.findViewById(R.id.indicators);
        int shown = 0;
        // Hidden indicator views are not counted; exactly three must be visible, one per slide.
        for (int i = 0; i < indicators.getChildCount(); i++) {
            if (indicators.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        }
        assertEquals(3, shown);
        assertTrue(AppHost.texts(slides.getWindow().getDecorView()).contains(slides.getString(R.string.getting_started_slide_1)));

        // swiping fades the indicators
        pager.setCurrentItem(1, false);
        host.settle();
        AlphaPageIndicator second = (AlphaPageIndicator) indicators.getChildAt(1);
        // Alpha is a float, so it is compared with a tolerance of 0.01.
        assertEquals(second.getSelectedAlpha(), second.getAlpha(), 0.01f);

        Activity login = host.click(R.id.button);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(GettingStartedActivity.class, host.back().getClass());
        // Launching again skips the slides, so pressing the button counts as having seen them.
        assertEquals(LoginActivity.class, host.launch().getClass());
    }
}
