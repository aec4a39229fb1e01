/*
 * Checks, against the local server's answers, which LiveData holder of LoginViewModel gets each
 * failure and with what text. setUp observes the general error and boolean holders for every test,
 * collect adds an observer for the holder a test needs, and waitForFlagCleared or waitFor holds
 * the test until the reply has arrived. Each test then checks that the text landed in one holder
 * and that the others stayed empty.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.lifecycle.LiveData;
import app.data.lookup.SessionPrefs;
import testhost.AppHost;
import testhost.AppTestRunner;
import ui.base.Event;

/** Where LoginViewModel sends each kind of answer of the stand-in: which holder, which text. */
@RunWith(AppTestRunner.class)
public class LoginViewModelTest {

    @BeforeClass
    public static void startBackend() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopServer();
    }

    private Application app;
    private LoginViewModel model;
    /**
     * Filled in arrival order by the observers setUp registers on getErrorMessages and
     * getBooleanEvents.
     */
    private final List<String> errors = new ArrayList<>();
    private final List<Boolean> flags = new ArrayList<>();

    @Before
    public void setUp() {
        app = (Application) AppHost.start();
        model = new LoginViewModel(app);
        // observeForever needs no lifecycle owner, so the holders deliver without an Activity.
        model.getErrorMessages().observeForever(e -> errors.add(e.getContentIfNotHandled()));
        model.getBooleanEvents().observeForever(e -> flags.add(e.getContentIfNotHandled()));
    }

    /**
     * The list fills as events arrive, so a test must call this before the call whose answer it
     * collects.
     */
    private static <T> List<T> collect(LiveData<Event<T>> holder) {
        List<T> out = new ArrayList<>();
        holder.observeForever(e -> out.add(e.getContentIfNotHandled()));
        return out;
    }

    private void waitForFlagCleared() {
        // Ends once two or more boolean events have arrived and the latest is false, so a lone
        // false event is not taken as the end of the reply.
        AppHost.waitFor("the reply", () -> flags.size() >= 2 && !flags.get(flags.size() - 1));
    }

    @Test
    public void aNumberNoAccountHoldsGetsTheSignUpMessageAndNoLoginResult() {
        List<?> results = collect(model.getLoginResult());
        // An unknown number: the sign-up text goes to the general error holder and the login
        // result holder gets nothing.
        model.login("+971509999999", "whatever", null, "0");
        waitForFlagCleared();
        assertEquals(List.of("No account uses this number yet. Please sign up."), errors);
        assertTrue(results.isEmpty());
    }

    @Test
    public void aWrongCodeForTheNewNumberGoesToThePhoneErrorNotTheSharedOne() {
        // Member 1002 and its session are stored first, so the phone update runs for a signed-in
        // member.
        app.getSharedPreferences("login_user_preferences", 0).edit().putString("user_id", "1002").commit();
        HashMap<String, String> session = new HashMap<>();
        session.put("session_token", "sess-1002-live");
        session.put("__i", "1002");
        SessionPrefs.saveValidationParams(session);
        List<?> sent = collect(model.getSendOtpResult());
        model.resendOtp("+971", "501119999", null);
        AppHost.waitFor("the code", () -> !sent.isEmpty());
        List<String> phoneErrors = collect(model.getPhoneUpdateError());
        String code = "";
        // Reads the code the server issued for the full number; if several match, the last one
        // wins.
        for (JsonElement e : AppHost.server().store().getAsJsonArray("otps")) {
            JsonObject otp = e.getAsJsonObject();
            code = otp.get("number").getAsString().equals("+971501119999") ? otp.get("code").getAsString() : code;
        }
        // The code sent is never the issued one: 111111 if the issued code is 000000, else 000000.
        model.updatePhoneNumber("+971", "501119999", code.equals("000000") ? "111111" : "000000", null);
        AppHost.waitFor("the refusal", () -> !phoneErrors.isEmpty());
        assertEquals(List.of("The code is not correct. Please try again."), phoneErrors);
        // The refusal goes only to the phone update holder; the general error list stays empty.
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aReminderForAnUnknownAddressShowsTheServersMessage() {
        List<String> reminders = collect(model.getPasswordReminderResult());
        model.requestPasswordReminder("nobody@example.com", "+971500000001");
        waitForFlagCleared();
        // An unknown address: the server's text goes to the general error holder and no reminder
        // result is sent.
        assertEquals(List.of("No account uses this e-mail address."), errors);
        assertTrue(reminders.isEmpty());
    }
}
