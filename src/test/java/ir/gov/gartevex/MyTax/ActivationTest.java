/*
 * Drives the sign-in and activation screens against TaxServer and checks both what the app shows
 * and what the server records. Most tests build RegActivity, fill in and submit the form through
 * logIn, then take the activity it starts with next() from AppTest. sendCode chains these steps
 * into SendCodeActivity and first confirms that the server issued a fresh code. pdu and sms
 * deliver a code the way the system broadcasts a text message, so the screen's own SMS handling
 * can be checked. State is shared through Controller statics (stored session, internet flag) and
 * through TaxServer, which AppTest's set-up starts before each test.
 */
package ir.gov.gartevex.MyTax;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.InternetConnection;
import ir.gov.gartevex.MyTax.Intro.IntroActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;
import taxserver.TaxServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, activation code, no-connection screen, expiry, VPN, error reports. */
public class ActivationTest extends AppTest {

    /**
     * One taxpayer whose credentials the server accepts; sendCode and several tests sign in with
     * it.
     */
    static final String USER = "sara.ahmadi", PASSWORD = "Ahmadi@1403";

    /**
     * Types both fields and taps the registration button, then idles the main looper so the click
     * and any validation posted there run before the caller asserts; work the app does on other
     * threads still needs waitFor.
     */
    private static void logIn(Activity reg, String user, String password) {
        ((EditText) reg.findViewById(R.id.eetUserName)).setText(user);
        ((EditText) reg.findViewById(R.id.eetPassword)).setText(password);
        reg.findViewById(R.id.btnRegistration).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The error text a TextFieldBoxes shows under its field (its last child), or null. */
    private static String error(Activity activity, int box) {
        TextFieldBoxes tfb = activity.findViewById(box);
        // Depends on the error TextView being the box's last child; a different child order in
        // TextFieldBoxes would make this cast fail or read the wrong view.
        TextView error = (TextView) tfb.getChildAt(tfb.getChildCount() - 1);
        // Null means no error is shown, so a test can assert an exact message or its absence.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /** Signs in on RegActivity and opens the SendCodeActivity it starts. */
    private ActivityController<SendCodeActivity> sendCode(Activity reg) {
        // Reads the code the server held before sign-in so the check below proves a new code was
        // issued; before may be null on a first sign-in, and assertNotEquals still passes once a
        // code exists.
        String before = TaxServer.lastCode(USER);
        logIn(reg, USER, PASSWORD);
        Intent next = next(reg, SendCodeActivity.class);
        assertNotNull(TaxServer.lastCode(USER));
        assertNotEquals(before, TaxServer.lastCode(USER));
        // setup runs create, start and resume with the started intent, so the code screen receives
        // the extras RegActivity put on it.
        return Robolectric.buildActivity(SendCodeActivity.class, next).setup();
    }

    /** An SMS-DELIVER PDU (UCS2 text) from an international number of even length. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The sender field's length byte is the digit count from from.length(), not the byte count
        // of the packed digits.
        pdu.writeBytes(new byte[]{0, 4, (byte) from.length(), (byte) 0x91});
        // Packs two digits per byte with the second digit in the high nibble: "98" becomes 8<<4 |
        // 9 = 0x89. A number of odd length would make charAt(i + 1) throw.
        for (int i = 0; i < from.length(); i += 2)
            pdu.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The final header byte is the body length in bytes; UTF-16BE uses two per character, so a
        // six-digit code gives 12, and the cast keeps only the low 8 bits.
        pdu.writeBytes(new byte[]{0, 8, 0x42, 0x10, 0x12, 0x21, 0x43, 0, 0, (byte) body.length});
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /** Delivers an SMS as the system does: a broadcast from a holder of BROADCAST_SMS. */
    private void sms(String from, String text) {
        // Grants the permission to the application that sends, so the broadcast carries the same
        // sender permission a system delivery would.
        shadowOf(app).grantPermissions(Manifest.permission.BROADCAST_SMS);
        // The pdus extra is an array of raw PDUs, one per message part; here every message is a
        // single part.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(from, text)}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInChecksInputAndCredentialsThenAsksForTheCode() {
        grantPermissions();
        Activity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        // The checks run in this order: a malformed user name, a malformed password, then
        // well-formed but wrong credentials, which reach the server and come back as a dialog
        // rather than a field error.
        logIn(reg, "sara", PASSWORD);
        assertEquals("ورودی نا معتبر است", error(reg, R.id.tfbUserName));
        logIn(reg, USER, "1234567");
        assertEquals("ورودی نا معتبر است", error(reg, R.id.tfbPassword));
        logIn(reg, USER, "Ahmadi@1402");
        assertEquals("اطلاعات معتبر نمی باشد.", dialogText());

        // getNextStartedActivity removes the intent it returns, so reading it right after each
        // click pairs every intent with its own button.
        reg.findViewById(R.id.btnInfo).performClick();
        Intent info = shadowOf(reg).getNextStartedActivity();
        reg.findViewById(R.id.btnForget).performClick();
        Intent forget = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, info.getAction());
        assertEquals(Intent.ACTION_VIEW, forget.getAction());
        assertEquals("https://register2.gartevex.gov.ir/Pages/Login/ForgetAccount", forget.getDataString());

        // Ends with valid credentials, which must open the code screen.
        sendCode(reg);
    }

    @Test
    public void withoutPermissionsSignInAsksForThem() {
        Activity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        // Without permissions, RegActivity shows a dialog on creation; dismissing it makes the
        // latest dialog below the one that sign-in opens.
        ShadowDialog.getLatestDialog().dismiss();
        logIn(reg, USER, PASSWORD);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The message ends with the missing permission groups, and no started activity shows that
        // sign-in stops at the request.
        assertTrue(message.getText().toString().endsWith("PHONE, SMS, Your location"));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void networkFailureShowsItsDialogAndRetrySendsAgain() {
        grantPermissions();
        Activity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        // With the server stopped the request fails; finally restarts it even if the assertion
        // fails, so the retry below and later tests find it running.
        TaxServer.stop();
        try {
            logIn(reg, USER, PASSWORD);
            assertEquals("عدم ارتباط با سرور", dialogText());
        } finally {
            TaxServer.start();
        }
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.btn_Positive).performClick();
        next(reg, SendCodeActivity.class);
    }

    @Test
    public void typedCodeActivatesAndAWrongOneShowsTheError() {
        grantPermissions();
        SendCodeActivity send = sendCode(Robolectric.buildActivity(RegActivity.class).setup().get()).get();
        String code = TaxServer.lastCode(USER);
        EditText field = send.findViewById(R.id.eetActiveCode);
        // Adds one modulo a million and pads to six digits, so the typed code always differs from
        // the real one: "999999" becomes "000000". Typing alone starts the check; no button is
        // tapped.
        field.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        waitFor(() -> "کد وارد شده معتبر نمی باشد.".equals(error(send, R.id.tfbActiveCode)));
        // A wrong code must not make the server issue a new code.
        assertEquals(code, TaxServer.lastCode(USER));

        field.setText(code);
        // The Update extra defaults to true here, so only an explicit false passes.
        assertFalse(next(send, MainActivity.class).getBooleanExtra("Update", true));
        // The session the app stored must be one that the server now reports as active.
        assertEquals("active", TaxServer.sessionState(Controller.SHPSession.getString("Session", null)));
    }

    @Test
    public void afterTheCountdownRetryGetsANewCodeThatTheTaxSmsFillsIn() {
        grantPermissions();
        ActivityController<SendCodeActivity> screen = sendCode(Robolectric.buildActivity(RegActivity.class).setup().get());
        SendCodeActivity send = screen.get();
        String first = TaxServer.lastCode(USER);
        View retry = send.findViewById(R.id.retry);
        // The retry view is still hidden at 179 s and shows at 180 s, which pins the countdown to
        // three minutes.
        ShadowLooper.idleMainLooper(179, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, retry.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, retry.getVisibility());

        Controller.isInternetAvailable = true; // as NetworkChecker's probe of the server leaves it
        retry.performClick();
        // The view hides again once the resend has gone through; the server's latest code must
        // then differ from the first.
        waitFor(() -> retry.getVisibility() == View.INVISIBLE);
        String code = TaxServer.lastCode(USER);
        assertNotEquals(first, code);

        EditText field = send.findViewById(R.id.eetActiveCode);
        screen.pause().resume(); // the user leaves to read the SMS and comes back
        // A message from another number is ignored and the field stays empty.
        sms("989121234567", code);
        assertEquals("", field.getText().toString());
        // Only a message from the tax sender, with the code on its first line, fills the field;
        // filling it completes activation just as typing does, so MainActivity opens.
        sms("981000460000", code + "\nکد فعال سازی سامانه مالیاتی");
        assertEquals(code, field.getText().toString());
        next(send, MainActivity.class);
        screen.pause();
        assertEquals("active", TaxServer.sessionState(Controller.SHPSession.getString("Session", null)));
    }

    @Test
    public void noConnectionScreenGoesBackOrRechecksActivation() throws Exception {
        // With the MainActivity extra true, the button only closes this screen.
        Activity back = Robolectric.buildActivity(InternetConnection.class,
                new Intent(app, InternetConnection.class).putExtra("MainActivity", true)).setup().get();
        back.findViewById(R.id.btnCheckNet).performClick();
        assertTrue(back.isFinishing());

        // A second activation of the same taxpayer ends the first session on the server; ended
        // keeps that first session id.
        String ended = signIn("pars.trading", "Pars@14021");
        signIn("pars.trading", "Pars@14021"); // a new activation on this device ends the older one
        // With the extra false, the button rechecks the stored session with the server: an active
        // one opens MainActivity, while an ended or unknown one sends the user to the intro.
        Intent check = new Intent(app, InternetConnection.class).putExtra("MainActivity", false);
        Activity screen = Robolectric.buildActivity(InternetConnection.class, check).setup().get();
        screen.findViewById(R.id.btnCheckNet).performClick();
        assertFalse(next(screen, MainActivity.class).getBooleanExtra("Update", true));

        Controller.SHPSession.edit().putString("Session", ended).commit();
        screen = Robolectric.buildActivity(InternetConnection.class, check).setup().get();
        screen.findViewById(R.id.btnCheckNet).performClick();
        next(screen, IntroActivity.class);

        Controller.SHPSession.edit().putString("Session", "999999").commit(); // the server answers Type false
        screen = Robolectric.buildActivity(InternetConnection.class, check).setup().get();
        screen.findViewById(R.id.btnCheckNet).performClick();
        next(screen, IntroActivity.class);
    }

    @Test
    public void expiredSessionIsClearedAndSaidSo() throws Exception {
        // Expires the session on the server; creating MainActivity must then detect it, show the
        // dialog and remove the stored session.
        TaxServer.expire(signIn(USER, PASSWORD));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(dialogText().startsWith("زمان استفاده از نرم افزار به پایان رسیده است."));
        assertFalse(Controller.SHPSession.contains("Session"));
    }

    @Test
    public void withVpnNothingIsSentAndTheWarningShows() {
        grantPermissions();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

        // Signing in on RegActivity opened from its shortcut, nothing else created.
        Activity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        // The VPN appears only after RegActivity is created, so the check has to happen when
        // signing in, not when the screen starts.
        Network vpn = addVpn();
        String before = TaxServer.lastCode(USER);
        logIn(reg, USER, PASSWORD);
        assertTrue(dialogText().contains("VPN"));
        // The warning is built on RegActivity itself; Controller.activity was cleared in set-up,
        // so it cannot come from there.
        assertSame(reg, ((MaterialDialog) ShadowDialog.getLatestDialog()).getBuilder().getContext());
        // An unchanged last code shows that no request reached the server.
        assertEquals(before, TaxServer.lastCode(USER));
        ShadowDialog.getLatestDialog().dismiss();

        // A network just lost has no capabilities left, and is no VPN.
        shadowOf(cm).removeNetwork(vpn);
        // Id 98 differs from the VPN's 99. A disconnected Wi-Fi network with no capabilities must
        // not count as a VPN, so the sign-in that follows goes through.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(98), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        SendCodeActivity send = sendCode(reg).get();
        // A retry on the code screen warns on that screen.
        addVpn();
        // Retry reads this flag before sending, and nothing sets it in this test.
        Controller.isInternetAvailable = true;
        send.findViewById(R.id.retry).performClick();
        assertTrue(dialogText().contains("VPN"));
        // This time the warning is built on SendCodeActivity, the screen where retry was tapped.
        assertSame(send, ((MaterialDialog) ShadowDialog.getLatestDialog()).getBuilder().getContext());
    }

    @Test
    public void errorReportReachesTheServer() {
        // The newline must arrive on the server as a <br> tag; waitFor is needed because the
        // report is sent off the main thread.
        Controller.ReportException("ActivationTest > report\nsecond line");
        waitFor(() -> TaxServer.exceptions().contains("ActivationTest > report<br>second line"));
    }
}
