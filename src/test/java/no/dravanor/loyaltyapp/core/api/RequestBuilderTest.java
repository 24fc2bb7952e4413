/*
 * Builds a GET request for the news list and checks how RequestBuilder merges credentials into it.
 * The endpoint's own query is kept, each credential value is URL-encoded and appended with an
 * ampersand, and the password travels only in a header.
 */
package no.dravanor.loyaltyapp.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import no.dravanor.loyaltyapp.core.api.rro.NewsListRRO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {
    @Test
    public void aGetKeepsItsQueryEncodesEachCredentialAndSendsThePasswordAsAHeader() throws Exception {
        RequestBuilder<NewsListRRO> builder = new RequestBuilder<>(NewsListRRO.class);
        builder.setEndpoint(0, "http://127.0.0.1:8765/api/news?lang=no");
        builder.authenticateWith(RequestBuilder.CREDENTIAL_API_KEY, "key&1+2");
        // The international number 4741234567 is expected in the query as mobile_number 41234567,
        // without its leading 47.
        builder.authenticateWithInternationalPhoneNumberAndPassword("4741234567", "12#4");

        JsonUtf8Request request = builder.create();

        String url = request.getUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8765/api/news?lang=no&"));
        // The surrounding ampersands show that api_key sits between other parameters; & is sent as
        // %26 and + as %2B.
        assertTrue(url, url.contains("&api_key=key%261%2B2&"));
        assertTrue(url, url.contains("&mobile_number=41234567&"));
        assertFalse(url, url.contains("password"));
        assertEquals("12#4", request.getHeaders().get("X-User-Password"));
    }
}
