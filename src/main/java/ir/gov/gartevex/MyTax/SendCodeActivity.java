/*
 * Verifies a phone registration by a six-character code, while a three-minute countdown limits how
 * long the code is awaited. A code that is typed in, or taken from an incoming SMS, starts a
 * worker thread. That thread calls RegStep2 and, on success, RegStep3 through CallSOAP, then opens
 * MainActivity. The retry button, shown when the countdown ends, resends the credentials through
 * RegThread with RegStep1. Worker threads write the shared Result field and then call the
 * RegThreadListener, which reads Result on the main thread to pick an error dialog or restart the
 * countdown.
 */
package ir.gov.gartevex.MyTax;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.CallSOAP;
import ir.gov.gartevex.MyTax.APPClass.JustifiedTextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

import static ir.gov.gartevex.MyTax.APPClass.Controller.*;

public class SendCodeActivity extends AppCompatActivity {

    private CallSOAP cs;
    /**
     * Result holds the latest server reply or error text; worker threads write it and the listener
     * reads it on the main thread. WithSMS stays "0" until a code arrives by SMS from the expected
     * sender. Param is the JSON body sent by the next request.
     */
    private String Result = "", WithSMS = "0", Param;
    private TelephonyManager tm;
    private ExtendedEditText eetActiveCode;
    private TextFieldBoxes tfbActiveCode;
    private Animation shake;
    /**
     * Countdown length: 180000 ms is three minutes, which also gives the progress bar 180
     * one-second steps.
     */
    private long timeCountInMilliSeconds = 180000;
    MaterialDialog materialDialog = null;

    //Timer
    private enum TimerStatus {
        STARTED,
        STOPPED
    }

    private ProgressBar progressBarCircle;
    private TextView textViewTime;
    private CountDownTimer countDownTimer;
    /**
     * Starts STOPPED so the startStop call in onCreate starts the countdown rather than cancelling
     * a timer that does not exist yet.
     */
    private TimerStatus timerStatus = TimerStatus.STOPPED;

    /**
     * Callback that worker threads run after they set Result; the one implementation, built in
     * onCreate, moves to the main thread before touching views.
     */
    private interface RegThreadListener {
        void threadFinished();
    }

    private RegThreadListener listener;
    private TextView btnPositive, btnNegative;
    JustifiedTextView txtMsg;
    TextView txtTitle;
    Button reTry;

