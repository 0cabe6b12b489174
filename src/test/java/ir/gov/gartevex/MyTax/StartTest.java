/*
 * Runs SplashActivity and follows where it routes once three seconds of main-looper time have
 * passed: to IntroActivity on a first start, straight to MainNewActivity after that, or nowhere
 * when developer options are on, in which case a refusal dialog is shown instead.
 */
package ir.gov.gartevex.MyTax;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.Intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start and intro: SplashActivity routes after 3 s; the intro records the first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Checks that nothing is started before the delay, advances the main looper 3 s, then returns
     * the started intent or null.
     */
    private Intent startSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartGoesThroughIntroToMainNewActivity() {
        Intent next = startSplash();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        Activity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        intro.findViewById(R.id.btnStart).performClick();
        assertEquals(MainNewActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The intro finishes itself once it has started the main screen.
        assertTrue(intro.isFinishing());

        // The next start skips the intro.
        next = startSplash();
        assertEquals(MainNewActivity.class.getName(), next.getComponent().getClassName());
        // The default passed to getBooleanExtra is true, so this passes only if Splash put Update
        // as false.
        assertFalse(next.getBooleanExtra("Update", true));
        Activity main = Robolectric.buildActivity(MainNewActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.Service_Bedehei));
    }

    @Test
    public void developerOptionsOnRefusesWithDialog() {
        // Development settings are switched on in the secure settings before Splash starts.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // With developer options on, nothing is started even after the delay.
        assertNull(startSplash());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.getCustomView().findViewById(R.id.text_message)).getText().toString().contains("تنظیمات توسعه دهنده"));
    }
}
