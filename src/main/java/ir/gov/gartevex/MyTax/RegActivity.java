/*
 * Checks a username and password, sends them as JSON text to the "RegStep1" SOAP call on a
 * background thread, then shows the outcome on the UI thread. The worker stores the reply or the
 * exception text in the static Result and signals the listener, which posts a runnable to the main
 * looper to classify it. Known network error texts open a retry dialog. Other replies are parsed
 * as JSON, and their "Type" field chooses between a warning and moving on to SendCodeActivity. A
 * progress dialog covers each request, and the retry button resends whatever Param holds.
 */
package ir.gov.gartevex.MyTax;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.CallSOAP;
import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.JustifiedTextView;

import org.json.JSONObject;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

public class RegActivity extends AppCompatActivity {

    /**
     * Buttons of the most recent message dialog; each showMessage call reassigns them.
     */
    private TextView btnNegative, btnPositive;
    /**
     * Request body from the last click on the registration button; the retry button in showMessage
     * sends this same value again.
     */
    public static String Param;
    /**
     * Written by the worker thread in RegThread and read by the posted runnable, which runs only
     * after the worker has called threadFinished.
     */
    public static String Result = "";
    /**
     * Progress dialog, null until the first request; showMessage dismisses it before showing a
     * message.
     */
    MaterialDialog materialDialog = null;
    TextView txtTitle;
    JustifiedTextView txtMsg;
    /**
     * Built once in onCreate and passed to every RegThread call, including retries.
     */
    RegThreadListener listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        // Runs on the worker thread, so it posts the work to the main looper, where dialogs and
        // startActivity can run.
        listener = new RegThreadListener() {
            @Override
            public void threadFinished() {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The substring tests run in this order and the first match wins; only
                            // text that matches none of them reaches the JSON parse.
                            if (Result.contains("No address associated with hostname")) {
                                showMessage("عدم اتصال به اینترنت", "خطا", "تلاش مجدد");
                            } else if (Result.contains("SocketTimeoutException")) {
                                showMessage("عدم پاسخ از سمت سرور", "خطا", "تلاش مجدد");
                            } else if (Result.contains("ConnectException")) {
                                showMessage("عدم ارتباط با سرور", "خطا", "تلاش مجدد");
                            } else {
                                // Any other Result is parsed as JSON; a non-JSON reply throws here
                                // and gets the no-reply message below.
                                JSONObject jsonObjType = new JSONObject(Result);
                                // getString throws if "Type" is missing, which leads to the catch.
                                // Boolean.parseBoolean is true only for "true" in any letter case,
                                // so a value such as "1" counts as invalid data.
                                String status = jsonObjType.getString("Type");
                                if (Boolean.parseBoolean(status) == false) {
                                    materialDialog.dismiss();
                                    showMessage("اطلاعات معتبر نمی باشد.", "هشدار", "بستن");
                                } else {
                                    materialDialog.dismiss();
                                    Thread.sleep(800);
                                    Intent send_Code = new Intent(RegActivity.this, SendCodeActivity.class);
                                    startActivity(send_Code);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            }
                        } catch (Exception e) {
                            Controller.ReportException("RegActivity > listener > " + e.getMessage());
                            // An empty Result means CallSOAP sent nothing and shows its VPN warning.
                            if (!Result.isEmpty())
                                showMessage("عدم پاسخ از سمت سرور", "خطا", "تلاش مجدد");
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        };
        Button btnNext = (Button) findViewById(R.id.btnRegistration);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExtendedEditText eetUserName = (ExtendedEditText) findViewById(R.id.eetUserName);
                TextFieldBoxes tfbUserName = (TextFieldBoxes) findViewById(R.id.tfbUserName);
                ExtendedEditText eetPassword = (ExtendedEditText) findViewById(R.id.eetPassword);
                TextFieldBoxes tfbUserPass = (TextFieldBoxes) findViewById(R.id.tfbPassword);
                // The trimmed values are used both for the length checks and in the request.
                String UserName = eetUserName.getText().toString().trim();
                String Password = eetPassword.getText().toString().trim();
                // Built before the permission and length checks, so a rejected input still
                // replaces Param.
                Param = "{" + Controller.QS("Username") + ":" + Controller.QS(UserName) + "," +
                        Controller.QS("Password") + ":" + Controller.QS(Password) + "}";
                // Controller is given this activity before its permission check and before the
                // request is sent.
                Controller.context = RegActivity.this;
                if (Controller.CheckPermisstion()) {
                    // The username needs at least 10 characters and the password at least 8. Only
                    // the first failing field gets the error, so a 9-character username hides a
                    // short password.
                    if (UserName.isEmpty() || UserName.length() < 10)
                        tfbUserName.setError("ورودی نا معتبر است", true);
                    else if (Password.isEmpty() || Password.length() < 8)
                        tfbUserPass.setError("ورودی نا معتبر است", true);
                    else {
                        // Kept in Controller before the reply arrives; this class never clears
                        // them, even when the server rejects them.
                        Controller.userName = UserName;
                        Controller.password = Password;
                        showIndeterminateProgressDialog();
                        RegThread(listener);
                    }
                } else {
                    // Permission is missing, so this click sends nothing; the overload is called
                    // with this activity.
                    Controller.CheckPermisstion(RegActivity.this, RegActivity.this);
                }
            }
        });

        Button btnInfo = (Button) findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent infoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://gartevex.gov.ir/Pages/action/show/421"));
                startActivity(infoIntent);
            }
        });

        Button btnForget = (Button) findViewById(R.id.btnForget);
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://register2.gartevex.gov.ir/Pages/Login/ForgetAccount"));
                startActivity(forgetIntent);
            }
        });

        // The same permission is requested at startup, so it is normally granted by the first
        // click.
        if (!Controller.CheckPermisstion()) {
            Controller.CheckPermisstion(RegActivity.this, RegActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so that Controller.activity points to this activity whenever
        // it returns to the foreground.
        Controller.activity = this;
    }


    /**
     * Each call starts a new thread.
     */
    private void RegThread(RegThreadListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CallSOAP call = new CallSOAP();
                    Result = call.Call("RegStep1", Param);
                }
                catch (Exception e)
                {
                    // Result takes the exception text, so the listener does not act on the
                    // last call's reply.
                    Result = e.toString();
                    Controller.ReportException("RegActivity > RegThread > " +e.getMessage());
                }
                // Reached after both success and failure, so each request triggers exactly one
                // threadFinished.
                listener.threadFinished();
            }
        });
        thread.start();
    }

    /**
     * Any open progress dialog is dismissed first. The message dialog is held only in a local
     * variable, and its own buttons close it.
     */
    private void showMessage(String txt, String title, String action) {
        if (materialDialog != null)
            materialDialog.dismiss();
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(RegActivity.this)
                .customView(R.layout.app_message, false)
                .backgroundColor(Color.WHITE);
        MaterialDialog msgDialog = dialogBuilder.build();
        txtTitle = (TextView) msgDialog.getCustomView().findViewById(R.id.text_title);
        txtMsg = (JustifiedTextView) msgDialog.getCustomView().findViewById(R.id.text_message);
        txtMsg.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb.ttf"));
        txtMsg.setLineSpacing(45);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        btnPositive = (TextView) msgDialog.getCustomView().findViewById(R.id.btn_Positive);
        btnNegative = (TextView) msgDialog.getCustomView().findViewById(R.id.btn_Negative);
        txtTitle.setText(title);
        txtMsg.setText(txt);
        btnPositive.setText(action);
        btnNegative.setText("بستن");
        // When the action label is the same text as the close button, the positive button is
        // hidden and only close remains. Any other label makes the positive button a retry.
        if (action == "بستن") {
            btnPositive.setVisibility(View.INVISIBLE);
        } else {
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry the registration request
                    showIndeterminateProgressDialog();
                    RegThread(listener);
                    msgDialog.dismiss();
                }
            });
        }
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialog.dismiss();
            }
        });
        msgDialog.show();
    }

    /**
     * Each call builds a new indeterminate dialog and replaces materialDialog, which the listener
     * and showMessage later dismiss.
     */
    private void showIndeterminateProgressDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
                .title("فعال سازی برنامه")
                .titleColor(Color.BLACK)
                .content("لطفا چند لحظه صبر کنید...")
                .contentColor(Color.BLACK)
                .backgroundColor(Color.WHITE)
                .progress(true, 1);
        materialDialog = dialogBuilder.build();
        materialDialog.show();
    }


    /**
     * Callback that the worker thread calls once its request has finished.
     */
    private interface RegThreadListener {
        void threadFinished();
    }
}
