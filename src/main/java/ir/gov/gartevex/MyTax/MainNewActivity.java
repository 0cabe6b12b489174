/*
 * Shows the app's home screen: a one-page slider whose four service buttons open a map, start the
 * online-services sign-in check, or ask the server for a tax-debt or registration-code lookup. The
 * lookups share one path: a dialog collects the input, sets the static CMD and Param, shows a
 * progress dialog and starts getDataThread. That thread stores the server reply in the static
 * Result and calls the listener, which posts to the main thread. There, the reply is turned into
 * an error message with a retry button or is passed to showResult, which picks DebtResult or
 * FollowResult by the reply's PayloadClass. onActivityResult shows a bill from a colon-separated
 * result string and can go on to online payment.
 */
package ir.gov.gartevex.MyTax;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.CallSOAP;
import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.JustifiedTextView;
import ir.gov.gartevex.MyTax.APPClass.PNumberTString;
import ir.gov.gartevex.MyTax.Offline.MapsActivity;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import studio.carbonylgroup.textfieldboxes.ExtendedEditText;
import studio.carbonylgroup.textfieldboxes.TextFieldBoxes;

/**
 * Activity state lives mostly in fields that the service dialogs, the listener and the retry
 * button all overwrite, so only one lookup is tracked at a time.
 */
