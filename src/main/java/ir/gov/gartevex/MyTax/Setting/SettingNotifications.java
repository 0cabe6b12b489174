/*
 * onCreate builds an AdapterBasic over atbArrayList, and fill() rebuilds that list from
 * Controller.SHP, so every edit writes SHP and then calls fill to redraw. A row click is decoded
 * from its position into a type and a row. The colour row opens a dialog over COLOR_NAMES, the
 * ringtone row starts the system ringtone picker, whose answer comes back in onActivityResult, and
 * the vibration row flips its flag at once. All four key arrays are indexed by the same type
 * number.
 */
package ir.gov.gartevex.MyTax.Setting;

import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;

/**
 * Edits the light colour, ringtone and vibration that PushNotifications reads from SHP, for the
 * default type and the three severities. Each type takes seven positions in the list: header,
 * colour, line, ringtone, line, vibration, line.
 */
public class SettingNotifications extends AppCompatActivity {
    /**
     * This is the list instance AdapterBasic holds. fill clears and refills it in place, so the
     * adapter never needs a new list.
     */
    private ArrayList<BasicItem> atbArrayList;
    private AdapterBasic adapterBasic;

    // Index 0 is the default type, 1 to 3 the severities as PushNotifications numbers them.
    static final String[] TITLES = {"پیش فرض", "اطلاع رسانی", "هشدار", "بحرانی"};
    static final String[] COLOR_KEYS = {"defaultcolorLED", "colorLED_1", "colorLED_2", "colorLED_3"};
    static final String[] RINGTONE_KEYS = {"defaultRingtoneUri", "Ringtone_1Uri", "Ringtone_2Uri", "Ringtone_3Uri"};
    static final String[] VIBRATION_KEYS = {"defaultVibration", "vibration_1", "vibration_2", "vibration_3"};
    // The first colour is the one PushNotifications falls back to.
    static final String[] COLOR_NAMES = {"آبی", "قرمز", "سبز", "زرد", "سفید"};
    /**
     * Parallel to COLOR_NAMES: the dialog's index picks the ARGB value to store, and fill maps a
     * stored value back to its name.
     */
    static final int[] COLORS = {0xFF2F6391, Color.RED, Color.GREEN, Color.YELLOW, Color.WHITE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_setting_notifications);

        Toolbar toolbar = (Toolbar) findViewById (R.id.toolbarSettingNotifications);
        setSupportActionBar (toolbar);
        toolbar.setNavigationOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                onBackPressed ();
            }
        });

        atbArrayList = new ArrayList<> ();
        adapterBasic = new AdapterBasic (SettingNotifications.this, atbArrayList);
        ListView lview = (ListView) findViewById (R.id.listNotifications);
        lview.setAdapter (adapterBasic);
        fill ();

        lview.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each type spans seven positions, so position / 7 is the type and position % 7 is
                // the row within it. For example, position 10 gives type 1 and row 3, the ringtone
                // row of the first severity.
                final int type = position / 7;
                // Rows 0, 2, 4 and 6 (the header and the separators) have no case and do nothing.
                switch (position % 7) {
                    case 1:
                        new MaterialDialog.Builder (SettingNotifications.this)
                                .title ("رنگ چراغ " + TITLES[type])
                                .items (COLOR_NAMES)
                                .itemsCallback (new MaterialDialog.ListCallback () {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        // which is the dialog index into COLORS. The stored int is
                                        // the ARGB value itself, not the index.
                                        Controller.SHP.edit ().putInt (COLOR_KEYS[type], COLORS[which]).commit ();
                                        fill ();
                                    }
                                })
                                .backgroundColor (Color.WHITE)
                                .show ();
                        break;
                    case 3:
                        Intent intent = new Intent (RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra (RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        // Silent is left out of the picker, so its answer is a sound URI or the
                        // default entry.
                        intent.putExtra (RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                        intent.putExtra (RingtoneManager.EXTRA_RINGTONE_TITLE, TITLES[type]);
                        // The request code is the type, so the result knows which key to store.
                        startActivityForResult (intent, type);
                        break;
                    case 5:
                        // A missing key reads as true, so the first tap on a row that was never
                        // changed stores false.
                        Controller.SHP.edit ().putBoolean (VIBRATION_KEYS[type],
                                !Controller.SHP.getBoolean (VIBRATION_KEYS[type], true)).commit ();
                        fill ();
                        break;
                }
            }
        });
    }

    /**
     * Stores the picked ringtone; the system default sound is stored as "Default".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // A cancelled picker leaves the stored value as it was.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra (RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // requestCode is the type that was passed to startActivityForResult, 0 to 3, so it
            // indexes RINGTONE_KEYS directly. A null URI is also stored as "Default".
            Controller.SHP.edit ().putString (RINGTONE_KEYS[requestCode],
                    uri == null || RingtoneManager.isDefault (uri) ? "Default" : uri.toString ()).commit ();
            fill ();
        }
    }

    /**
     * Rebuilds the rows from SHP, reading each key with the default PushNotifications uses.
     */
    private void fill() {
        atbArrayList.clear ();
        for (int i = 0; i < 4; i++) {
            String colorName = "";
            // A colour that was never set reads as COLORS[0]. A stored value not found in COLORS
            // leaves colorName empty.
            int color = Controller.SHP.getInt (COLOR_KEYS[i], COLORS[0]);
            for (int c = 0; c < COLORS.length; c++)
                if (COLORS[c] == color)
                    colorName = COLOR_NAMES[c];

            // Each add must keep its place, because the click handler finds rows only by position
            // % 7. Inserting a row here would shift every later case.
            atbArrayList.add (new BasicItem (0, TITLES[i], null, false,
                    false, null));
            atbArrayList.add (new BasicItem (1, "رنگ چراغ", colorName, false,
                    false, null));
            // null draws AdapterBasic's separator line.
            atbArrayList.add (null);
            // Any stored URI other than "Default" shows the same second label; the URI itself is
            // not shown.
            atbArrayList.add (new BasicItem (1, "صدای اعلام",
                    "Default".equals (Controller.SHP.getString (RINGTONE_KEYS[i], "Default")) ? "پیش فرض" : "انتخابی", false,
                    false, null));
            atbArrayList.add (null);
            atbArrayList.add (new BasicItem (2, "لرزش", null, true,
                    Controller.SHP.getBoolean (VIBRATION_KEYS[i], true), null));
            atbArrayList.add (null);
        }
        // The adapter holds atbArrayList itself, so notifying it is enough to redraw the changed
        // rows.
        adapterBasic.notifyDataSetChanged ();
    }
}
