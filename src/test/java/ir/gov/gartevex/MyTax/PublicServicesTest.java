/*
 * Drives MainNewActivity's public service buttons through Robolectric and checks the dialogs and
 * screens they lead to. It covers debt and registration-code inquiries, the tax office found from
 * a simulated GPS fix in MapsActivity, and the online-services button and launcher shortcuts that
 * switch between RegActivity and MainActivity with the stored session. It also covers the
 * NetworkChecker service that SplashActivity starts. Most tests build a MainNewActivity with
 * startMain and read results from the latest dialog, using next, signIn, dialogText and waitFor
 * inherited from AppTest. Controller's static preferences and flags carry state between steps, so
 * the order of steps inside a test matters.
 */
package ir.gov.gartevex.MyTax;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.Offline.MapsActivity;
import ir.gov.gartevex.MyTax.Services.NetworkChecker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Debt, registration code, tax office by location, online services, shortcuts, NetworkChecker. */
public class PublicServicesTest extends AppTest {

    private Activity startMain() {
        // setup() takes the activity through its lifecycle to resumed, so the service buttons can
        // be clicked at once.
        return Robolectric.buildActivity(MainNewActivity.class).setup().get();
    }

    /** Taps a service button and, in its input dialog, types the text and taps the inquiry button. */
    private static MaterialDialog inquire(Activity main, int service, String input) {
        main.findViewById(service).performClick();
        // Runs whatever the click posted to the main looper, so the input dialog is in place
        // before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.eetTxtInput)).setText(input);
        dialog.getCustomView().findViewById(R.id.btn_Positive).performClick();
        // The returned dialog is the input dialog, not the answer; the empty-input case uses it to
        // check that no answer dialog replaced it.
        return dialog;
    }

    private static TextView latestButton(int id) {
        // Reads from whichever dialog is latest, so after an inquiry it looks into the answer
        // dialog's custom view.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(id);
    }

    @Test
    public void debtInquiry() {
        Activity main = startMain();
        // A code with a debt: the answer offers the online-services button, and tapping it with no
        // session leads to RegActivity.
        inquire(main, R.id.Service_Bedehei, "0041234561");
        assertTrue(dialogText().contains("شما دارای بدهی مالیاتی می باشید"));
        TextView online = latestButton(R.id.btn_Negative);
        assertEquals("ورود به خدمات برخط", online.getText().toString());
        online.performClick();
        next(main, RegActivity.class);

        inquire(main, R.id.Service_Bedehei, "1287459633");
        assertEquals("در حال حاضر بدهی مالیاتی برای شما یافت نشد.", dialogText());
        // With no debt, the online button is hidden with INVISIBLE rather than removed.
        assertEquals(View.INVISIBLE, latestButton(R.id.btn_Negative).getVisibility());

        // Differs from the first code only in its last digit, yet is rejected as invalid.
        inquire(main, R.id.Service_Bedehei, "0041234562");
        assertEquals("کد ملی وارد شده معتبر نمی باشد.", dialogText());

        MaterialDialog input = inquire(main, R.id.Service_Bedehei, "");
        ViewGroup box = input.getCustomView().findViewById(R.id.txtInput);
        // The assertion expects the error text as the last child of the input box.
        TextView error = (TextView) box.getChildAt(box.getChildCount() - 1);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("ورودی نا معتبر است", error.getText().toString());
        // An empty entry opens no answer dialog, so the input dialog is still the latest one.
        assertSame(input, ShadowDialog.getLatestDialog());
    }

    @Test
    public void registrationCodeInquiry() {
        Activity main = startMain();
        inquire(main, R.id.Service_FollowCode, "1402123456");
        String text = dialogText();
        // The whole answer is passed as the assertion message, so a failure prints it.
        assertTrue(text, text.startsWith("کد وضعیت: ۴۵") && text.contains("فروشگاه لوازم خانگی رضایی"));

        inquire(main, R.id.Service_FollowCode, "1111111111");
        assertEquals("کد ثبت نام وارد شده معتبر نمی باشد.", dialogText());
    }

