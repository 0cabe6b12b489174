/*
 * Shows the intro layout and waits for its start button, which stores the first-run flag and
 * replaces this screen with MainNewActivity.
 */
package ir.gov.gartevex.MyTax.Intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.MainNewActivity;
import ir.gov.gartevex.MyTax.R;

/**
 * First-run screen: its button records the first run, so SplashActivity skips it from then on,
 * and goes on to MainNewActivity.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Button start = (Button) findViewById(R.id.btnStart);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes the flag synchronously, so it is stored before this screen is
                // left. The flag is kept as the string "true", not as a boolean.
                Controller.SHPSession.edit().putString("FirstRunning", "true").commit();
                startActivity(new Intent(IntroActivity.this, MainNewActivity.class));
                // finish() takes this screen off the back stack, so pressing Back in
                // MainNewActivity does not return to the intro.
                finish();
            }
        });
    }
}