    /**
     * Registered only between onResume and onPause, so codes are taken from SMS only while this
     * screen is in front.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(SMS_RECEIVED)) {
                Bundle dataBundle = intent.getExtras();

                if(dataBundle != null) {
                    // Each pdus entry is one raw part, and a long message arrives split over
                    // several, so the bodies are joined in order and the sender is read from the
                    // first part.
                    Object[] myPDU = (Object[]) dataBundle.get("pdus");
                    if(myPDU.length == 0)
                        return;

                    SmsMessage[] message = new SmsMessage[myPDU.length];
                    StringBuilder body = new StringBuilder();

                    for(int i = 0; i < myPDU.length; i++) {
                        message[i] = SmsMessage.createFromPdu((byte[]) myPDU[i]);
                        body.append(message[i].getMessageBody());
                    }

                    String address = message[0].getOriginatingAddress();
                    String mBody = body.toString();

                    // Only messages from the one expected sender, written with or without the
                    // leading plus, are used.
                    if(address.equals("+981000460000") || address.equals("981000460000")) {
                        // WithSMS is set before setText because setText fires the text watcher,
                        // which may build the request at once and must report the SMS origin.
                        WithSMS = "1";
                        // Only the first line of the body is taken as the code, e.g. a body
                        // "123456\nother" puts 123456 into the field.
                        String[] parts = mBody.split("\n");
                        eetActiveCode.setText(parts[0]);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_code);

        // initViews must run before startStop, whose setProgressBarValues uses progressBarCircle;
        // reTry is looked up afterwards because its timer use, in onFinish, comes only after the
        // full countdown.
        initViews();
        startStop();

        reTry = (Button) findViewById(R.id.retry);
        reTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry request carries only the username and password from Controller's
                // shared fields; RegThread reads Param when its thread runs.
                Param = "{" + QS("Username") + ":" + QS(userName) + "," + QS("Password") + ":" + QS(password) + "}";
                RegThread(listener);
            }
        });

        shake = AnimationUtils.loadAnimation(SendCodeActivity.this, R.anim.shakeanim);
        eetActiveCode = (ExtendedEditText) findViewById(R.id.eetActiveCode);
        tfbActiveCode = (TextFieldBoxes) findViewById(R.id.tfbActiveCode);
        // tm must be set before SendActiveCode runs, since that method reads the device id from
        // it.
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        eetActiveCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                ExtendedEditText eetCode = (ExtendedEditText) findViewById(R.id.eetActiveCode);

                // Exactly six characters sends the code; each edit that leaves six characters
                // sends again, and shorter or longer text sends nothing.
                if (eetCode.length() == 6) {
                    // Here the typed code fills SendActiveCode's SessionID slot.
                    Param = SendActiveCode(getBaseContext(), eetCode.getText().toString());
                    // The SOAP calls block, so they run on a worker thread; views are touched only
                    // through runOnUiThread or the listener.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                CallSOAP cs = new CallSOAP();
                                Result = cs.Call("RegStep2", Param);
                                JSONObject jo = new JSONObject(Result);
                                Boolean jsonBoolIsOK = Boolean.valueOf(jo.getString("Type"));
                                if (jsonBoolIsOK) {
                                    String SessionID = jo.getString("Result");
                                    // Only the text before the first colon is kept, e.g. a Result
                                    // value "abc:xyz" stores abc.
                                    String Session[] = SessionID.split(":");
                                    SharedPreferences.Editor SHPSessionEditor = SHPSession.edit();
                                    SHPSessionEditor.putString("Session", NumTabdil(Session[0], "e"));
                                    // commit writes synchronously, so the getString on the next
                                    // line reads back the value just stored.
                                    SHPSessionEditor.commit();
                                    // RegStep3 gets the same payload layout, now carrying the
                                    // stored session instead of the typed code.
                                    Param = SendActiveCode(getBaseContext(), SHPSession.getString("Session", "NULL"));
                                    Result = cs.Call("RegStep3", Param);
                                    jo = new JSONObject(Result);
                                    jsonBoolIsOK = Boolean.valueOf(jo.getString("Type"));
                                    if (jsonBoolIsOK) {
                                        Intent i = new Intent(getBaseContext().getApplicationContext(), MainActivity.class);
                                        i.putExtra("Update", false);
                                        // The intent is started from a non-activity context, which
                                        // requires NEW_TASK; CLEAR_TASK also removes this screen
                                        // and the rest of the old task.
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        RegApp = true;
                                        getBaseContext().startActivity(i);
                                    }
                                } else {

                                    // A false Type from RegStep2 means the code was refused; the
                                    // shake and the field error must run on the main thread.
                                    SendCodeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tfbActiveCode.startAnimation(shake);
                                            Toast.makeText(getApplicationContext(), "کد وارد شده معتبر نمی باشد.", Toast.LENGTH_SHORT).show();
                                            tfbActiveCode.setError("کد وارد شده معتبر نمی باشد.", true);
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                // Any failure, including a reply that is not JSON or has no Type,
                                // is only reported, and the listener below still runs.
                                ReportException("SendCodeActivity > eetActiveCode > " + e.getMessage());
                            }
                            // Result now holds the RegStep2 or RegStep3 reply, so a true Type
                            // there makes the listener call startStop, which cancels a running
                            // countdown rather than starting a new one.
                            listener.threadFinished();
                        }
                    }).start();
                }
            }
        });

        listener = new RegThreadListener() {
            @Override
            public void threadFinished() {

                // threadFinished is called from worker threads, so the handling is posted to the
                // main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // These texts are not JSON, so the substring checks come before
                            // parsing, and each maps to a retry dialog, e.g. a RegThread exception
                            // whose text contains ConnectException gives the server-unreachable
                            // message.
                            if (Result.contains("No address associated with hostname")) {
                                showMessage("عدم اتصال به اینترنت", "خطا", "تلاش مجدد");
                            } else if (Result.contains("SocketTimeoutException")) {
                                showMessage("عدم پاسخ از سمت سرور", "خطا", "تلاش مجدد");
                            } else if (Result.contains("ConnectException")) {
                                showMessage("عدم ارتباط با سرور", "خطا", "تلاش مجدد");
                            } else if (Result.contains("Internet not available")) {
                                showMessage("عدم اتصال به اینترنت", "خطا", "تلاش مجدد");
                            } else {

                                JSONObject jo = new JSONObject(Result);
                                Boolean jsonBoolIsOK = Boolean.parseBoolean(jo.getString("Type"));

                                // After onFinish the status is STOPPED, so startStop starts a
                                // fresh three-minute countdown, and the retry button stays hidden
                                // until it ends.
                                if (jsonBoolIsOK) {
                                    context = SendCodeActivity.this;
                                    startStop();
                                    reTry.setVisibility(View.INVISIBLE);
                                } else {
                                    if (materialDialog != null) {
                                        materialDialog.dismiss();
                                    }
                                    showMessage("اطلاعات معتبر نمی باشد.", "هشدار", "بستن");
                                }
                            }
                        } catch (Exception e) {
                            ReportException("SendCodeActivity > listener > " + e.getMessage());
                            // An empty Result means CallSOAP sent nothing and shows its VPN warning.
                            if (!Result.isEmpty())
                                showMessage("عدم پاسخ از سمت سرور", "خطا", "تلاش مجدد");
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        };
    }

    /**
     * Builds a fresh dialog from the app_message layout on each call. A positive label other than
     * the close label reruns RegThread with Param as it stands; the close label leaves only the
     * close button.
     */
    private void showMessage(String Msg, String Title, final String btnText) {

        if (materialDialog != null) {
            materialDialog.dismiss();
        }

        final MaterialDialog msgDialog = new MaterialDialog.Builder(SendCodeActivity.this)
                .customView(R.layout.app_message, false)
                .backgroundColor(Color.WHITE)
                .build();

        txtTitle = (TextView) msgDialog.getCustomView().findViewById(R.id.text_title);
        txtMsg = (JustifiedTextView) msgDialog.getCustomView().findViewById(R.id.text_message);
        txtMsg.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb.ttf"));
        txtMsg.setLineSpacing(45);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        btnPositive = (TextView) msgDialog.getCustomView().findViewById(R.id.btn_Positive);
        btnNegative = (TextView) msgDialog.getCustomView().findViewById(R.id.btn_Negative);

        txtTitle.setText(Title);
        txtMsg.setText(Msg);
        btnPositive.setText(btnText);
        btnNegative.setText("بستن");

        if (btnText == "بستن") {
            btnPositive.setVisibility(View.INVISIBLE);
        } else {
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The retry starts before the dismiss; the listener opens a new dialog from
                    // its result.
                    RegThread(listener);
                    msgDialog.dismiss();
                }
            });
        }

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msgDialog.dismiss();
            }
        });
        msgDialog.show();
    }

    /**
     * Fills the code field from outside this class; setting the text fires the watcher, so a
     * six-character message is sent at once, and a call made before onCreate assigns eetActiveCode
     * is caught and reported.
     */
    public void recivedSms(String message) {
        try {
            eetActiveCode.setText(message);
        } catch (Exception e) {
            ReportException("SendCodeActivity > recivedSms > " + e.getMessage());
        }
    }

    private void initViews() {
        progressBarCircle = (ProgressBar) findViewById(R.id.progressBarCircle);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
    }

    /**
     * Toggles the countdown: STOPPED resets the bar and starts a new timer, STARTED cancels the
     * current one, so stopCountDownTimer runs only after startCountDownTimer has created
     * countDownTimer.
     */
    private void startStop() {
        if (timerStatus == TimerStatus.STOPPED) {
            setProgressBarValues();
            timerStatus = TimerStatus.STARTED;
            startCountDownTimer();

        } else {
            timerStatus = TimerStatus.STOPPED;
            stopCountDownTimer();

        }
    }

    private void startCountDownTimer() {
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each one-second tick shows the remaining mm:ss and sets the bar to whole seconds
                // left, e.g. with 125000 ms left it shows 02:05 and progress 125.
                textViewTime.setText(NumTabdil(hmsTimeFormatter(millisUntilFinished), "p"));
                progressBarCircle.setProgress((int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // At the end the text shows 00:00, the bar is refilled to 180, the retry button
                // appears and the status returns to STOPPED, so the next startStop starts a new
                // countdown.
                textViewTime.setText(NumTabdil(hmsTimeFormatter(0), "p"));
                setProgressBarValues();
                reTry.setVisibility(View.VISIBLE);
                timerStatus = TimerStatus.STOPPED;

            }

        };
        // Started once, here; a second start() would queue a second chain of ticks.
        countDownTimer.start();
    }

    private void stopCountDownTimer() {
        countDownTimer.cancel();
    }

    private void setProgressBarValues() {
        // The cast applies before the division: (int) 180000 / 1000 is 180, so max and progress
        // count seconds, matching onTick.
        progressBarCircle.setMax((int) timeCountInMilliSeconds / 1000);
        progressBarCircle.setProgress((int) timeCountInMilliSeconds / 1000);
    }

    /**
     * Gives minutes and seconds within the current hour: 180000 ms gives 3 min minus 0 and 180 s
     * minus 180, so 03:00; hours are dropped, so 3725000 ms (62 min 5 s) gives 02:05.
     */
    private String hmsTimeFormatter(long milliSeconds) {

        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
    }

    /**
     * Builds the JSON body for RegStep2 and RegStep3 by string concatenation, each key and value
     * passed through QS, in the order Username, Password, SessionID, DeviceId, WithSMS, AndroidID,
     * Model, Version. Version is the SDK level as a decimal string, e.g. "28". baseCon serves only
     * the ANDROID_ID lookup.
     */
    @SuppressLint("MissingPermission")
    public String SendActiveCode(Context baseCon, String SessionID) {
        return "{" +
                QS("Username") + ":" + QS(userName) + "," +
                QS("Password") + ":" + QS(password) + "," +
                QS("SessionID") + ":" + QS(SessionID) + "," +
                QS("DeviceId") + ":" + QS(tm.getDeviceId()) + "," +
                QS("WithSMS") + ":" + QS(WithSMS) + "," +
                QS("AndroidID") + ":" + QS(Settings.Secure.getString(baseCon.getContentResolver(), Settings.Secure.ANDROID_ID)) + "," +
                QS("Model") + ":" + QS(android.os.Build.MODEL) + "," +
                QS("Version") + ":" + QS(Integer.toString(android.os.Build.VERSION.SDK_INT)) +
                "}";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts this screen in Controller's shared activity field each time it returns to the
        // front.
        activity = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Passing BROADCAST_SMS limits delivery to senders that hold that permission, as the
        // system SMS broadcast does.
        registerReceiver(receiver, intentFilter, Manifest.permission.BROADCAST_SMS, null);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume.
        unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Sends Param to RegStep1 on a new thread; both the success path and the exception path set
     * Result before the listener runs.
     */
    private void RegThread(final RegThreadListener listener) {
        Thread regThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // When offline, Result gets a placeholder that the listener answers with the
                    // no-internet message.
                    if (isInternetAvailable) {
                        CallSOAP cs = new CallSOAP();
                        Result = cs.Call("RegStep1", Param);
                    } else {
                        Result = "Internet not available";
                    }
                } catch (Exception e) {
                    // Result takes the exception text, so the listener does not act on the
                    // last call's reply.
                    Result = e.toString();
                    ReportException("SendCodeActivity > RegThread > " + e.getMessage());
                }
                listener.threadFinished();
            }
        });
        regThread.start();
    }

}