    @Test
    public void taxOfficeByLocation() {
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        gps.setLocationEnabled(true);
        // Location is on but the GPS provider is off, which must give the enable-GPS prompt, not a
        // permission request.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity main = startMain();
        main.findViewById(R.id.Service_Map).performClick();
        assertEquals("ابتدا موقعیت یاب(GPS) دستگاه خود را فعال نمایید.", dialogText());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.Service_Map).performClick();
        // With GPS on but ACCESS_FINE_LOCATION not granted, the button asks for the permission
        // with request code 101 instead of opening the map.
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS; the null after it shows MapsActivity was not started.
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.Service_Map).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7575);
        here.setLongitude(51.4100);
        // The fix is fed before MapsActivity is built from the intent the button started, so a
        // position is there when the map screen starts.
        gps.simulateLocation(here);
        Activity maps = Robolectric.buildActivity(MapsActivity.class, next).setup().get();
        // Tapping the pin shows, in the latest dialog, the office for the map's current spot with
        // the figures checked below.
        maps.findViewById(R.id.imgLocationPinUp).performClick();
        String text = dialogText();
        assertTrue(text, text.contains("اداره کل امور مالیاتی: اداره کل امور مالیاتی شمال تهران")
                && text.contains("۱۲۰۳ / ۴") && text.contains("اداری: ۴۵۰,۰۰۰,۰۰۰ ریال"));
    }

    @Test
    public void theMapFollowsTheFirstFixThenKeepsTheSpotTheUserPansTo() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7575);
        here.setLongitude(51.4100);
        gps.simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> {
            // The camera target is expected 0.001 degrees north of the fix: 35.7575 + 0.001 =
            // 35.7585, within 1e-9.
            assertEquals(35.7585, map.getCameraPosition().target.latitude, 1e-9); // on the fix
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(29.611, 52.54))); // the user pans to Shiraz
        });
        // The coordinates are the same as the first fix; only the elapsed-realtime stamp moves on,
        // so it counts as a newer fix at the same place.
        Location later = new Location(here); // the next fix, ten seconds on
        later.setElapsedRealtimeNanos(here.getElapsedRealtimeNanos() + TimeUnit.SECONDS.toNanos(10));
        gps.simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();
        maps.findViewById(R.id.imgLocationPinUp).performClick();
        // The office for the panned-to spot shows that the second fix did not pull the camera
        // back.
        assertTrue(dialogText().contains("اداره کل امور مالیاتی: اداره کل امور مالیاتی فارس"));
    }

    @Test
    public void onlineServicesFollowTheSession() throws Exception {
        Activity main = startMain();
        main.findViewById(R.id.Service_Online).performClick();
        next(main, RegActivity.class);

        // Once signIn has stored a session, the same button opens MainActivity instead.
        signIn("ali.rezaei", "Rezaei@1402");
        main.findViewById(R.id.Service_Online).performClick();
        next(main, MainActivity.class);

        // A session value that signIn did not hand out: the button falls back to RegActivity and
        // removes the Session key.
        Controller.SHPSession.edit().putString("Session", "999999").commit();
        main.findViewById(R.id.Service_Online).performClick();
        next(main, RegActivity.class);
        assertFalse(Controller.SHPSession.contains("Session"));
    }

    /**
     * Returns the dynamic shortcut with this id, or null when none matches, so a missing shortcut
     * fails at the getIntent call that follows.
     */
    private ShortcutInfo shortcut(String id) {
        for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getDynamicShortcuts())
            if (info.getId().equals(id))
                return info;
        return null;
    }

    @Test
    public void launcherShortcutsFollowTheSession() throws Exception {
        startMain();
        // Start-up publishes two dynamic shortcuts; the web one carries the site address as its
        // intent data.
        assertEquals(2, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
        assertEquals("https://gartevex.gov.ir", shortcut("shortcut_web").getIntent().getDataString());
        // shortcut_dynamic holds an intent stack whose second intent is the screen it opens:
        // RegActivity while there is no session.
        assertEquals(RegActivity.class.getName(), shortcut("shortcut_dynamic").getIntents()[1].getComponent().getClassName());

        signIn("sara.ahmadi", "Ahmadi@1403");
        // A second start republishes the shortcuts, now pointing the dynamic one at MainActivity.
        startMain();
        assertEquals(MainActivity.class.getName(), shortcut("shortcut_dynamic").getIntents()[1].getComponent().getClassName());
    }

    @Test
    public void networkCheckerFindsTheServer() {
        // The flag is static and can survive earlier tests; setting it false makes the wait below
        // prove that this run of NetworkChecker set it.
        Controller.isInternetAvailable = false;
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NetworkChecker.class.getName(), service.getComponent().getClassName());
        // Starts the service with the intent SplashActivity sent, with flags 0 and start id 1.
        ServiceController<NetworkChecker> checker = Robolectric.buildService(NetworkChecker.class, service).create().startCommand(0, 1);
        // Polls until the service reports the network reachable; DOMAIN_Available is then expected
        // to be filled in.
        waitFor(() -> Controller.isInternetAvailable);
        assertNotNull(Controller.DOMAIN_Available);
        // Ends the service's lifecycle before the test returns.
        checker.destroy();
    }
}