public class MainNewActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * One bullet TextView per slider page, rebuilt from scratch on every page change.
     */
    private TextView[] dots;
    /**
     * Layout ids of the slider pages; its length sets both the page count and the number of
     * bullets.
     */
    private int[] layouts;
    JustifiedTextView txtMsg;
    TextView txtTitle,btnPositive,btnNegative;
    /**
     * Request body of the last lookup; it is static, so a retry from showMessage sends the same
     * body again.
     */
    public static String Param;
    getDataThreadListener listener;
    /**
     * Holds the text typed into the last lookup dialog, for both debt and follow-code lookups;
     * DebtResult reads its length to choose the message label.
     */
    public static String NationalID = "";
    /**
     * Command name of the last lookup, either "Debt" or "FollowDetails"; the retry button resends
     * it unchanged.
     */
    public static String CMD;
    /**
     * Progress dialog built by showIndeterminateProgressDialog; both the listener and showMessage
     * dismiss it.
     */
    MaterialDialog materialDialog = null;
    /**
     * Input dialog of the current lookup or bill display; the listener dismisses it before it
     * shows any result or error.
     */
    MaterialDialog dialogReload = null;

    /**
     * Raw reply or exception text of the last lookup. It is written on the worker thread and read
     * only after the listener has posted back to the main thread.
     */
    static public String Result = "";
    /**
     * Its only use is to log the debt amount in words in DebtResult.
     */
    PNumberTString convertToWord = new PNumberTString();
    /**
     * Only page selection matters here, so the other two callbacks are left empty.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Moves the highlighted bullet to the page that was just selected.
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * The annotation covers the shortcut code, but the shortcut block also checks the version at
     * run time.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_new);
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);

        // Other code reaches the running screen through these Controller statics; onResume sets
        // them again after the user returns here.
        Controller.context = this;
        Controller.activity = this;
        Controller.ActiveActivity = "MainNewActivity";
        // A single slider page, so addBottomDots draws one bullet and index 0 is the only valid
        // page.
        layouts = new int[]{
                R.layout.main_slider1
        };

        // adding bottom dots
        addBottomDots(0);

        // The adapter must exist before setAdapter, and its instance is kept so onActivityResult
        // can call CheckBiil on it.
        myViewPagerAdapter = new MyViewPagerAdapter();

        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // Runs on the worker thread of getDataThread, so all UI work is posted to the main looper.
        listener = new getDataThreadListener() {
            @Override
            public void threadFinished() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Closes the input dialog first, so only the error or result dialog
                            // stays on screen.
                            dialogReload.dismiss();
                            // These checks match the exception text that getDataThread stores in
                            // Result, such as a DNS failure message or a class name from
                            // e.toString(); each one offers a retry.
                            if (Result.contains("No address associated with hostname")) {
                                showMessage("عدم اتصال به اینترنت", "خطا", "تلاش مجدد");
                            } else if (Result.contains("SocketTimeoutException")) {
                                showMessage("عدم پاسخ از سمت سرور", "خطا", "تلاش مجدد");
                            } else if (Result.contains("ConnectException")) {
                                showMessage("عدم ارتباط با سرور", "خطا", "تلاش مجدد");
                            } else {
                                // Any other text must be a JSON object with a "Type" field; a
                                // parse failure lands in the catch below.
                                JSONObject Data = new JSONObject(Result);
                                // parseBoolean is true only for "true" in any letter case, so any
                                // other Type value shows the no-data warning.
                                if (Boolean.parseBoolean(Data.getString("Type"))) {
                                    materialDialog.dismiss();
                                    showResult(Result);
                                } else {
                                    materialDialog.dismiss();
                                    showMessage("عدم دریافت اطلاعات", "هشدار", "بستن");
                                }
                            }
                        } catch (Exception E) {
                            Controller.ReportException("RegActivity > listener > " + E.getMessage());
                            // An empty Result means CallSOAP sent nothing and shows its VPN warning.
                            if (!Result.isEmpty())
                                showMessage("عدم دریافت اطلاعات", "هشدار", "بستن");
                        }
                    }
                });
            }
        };
        // Greater than N means API 25 or later, where ShortcutManager exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            // Static web shortcut that opens the service site in a browser.
            ShortcutInfo webShortcut = new ShortcutInfo.Builder(this, "shortcut_web")
                    .setShortLabel("سامانه عملیات")
                    .setIcon(Icon.createWithResource(this, R.drawable.site))
                    .setIntent(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://gartevex.gov.ir")))
                    .build();


            // A session value of "NULL", the default when nothing is stored, means the user has
            // not signed in. The last intent of setIntents is the screen that opens and the
            // earlier one forms the back stack, so the shortcut opens either RegActivity or
            // MainActivity with this screen behind it.
            ShortcutInfo dynamicShortcut = (Controller.SHPSession.getString("Session", "NULL").equals("NULL") ? new ShortcutInfo.Builder(this, "shortcut_dynamic")
                    .setShortLabel("خدمات برخط")
                    .setLongLabel("Open dynamic shortcut")
                    .setIcon(Icon.createWithResource(this, R.drawable.online))
                    .setIntents(new Intent[]{
                            new Intent(Intent.ACTION_MAIN, Uri.EMPTY, this, MainNewActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                            new Intent(Intent.ACTION_MAIN, Uri.EMPTY, this, RegActivity
                            .class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })
                    .build() : new ShortcutInfo.Builder(this, "shortcut_dynamic")
                    .setShortLabel("خدمات برخط")
                    .setLongLabel("Open dynamic shortcut")
                    .setIcon(Icon.createWithResource(this, R.drawable.online))
                    .setIntents(new Intent[]{
                            new Intent(Intent.ACTION_MAIN, Uri.EMPTY, this, MainNewActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                            new Intent(Intent.ACTION_MAIN, Uri.EMPTY, this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })
                    .build());

            // setDynamicShortcuts replaces the whole set on every call, so after the next line
            // both shortcuts are published.
            shortcutManager.setDynamicShortcuts(Collections.singletonList(webShortcut));
            shortcutManager.setDynamicShortcuts(Arrays.asList(webShortcut, dynamicShortcut));
        }
    }




    /**
     * Rebuilds the bullet row for all pages and colours only currentPage; currentPage must be less
     * than layouts.length.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_pager_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_pager_inactive);

        // Old bullets are removed first, or each page change would add another full row.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dotsLayout.addView(dots[i]);
        }

        // Guards an empty layouts array; with one page, currentPage 0 gets a half-transparent blue
        // bullet.
        if (dots.length > 0)
            dots[currentPage].setTextColor(Color.argb(100, 122, 185, 255));
    }

    /**
     * On API 21 and later it makes the status bar transparent; the system-bar-backgrounds flag is
     * needed for setStatusBarColor to take effect.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * Inflates each slider page and owns the click handler of the four service buttons, plus
     * helpers for bills and GPS.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        /**
         * One listener serves all four buttons and tells them apart by view id.
         */
        private View.OnClickListener ClickListener = new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.Service_Map:
                        // The map opens only when the GPS provider is enabled; otherwise a dialog
                        // points the user to location settings.
                        if (CheckGpsStatus())
                        {
                            // Permission is requested only when both fine and coarse location are
                            // denied; having either one is enough to open the map.
                            if (ActivityCompat.checkSelfPermission(MainNewActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainNewActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // After the request this handler returns without opening the map,
                                // so the map opens on a later tap once permission is granted.
                                ActivityCompat.requestPermissions(MainNewActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 101);

                                return;
                            }
                            Intent intent = new Intent(MainNewActivity.this, MapsActivity.class);
                            startActivity(intent);
                        } else
                        {
                            // This dialog is a local variable, so the listener's dismiss of the
                            // field dialogReload does not touch it.
                            MaterialDialog dialogReload = new MaterialDialog.Builder(MainNewActivity.this)
                                    .customView(R.layout.app_message, false)
                                    .backgroundColor(Color.WHITE).build();

                            txtTitle = dialogReload.getCustomView().findViewById(R.id.text_title);
                            txtMsg = dialogReload.getCustomView().findViewById(R.id.text_message);
                            btnPositive = dialogReload.getCustomView().findViewById(R.id.btn_Positive);
                            btnNegative = dialogReload.getCustomView().findViewById(R.id.btn_Negative);
                            txtTitle.setText("فعال سازی موقعیت یاب");
                            txtMsg.setText("ابتدا موقعیت یاب(GPS) دستگاه خود را فعال نمایید.");
                            txtMsg.setTypeFace(Typeface.createFromAsset(v.getContext().getAssets(), "fonts/IRANSansWeb.ttf"));
                            txtMsg.setLineSpacing(45);
                            txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                            btnPositive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens the system location settings so the user can turn GPS
                                    // on, then hides the prompt.
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                    dialogReload.hide();
                                }
                            });
                            btnNegative.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogReload.hide();
                                }
                            });
                            dialogReload.show();
                        }

                        break;
                    case R.id.Service_Online:
                        // The sign-in check runs on its own thread because CallSoapOrCache may
                        // reach the network.
                        new Thread(new Runnable() {
                            public void run() {
                                try
                                {
                                    // With no stored session the user goes straight to
                                    // registration, with no server call.
                                    if(Controller.SHPSession.getString("Session", "NULL").equals("NULL"))
                                    {
                                        Intent intent = new Intent(MainNewActivity.this, RegActivity.class);
                                        startActivity(intent);
                                    } else
                                    {
                                        // The reply is JSON with "Type" and either "Result" or
                                        // "Error".
                                        String Result = Controller.CallSoapOrCache("Check",false);
                                        JSONObject Data = new JSONObject(Result);
                                        if (Boolean.valueOf(Data.getString("Type"))) {
                                            // A successful reply whose Result is "anyType{}" is
                                            // treated as "no data" and leads back to registration.
                                            if (Data.getString("Result").equals("anyType{}")) {
                                                Intent intent = new Intent(MainNewActivity.this, RegActivity.class);
                                                startActivity(intent);
                                            } else
                                            {
                                                // Result is itself JSON: a "FirstTable" array whose
                                                // first row's "Res" flag decides between the main
                                                // screen and registration.
                                                JSONObject Data2 = new JSONObject(Data.getString("Result"));
                                                JSONArray Result2 = new JSONArray(Data2.getString("FirstTable"));
                                                JSONObject Data3 = new JSONObject(Result2.getString(0));
                                                // Boolean.valueOf is true only for "true" in any
                                                // letter case; any other Res value sends the user to
                                                // registration.
                                                if (Boolean.valueOf(Data3.getString("Res")))
                                                {
                                                    Intent intent = new Intent(MainNewActivity.this, MainActivity.class);
                                                    intent.putExtra("Update",false);
                                                    startActivity(intent);


                                                } else
                                                {
                                                    Intent intent = new Intent(MainNewActivity.this, RegActivity.class);
                                                    startActivity(intent);
                                                }

                                            }
                                        } else {
                                            // A failed check clears the whole stored session with
                                            // a synchronous commit and sends the user to
                                            // registration, unless the error was
                                            // NetworkOnMainThreadException.
                                            if (!Data.getString("Error").equals("NetworkOnMainThreadException")) {
                                                Controller.SHPSession.edit().clear().commit();
                                                Intent intent = new Intent(MainNewActivity.this, RegActivity.class);
                                                startActivity(intent);
                                            }
                                        }

                                    }

                                } catch (JSONException e)
                                {
                                    // A malformed reply is only logged, so the button appears to
                                    // do nothing.
                                    Log.d("TaxError:", e.getMessage());
                                }
                            }
                        }).start();

                        break;
                    case R.id.Service_Bedehei:
                        // Stored in the field so the listener can close it when the reply arrives.
                        dialogReload = new MaterialDialog.Builder(MainNewActivity.this)
                                .customView(R.layout.app_message, false)
                                .backgroundColor(Color.WHITE).build();
                        // setBackground with getDrawable is used above KitKat; older versions take
                        // the resource id instead.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            dialogReload.getCustomView().findViewById(R.id.messageLayout).setBackground(getDrawable(R.drawable.gradient_color));
                        } else {
                            dialogReload.getCustomView().findViewById(R.id.messageLayout).setBackgroundResource(R.drawable.gradient_color);
                        }
                        txtTitle = dialogReload.getCustomView().findViewById(R.id.text_title);
                        btnPositive = dialogReload.getCustomView().findViewById(R.id.btn_Positive);
                        btnNegative = dialogReload.getCustomView().findViewById(R.id.btn_Negative);
                        btnNegative.setText("بستن");
                        btnPositive.setText("استعلام");
                        txtTitle.setText("استعلام بدهی مالیاتی");
                        // The text-input box of the shared message layout is hidden by default and
                        // is shown only for lookups.
                        dialogReload.getCustomView().findViewById(R.id.txtInput).setVisibility(View.VISIBLE);
                        final ExtendedEditText txtInput = dialogReload.getCustomView().findViewById(R.id.eetTxtInput);
                        final TextFieldBoxes textFieldBoxesBedehi = dialogReload.getCustomView().findViewById(R.id.txtInput);
                        btnPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Input is trimmed, so whitespace alone counts as empty and shows
                                // the error without a request.
                                NationalID = txtInput.getText().toString().trim();
                                if (NationalID.isEmpty()) {
                                    textFieldBoxesBedehi.setError("ورودی نا معتبر است", true);
                                } else {
                                    CMD = "Debt";
                                    // Builds a one-key body from Controller.QS of the key and of
                                    // the value, for example "{" + QS("NationalID") + ":" +
                                    // QS("0012345678") + "}".
                                    Param = "{" + Controller.QS("NationalID") + ":" + Controller.QS(NationalID) + "}";
                                    // The progress dialog must be shown before the thread starts,
                                    // because the listener dismisses materialDialog on a success
                                    // reply.
                                    showIndeterminateProgressDialog();
                                    getDataThread(listener, CMD);
                                }
                            }
                        });
                        btnNegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogReload.hide();
                            }
                        });
                        dialogReload.show();
                        break;
                    case R.id.Service_FollowCode:
                        // Same dialog flow as the debt case, but the label is changed and the
                        // input is sent as FollowCode.
                        dialogReload = new MaterialDialog.Builder(MainNewActivity.this)
                                .customView(R.layout.app_message, false)
                                .backgroundColor(Color.WHITE).build();
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            dialogReload.getCustomView().findViewById(R.id.messageLayout).setBackground(getDrawable(R.drawable.gradient_color));
                        } else {
                            dialogReload.getCustomView().findViewById(R.id.messageLayout).setBackgroundResource(R.drawable.gradient_color);
                        }
                        txtTitle = dialogReload.getCustomView().findViewById(R.id.text_title);
                        btnPositive = dialogReload.getCustomView().findViewById(R.id.btn_Positive);
                        btnNegative = dialogReload.getCustomView().findViewById(R.id.btn_Negative);
                        btnNegative.setText("بستن");
                        btnPositive.setText("استعلام");
                        txtTitle.setText("استعلام کد ثبت نام");
                        dialogReload.getCustomView().findViewById(R.id.txtInput).setVisibility(View.VISIBLE);
                        final ExtendedEditText txtInputFollow = dialogReload.getCustomView().findViewById(R.id.eetTxtInput);
                        final TextFieldBoxes textFieldBoxes = dialogReload.getCustomView().findViewById(R.id.txtInput);
                        textFieldBoxes.setLabelText("کد ثبت نام");
                        btnPositive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NationalID = txtInputFollow.getText().toString().trim();
                                if (NationalID.isEmpty()) {
                                    textFieldBoxes.setError("ورودی نا معتبر است", true);
                                } else {
                                    CMD = "FollowDetails";
                                    // The follow code is kept in NationalID too, so a later debt
                                    // result would read this value.
                                    Param = "{" + Controller.QS("FollowCode") + ":" + Controller.QS(NationalID) + "}";
                                    showIndeterminateProgressDialog();
                                    getDataThread(listener, CMD);
                                }
                            }
                        });
                        btnNegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogReload.hide();
                            }
                        });
                        dialogReload.show();
                        break;
                }
            }
        };

        /**
         * Returns the inflated view itself as the page key, which isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);

            // Buttons are looked up in the whole activity, not in the page view; they are found
            // because the page has just been added to the pager inside the content view.
            findViewById(R.id.Service_Online).setOnClickListener(ClickListener);
            findViewById(R.id.Service_Map).setOnClickListener(ClickListener);
            findViewById(R.id.Service_Bedehei).setOnClickListener(ClickListener);
            findViewById(R.id.Service_FollowCode).setOnClickListener(ClickListener);

            return view;
        }

        /**
         * Every data refresh of the adapter also refreshes the app badge through Controller.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Controller.setBadge();
        }

        /**
         * Left-pads X with zeros to 13 characters; "12345" becomes eight zeros followed by
         * "12345", and longer strings are returned unchanged.
         */
        private String CheckLength(String X) {
            String finalResult = "";

            // X never changes inside the loop, so the bound 13 - X.length() stays fixed.
            if (X.length() < 13) {
                for (int i = 0; i < (13 - X.length()); i++)
                    finalResult += "0";
            }
            finalResult += X;
            return finalResult;
        }

        /**
         * Result is expected as colon-separated fields: field 0 is a boolean flag and field 4 is
         * the bill type. Fewer than five fields makes the split index fail.
         */
        private void CheckBiil(String Result) {
            // For "true:a:b:c:type" the first field gives true and the fifth field is compared
            // with the tax-bill type text.
            String[] splitResult = Result.split(":");
            if (Boolean.parseBoolean(splitResult[0])) {
                if (splitResult[4].equals("قبض سازمان مالیاتی")) {
                    Intent intent = new Intent(MainNewActivity.this, OnlinePaymentActivity.class);
                    startActivity(intent);
                } else {
                    Controller.showMessage("این قبض مربوط به سازمان امور مالیاتی کشور نمی باشد.", "هشدار", "خب");
                }
            } else {
                Controller.showMessage("اطلاعات قبض معتبر نمی باشد.", "هشدار", "خب");
            }
        }

        /**
         * One page per entry in layouts.
         */
        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * Removes exactly the view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
        /**
         * Reports only whether the GPS provider is on; network location is not considered.
         */
        public boolean CheckGpsStatus(){
            LocationManager locationManager = (LocationManager)MainNewActivity.this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled; RESULT_OK needs a non-null data Intent with a "result"
        // extra.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                // Expected fields: 0 flag, 1 bill id, 2 payment id, 3 amount, 4 bill type; fewer
                // than five fields makes the indexing fail.
                String[] arrResult = result.split(":");
                // Replaces the field dialog, so a reply that arrives later from the listener
                // dismisses this bill dialog.
                dialogReload = new MaterialDialog.Builder(MainNewActivity.this)
                        .customView(R.layout.app_message, false)
                        .backgroundColor(Color.WHITE).build();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    dialogReload.getCustomView().findViewById(R.id.messageLayout).setBackground(getDrawable(R.drawable.gradient_color));
                } else {
                    dialogReload.getCustomView().findViewById(R.id.messageLayout).setBackgroundResource(R.drawable.gradient_color);
                }
                txtMsg = dialogReload.getCustomView().findViewById(R.id.text_message);
                txtMsg.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb.ttf"));
                txtMsg.setLineSpacing(45);
                txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                // Field 3 must be a whole number that fits a long. It gets grouping commas before
                // the digits are converted, so "1500000" is shown as 1,500,000 rials.
                txtMsg.setText("شناسه قبض: " + Controller.NumTabdil(arrResult[1], "p") + "\r\n" +
                        "شناسه پرداخت: " + Controller.NumTabdil(arrResult[2], "p") + "\r\n" +
                        "مبلغ قبض: " + Controller.NumTabdil(Controller.addComma(Long.parseLong(arrResult[3])), "p") + " ریال");
                // The bill type in field 4 becomes the dialog title.
                txtTitle = dialogReload.getCustomView().findViewById(R.id.text_title);
                btnPositive = dialogReload.getCustomView().findViewById(R.id.btn_Positive);
                btnNegative = dialogReload.getCustomView().findViewById(R.id.btn_Negative);
                btnNegative.setText("بستن");
                btnPositive.setText("پرداخت");
                txtTitle.setText(arrResult[4]);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The whole unsplit string is passed on, so CheckBiil splits it again and
                        // checks the flag and the type.
                        myViewPagerAdapter.CheckBiil(result);
                    }
                });
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogReload.hide();
                    }
                });
                dialogReload.show();
            }
            // A cancelled result shows the reason from the "result" extra; a cancel with no data
            // is ignored.
            if (resultCode == RESULT_CANCELED && data != null) {
                String result = data.getStringExtra("result");
                Controller.showMessage(result, "هشدار", "خب");
            }
        }
    }
    /**
     * The single callback that getDataThread calls when its worker finishes.
     */
    private interface getDataThreadListener {
        void threadFinished();
    }

    /**
     * The SOAP call writes the static Result, and the listener always fires, even after an
     * exception. In that case Result holds the exception's text.
     */
    private void getDataThread (final getDataThreadListener listener,final String cmd){
        // Each call starts a new thread, and the shared Result keeps only the reply that finishes
        // last.
        new Thread(new Runnable() {
            public void run() {
                try {
                    CallSOAP cSoap = new CallSOAP();
                    Result = cSoap.CallOffline(cmd, Param);
                } catch (Exception e) {
                    Result = e.toString();
                    Controller.ReportException("RegActivity > getDataThread > " + e.getMessage());
                }
                // Called after both success and failure, so a listener must expect exception text
                // in Result as well as JSON.
                listener.threadFinished();
            }
        }).start();
    }
    /**
     * Sends the reply to the matching result dialog by PayloadClass; any other class or a parse
     * error is only logged.
     */
    private void showResult(String Result) {
        try {
            JSONObject Data = new JSONObject(Result);
            switch (Data.getString("PayloadClass")) {

                case "Debt.Success":
                    DebtResult(Data.getString("Result"));
                    break;
                case "FollowDetails.Success":
                    FollowResult(Data.getString("Result"));
                    break;
            }
        } catch (Exception E) {
            Log.d("Error Message", E.getMessage());
        }
    }
    /**
     * S must hold "IsNationalIDValid" and "SumDebt" arrays, each read at row 0; any missing key is
     * only logged and no dialog appears.
     */
    private void DebtResult(String S){
        try {
            JSONObject Obj = new JSONObject(S);
            final MaterialDialog Dialog = new MaterialDialog.Builder(MainNewActivity.this)
                    .customView(R.layout.app_message, false)
                    .backgroundColor(Color.WHITE).build();

            TextView txtTitle = Dialog.getCustomView().findViewById(R.id.text_title);
            JustifiedTextView txtMsg = Dialog.getCustomView().findViewById(R.id.text_message);
            txtMsg.setTypeFace(Typeface.createFromAsset(MainNewActivity.this.getAssets(), "fonts/IRANSansWeb.ttf"));
            txtMsg.setLineSpacing(45);
            txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            TextView btnPositive = Dialog.getCustomView().findViewById(R.id.btn_Positive);
            TextView btnNegative = Dialog.getCustomView().findViewById(R.id.btn_Negative);
            txtTitle.setText("اطلاعات");
            String text = "";
            if (Obj.getJSONArray("IsNationalIDValid").getJSONObject(0).getBoolean("Valid")) {
                // The debt string is passed through NumTabdil with mode "e" before parsing, so the
                // number must parse as a double.
                String textDebt = Controller.NumTabdil(Obj.getJSONArray("SumDebt").getJSONObject(0).getString("Debt"),"e");
                // Zero debt shows the no-debt text and hides the second button; otherwise that
                // button leads to online services.
                if (Double.parseDouble(textDebt) == 0) {
                    text = "در حال حاضر بدهی مالیاتی برای شما یافت نشد.";
                    btnNegative.setVisibility(View.INVISIBLE);
                } else {
                    // The amount in words is only logged and is not shown.
                    Log.d("word",convertToWord.convert_nmber(textDebt));
                    text = "شما دارای بدهی مالیاتی می باشید جهت مشاهده بدهی مالیاتی خود از بخش خدمات برخط استفاده نمایید.";
                    btnNegative.setText("ورود به خدمات برخط");
                }
            } else {
                // The label depends on input length: 10 characters gives the national-code label,
                // 11 the national-id label, any other length the foreign-national label.
                String temp = (NationalID.length() == 10 ? "کد ملی " : "کد اتباع ");
                temp = (NationalID.length() == 11 ? "شناسه ملی " : temp);
                text = temp + "وارد شده معتبر نمی باشد.";
                btnNegative.setVisibility(View.INVISIBLE);
            }
            txtMsg.setText(text);
            btnPositive.setText("خب");
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog.hide();
                }
            });
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routes like the online button without a server call: registration with no
                    // session, otherwise the main screen with Update false.
                    if(Controller.SHPSession.getString("Session", "NULL").equals("NULL"))
                    {
                        Intent intent = new Intent(MainNewActivity.this, RegActivity.class);
                        startActivity(intent);
                    } else
                    {
                        Intent intent = new Intent(MainNewActivity.this, MainActivity.class);
                        intent.putExtra("Update",false);
                        startActivity(intent);
                    }
                }
            });

            Dialog.show();
        } catch (Exception E) {
            Log.d("Error Message", E.getMessage());
        }
    }
    /**
     * S must hold an "IsFollowCodeValid" array read at row 0; a valid code also needs "Status" and
     * "Description".
     */
    private void FollowResult(String S){
        try {
            JSONObject Obj = new JSONObject(S);
            final MaterialDialog Dialog = new MaterialDialog.Builder(MainNewActivity.this)
                    .customView(R.layout.app_message, false)
                    .backgroundColor(Color.WHITE).build();

            TextView txtTitle = Dialog.getCustomView().findViewById(R.id.text_title);
            JustifiedTextView txtMsg = Dialog.getCustomView().findViewById(R.id.text_message);
            txtMsg.setTypeFace(Typeface.createFromAsset(MainNewActivity.this.getAssets(), "fonts/IRANSansWeb.ttf"));
            txtMsg.setLineSpacing(45);
            txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            TextView btnPositive = Dialog.getCustomView().findViewById(R.id.btn_Positive);
            TextView btnNegative = Dialog.getCustomView().findViewById(R.id.btn_Negative);
            txtTitle.setText("وضعیت استعلام کد ثبت نام");
            String text = "";
            if (Obj.getJSONArray("IsFollowCodeValid").getJSONObject(0).getBoolean("Valid")) {
                // Description is treated as HTML; joining it into a String keeps only its plain
                // text.
                text = "کد وضعیت: " + Obj.getString("Status") + "\r\n" + Html.fromHtml(Obj.getString("Description"));
            } else {
                text = "کد ثبت نام وارد شده معتبر نمی باشد.";
            }
            txtMsg.setText(text);
            // The second button is hidden here on every path, so only the positive button closes
            // this dialog.
            btnNegative.setVisibility(View.INVISIBLE);
            btnPositive.setText("خب");
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog.hide();
                }
            });
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(Controller.SHPSession.getString("Session", "NULL").equals("NULL"))
                    {
                        Intent intent = new Intent(MainNewActivity.this, RegActivity.class);
                        startActivity(intent);
                    } else
                    {
                        Intent intent = new Intent(MainNewActivity.this, MainActivity.class);
                        intent.putExtra("Update",false);
                        startActivity(intent);
                    }
                }
            });

            Dialog.show();
        } catch (Exception E) {
            Log.d("Error Message", E.getMessage());
        }
    }
    /**
     * Shows a one-off error dialog. The progress dialog is closed first so the two do not overlap.
     */
    private void showMessage(String Text, String Title, String Positive) {
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
        MaterialDialog dialogReload1 = new MaterialDialog.Builder(MainNewActivity.this)
                .customView(R.layout.app_message, false)
                .backgroundColor(Color.WHITE).build();
        txtTitle = dialogReload1.getCustomView().findViewById(R.id.text_title);
        txtMsg = dialogReload1.getCustomView().findViewById(R.id.text_message);
        txtMsg.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb.ttf"));
        txtMsg.setLineSpacing(45);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        btnPositive = dialogReload1.getCustomView().findViewById(R.id.btn_Positive);
        btnNegative = dialogReload1.getCustomView().findViewById(R.id.btn_Negative);
        txtTitle.setText(Title);
        txtMsg.setText(Text);
        btnPositive.setText(Positive);
        btnNegative.setText("بستن");
        // The close-only variant is chosen by passing the same close-label literal; the positive
        // button is then hidden and only the negative one closes.
        if (Positive == "بستن") {
            btnPositive.setVisibility(View.INVISIBLE);
        } else {
            // Retry reuses the current CMD and the static Param, so it resends the last lookup
            // exactly.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Progress must be shown again before the retry, because the listener
                    // dismisses materialDialog on success.
                    showIndeterminateProgressDialog();
                    getDataThread(listener, CMD);
                    dialogReload1.hide();
                }
            });
        }
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogReload1.hide();
            }
        });
        dialogReload1.show();
    }
    /**
     * Assigns materialDialog so later replies and errors can dismiss it; progress(true, 1) makes
     * it indeterminate.
     */
    private void showIndeterminateProgressDialog() {
        materialDialog = new MaterialDialog.Builder(MainNewActivity.this)
                .title("در حال دریافت اطلاعات")
                .titleColor(Color.BLACK)
                .content("لطفا چند لحظه صبر کنید...")
                .contentColor(Color.BLACK)
                .backgroundColor(Color.WHITE)
                .progress(true, 1)
                .build();
        materialDialog.show();

    }
    /**
     * Runs again each time the user returns, so the Controller statics point back to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResume", "Start");
        Controller.context = this;
        Controller.activity = this;
        Controller.ActiveActivity = "MainNewActivity";
        // Handler() binds to the main looper here, so the badge update runs on the UI thread after
        // a 1500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Controller.setBadge();
                        }
                    });
                } catch (Exception E) {
                    Log.d("onResume", E.getMessage());
                }
            }
        }, 1500);
    }
}
