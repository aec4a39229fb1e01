/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): the sign-in
 * and phone number calls: the OTP sent to a number and its check, the change of a signed-in
 * member's number, the password reminder, the invitation sent again, the sign-up, and the captcha
 * page whose token /sessions, /otp/* and /number/update accept once when the config asks for captcha
 * verification. Replies are computed from the request and the stored data, in the shape the app
 * parses (SendOtpApiResponse, VerifyOtpApiResponse, UpdatePhoneApiResponse, ModelResendEmailApiResponse,
 * ModelLoginResponse, and the raw JSON LoginViewModel/ResetPasswordDialog read from /passwords).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public final class CredentialsEndpoints implements Endpoints {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    @Override
    public void register(Router router) {
        router.open("POST", "/otp/send", CredentialsEndpoints::sendOtp);
        router.open("POST", "/otp/verify", CredentialsEndpoints::verifyOtp);
        router.api("POST", "/number/update", CredentialsEndpoints::updateNumber);
        router.open("POST", "/passwords", CredentialsEndpoints::passwordReminder);
        router.open("POST", "/resend_email", CredentialsEndpoints::resendInvitation);
        router.open("POST", "/users", CredentialsEndpoints::signUp);
        router.at("POST", "/captcha", CredentialsEndpoints::captchaPage);
    }

    // ---- OTP ---------------------------------------------------------------------------------

    /**
     * POST /otp/send (ApiRequests.sendOtp): country_code ("+971"), phone_number (national), __gct.
     * A number that a member already holds is "already linked": signed out, the app goes on to the
     * password; signed in (a number change), it is refused. Any other number gets a new six-digit
     * code, which replaces an earlier one for that number; its SMS text is kept with it ("otps").
     */
    static Reply sendOtp(Request r) {
        Reply captcha = captchaRefused(r);
        if (captcha != null) {
            return captcha;
        }
        String number = number(r);
        if (number == null) {
            return Reply.error(422, "Please enter a valid mobile number.");
        }
        JsonObject data = new JsonObject();
        JsonObject holder = Data.memberByMobile(r.store(), number);
        if (holder != null) {
            data.addProperty("otp_sent", false);
            data.addProperty("already_linked", true);
            return Reply.ok(r.member() == null ? "This number is linked to an account. Please enter your password."
                    : "This number is already linked to an account.", data);
        }
        long id = Data.nextId(r.store(), "otps");
        for (Iterator<JsonElement> it = Data.list(r.store(), "otps").iterator(); it.hasNext(); ) {
            if (number.equals(Data.str(it.next().getAsJsonObject(), "number"))) {
                it.remove();
            }
        }
        String code = String.format(Locale.ENGLISH, "%06d", RANDOM.nextInt(1000000));
        JsonObject otp = new JsonObject();
        otp.addProperty("id", id);
        otp.addProperty("number", number);
        otp.addProperty("code", code);
        otp.addProperty("member_id", r.member() == null ? null : Data.str(r.member(), "id"));
        otp.addProperty("sms", "<#> " + code + " is your verification code.");
        otp.addProperty("verified", false);
        Data.list(r.store(), "otps").add(otp);
        data.addProperty("otp_sent", true);
        data.addProperty("already_linked", false);
        return Reply.ok("We sent a code to " + number + ".", data);
    }

    /**
     * POST /otp/verify (ApiRequests.verifyOtp): country_code, phone_number, otp_code, __gct. The
     * code must be the last one sent to the number; a wrong code is answered with otp_verified
     * false and a message, which the app shows.
     */
    static Reply verifyOtp(Request r) {
        Reply captcha = captchaRefused(r);
        if (captcha != null) {
            return captcha;
        }
        String number = number(r);
        JsonObject otp = number == null ? null : Data.find(r.store(), "otps", "number", number);
        if (otp == null) {
            return Reply.error(422, "We have not sent a code to this number. Please ask for a new one.");
        }
        JsonObject data = new JsonObject();
        if (!r.text("otp_code").equals(Data.str(otp, "code"))) {
            data.addProperty("otp_verified", false);
            return Reply.ok("The code is not correct. Please try again.", data);
        }
        otp.addProperty("verified", true);
        data.addProperty("otp_verified", true);
        return Reply.ok("Your number is verified.", data);
    }

    /**
     * POST /number/update (ApiRequests.updatePhone): the signed-in member's new number, with the
     * code sent to it for this member. The member's mobile_phone becomes the new number.
     */
    static Reply updateNumber(Request r) {
        if (r.member() == null) {
            return CoreEndpoints.signInFirst();
        }
        Reply captcha = captchaRefused(r);
        if (captcha != null) {
            return captcha;
        }
        String number = number(r);
        if (number == null) {
            return Reply.error(422, "Please enter a valid mobile number.");
        }
        JsonObject holder = Data.memberByMobile(r.store(), number);
        if (holder != null) {
            return Reply.error(422, "This number is already linked to an account.");
        }
        JsonObject otp = Data.find(r.store(), "otps", "number", number);
        if (otp == null || !Data.str(r.member(), "id").equals(Data.str(otp, "member_id"))
                || !r.text("otp_code").equals(Data.str(otp, "code"))) {
            return Reply.error(422, "The code is not correct. Please try again.");
        }
        Data.list(r.store(), "otps").remove(otp);
        r.member().addProperty("mobile_phone", number);
        JsonObject data = new JsonObject();
        data.addProperty("number_updated", true);
        return Reply.ok("Your mobile number is now " + number + ".", data);
    }

    // ---- password reminder, invitation, sign-up ----------------------------------------------

    /**
     * POST /passwords (ApiRequests.sendEmailUpdate): email. A member with that address gets a
     * reminder (kept in "password_reminders"); the reply's data.message says so.
     */
    static Reply passwordReminder(Request r) {
        String email = r.text("email");
        if (!EMAIL.matcher(email).matches()) {
            return Reply.error(422, "Please enter a valid e-mail address.");
        }
        JsonObject member = Data.memberByEmail(r.store(), email);
        if (member == null) {
            return Reply.error(422, "No account uses this e-mail address.");
        }
        JsonObject reminder = new JsonObject();
        reminder.addProperty("id", Data.nextId(r.store(), "password_reminders"));
        reminder.addProperty("member_id", Data.str(member, "id"));
        reminder.addProperty("email", Data.str(member, "email"));
        reminder.addProperty("token", UUID.randomUUID().toString());
        Data.list(r.store(), "password_reminders").add(reminder);
        JsonObject data = new JsonObject();
        data.addProperty("message", "We sent a password reminder to " + Data.str(member, "email") + ".");
        return Reply.ok("", data);
    }

    /** POST /resend_email (ApiRequests.resendEmail): the invitation again, for an invited member. */
    static Reply resendInvitation(Request r) {
        JsonObject member = Data.memberByEmail(r.store(), r.text("email"));
        if (member == null) {
            return Reply.error(422, "No account uses this e-mail address.");
        }
        if (!"invited".equals(Data.str(member, "status"))) {
            return Reply.error(422, "This account is already active.");
        }
        JsonObject invitation = new JsonObject();
        invitation.addProperty("id", Data.nextId(r.store(), "invitations"));
        invitation.addProperty("member_id", Data.str(member, "id"));
        invitation.addProperty("email", Data.str(member, "email"));
        Data.list(r.store(), "invitations").add(invitation);
        return Reply.ok("We sent the invitation to " + Data.str(member, "email") + " again.", null);
    }

    /**
     * POST /users (ApiRequests.registerAccount): a new member with e-mail, password (the same as
     * confirm_password), names and the optional fields that CoreEndpoints.check accepts; signed in
     * at once (ModelLoginResponse).
     */
    static Reply signUp(Request r) {
        Reply captcha = captchaRefused(r);
        if (captcha != null) {
            return captcha;
        }
        JsonObject store = r.store();
        if (r.text("password").isEmpty() || !r.text("password").equals(r.text("confirm_password"))) {
            return Reply.error(422, "Please enter the same password twice.");
        }
        JsonObject member = new JsonObject();
        member.addProperty("id", Data.nextId(store, "members"));
        for (String field : new String[]{"email", "firstname", "lastname", "mobile_phone", "gender",
                "nationality", "date_of_birth", "country_of_residence", "affiliate_code"}) {
            if (r.param(field) == null && !field.equals("email") && !field.endsWith("name")) {
                continue;
            }
            String problem = CoreEndpoints.check(store, member, field, r.text(field));
            if (problem != null) {
                return Reply.error(422, problem);
            }
            member.addProperty(field, r.text(field));
        }
        member.addProperty("password", r.text("password"));
        member.addProperty("member_type", "member");
        member.addProperty("status", "active");
        member.addProperty("currency", "AED");
        member.addProperty("is_demographics_updated", member.has("date_of_birth") ? "1" : "0");
        Data.list(store, "members").add(member);
        JsonObject session = new JsonObject();
        session.addProperty("id", Data.nextId(store, "sessions"));
        session.addProperty("token", "sess-" + Data.str(member, "id") + "-" + UUID.randomUUID().toString().substring(0, 8));
        session.addProperty("member_id", Data.str(member, "id"));
        session.addProperty("device_key", r.text("device_key"));
        session.addProperty("device_install_token", "inst-" + UUID.randomUUID().toString().substring(0, 8));
        Data.list(store, "sessions").add(session);
        return Reply.ok("Welcome! Your account is ready.", CoreEndpoints.loginInfo(member, session));
    }

    // ---- captcha -----------------------------------------------------------------------------

    /**
     * The captcha page (c_game.getGCapURL), loaded by ReCaptchaManager's hidden WebView with a
     * POST of __c (the client) and __bid (the app's package). It makes a token, keeps it in
     * "captcha_tokens", and its script hands it to the app's JavaScript interface "appInterface".
     */
    static Reply captchaPage(Request r) {
        if (r.text("__c").isEmpty() || r.text("__bid").isEmpty()) {
            return Reply.text(400, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>Unknown app.</body></html>");
        }
        String token = "cap-" + UUID.randomUUID();
        JsonObject entry = new JsonObject();
        entry.addProperty("token", token);
        entry.addProperty("client", r.text("__c"));
        entry.addProperty("app", r.text("__bid"));
        entry.addProperty("used", false);
        Data.list(r.store(), "captcha_tokens").add(entry);
        return Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><script>"
                + "appInterface.postMessage(\"" + token + "\");</script></body></html>");
    }

    /**
     * With the config's isCaptchaVerification on, __gct must be a token the captcha page made and
     * no request has used yet; it is used up here. Null when the request may go on.
     */
    static Reply captchaRefused(Request r) {
        JsonObject store = r.store();
        if (!Data.flag(store.getAsJsonObject("config"), "isCaptchaVerification")) {
            return null;
        }
        JsonObject captcha = Data.find(store, "captcha_tokens", "token", r.text("__gct"));
        if (captcha == null || Data.flag(captcha, "used")) {
            return Reply.error(422, "The captcha check failed. Please try again.");
        }
        captcha.addProperty("used", true);
        return null;
    }

    /** "+" and the digits of country_code and phone_number, or null when that is no phone number. */
    private static String number(Request r) {
        String digits = Data.digits(r.text("country_code") + r.text("phone_number"));
        return digits.length() < 7 || digits.length() > 15 ? null : "+" + digits;
    }
}
