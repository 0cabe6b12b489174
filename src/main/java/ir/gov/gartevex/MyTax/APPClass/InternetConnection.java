/*
 * Shows a connection screen whose button either closes it, when started with the MainActivity
 * extra set to true, or asks the server through CheckActive whether this device is active. If
 * active, MainActivity opens in a fresh task, with Update set when the server's Version differs
 * from 14; if not, IntroActivity opens. CheckActive runs the SOAP call on a worker thread while
 * the calling thread spins until the worker publishes Result and Update through the volatile
 * WaitResult.
 */
package ir.gov.gartevex.MyTax.APPClass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import ir.gov.gartevex.MyTax.Intro.IntroActivity;
import ir.gov.gartevex.MyTax.MainActivity;
import ir.gov.gartevex.MyTax.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetConnection extends AppCompatActivity {

    /**
     * Written by the worker thread and read only after WaitResult becomes 1.
     */
    private boolean Result;
    /**
     * Once set to true, it stays true for the life of this activity instance.
     */
    private boolean Update = false;

    private String Query = null;
    private volatile int WaitResult = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_connection);

        Button CheckConn = (Button) findViewById(R.id.btnCheckNet);
        CheckConn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent must carry a MainActivity Boolean extra; if it is absent, unboxing
                // throws.
                if ((Boolean) getIntent().getExtras().get("MainActivity")) {
                    finish();
                } else {
                    if (CheckActive()) {
                        Intent intent = new Intent(InternetConnection.this, MainActivity.class);
                        // These flags make MainActivity the only activity in a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (Update)
                            intent.putExtra("Update", true);
                        else
                            intent.putExtra("Update", false);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(InternetConnection.this, IntroActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Blocks the calling (UI) thread in a busy wait until the worker thread sets WaitResult. The
     * worker retries only a reply it can't parse; a reply whose Type is false counts as not active.
     */
    private boolean CheckActive() {
        WaitResult = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CallSOAP ws = new CallSOAP();

                while (WaitResult == 0) {
                    try {
                        Query = ws.Call("Check", Controller.DeviceInfo());
                        JSONObject Fields = new JSONObject(Query);
                        if (Boolean.valueOf(Fields.getString("Type"))) {
                            JSONObject Result = new JSONObject(Fields.getString("Result"));
                            // The Result text must hold a FirstTable JSON array; its first row
                            // supplies Res and Version as strings.
                            JSONObject Res = (new JSONArray(Result.getString("FirstTable")).getJSONObject(0));

                            // parseBoolean gives true only for "true" in any letter case; any
                            // other text counts as inactive.
                            InternetConnection.this.Result = Boolean.parseBoolean(Res.getString("Res"));
                            // For example, a server Version of 15 sets Update, which MainActivity
                            // then receives as the Update extra.
                            if (14 != Integer.parseInt(Res.getString("Version")))
                                Update = true;
                        } else {
                            InternetConnection.this.Result = false;
                        }
                        // WaitResult is set only after Result and Update, so the waiting loop
                        // reads both once it exits.
                        WaitResult = 1;
                    } catch (JSONException ex) {

                    }
                }
            }
        }).start();

        while (WaitResult == 0) {
        }
        return Result;
    }

    @Override
    public void onBackPressed() {
        // Closes this screen without starting another one.
        finish();
        super.onBackPressed();
    }
}
