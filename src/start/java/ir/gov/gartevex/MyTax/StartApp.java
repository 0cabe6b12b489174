package ir.gov.gartevex.MyTax;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.Intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import taxserver.TaxServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the stand-in server, boots the app from its manifest at its
 * launcher SplashActivity under Robolectric, follows each screen it opens (tapping the intro's
 * start button as a user would) and prints each screen and the text it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TaxServer.start();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen);
        // Lets up to three seconds of posted main-looper work run, so a next screen that the
        // splash screen starts after a delay is already recorded when the loop asks for it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next;
        // Only the newest screen is asked for a started activity, and the walk ends at the first
        // screen that starts nothing.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            show(screen);
            if (screen instanceof IntroActivity) {
                // The click comes after show, so the intro's own text is printed before the screen
                // it starts is followed on the next pass.
                screen.findViewById(R.id.btnStart).performClick();
            }
        }
    }

    private static void show(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + text);
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden or gone view is skipped with its whole subtree, so text inside it is never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
