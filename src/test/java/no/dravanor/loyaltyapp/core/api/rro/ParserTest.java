/*
 * Feeds API-shaped JSON through the Gson instance that AbstractRRO.getParser returns for each
 * model class and checks the models it produces. A news item and a user-exists answer are read
 * with their field names mapped. A user profile is read, checked field by field, and written back
 * out, and the result must equal the input as a JSON tree.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import no.dravanor.loyaltyapp.core.api.requests.UserExistsRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Gson parser that AbstractRRO builds, as the API's answers reach it. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    /**
     * A profile in the API's form: gender, the child birth year and the interests arrive as string
     * arrays, and the birth date arrives as a yyyyMMdd string.
     */
    private static final String PROFILE = "{\"phone_number\":\"4741234567\",\"first_name\":\"Kari\",\"last_name\":\"Nordmann\","
            + "\"birth_date\":\"19900102\",\"gender\":[\"2\"],\"zip_code\":\"0150\",\"email\":\"kari@example.no\","
            + "\"child_1_birth_year\":[\"1001\"],\"interests\":[\"food\",\"kids\"]}";

    @Test
    public void readsModelsOfBothAnnotationSets() {
        NewsRRO news = AbstractRRO.getParser(NewsRRO.class).fromJson(
                "{\"id\":7,\"title\":\"Nytt\",\"list_image\":{\"width\":600,\"height\":400,\"url\":\"http://x/7.png\"}}", NewsRRO.class);
        assertEquals("Nytt", news.getTitle());
        // The snake_case list_image object is read into a nested model reachable through
        // getListImage.
        assertEquals("http://x/7.png", news.getListImage().getUrl());
        UserExistsRequest.ResponseModel exists = AbstractRRO.getParser(UserExistsRequest.ResponseModel.class)
                .fromJson("{\"isUser\":\"YES\"}", UserExistsRequest.ResponseModel.class);
        // The string YES in isUser reads as boolean true.
        assertEquals(true, exists.isUser());
    }

    @Test
    public void userProfileGoesOutAndBackInTheApisForm() throws Exception {
        UserProfileRRO profile = AbstractRRO.getParser(UserProfileRRO.class).fromJson(PROFILE, UserProfileRRO.class);
        assertEquals("Kari", profile.getFirstName());
        assertEquals(GenderAttr.Gender.WOMAN, profile.getGender());
        assertEquals(Integer.valueOf(2015), profile.getChildBirthYear(0));
        assertEquals(2, profile.getInterests().size());
        assertEquals(new SimpleDateFormat("yyyyMMdd").parse("19900102"), profile.getBirthDay());

        JsonObject out = JsonParser.parseString(AbstractRRO.getParser(UserProfileRRO.class).toJson(profile)).getAsJsonObject();

        // JsonObject equality ignores key order but not values or array order, so writing back
        // must restore every field to the API's form, including the one-element arrays and the
        // yyyyMMdd date.
        assertEquals(JsonParser.parseString(PROFILE), out);
    }
}
