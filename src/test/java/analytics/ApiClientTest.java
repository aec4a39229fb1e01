/*
 * Drives ApiRequests against a local backend server shared by the whole class, with the app host
 * restarted before each test. A Calls instance records which callbacks fire and with what.
 * Assertions compare that record with what the server logged, including the parameters it
 * decrypted. The failover test changes static state, AppHelper.enabledFlag and the base URL, and
 * checks that advancing the main looper restores both.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.zalmefen.connect.models.ModelConfigApiResult;
import com.zalmefen.connect.models.ModelCountriesApiResponce;
import com.zalmefen.connect.models.ModelErrorResponce;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.data.lookup.ApiUrls;
import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;
import backend.BackendServer;
import testhost.AppHost;
import testhost.AppTestRunner;

/** The network layer against the backend stand-in: encryption, replies, errors, sign-out, failover. */
@RunWith(AppTestRunner.class)
public class ApiClientTest {
    /**
     * Application context from AppHost.start, used to sign in and to read session preferences.
     */
    private Context app;

    @BeforeClass
    public static void startBackend() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopServer();
    }

    @Before
    public void setUp() {
        app = AppHost.start();
    }

    /** Records what ApiClient tells a caller. */
    static class Calls extends ApiCallback {
        /**
         * Atomic holders because callbacks can run on a different thread from the test that polls
         * them in waitFor.
         */
        final AtomicReference<Object> completed = new AtomicReference<>();
        final AtomicReference<VolleyError> error = new AtomicReference<>();
        /**
         * Counts error callbacks, so a test can tell a single report from a repeated or retried
         * one.
         */
        final AtomicInteger errors = new AtomicInteger();
        final AtomicReference<ModelErrorResponce> errorResponce = new AtomicReference<>();
        /**
         * volatile so a flag set by a callback thread is seen by the polling test thread.
         */
        volatile boolean errorResponceCalled;

        @Override
        public void requestCompleted(Object response) {
            completed.set(response);
        }

        @Override
        public void requestEndedWithError(VolleyError volleyError) {
            error.set(volleyError);
            errors.incrementAndGet();
        }

        @Override
        public void requestEndedWithErrorResponce(ModelErrorResponce responce) {
            errorResponce.set(responce);
            errorResponceCalled = true;
        }
    }

    @Test
    public void aRequestReachesTheServerEncryptedAndItsReplyIsParsedIntoTheModel() {
        Calls calls = new Calls();
        ApiRequests.loadCountries(calls);
        AppHost.waitFor("the countries", () -> calls.completed.get() != null);

        ModelCountriesApiResponce reply = (ModelCountriesApiResponce) calls.completed.get();
        assertEquals("United Arab Emirates", reply.getData().getCountries().get(0).getName());
        List<BackendServer.Recorded> sent = AppHost.requestsTo("/v1/country");
        // Takes the newest recorded call, since other calls to the same path may have been
        // recorded before this one.
        BackendServer.Recorded request = sent.get(sent.size() - 1);
        // on the wire: only the encrypted "params" field and the company; the stand-in decrypted the rest
        assertTrue(request.body().startsWith("params=") || request.body().contains("&params="));
        // The raw body lacks "language=" while the server's decrypted params have it, which shows
        // the field travelled only inside the encrypted params.
        assertFalse(request.body().contains("language="));
        assertEquals("en", request.params().get("language"));
        assertEquals("examplecorp", request.params().get("__company"));
    }

    @Test
    public void anErrorReplyReachesRequestEndedWithErrorResponce() {
        // Only the next call to this path fails, with status 422; later calls are answered
        // normally.
        AppHost.server().failNext("/v1/country", 422);
        Calls calls = new Calls();
        ApiRequests.loadCountries(calls);
        AppHost.waitFor("the error", () -> calls.errorResponceCalled);

        // One error reply is expected to reach both error callbacks: the VolleyError carrying the
        // status, then the parsed error body. An error count of 1 means it was not retried.
        assertEquals(422, calls.error.get().networkResponse.statusCode);
        assertEquals(1, calls.errors.get());
        assertFalse(calls.errorResponce.get().getSuccess());
        assertEquals("Simulated failure 422", calls.errorResponce.get().getMessage());
        assertNull(calls.completed.get());
    }

    @Test
    public void aRejectedSessionSignsTheMemberOutTowardsTheLandingScreen() {
        // the seed's expired session: the stand-in answers 401
        AppHost.signIn(app, "1001", "2", "sess-1001-expired");
        Calls calls = new Calls();
        ApiRequests.loadUserProfile(calls);
        // The sign-out is observed through the cleared user id, which happens asynchronously after
        // the 401.
        AppHost.waitFor("the sign-out", () -> SessionPrefs.getUserId(app) == null);

        assertEquals(401, calls.error.get().networkResponse.statusCode);
        assertEquals(1, calls.errors.get());
        assertFalse(calls.errorResponceCalled);
        // Every session preference is cleared, not only the user id.
        assertTrue(SessionPrefs.getAllPrefs(app).isEmpty());
        // the landing screen is requested 1.5 s later, and the process then ends: stop before it
        assertEquals(Duration.ofMillis(1500), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                .minus(Duration.ofMillis(android.os.SystemClock.uptimeMillis())));
    }

    @Test
    public void aServerFailureIsRetriedOnceOnTheOfflineBaseUntilTheBackoffEnds() {
        // A single 503 on /v1/configs. The call still completes because it is repeated once under
        // the /offline prefix, hence exactly one recorded request there.
        AppHost.server().failNext("/v1/configs", 503);
        Calls calls = new Calls();
        ApiRequests.loadConfig(calls);
        AppHost.waitFor("the retried config", () -> calls.completed.get() != null);

        assertTrue(calls.completed.get() instanceof ModelConfigApiResult);
        assertEquals(1, AppHost.requestsTo("/offline/v1/configs").size());
        // while the backoff runs, requests go to the offline base straight away
        assertTrue(AppHelper.enabledFlag);
        assertTrue(ApiUrls.getBaseUrl().endsWith("/offline"));

        // Advancing main-looper time by 45 s runs the scheduled end of the backoff, which clears
        // the flag and restores the /v1 base URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertFalse(AppHelper.enabledFlag);
        assertEquals(AppHost.server().baseUrl() + "/v1", ApiUrls.getBaseUrl());
    }

    @Test
    public void paramsEncryptedOnSeveralThreadsAtOnceStayWhole() throws Exception {
        // the app encrypts on the main thread and on its own threads (profile, config, redemption sync)
        ExecutorService threads = Executors.newFixedThreadPool(4);
        // Four threads each make 300 round trips, 1200 encrypt and decrypt pairs on one shared
        // AesCrypto instance. Each thread's distinct params (member_id=1000 to 1003) make any
        // mixing between threads show up as a mismatch.
        List<Future<Boolean>> runs = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            String params = "member_id=100" + t + "&language=en";
            runs.add(threads.submit(() -> {
                for (int i = 0; i < 300; i++) {
                    if (!params.equals(AesCrypto.getInstance().decrypt(AesCrypto.getInstance().encrypt(params)))) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (Future<Boolean> run : runs) {
            // Future.get rethrows an exception thrown on a worker as ExecutionException, which
            // also fails the test.
            assertTrue(run.get());
        }
        threads.shutdown();
    }
}
