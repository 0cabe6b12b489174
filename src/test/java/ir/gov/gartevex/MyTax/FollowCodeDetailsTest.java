/*
 * Checks the five tabs of the follow-code details screen against the data TaxServer holds for each
 * test taxpayer. open signs in, builds MainActivity, waits for the follow-code list on its second
 * page and taps the first row, then builds FCMainActivity from the intent that tap started. tab,
 * title and list read a details page through the TabsTest helpers. Each page loads off the main
 * thread, so every read waits for an adapter, rows or a note before comparing text.
 */
package ir.gov.gartevex.MyTax;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.FollowCodeDetails.FCMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import taxserver.TaxServer;

import static ir.gov.gartevex.MyTax.TabsTest.rows;
import static ir.gov.gartevex.MyTax.TabsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** FCMainActivity, opened by a tap on the first follow code, shows its five tabs. */
public class FollowCodeDetailsTest extends AppTest {

    /**
     * The screen from the latest open call; historyWithTheServerDownShowsNoRows replaces it with a
     * rebuilt one.
     */
    FCMainActivity details;

    void open(String user, String password) throws Exception {
        signIn(user, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page index 1 of the main pager holds the follow-code list.
        ListView codes = TabsTest.tab(main, R.id.tabMain, R.id.viewPagerMain, 1).findViewById(R.id.listview_FollowCode);
        waitFor(() -> codes.getChildCount() > 0);
        // Position 0 and id 0 select the first row, the one whose details are checked.
        codes.performItemClick(codes.getChildAt(0), 0, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Taking the intent consumes it, so a later open call sees only the activity it started
        // itself.
        details = Robolectric.buildActivity(FCMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    View tab(int i) {
        return TabsTest.tab(details, R.id.tab_follow_code, R.id.viewPagerFollowCode, i);
    }

    String title(int i) {
        return ((TabLayout) details.findViewById(R.id.tab_follow_code)).getTabAt(i).getText().toString();
    }

    /** The rows of tab i's list once its load has set the adapter. */
    String list(int i, int id) {
        ListView list = tab(i).findViewById(id);
        // Waits for the adapter rather than for rows, so a list with no rows still returns.
        waitFor(() -> list.getAdapter() != null);
        return rows(list);
    }

    @Test
    public void specifications() throws Exception {
        open("ali.rezaei", "Rezaei@1402");
        assertEquals("کد رهگیری: ۱۴۰۲۱۲۳۴۵۶ ", text(details.findViewById(R.id.toolbarFollowCodeTitle)));
        String shown = list(0, R.id.listviewSpecifications);
        // Header (title, subtitle), rows from the third on, footer (postal code, tel, address).
        assertTrue(shown, shown.startsWith("فروشگاه لوازم خانگی رضایی وضعیت صدور گواهی ثبت نام \nکد رهگیری: ۱۴۰۲۱۲۳۴۵۶ \n"));
        assertTrue(shown, shown.endsWith("وضعیت پرونده: فعال \n۱۴۱۳۶۱۳۱۷۱ ۰۲۱۶۶۱۲۳۴۵۶ تهران، خیابان آزادی، پلاک ۱۲ \n"));
    }

    @Test
    public void statusHistoryAndPullToRefresh() throws Exception {
        open("ali.rezaei", "Rezaei@1402");
        assertEquals("وضعیت ها (۴۵)", title(1));
        View page = tab(1);
        RecyclerView history = page.findViewById(R.id.recyclerview_history);
        // Three rows are laid out; the assertions read the first and the third.
        waitFor(() -> history.getChildCount() == 3);
        assertEquals("۴۵ ۱۴۰۲/۰۴/۰۱ آخرین وضعیت: صدور گواهی ثبت نام ", text(history.getChildAt(0)));
        assertEquals("۱۰ ۱۴۰۲/۰۳/۱۰ شماره وضعیت: ثبت نام اولیه ", text(history.getChildAt(2)));

        // Pull to refresh: the history is fetched again and the spinner stops.
        SwipeRefreshLayout swipe = page.findViewById(R.id.activity_main_swipe_refresh_layout);
        // SwipeRefreshLayout offers no public way to fire its listener, so it is read by
        // reflection from the support library's private field. setRefreshing(true) first copies
        // what a pull does, so isRefreshing being false afterwards shows that the screen stopped
        // the spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        RecyclerView.Adapter before = history.getAdapter();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A new adapter instance shows that the history was fetched and rebuilt, not that the old
        // one was kept.
        waitFor(() -> history.getAdapter() != before && history.getChildCount() == 3);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void historyWithTheServerDownShowsNoRows() throws Exception {
        open("ali.rezaei", "Rezaei@1402");
        // Opened again once the cached reply has expired, with the server out of reach.
        Controller.ClearCach();
        // With the cache cleared, the second load has to reach the server, which is now stopped.
        TaxServer.stop();
        try {
            details = Robolectric.buildActivity(FCMainActivity.class, details.getIntent()).setup().get();
            RecyclerView history = tab(1).findViewById(R.id.recyclerview_history);
            waitFor(() -> history.getAdapter() != null);
            // One more idle after the adapter is set lets any rows lay out before the count of
            // zero is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, history.getChildCount());
        } finally {
            TaxServer.start();
        }
    }

    @Test
    public void taxFolders() throws Exception {
        open("ali.rezaei", "Rezaei@1402");
        String shown = list(2, R.id.listview_TaxFolder);
        assertTrue(shown, shown.startsWith("پرونده مشاغل \nاداره کل: اداره کل امور مالیاتی غرب تهران \nواحد مالیاتی: حوزه ۱۲ \n"));
        // Line index 5, the sixth line, is the heading of the second folder.
        assertEquals("پرونده ارزش افزوده ", shown.split("\n")[5]);
    }

    @Test
    public void partnersOrMembersByTaxpayerType() throws Exception {
        open("ali.rezaei", "Rezaei@1402");
        assertEquals("شرکاء", title(3));
        assertTrue(list(3, R.id.listview_Shareholder).endsWith("نام: مریم رضایی \nکد ملی: ۰۴۵۶۷۸۹۱۲۱ \nسهم: ۴۰ درصد \n"));

        // A legal person (type 2): the tab lists members.
        Controller.ClearCach();
        open("pars.trading", "Pars@14021");
        assertEquals("اعضاء", title(3));
        assertTrue(list(3, R.id.listview_Shareholder).startsWith("نام: رضا کریمی \n"));
    }

    @Test
    public void electronicPaymentsOrNoData() throws Exception {
        open("ali.rezaei", "Rezaei@1402");
        String shown = list(4, R.id.listview_Payment);
        assertTrue(shown, shown.startsWith("P-۹۰۰۱ \nمبلغ (ریال): ۵,۰۰۰,۰۰۰ \nتاریخ پرداخت: ۱۴۰۳/۰۴/۱۰ \n"));
        // The rows of the payment list come to 15 lines in all.
        assertEquals(15, shown.split("\n").length);

        // No folders, partners or payments: each of those tabs shows its note.
        Controller.ClearCach();
        open("sara.ahmadi", "Ahmadi@1403");
        // Pages 2 to 4 each wait for their own noData view to show.
        for (int i = 2; i <= 4; i++) {
            View page = tab(i);
            waitFor(() -> page.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        }
    }
}
