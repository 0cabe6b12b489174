/*
 * Shared base for the tests that run the app against TaxServer under Robolectric. Before each test
 * it starts the server, takes the test's application and resets Controller's current activity and
 * cache, so every test begins from the same Controller state. Subclasses combine its helpers:
 * grantPermissions and signIn prepare an activated install; next and dialogText wait, through
 * waitFor, for results the app produces on its worker threads; and addVpn changes the shadow
 * ConnectivityManager. All waiting idles the main looper, so callbacks the app posts there run
 * while the test polls.
 */
package ir.gov.gartevex.MyTax;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.CallSOAP;
import ir.gov.gartevex.MyTax.APPClass.Controller;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import taxserver.TaxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the tests that talk to the stand-in server in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The Robolectric application for the current test, fetched again in each set-up.
     */
    protected Application app;

    @Before
    public void startServer() {
        // Runs before every test; tests that stop the server restart it in a finally block so this
        // state holds for the next one.
        TaxServer.start();
        app = RuntimeEnvironment.getApplication();
        // Drops any activity Controller still references from an earlier test.
        Controller.activity = null;
        Controller.ClearCach();
    }

    protected void grantPermissions() {
        // The three permissions sign-in asks for; without them RegActivity shows a request instead
        // of sending.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Connects a VPN, as a VPN app does; returns its network. */
    protected Network addVpn() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Uses network id 99; a test that adds another network gives it a different id.
        Network vpn = ShadowNetwork.newInstance(99);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        // The TRANSPORT_VPN capability is what marks this network as a VPN; its NetworkInfo is
        // also given TYPE_VPN.
        shadowOf(cm).setNetworkCapabilities(vpn, caps);
        return vpn;
    }

    /** Idles the main looper until the condition holds; the app's work runs on its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 s of wall-clock time. The deadline is checked before each idle, and a
        // condition that is already true returns at once without idling.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause lets worker threads make progress between idles; an interrupt is
                // rethrown unchecked.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity that the app starts next from this one, once it has started one. */
    protected static Intent next(Activity from, Class<?> expected) {
        // Peeks while waiting so the intent is not consumed, then takes it; the class-name check
        // fails the test if a different screen opened.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Text of the app_message dialog shown last, once one with text is showing. */
    protected static String dialogText() {
        // Requires a MaterialDialog that has a custom view and is showing, so a plain or already
        // dismissed dialog is never read.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView()
                .findViewById(R.id.text_message)).getText().toString();
    }

    /** Activates the app for a taxpayer of the store through RegStep1 to RegStep3, as SendCodeActivity does. */
    protected String signIn(String user, String password) throws Exception {
        grantPermissions();
        CallSOAP soap = new CallSOAP();
        Controller.userName = user;
        Controller.password = password;
        // RegStep1 makes the server issue a code, which lastCode then reads back for RegStep2.
        soap.Call("RegStep1", "{" + Controller.QS("Username") + ":" + Controller.QS(user) + ","
                + Controller.QS("Password") + ":" + Controller.QS(password) + "}");
        String reply = soap.Call("RegStep2", stepParam(user, password, TaxServer.lastCode(user)));
        // The session id is the part of Result before the first colon: "123:x" gives "123".
        String session = new org.json.JSONObject(reply).getString("Result").split(":")[0];
        // Stored in the same preference keys the app uses, FirstRunning included, so screens
        // created afterwards find an activated install.
        Controller.SHPSession.edit().putString("Session", session).putString("FirstRunning", "true").commit();
        // RegStep3 reuses the step parameters with the session id where RegStep2 had the code.
        soap.Call("RegStep3", stepParam(user, password, session));
        return session;
    }

    private String stepParam(String user, String password, String sessionId) {
        // Builds the JSON by hand with Controller.QS quoting each name and value; WithSMS "0" and
        // the device, model and version fields are fixed, and AndroidID comes from
        // Settings.Secure.
        return "{" + Controller.QS("Username") + ":" + Controller.QS(user) + ","
                + Controller.QS("Password") + ":" + Controller.QS(password) + ","
                + Controller.QS("SessionID") + ":" + Controller.QS(sessionId) + ","
                + Controller.QS("DeviceId") + ":" + Controller.QS("device") + ","
                + Controller.QS("WithSMS") + ":" + Controller.QS("0") + ","
                + Controller.QS("AndroidID") + ":" + Controller.QS(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID)) + ","
                + Controller.QS("Model") + ":" + Controller.QS(android.os.Build.MODEL) + ","
                + Controller.QS("Version") + ":" + Controller.QS("35") + "}";
    }
}
