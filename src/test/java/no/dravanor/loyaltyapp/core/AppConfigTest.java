/*
 * Checks under Robolectric that every AppConfig entry, including those in its nested Attributes,
 * FeatureFlags and DevelopmentConfig classes, resolves from the app's resources to the values its
 * test resources supply. A single test reads them all and pins each one, so a changed resource
 * value fails here.
 */
package no.dravanor.loyaltyapp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void everyConfigEntryLoadsFromTheAppsResources() {
        // Touching each nested class runs its static lookups; a missing entry throws here.
        assertEquals("http://127.0.0.1:8765", AppConfig.apiGateway);
        // Arrays are compared element by element and in order, so a reordered country list fails
        // as well.
        assertArrayEquals(new String[] {"NO", "SE"}, AppConfig.countrySymbols);
        assertEquals(3, AppConfig.gettingStartedSlideCount);
        assertEquals("interests", AppConfig.Attributes.AttributeNames.interests);
        assertEquals(5, AppConfig.Attributes.AttributeNames.interestOptions.length);
        assertEquals("LOCATION", AppConfig.FeatureFlags.shopListDetails);
        assertTrue(AppConfig.FeatureFlags.bonusProgramEnabled);
        assertTrue(AppConfig.FeatureFlags.firstChildBirthYearSet);
        assertEquals(Long.valueOf(100000000000001L), AppConfig.facebookProfileId);
        assertEquals(null, AppConfig.facebookAppId);
        assertEquals(0, AppConfig.DevelopmentConfig.delayNetworkInSeconds);
    }
}
