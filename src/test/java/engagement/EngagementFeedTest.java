/*
 * Calls the engagement SDK's newsfeed and campaign fetch against the local server and checks the
 * items they return. Result collects one asynchronous callback, and await blocks the test until a
 * reply or an error has come, then reads an array under "data"; field pulls one string per item,
 * in order. The newsfeed is checked by place and by member and without a member, and the campaign
 * fetch by a first call, a deep link call and a repeated call.
 */
package engagement;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import callbacks.EngagementCallback;
import testhost.AppHost;
import testhost.AppTestRunner;
import testhost.PushHost;

/** The engagement newsfeed and the campaign fetch return the engagement server's items. */
@RunWith(AppTestRunner.class)
public class EngagementFeedTest {
    private Context app;

    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    @Before
    public void setUp() {
        app = AppHost.start();
    }

    /** What one SDK call reports: the JSON reply or the error message. */
    private static final class Result implements EngagementCallback {
        /**
         * Set from the callback, which may run off the test thread; await polls until one of the
         * two is set.
         */
        JSONObject response;
        String error;

        @Override
        public void onSuccess(JSONObject response) {
            this.response = response;
        }

        @Override
        public void onError(String message) {
            this.error = message;
        }

        JSONArray await(String key) throws Exception {
            // Waits for either outcome but reads only the reply, so it serves calls expected to
            // succeed.
            AppHost.waitFor("the engagement server's reply", () -> response != null || error != null);
            return response.getJSONObject("data").getJSONArray(key);
        }
    }

    private static List<String> field(JSONArray items, String name) throws Exception {
        List<String> values = new ArrayList<>();
        // Keeps the items' order, so the assertions also check the order the server returns.
        for (int i = 0; i < items.length(); i++) {
            values.add(items.getJSONObject(i).getString(name));
        }
        return values;
    }

    private JSONArray news(String template, String latitude, String longitude) throws Exception {
        Result result = new Result();
        // Latitude and longitude are passed as strings; the banner case below passes empty ones.
        EngagementApiClient.getInstance().send(template, latitude, longitude, result);
        return result.await("news");
    }

    @Test
    public void newsfeedHasTheMembersNewsNewestFirst() throws Exception {
        PushHost.signInAndRegister(app);
        // in Dubai Marina: the news placed there too; far from it: only the news without a place
        assertEquals(List.of("New in Dubai Marina", "Summer offers are live"), field(news("card", "25.0810", "55.1410"), "title"));
        assertEquals(List.of("Summer offers are live"), field(news("card", "24.4539", "54.3773"), "title"));
        // news meant for another member is left out
        assertEquals(0, news("banner", "", "").length());
    }

    @Test
    public void newsfeedWithoutARegisteredMemberIsRefused() {
        // No signInAndRegister here, so the server has no member for the request and answers with
        // an error.
        Result result = new Result();
        EngagementApiClient.getInstance().send("card", "", "", result);
        AppHost.waitFor("the refusal", () -> result.error != null);
        assertEquals("A user_id is required.", result.error);
    }

    @Test
    public void campaignFetchReturnsEachTriggeredCampaignOnce() throws Exception {
        PushHost.signInAndRegister(app);
        Result open = new Result();
        // The first fetch reports only the campaign with track key trk-top, at the top position,
        // with its in-app page link under the server's base URL.
        CampaignFetcher.getInstance().fetch(open);
        JSONArray campaigns = open.await("campaigns");
        assertEquals(List.of("trk-top"), field(campaigns, "track_key"));
        assertEquals("top", campaigns.getJSONObject(0).getString("position"));
        assertEquals(AppHost.server().baseUrl() + "/messaging/inapp/cmp-top", campaigns.getJSONObject(0).getString("inapp_view_link"));

        Result deepLink = new Result();
        // Fetching from a deep link gives the campaign tied to that link, trk-offers.
        CampaignFetcher.getInstance().fetchFromUri("both", "app://offers/near", deepLink);
        assertEquals(List.of("trk-offers"), field(deepLink.await("campaigns"), "track_key"));

        Result again = new Result();
        // A second plain fetch returns an empty list, as trk-top was already returned once.
        CampaignFetcher.getInstance().fetch(again);
        assertEquals(0, again.await("campaigns").length());
    }
}
