/*
 * Builds the settings screen as a fixed list of BasicItem rows and null entries, and acts on a tap
 * by its list position. Position 1 opens a font-size dialog that stores 1, 2 or 3 under ActiveFont
 * in Controller.SHP, and 5 clears Controller.SHP. Positions 3 and 7 open SettingNotifications and
 * SessionActive. Position 9 deletes local tables and session preferences and ends the task's
 * activities. The click switch depends on the exact order of the add calls in onCreate.
 */
package ir.gov.gartevex.MyTax.Setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.JustifiedTextView;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;

public class Setting extends AppCompatActivity {
    /**
     * Rows for AdapterBasic. Null entries take list positions like any row, so they count when a
     * tap position is mapped to an action.
     */
    private ArrayList<BasicItem> atbArrayList;
    JustifiedTextView txtMsg;
    /**
     * txtTitle is reassigned to the title view of whichever dialog was opened last, so after that
     * it no longer refers to the activity layout.
     */
    TextView txtHeader, txtTitle, txtDescription;
    String versionName;
    /**
     * These point at the buttons of the most recently built dialog; each dialog case reassigns
     * them before attaching listeners.
     */
    private TextView btnNegative, btnPositive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_setting);

        Toolbar toolbarBesic = (Toolbar) findViewById (R.id.toolbarSettingBesic);
        setSupportActionBar (toolbarBesic);
        // The toolbar's navigation icon behaves like the back key.
        toolbarBesic.setNavigationOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                onBackPressed ();
            }
        });


        atbArrayList = new ArrayList<> ();

        final AdapterBasic[] adapterBasic = {new AdapterBasic (Setting.this, atbArrayList)};
        final ListView lview = (ListView) findViewById (R.id.listBasic);

        try {
            // If the lookup throws, versionName stays null and the error is only printed.
            this.versionName = this.getPackageManager ().getPackageInfo (this.getPackageName (), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace ();
        }

        lview.setAdapter (adapterBasic[0]);


        // One-element holder for the font row's subtitle. A stored ActiveFont outside 1 to 3
        // matches no case and leaves it null, which concatenates as the text null.
        String[] fontChoose = {null};
        // Defaults to 1, the first size name, when the key is absent, as after the reset in case
        // 5.
        int ActiveFont = Controller.SHP.getInt ("ActiveFont", 1);
        switch (ActiveFont) {
            case 1:
                fontChoose[0] = "کوچک";
                break;
            case 2:
                fontChoose[0] = "متوسط";
                break;
            case 3:
                fontChoose[0] = "بزرگ";
                break;
        }

        // Resulting positions are 0 header, 1 font, 2 null, 3 notifications, 4 null, 5 reset, 6
        // null, 7 active devices, 8 null, 9 deactivate and 10 null. The switch below uses 1, 3, 5,
        // 7 and 9, so inserting or moving an add shifts every later action.
        atbArrayList.add (new BasicItem (0, "عمومی", null, false,
                false,null));
        atbArrayList.add (new BasicItem (1, "فونت", "سایز نمایش: " + fontChoose[0], false,
                false,null));
        atbArrayList.add (null);
        atbArrayList.add (new BasicItem (2, "اعلام ها", null, false,
                false,null));
        atbArrayList.add (null);
        atbArrayList.add (new BasicItem (2, "بازیابی تنظیمات اولیه", null, false,
                false,null));
        atbArrayList.add (null);
        atbArrayList.add (new BasicItem (2, "دستگاه های فعال", null, false,
                false,null));
        atbArrayList.add (null);
        atbArrayList.add (new BasicItem (2, "غیر فعال کردن برنامه", null, false,
                false,"#ff0000"));
        atbArrayList.add (null);

        adapterBasic[0].notifyDataSetChanged ();

        txtHeader = (TextView) findViewById (R.id.headerBasicItem);
        txtTitle = (TextView) findViewById (R.id.titleBasicItem);
        txtDescription = (TextView) findViewById (R.id.descriptionBasicItem);


        lview.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Taps on position 0 or on a null entry match no case and do nothing.
                switch (position) {
                    case 1:
                        final MaterialDialog dialog = new MaterialDialog.Builder (view.getContext ())
                                .customView (R.layout.filter_font, false)
                                .backgroundColor (Color.WHITE)
                                .build ();

                        btnPositive = (TextView) dialog.getCustomView ().findViewById (R.id.btn_Positive);
                        btnNegative = (TextView) dialog.getCustomView ().findViewById (R.id.btn_Negative);
                        final RadioButton rbSmal = (RadioButton) dialog.getCustomView ().findViewById (R.id.rbSmal);
                        final RadioButton rbLarg = (RadioButton) dialog.getCustomView ().findViewById (R.id.rbLarg);
                        final RadioButton rbXLarg = (RadioButton) dialog.getCustomView ().findViewById (R.id.rbXLarg);

                        // Pre-checks the button for the stored size: 1 checks rbSmal, 2 rbLarg, 3
                        // rbXLarg. Any other value leaves all three unchecked.
                        int ActiveFont = Controller.SHP.getInt ("ActiveFont", 1);
                        switch (ActiveFont) {
                            case 1:
                                rbSmal.setChecked (true);
                                break;
                            case 2:
                                rbLarg.setChecked (true);
                                break;
                            case 3:
                                rbXLarg.setChecked (true);
                                break;
                        }

                        btnPositive.setOnClickListener (new View.OnClickListener () {
                            @Override
                            public void onClick(View v) {
                                // Maps the checked button back to 1, 2 or 3, and commit stores it
                                // before showFontSize reads it. If none is checked, nothing is
                                // written and the old size stays.
                                if (rbSmal.isChecked ()) {
                                    SharedPreferences.Editor SHPEdit = Controller.SHP.edit ();
                                    SHPEdit.putInt ("ActiveFont", 1);
                                    SHPEdit.commit ();
                                } else if (rbLarg.isChecked ()) {
                                    SharedPreferences.Editor SHPEdit = Controller.SHP.edit ();
                                    SHPEdit.putInt ("ActiveFont", 2);
                                    SHPEdit.commit ();
                                } else if (rbXLarg.isChecked ()) {
                                    SharedPreferences.Editor SHPEdit = Controller.SHP.edit ();
                                    SHPEdit.putInt ("ActiveFont", 3);
                                    SHPEdit.commit ();
                                }
                                // The font row takes the stored size's name, and the adapter is
                                // set again so the list is redrawn.
                                showFontSize ();
                                lview.setAdapter (adapterBasic[0]);
                                dialog.hide ();
                            }
                        });

                        btnNegative.setOnClickListener (new View.OnClickListener () {
                            @Override
                            public void onClick(View v) {
                                dialog.hide ();
                            }
                        });

                        dialog.show ();

                        break;
                    case 3:
                        Intent intent = new Intent (getApplicationContext (), SettingNotifications.class);
                        startActivity (intent);
                        break;

                    case 5:
                        final MaterialDialog dialogReload = new MaterialDialog.Builder(Setting.this)
                                .customView (R.layout.app_message, false)
                                .backgroundColor (Color.WHITE)
                                .build();

                        txtTitle = (TextView) dialogReload.getCustomView ().findViewById (R.id.text_title);
                        txtMsg = (JustifiedTextView) dialogReload.getCustomView ().findViewById (R.id.text_message);
                        btnPositive = (TextView) dialogReload.getCustomView ().findViewById (R.id.btn_Positive);
                        btnNegative = (TextView) dialogReload.getCustomView ().findViewById (R.id.btn_Negative);
                        txtTitle.setText ("بازیابی تنظیمات");
                        txtMsg.setText ("تمامی تنظیمات مربوط به نمایش فونت و همچنین اعلام ها بصورت پیش فرض بازیابی خواهند شد.");

                        txtMsg.setTypeFace (Typeface.createFromAsset (view.getContext ().getAssets (), "fonts/IRANSansWeb.ttf"));
                        txtMsg.setLineSpacing (45);
                        txtMsg.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 13);

                        btnPositive.setOnClickListener (new View.OnClickListener () {
                            @Override
                            public void onClick(View v) {
                                // Removes every key in Controller.SHP, not only ActiveFont.
                                // showFontSize then reads the default 1 and sets the font row back
                                // to the first size name.
                                Controller.SHP.edit ().clear ().commit ();
                                showFontSize ();
                                lview.setAdapter (adapterBasic[0]);
                                dialogReload.hide ();
                            }
                        });

                        btnNegative.setOnClickListener (new View.OnClickListener () {
                            @Override
                            public void onClick(View v) {
                                dialogReload.hide ();
                            }
                        });

                        dialogReload.show ();
                        break;

                    case 7:
                        Intent intentSession = new Intent (getApplicationContext (), SessionActive.class);
                        startActivity (intentSession);
                        break;

                    case 9:
                        final MaterialDialog dialogDeActive = new MaterialDialog.Builder(Setting.this)
                                .customView (R.layout.app_message, false)
                                .backgroundColor (Color.WHITE)
                                .build();

                        txtTitle = (TextView) dialogDeActive.getCustomView ().findViewById (R.id.text_title);
                        txtMsg = (JustifiedTextView) dialogDeActive.getCustomView ().findViewById (R.id.text_message);
                        txtMsg.setTypeFace (Typeface.createFromAsset (view.getContext ().getAssets (), "fonts/IRANSansWeb.ttf"));
                        txtMsg.setLineSpacing (45);
                        txtMsg.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 13);
                        btnPositive = (TextView) dialogDeActive.getCustomView ().findViewById (R.id.btn_Positive);
                        btnNegative = (TextView) dialogDeActive.getCustomView ().findViewById (R.id.btn_Negative);
                        txtTitle.setText ("غیرفعال کردن برنامه");
                        txtMsg.setText ("مودی گرامی با غیر فعال کردن برنامه دیگر هیچگونه اطلاعاتی از پرونده مالیاتی شما به این گوشی ارسال نخواهد شد. در صورت استفاده مجدد باید مراحل فعال سازی و همچنین دریافت پیامک از سوی سازمان انجام پذیرد تا مجدد برنامه فعال شود.");

                        btnPositive.setOnClickListener (new View.OnClickListener () {
                            @Override
                            public void onClick(View v) {
                                // Deletes every row of the ReportServer and Notify tables, then
                                // clears the SHPSession preferences and Controller's cache before
                                // the activities close.
                                Controller.database.execSQL ("DELETE FROM ReportServer ;");
                                Controller.database.execSQL ("DELETE FROM Notify ;");

                                Controller.SHPSession.edit ().clear ().commit ();
                                Controller.ClearCach ();

                                // finishAffinity finishes this activity and those below it in the
                                // task that share its affinity. The dismiss below still runs,
                                // because finishing is only requested here.
                                Setting.this.finishAffinity ();

                                dialogDeActive.dismiss ();
                            }
                        });

                        btnNegative.setOnClickListener (new View.OnClickListener () {
                            @Override
                            public void onClick(View v) {
                                dialogDeActive.dismiss ();
                            }
                        });

                        dialogDeActive.show ();
                        break;
                }
            }
        });
    }

    /** Sets the font row's subtitle to the name of the stored size. */
    private void showFontSize() {
        // The stored value minus one indexes the names: 2 gives index 1, the middle name, and a
        // value outside 1 to 3 throws ArrayIndexOutOfBoundsException. Only the item's field
        // changes, so callers redraw by setting the adapter again.
        atbArrayList.get (1).Description = "سایز نمایش: " + new String[] {"کوچک", "متوسط", "بزرگ"}[Controller.SHP.getInt ("ActiveFont", 1) - 1];
    }
}
