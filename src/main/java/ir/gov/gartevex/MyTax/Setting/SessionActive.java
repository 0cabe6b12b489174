/*
 * Shows this device's model and SDK level and lists the account's other active sessions so the
 * user can end any of them. onCreate starts a worker thread that fetches LoadActiveSession through
 * Controller.CallSoapOrCache without the cache and parses the reply. The worker hands each row to
 * the UI thread, which fills the list wrapped by the single adapter in adapterActiveSessions.
 * Tapping a row opens a confirmation dialog. Confirming sends Deactivate on another thread and
 * removes the row locally at once, without waiting for the server's answer.
 */
package ir.gov.gartevex.MyTax.Setting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.CallSOAP;
import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.JustifiedTextView;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionActive extends AppCompatActivity {
    /**
     * Holds exactly one adapter, and every use goes through element 0, so the list view and the
     * worker's updates share that instance.
     */
    ListViewAdapterActiveSession[] adapterActiveSessions;
    /**
     * Backing list for the adapter; it never holds table row 0, the current device, and it is
     * changed only on the UI thread.
     */
    private ArrayList<ActiveSessionItem> activeSessionItemArrayList;
    MyThreadListener listener;
    RelativeLayout getData;
    TextView txtModel,txtSDK;
    Intent intent;
    MaterialDialog materialDialog;
    JustifiedTextView txtMsg;
    private TextView btnNegative,txtTitle,btnPositive;
    /**
     * Static, so the last raw reply from LoadActiveSession is shared by every instance and
     * outlives this activity; it is written from the worker thread.
     */
    static String Result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_active);

        activeSessionItemArrayList = new ArrayList<> ();
        txtModel = (TextView)findViewById (R.id.current_model);
        txtSDK = (TextView)findViewById (R.id.current_sdk);

        Toolbar toolbar = (Toolbar) findViewById (R.id.toolbarActiveSession);
        setSupportActionBar (toolbar);

        toolbar.setNavigationOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                onBackPressed ();
            }
        });

        // Runs on the worker thread once loading ends, whether it succeeded or failed, so it posts
        // to the main looper before touching the adapter.
        listener = new MyThreadListener() {
            @Override
            public void threadFinished() {
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adapterActiveSessions[0].notifyDataSetChanged ();
                        } catch (Exception e) {
                            Controller.ReportException ("SessionActive > listener > " + e.getMessage ());
                        }
                    }
                });
            }
        };

        // The adapter is assigned only after this thread starts. The worker reaches
        // adapterActiveSessions only inside runnables posted to the main thread, and those cannot
        // run until onCreate returns. Direct worker access to the adapter would break this
        // ordering.
        executeTaskInSeparateThread (listener,false);

        adapterActiveSessions = new ListViewAdapterActiveSession[]{new ListViewAdapterActiveSession(SessionActive.this, activeSessionItemArrayList)};
        final ListView listView = (ListView) findViewById (R.id.listActive);

        listView.setAdapter (adapterActiveSessions[0]);
        listView.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final MaterialDialog dialog = new MaterialDialog.Builder(SessionActive.this)
                        .customView (R.layout.app_message, false)
                        .backgroundColor (Color.WHITE)
                        .build();

                txtTitle = (TextView) dialog.getCustomView ().findViewById (R.id.text_title);
                txtMsg = (JustifiedTextView) dialog.getCustomView ().findViewById (R.id.text_message);
                txtMsg.setTypeFace (Typeface.createFromAsset (getAssets (), "fonts/IRANSansWeb.ttf"));
                txtMsg.setLineSpacing (45);
                txtMsg.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 13);
                btnPositive = (TextView) dialog.getCustomView ().findViewById (R.id.btn_Positive);
                btnNegative = (TextView) dialog.getCustomView ().findViewById (R.id.btn_Negative);
                txtTitle.setText ("غیرفعال کردن دستگاه های دیگر");
                txtMsg.setText (activeSessionItemArrayList.get (position).Model + "" +
                        " آیا دستگاه فوق را غیرفعال می کنید؟");

                btnPositive.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {

                        // The session ID goes through Controller.NumTabdil with "e" before
                        // sending; the request runs on its own thread and its outcome is not
                        // checked here.
                        disable (Controller.NumTabdil (activeSessionItemArrayList.get (position).Session, "e"));

                        // Removed at once, so the row disappears even if Deactivate fails. The
                        // loader only appends, so the captured position still names the tapped
                        // row.
                        activeSessionItemArrayList.remove(position);
                        adapterActiveSessions[0].notifyDataSetChanged ();
                        dialog.dismiss();
                    }
                });

                btnNegative.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show ();

            }
        });

    }


    /**
     * Sends Deactivate with Controller.DeviceInfo(Session) on a new thread. A JSONException is
     * only reported, and the reply is ignored.
     */
    private void disable(final String Session) {
        new Thread (new Runnable () {
            @Override
            public void run() {
                CallSOAP c = new CallSOAP ();
                try {
                    c.Call ("Deactivate", Controller.DeviceInfo(Session));
                } catch (JSONException e) {
                    Controller.ReportException ("SessionActive > disable > " + e.getMessage ());
                }
            }
        }).start ();

    }

    /**
     * Cache is passed to Controller.CallSoapOrCache unchanged. listener.threadFinished runs after
     * the try block, so it fires once even when the reply cannot be fetched or parsed.
     */
    public void executeTaskInSeparateThread(final MyThreadListener listener, final boolean Cache) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Result = Controller.CallSoapOrCache("LoadActiveSession", Cache);

                    JSONObject json = new JSONObject(Result);

                    // Type arrives as a string, and Boolean.valueOf gives true only for "true" in
                    // any letter case. Any other value skips the table and leaves the list empty.
                    Boolean Type = Boolean.valueOf(json.getString("Type"));

                    if (Type) {
                        JSONObject result = new JSONObject(json.getString("Result"));

                        // Result and FirstTable are JSON text held in string fields, so each is
                        // parsed again. An empty table makes getJSONObject(0) throw into the outer
                        // catch, so nothing is shown.
                        JSONArray table = new JSONArray(result.getString("FirstTable"));
                        // the first row describes this device, the rest are the other active sessions
                        final JSONObject currentDevice = table.getJSONObject(0);

                        SessionActive.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    txtModel.setText("گوشی مدل: " + currentDevice.getString("Model"));
                                    txtSDK.setText("اندروید SDK " + currentDevice.getString("Version"));
                                } catch (JSONException e) {
                                    Controller.ReportException ("SessionActive > executeTaskInSeparateThread > runOnUiThread > " + e.getMessage ());
                                }
                            }
                        });


                        // Starts at 1 because row 0 is this device. Each row is added on the UI
                        // thread, together with its notifyDataSetChanged, since the adapter holds
                        // this list.
                        for (int i = 1; i < table.length(); i++) {
                            JSONObject obj = table.getJSONObject (i);
                            // Labels are prefixed here, but SessionID is kept raw for disable. A
                            // row missing any key throws and ends the loop, while rows already
                            // posted stay.
                            final ActiveSessionItem item = new ActiveSessionItem("اندروید SDK " + obj.getString("Version"), "گوشی مدل: " + obj.getString("Model"), obj.getString("SessionID"));
                            SessionActive.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    activeSessionItemArrayList.add(item);
                                    adapterActiveSessions[0].notifyDataSetChanged ();
                                }
                            });
                        }

                    }
                }catch (Exception ex){
                    // Any exception is only reported; the screen keeps whatever was posted before
                    // it.
                    Controller.ReportException ("SessionActive > executeTaskInSeparateThread > " + ex.getMessage ());
                }

                listener.threadFinished();
            }
        }).start();
    }

    /**
     * Callback for executeTaskInSeparateThread, invoked on the worker thread, not the UI thread.
     */
    public interface MyThreadListener {
        void threadFinished();
    }

}
