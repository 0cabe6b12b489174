/*
 * Exercises the Settings screens through their list rows. It covers the font size stored as
 * ActiveFont and applied to row titles, and per-type notification light, ringtone and vibration,
 * read back from the notifications PushNotifications posts. It also covers reset to defaults, the
 * active-devices list with ending another device's session, and deactivation that wipes stored
 * messages and the session. The tap helper clicks a row and returns the latest dialog, and it also
 * records the list in a field. rowTitleSize and fontRow read that field, so they give Settings
 * values only after a tap on the Settings list.
 */
package ir.gov.gartevex.MyTax;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.PushNotifications;
import ir.gov.gartevex.MyTax.Setting.SessionActive;
import ir.gov.gartevex.MyTax.Setting.Setting;
import ir.gov.gartevex.MyTax.Setting.SettingNotifications;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import taxserver.TaxServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Settings screen's rows. */
public class SettingsTest extends AppTest {

    /**
     * Set by tapSetting to the Settings activity it just built; rowTitleSize reads its display
     * metrics.
     */
    private Activity setting;
    /**
     * The list last tapped; rowTitleSize and fontRow build row 1 from its adapter.
     */
    private ListView list;

    /** Opens Settings and taps a row; returns the dialog it shows, if any. */
    private MaterialDialog tap(Activity activity, int listId, int position) {
        list = activity.findViewById(listId);
        // getChildAt counts only the views laid out, so the row must be on screen for the position
        // to match.
        list.performItemClick(list.getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // If the row opens no dialog, this returns whatever dialog came before, or null.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private MaterialDialog tapSetting(int position) {
        setting = Robolectric.buildActivity(Setting.class).setup().get();
        return tap(setting, R.id.listBasic, position);
    }

    private float rowTitleSize() {
        // A fresh view for row 1 is built from the adapter, so it reflects the font stored at that
        // moment.
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.titleBasicItem);
        // getTextSize gives pixels; dividing by scaledDensity turns that back into sp, for example
        // 14 for the small font.
        return title.getTextSize() / setting.getResources().getDisplayMetrics().scaledDensity;
    }

