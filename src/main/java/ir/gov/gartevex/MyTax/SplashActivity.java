/*
 * Shows the splash layout with an animated logo, starts the NetworkChecker service, and after
 * three seconds decides where to go. With developer options off, it opens IntroActivity when no
 * FirstRunning value is stored and MainNewActivity otherwise, then finishes itself. With developer
 * options on, it shows a dialog that leads to developer settings or ends the process. The routing
 * runs as a task posted on the handler field, which onBackPressed clears so that leaving early
 * starts no next screen.
 */
package ir.gov.gartevex.MyTax;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.JustifiedTextView;
import ir.gov.gartevex.MyTax.Intro.IntroActivity;
import ir.gov.gartevex.MyTax.Services.NetworkChecker;

import static ir.gov.gartevex.MyTax.APPClass.Controller.*;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay before routing, in milliseconds: 3000 is three seconds.
     */
    private static final int SPLASH_TIME = 3000;
    private boolean Result;
    private String Query = null;
    private int WaitResult = 0;
    private boolean Update = false;
    /**
     * Held as a field so onBackPressed can remove the routing task posted on it.
     */
    private final Handler handler = new Handler();
    TextView btnPositive, btnNegative;
    JustifiedTextView txtMsg;
    TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash);
        // Controller's shared context and activity fields point at this screen before any delayed
        // work can read them.
        context = this;
        activity = this;
        FooterAnimation();
        // The network service is started at once, not after the delay.
        startService(new Intent(this, NetworkChecker.class));
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // A missing setting reads as the default 0, which counts as developer options
                    // off.
                    if (Settings.Secure.getInt(getContentResolver(),
                            Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) == 0) {

                        // A FirstRunning value that was never stored reads as "NULL" and sends the
                        // user to the intro; any stored value goes to the main screen.
                        if (SHPSession.getString("FirstRunning", "NULL").equals("NULL")) {
                            Intent i = new Intent(SplashActivity.this, IntroActivity.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(SplashActivity.this, MainNewActivity.class);
                            // The Update flag is passed on as the extra, true or false.
                            if (Update) {
                                i.putExtra("Update", true);
                            } else {
                                i.putExtra("Update", false);
                            }
                            startActivity(i);
                        }
                        // Finishing removes the splash from the back stack; the fade transition is
                        // set after finish so it covers the switch to the next screen.
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        // Developer options are on: ask the user to turn them off
                        final MaterialDialog msgDialog = new MaterialDialog.Builder(SplashActivity.this)
                                .customView(R.layout.app_message, false)
                                .backgroundColor(Color.WHITE)
                                .build();

                        // Reuses the app_message dialog layout; the title is left blank and both
                        // buttons are relabelled.
                        txtTitle = (TextView) msgDialog.getCustomView().findViewById(R.id.text_title);
                        txtMsg = (JustifiedTextView) msgDialog.getCustomView().findViewById(R.id.text_message);
                        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb.ttf");
                        txtMsg.setTypeFace(face);
                        txtMsg.setLineSpacing(45);
                        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        btnPositive = (TextView) msgDialog.getCustomView().findViewById(R.id.btn_Positive);
                        btnNegative = (TextView) msgDialog.getCustomView().findViewById(R.id.btn_Negative);

                        txtTitle.setText("");
                        txtMsg.setText("متاسفانه شما نمی توانید از این برنامه استفاده نمایید. جهت استفاده ابتدا تنظیمات توسعه دهنده را بر روی گوشی خود غیرفعال نمایید.");
                        btnPositive.setText("تنظیمات");
                        btnNegative.setText("بستن");

                        // Opens developer settings, then ends the process; if no screen handles
                        // that action, startActivity throws and Controller shows an error dialog
                        // instead.
                        btnPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                                    System.exit(0);
                                } catch (Exception e) {
                                    Controller.showMessage("دسترسی امکان پذیر نیست.\r\nلطفا تنضیمات توسعه دهنده را غیرفعال نمایید.", "خطا", "بستن");
                                }
                            }
                        });

                        // Closing hides the dialog and ends the process, so the app does not go on
                        // while developer options are on.
                        btnNegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                msgDialog.hide();
                                System.exit(0);
                            }
                        });
                        msgDialog.show();
                    }
                } catch (Exception e) {
                    Toast myToast = Toast.makeText(SplashActivity.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
                    myToast.show();
                }
            }
        }, SPLASH_TIME);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, SPLASH_TIME);
    }

    @Override
    public void onBackPressed() {
        // Finishing before the default handling makes back close the splash even while the delayed
        // routing is still pending; the pending task is dropped so it starts no next screen.
        handler.removeCallbacksAndMessages(null);
        finish();
        super.onBackPressed();
    }

    /**
     * Plays the move animation on the logo view; onCreate calls it after setContentView, which the
     * findViewById lookup needs.
     */
    public void FooterAnimation() {
        Animation move;
        move = AnimationUtils.loadAnimation(this, R.anim.move);
        ImageView imageView = (ImageView) findViewById(R.id.logo);
        imageView.startAnimation(move);
    }

}
