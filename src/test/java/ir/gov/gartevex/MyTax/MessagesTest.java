/*
 * Exercises the Notify service, the messages list and the message view against TaxServer and the
 * app's local database. fetch runs one Notify fetch directly; after it, messages sit in the Notify
 * table, matching rows in ReportServer, and notifications are posted. count queries those tables
 * through Controller.database. menu drives SwipeMenuListView rows by position and menu index, and
 * confirm taps the positive button of the latest dialog. Seen and delete reports are followed both
 * in ReportServer and on the server, online and with Controller.isInternetAvailable false.
 */
package ir.gov.gartevex.MyTax;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.OnlineCheckerImpl;
import ir.gov.gartevex.MyTax.Services.NetworkChecker;
import ir.gov.gartevex.MyTax.Services.Notify;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

import taxserver.TaxServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Notify service, messages list, message view, seen / delete reports. */
public class MessagesTest extends AppTest {

    /**
     * Runs only the tasks already posted to the main looper; it does not wait for other threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fetch() {
        // The service is built without create and Fetch is called directly, so no service
        // lifecycle runs; the idle then runs what Fetch posted to the main thread.
        Robolectric.buildService(Notify.class).get().Fetch();
        idle();
    }

    private static long count(String sql, String... args) {
        // Returns the first column of the first row, with args bound to the ? placeholders; a
        // query that matches no row throws, so single-value selects need their row to exist.
        return DatabaseUtils.longForQuery(Controller.database, sql, args);
    }

    private static SwipeMenuListView open(ActivityController<MessagesActivity> messages, int rows) {
        SwipeMenuListView list = messages.get().findViewById(R.id.listViewMessages);
        // Waits for exactly that many laid-out rows, so a list stuck at another count times out.
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    private static String title(SwipeMenuListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.textTitle)).getText().toString();
    }

    /** Swipes the row open and taps menu item index (0 open, 1 delete). */
    private static void menu(SwipeMenuListView list, int position, int index) {
        list.smoothOpenMenu(position);
        ((ViewGroup) ((ViewGroup) list.getChildAt(position)).getChildAt(1)).getChildAt(index).performClick();
        idle();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.btn_Positive).performClick();
        idle();
    }

    @Test
    public void notifyServiceStoresNotifiesConfirmsAndFillsOpenList() throws Exception {
        String session = signIn("ali.rezaei", "Rezaei@1402");
        // Started with the app and at boot.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Creating MainActivity starts Notify; getNextStartedService consumes the intent, so the
        // start caused by the boot broadcast is checked on its own.
        assertEquals(Notify.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(Notify.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        main.get().findViewById(R.id.btnMessages).performClick();
        ActivityController<MessagesActivity> messages = Robolectric.buildActivity(MessagesActivity.class,
                next(main.get(), MessagesActivity.class)).setup();
        // Before any fetch, the list shows its empty note; textEmpty is a static field of
        // MessagesActivity.
        waitFor(() -> MessagesActivity.textEmpty.getVisibility() == View.VISIBLE);

        fetch();
        // After one fetch all three messages are unseen, each has a report row, Notify.Count is
        // three and the server records each index as delivered under this session.
        assertEquals(3, count("SELECT COUNT(*) FROM Notify WHERE IsSeen=0"));
        assertEquals(3, count("SELECT COUNT(*) FROM ReportServer"));
        assertEquals(3, Notify.Count);
        for (String index : new String[]{"101", "102", "103"})
            assertTrue(TaxServer.delivered(session, index));

        // One notification per message, under its index, opening the list. (The light, sound and
        // vibration settings are cleared by NotificationCompat on Android 8+, as the channel owns them.)
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        assertEquals(3, nm.size());
        // The notification id is the message index, here 103.
        Notification critical = nm.getNotification(103);
        assertEquals("برگ اجرایی", critical.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MessagesActivity.class.getName(), shadowOf(critical.contentIntent).getSavedIntent().getComponent().getClassName());

        // Row 0 carries the same title as the notification posted under 103.
        SwipeMenuListView list = open(messages, 3);
        assertNotEquals(View.VISIBLE, MessagesActivity.textEmpty.getVisibility());
        assertEquals("برگ اجرایی", title(list, 0));
        assertEquals("یادآوری", title(list, 2));
    }

    @Test
    public void messagesListCountsOpensAndDeletesReadOnes() throws Exception {
        signIn("ali.rezaei", "Rezaei@1402");
        // Cleared so that reports stay local rather than go to the server during this test.
        Controller.isInternetAvailable = false;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = main.get().findViewById(R.id.badge);
        // The list visited and left (its onDestroy comes after MainActivity's onResume) before the fetch.
        main.get().findViewById(R.id.btnMessages).performClick();
        ActivityController<MessagesActivity> messages = Robolectric.buildActivity(MessagesActivity.class,
                next(main.get(), MessagesActivity.class)).setup();
        main.pause();
        messages.pause();
        main.resume();
        messages.stop().destroy();
        // The fetch runs after the list was destroyed and must still reach MainActivity's badge:
        // three unread, shown with a space on each side.
        fetch();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(" ۳ ", badge.getText().toString());

        // The badge opens the list as the button does.
        badge.performClick();
        messages = Robolectric.buildActivity(MessagesActivity.class, next(main.get(), MessagesActivity.class)).setup();
        main.pause();
        SwipeMenuListView list = open(messages, 3);

        // A tap opens the newest one and marks it seen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent view = next(messages.get(), MessageView.class);
        assertEquals("103", view.getStringExtra("index"));
        Robolectric.buildActivity(MessageView.class, view).setup();
        // Opening 103 sets LocalSeen and lowers Notify.Count from 3 to 2.
        assertEquals(1, count("SELECT LocalSeen FROM ReportServer WHERE [index]=103"));
        assertEquals(2, Notify.Count);
        // Opened again from the swipe menu, it is not counted again.
        menu(list, 0, 0);
        assertEquals("103", next(messages.get(), MessageView.class).getStringExtra("index"));
        assertEquals(2, Notify.Count);

        // Deleting an unread one warns first and offers to read it.
        menu(list, 1, 1);
        // The first confirm answers the delete question; the warning that follows offers to read,
        // and its confirm opens 102 instead of deleting, so Notify still holds three rows.
        confirm();
        assertTrue(dialogText().startsWith("مودی گرامی شما ابتدا باید پیام را بخوانید!"));
        confirm();
        view = next(messages.get(), MessageView.class);
        assertEquals("102", view.getStringExtra("index"));
        Robolectric.buildActivity(MessageView.class, view).setup();
        assertEquals(3, count("SELECT COUNT(*) FROM Notify"));

        // A read one is deleted after the confirmation.
        menu(list, 0, 1);
        confirm();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("بدهی مالیاتی", title(list, 0));
        assertEquals(0, count("SELECT COUNT(*) FROM Notify WHERE [index]=103"));
        // 103 leaves Notify but stays in ReportServer with LocalDelete set, since nothing is sent
        // while offline.
        assertEquals(1, count("SELECT LocalDelete FROM ReportServer WHERE [index]=103"));

        messages.pause().stop().destroy();
        main.resume();
        // Back on MainActivity the badge shows one: 103 and 102 were read and only 101 is still
        // unread.
        assertEquals(" ۱ ", badge.getText().toString());
    }

    @Test
    public void messageViewShowsMarksSeenAndDeleteRemovesOnReturn() throws Exception {
        signIn("ali.rezaei", "Rezaei@1402");
        // Online, so reports are sent as soon as they are made.
        Controller.isInternetAvailable = true;
        fetch();
        ActivityController<MessagesActivity> messages = Robolectric.buildActivity(MessagesActivity.class).setup();
        SwipeMenuListView list = open(messages, 3);

        // Pausing the list mirrors it being covered by the message view.
        menu(list, 0, 0);
        messages.pause();
        Activity view = Robolectric.buildActivity(MessageView.class, next(messages.get(), MessageView.class)).setup().get();
        assertEquals("برگ اجرایی", ((TextView) view.findViewById(R.id.text_Message_Title)).getText().toString());
        assertEquals("برگ اجرایی برای بدهی عملکرد سال ۱۴۰۰ صادر شد.", ((TextView) view.findViewById(R.id.text_message)).getText().toString());
        assertEquals("۱۴۰۳/۰۹/۲۱ ۱۰:۳۰", ((TextView) view.findViewById(R.id.text_CreateDate)).getText().toString());
        // Opening the message sets IsSeen in its Notify row.
        assertEquals(1, count("SELECT IsSeen FROM Notify WHERE [index]=103"));

        view.findViewById(R.id.imageDeletMessage).performClick();
        idle();
        confirm();
        // Confirming the delete closes the view, and the list drops the row when it resumes.
        assertTrue(view.isFinishing());
        messages.resume();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(0, count("SELECT COUNT(*) FROM Notify WHERE [index]=103"));
        // Online, both reach the server and the reported row goes.
        waitFor(() -> count("SELECT COUNT(*) FROM ReportServer WHERE [index]=103") == 0);
        assertNotNull(TaxServer.seen("103"));
        assertNotNull(TaxServer.deleted("103"));
    }

    @Test
    public void reportsStayPendingOfflineAndGoOutWhenBackOnline() throws Exception {
        signIn("sara.ahmadi", "Ahmadi@1403");
        fetch();
        // A probe that can't connect marks the internet unavailable.
        Controller.isReport = true;
        // isReport is set first so that its return to false shows the probe has finished; this
        // probe targets a loopback port with a 3000 ms timeout.
        new OnlineCheckerImpl("127.0.0.1", 1, 3000, true).check();
        waitFor(() -> !Controller.isReport);
        assertFalse(Controller.isInternetAvailable);

        ActivityController<MessagesActivity> messages = Robolectric.buildActivity(MessagesActivity.class).setup();
        SwipeMenuListView list = open(messages, 1);
        // Opening and then deleting while offline leaves the row with LocalSeen and LocalDelete
        // set and ServerSeen 0, and the server has seen nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        menu(list, 0, 1);
        confirm();
        assertEquals(View.VISIBLE, MessagesActivity.textEmpty.getVisibility());
        assertEquals(1, count("SELECT COUNT(*) FROM ReportServer WHERE [index]=201 AND LocalSeen=1 AND ServerSeen=0 AND LocalDelete=1"));
        assertNull(TaxServer.seen("201"));

        // NetworkChecker's probe finds the server, but nothing is due until the network comes back.
        ServiceController<NetworkChecker> checker = Robolectric.buildService(NetworkChecker.class).create();
        // create runs the service's probe, which sets isInternetAvailable once the server answers.
        waitFor(() -> Controller.isInternetAvailable);
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A CONNECTIVITY_ACTION broadcast carrying a connected Wi-Fi NetworkInfo must set the
        // network flag, Internet and isReport.
        app.sendBroadcast(connected);
        idle();
        assertTrue(Controller.isNetworkAvailable);
        assertTrue(NetworkChecker.Internet);
        assertTrue(Controller.isReport);

        // Moves the main looper clock on 10 s so the delayed report send runs; the reports must
        // then empty ReportServer and clear isReport.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor(() -> count("SELECT COUNT(*) FROM ReportServer") == 0);
        assertNotNull(TaxServer.seen("201"));
        assertNotNull(TaxServer.deleted("201"));
        assertFalse(Controller.isReport);

        // EXTRA_NO_CONNECTIVITY reports the network as gone; the service is destroyed at the end
        // of the test.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
        assertFalse(Controller.isNetworkAvailable);
        checker.destroy();
    }
}