    private String fontRow() {
        return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.descriptionBasicItem)).getText().toString();
    }

    @Test
    public void fontSizeIsStoredNamedAndUsedByTheLists() {
        MaterialDialog dialog = tapSetting(1);
        // With nothing stored, the small size is preselected.
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbSmal)).isChecked());
        assertEquals(14f, rowTitleSize(), 0.01);
        int[] buttons = {R.id.rbSmal, R.id.rbLarg, R.id.rbXLarg};
        String[] names = {"کوچک", "متوسط", "بزرگ"};
        for (int size = 1; size <= 3; size++) {
            // The dialog is reopened for each size, since OK closes it.
            RadioButton button = (RadioButton) tap(setting, R.id.listBasic, 1).findViewById(buttons[size - 1]);
            assertEquals(names[size - 1], button.getText().toString());
            button.setChecked(true);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_Positive).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Sizes are stored as 1 to 3 in dialog order; the default passed to getInt is 1,
            // matching the small preselection.
            assertEquals(size, Controller.SHP.getInt("ActiveFont", 1));
            assertEquals("سایز نمایش: " + names[size - 1], fontRow());
        }
        // After the loop the largest size is stored, giving 20 sp titles.
        assertEquals(20f, rowTitleSize(), 0.01);
    }

    @Test
    public void notificationSettingsPerTypeReachPushNotifications() {
        Activity screen = Robolectric.buildActivity(SettingNotifications.class).setup().get();
        // Section 1 (informational): red light, a picked ringtone, no vibration.
        MaterialDialog colors = tap(screen, R.id.listNotifications, 7 + 1);
        colors.getRecyclerView().getChildAt(1).performClick();
        tap(screen, R.id.listNotifications, 7 + 3);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        // Delivers the picker's result with the tone's URI as the picked ringtone, as if the user
        // had chosen it.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // Turns vibration off for section 1.
        tap(screen, R.id.listNotifications, 7 + 5);

        // From Android 8 the support library leaves light, sound and vibration to the one
        // channel "Tax"; the per-type settings take effect up to Android 7.1, as here.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25 so the per-type settings apply; the finally block restores it so
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            // The second argument is the type (1 or 2) and the last is the notification id (11 or
            // 12), which is read back below.
            new PushNotifications(app, 1, "عنوان", "متن", 11);
            new PushNotifications(app, 2, "عنوان", "متن", 12);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification informational = shadowOf(manager).getNotification(11);
        assertEquals(0xFFFF0000, informational.ledARGB);
        assertEquals(tone, informational.sound);
        assertNull(informational.vibrate);
        // The warning type keeps its defaults.
        Notification warning = shadowOf(manager).getNotification(12);
        // Type 2 was left alone, so it keeps the default LED colour, the default sound flag and a
        // vibration pattern.
        assertEquals(0xFF2F6391, warning.ledARGB);
        assertEquals(Notification.DEFAULT_SOUND, warning.defaults & Notification.DEFAULT_SOUND);
        assertNotNull(warning.vibrate);
    }

    @Test
    public void resetRestoresTheDefaults() {
        // Non-default values are stored first, so the reset has something to clear.
        Controller.SHP.edit().putInt("ActiveFont", 3).putInt("colorLED_2", 0xFFFF0000).commit();
        MaterialDialog dialog = tapSetting(5);
        dialog.findViewById(R.id.btn_Positive).performClick();
        // Reset clears every key in SHP, not only these two.
        assertTrue(Controller.SHP.getAll().isEmpty());
        assertEquals(14f, rowTitleSize(), 0.01);
        assertEquals("سایز نمایش: کوچک", fontRow());
    }

    @Test
    public void activeDevicesListsOthersAndDeactivatesOne() throws Exception {
        // The other device: another Android ID.
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Signing in under a different Android ID stands for a second device; its session value is
        // kept for the check at the end.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other-phone");
        String other = signIn("ali.rezaei", "Rezaei@1402");
        // The original ID is restored before the second signIn, so that session belongs to this
        // device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        signIn("ali.rezaei", "Rezaei@1402");
        // Row 7 starts SessionActive; the test builds it from the intent that Settings started.
        tapSetting(7);
        Activity sessions = Robolectric.buildActivity(SessionActive.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        ListView listActive = sessions.findViewById(R.id.listActive);
        // The test polls until the other device's entry is the only one listed; the current device
        // is shown apart, by model.
        waitFor(() -> listActive.getCount() == 1);
        assertEquals("گوشی مدل: " + Build.MODEL, ((TextView) sessions.findViewById(R.id.current_model)).getText().toString());

        tap(sessions, R.id.listActive, 0).findViewById(R.id.btn_Positive).performClick();
        // Confirming the first row must end the other device's session, checked through TaxServer.
        waitFor(() -> "ended".equals(TaxServer.sessionState(other)));
        assertEquals(0, listActive.getCount());
    }

    @Test
    public void deactivatingTheAppWipesMessagesAndSession() throws Exception {
        signIn("ali.rezaei", "Rezaei@1402");
        ContentValues row = new ContentValues();
        row.put("Title", "t");
        row.put("Message", "m");
        row.put("SeverityType", 1);
        row.put("IsSeen", 0);
        row.put("CreateDate", "1403/09/21 10:30");
        // A row is put into Notify so that its removal can be seen.
        Controller.database.insert("Notify", null, row);

        // Row 9's confirm wipes Notify, drops the session and finishes Settings.
        tapSetting(9).findViewById(R.id.btn_Positive).performClick();
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(Controller.database, "Notify"));
        assertNull(Controller.SHPSession.getString("Session", null));
        assertTrue(setting.isFinishing());
    }
}
