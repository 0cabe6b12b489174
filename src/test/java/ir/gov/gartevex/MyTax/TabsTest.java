/*
 * Robolectric tests that sign a taxpayer in, build MainActivity, walk its tabs, and check the text
 * each page draws from the server's replies and the activities its taps start. A page is reached
 * through tab(i), which selects the tab in the TabLayout and takes the view of the fragment the
 * ViewPager's adapter holds for that index. The instance form builds and signs in main on first
 * use, so a test that builds main itself keeps its own sign-in state. Page text is read by
 * flattening views with text and rows, and every check waits with waitFor first, since pages fill
 * in asynchronously. JUnit makes a new instance per test, so main starts null in each test.
 */
package ir.gov.gartevex.MyTax;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.FollowCodeDetails.FCMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import taxserver.TaxServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's tabs show what the server holds for the signed-in taxpayer. */
public class TabsTest extends AppTest {

    /**
     * Null until a test builds the activity or tab(int) does; opened() reads the intents started
     * from it, so it has to be set before opened() is called.
     */
    MainActivity main;

    /** Selects tab i as the user does; returns the page the pager has built for it. */
    static View tab(FragmentActivity a, int tabs, int pager, int i) {
        ((TabLayout) a.findViewById(tabs)).getTabAt(i).select();
        ViewPager p = a.findViewById(pager);
        // The adapter is asked for the position the tab just selected, so the fragment's root view
        // is that tab's page; Fragment.getView is null while the fragment has no view.
        return ((Fragment) p.getAdapter().instantiateItem(p, i)).getView();
    }

    /** The text of each row the list's adapter draws, a line each. */
    static String rows(ListView list) {
        String s = "";
        // The adapter is checked on every pass, so a list with no adapter yet gives "" instead of
        // throwing; getView with a null convertView builds each row afresh, so rows off screen
        // count too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            s += text(list.getAdapter().getView(i, null, list)) + "\n";
        // Callers count lines with split("\n"), which drops the empty piece after the last \n: "a
        // \nb \n" gives 2.
        return s;
    }

    static String text(View v) {
        // Depth first, a view's own text comes before its children's, each followed by a space: a
        // row with TextViews "a" and "b" gives "a b ", and an empty TextView gives " ".
        String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** Tab i of MainActivity, opened signed in as ali.rezaei unless the test opened it. */
    View tab(int i) throws Exception {
        // Runs once per test: later calls reuse main, and a test that assigned main itself keeps
        // whatever sign-in it chose.
        if (main == null) {
            signIn("ali.rezaei", "Rezaei@1402");
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        return tab(main, R.id.tabMain, R.id.viewPagerMain, i);
    }

    /** The rows once the list's filter pass has shown it. */
    static String shown(ListView list) {
        // In taxReturnFilterAfterALoadThatSentNothing, this wait is what lets "" mean a list shown
        // with no rows rather than one not loaded yet.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        return rows(list);
    }

    /** Picks both values in the filter dialog and confirms. */
    static void filter(String first, String source) {
        // Reads the latest dialog, so call it right after the switch that opens the filter; the
        // spinners live in the MaterialDialog's custom view.
        View d = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        Spinner years = d.findViewById(R.id.spinnerYears), sources = d.findViewById(R.id.spinnerSource);
        // ArrayAdapter.getPosition gives -1 for a string not listed, so each value must match an
        // entry exactly, Persian digits included.
        years.setSelection(((ArrayAdapter<String>) years.getAdapter()).getPosition(first));
        sources.setSelection(((ArrayAdapter<String>) sources.getAdapter()).getPosition(source));
        d.findViewById(R.id.btn_Positive).performClick();
    }

    Intent opened() {
        // peek leaves the intent queued and get then removes it, so a second call in the same test
        // waits for the next start.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeText() throws Exception {
        assertTrue(text(tab(0)).contains("خلاصه اطلاعات پرونده های مالیاتی"));
    }

    @Test
    public void followCodesAndTapOpensDetails() throws Exception {
        ListView codes = tab(1).findViewById(R.id.listview_FollowCode);
        // getChildCount counts laid-out row views, not adapter items, so this waits until both
        // codes are drawn.
        waitFor(() -> codes.getChildCount() == 2);
        assertEquals("۴۵ کد رهگیری: ۱۴۰۲۱۲۳۴۵۶ (شخص حقیقی) فروشگاه لوازم خانگی رضایی ", text(codes.getChildAt(0)));
        assertTrue(text(codes.getChildAt(1)).endsWith("رضایی (غیرفعال) "));

        codes.performItemClick(codes.getChildAt(0), 0, 0);
        Intent details = opened();
        assertEquals(FCMainActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("۱۴۰۲۱۲۳۴۵۶", details.getStringExtra("FollowCode"));
        assertEquals("۴۵", details.getStringExtra("Status"));
        // tprType comes as a Persian digit; type 1 gets the partners' tab.
        assertEquals("شرکاء", details.getStringExtra("Personal"));
    }

    @Test
    public void taxReturnsReloadLastFiveAllAndFilter() throws Exception {
        // Opened before activation: the load fails and the reload button shows.
        grantPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = tab(2);
        waitFor(() -> page.findViewById(R.id.getData).getVisibility() == View.VISIBLE);
        // Signing in only after the failed load makes the click below the first load that can
        // succeed.
        signIn("ali.rezaei", "Rezaei@1402");
        page.findViewById(R.id.btnGetData).performClick();

        ListView list = page.findViewById(R.id.listview_Main);
        waitFor(() -> rows(list).contains("R-۱۴۰۰-۰۰۱"));
        assertTrue(rows(list).startsWith("شماره اظهارنامه: R-۱۴۰۲-۰۰۱ \nسال عملکرد: ۱۴۰۲ \nمنبع: مشاغل \n"));
        assertEquals(25, rows(list).split("\n").length);

        page.findViewById(R.id.switchAll).performClick();
        assertEquals(35, shown(list).split("\n").length);

        page.findViewById(R.id.switchFilter).performClick();
        // The failed load and the reload each filled the filter lists: "all" is listed once.
        Spinner years = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.spinnerYears);
        // Position 0 is the single "all" entry, so the first year sits at 1; a second "all" would
        // have pushed it to 2.
        assertEquals("۱۴۰۲", years.getItemAtPosition(1));
        filter("۱۴۰۱", "مشاغل");
        assertTrue(shown(list).startsWith("شماره اظهارنامه: R-۱۴۰۱-۰۰۱ \n"));
        assertEquals(5, rows(list).split("\n").length);
    }

    @Test
    public void taxReturnFilterAfterALoadThatSentNothing() throws Exception {
        signIn("ali.rezaei", "Rezaei@1402");
        // With a VPN on, nothing is sent and the load fails before the filter lists get an entry.
        addVpn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = tab(2);
        waitFor(() -> page.findViewById(R.id.getData).getVisibility() == View.VISIBLE);

        // Confirmed with nothing picked, since neither spinner got an entry from that load.
        page.findViewById(R.id.switchFilter).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.btn_Positive).performClick();
        // The list still becomes visible with an adapter, only with no rows, so rows() gives "".
        assertEquals("", shown(page.findViewById(R.id.listview_Main)));
    }

    @Test
    public void debtTotalAndGroups() throws Exception {
        View page = tab(3);
        ListView list = page.findViewById(R.id.listview_Main);
        // Only the adapter is waited for, so the test counts on SumDebt holding its total by then.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("مجموع بدهی شما: ۱۱,۷۰۰,۰۰۰ ریال ", text(page.findViewById(R.id.SumDebt)));
        assertTrue(rows(list).startsWith("شماره برگ قطعی: D-۱۴۰۱-۱۷ \nسال عملکرد: ۱۴۰۱ \n"));
        assertTrue(rows(list).endsWith("D-۱۴۰۰-۰۹ \nسال عملکرد: ۱۴۰۰ \nمنبع مالیات: ارزش افزوده \nمبلغ بدهی (ریال): ۳,۲۰۰,۰۰۰ \n"));
    }

    @Test
    public void paymentsFilterAndPay() throws Exception {
        View page = tab(4);
        ListView list = page.findViewById(R.id.listview_Main);
        waitFor(() -> rows(list).contains("P-۹۰۰۴"));
        assertTrue(rows(list).startsWith("شماره پرداخت: P-۹۰۰۳ \nوصولی: هنوز وصول نشده است. \nمنبع مالیات: مشاغل \n"));
        page.findViewById(R.id.switchAll).performClick();
        assertEquals(20, shown(list).split("\n").length);

        // filter() is reused here: on this page the first spinner holds collection states, so its
        // first value is a state, not a year.
        page.findViewById(R.id.switchFilter).performClick();
        filter("وصول شد.", "مشاغل");
        assertTrue(shown(list).startsWith("شماره پرداخت: P-۹۰۰۱ \n"));
        assertEquals(5, rows(list).split("\n").length);

        page.findViewById(R.id.btnPay).performClick();
        assertEquals("https://sadad.shaparak.ir/billpayment", opened().getDataString());
    }

    /** Opens tab i and waits until its list's rows hold the text. */
    void waitForRows(int i, String text) throws Exception {
        ListView list = tab(i).findViewById(R.id.listview_Main);
        waitFor(() -> rows(list).contains(text));
    }

    @Test
    public void slowDebtReplyKeepsToItsOwnCacheEntry() throws Exception {
        waitForRows(3, "D-۱۴۰۱-۱۷");
        waitForRows(5, "E-۵۵۰۱");
        // Debt asks the server each time it opens; meanwhile its neighbours answer from the cache.
        tab(0);
        // The delay is set back in finally so that the later steps, or a failing wait, don't run
        // with slowed replies.
        TaxServer.delay(800);
        try {
            waitForRows(3, "D-۱۴۰۱-۱۷");
        } finally {
            TaxServer.delay(0);
        }
        // Back through tab 0, then pages 4, 5 and 2: each must still show its own rows after the
        // debt reply came in late.
        tab(0);
        waitForRows(4, "P-۹۰۰۳");
        waitForRows(5, "E-۵۵۰۱");
        waitForRows(2, "R-۱۴۰۲-۰۰۱");
    }

    @Test
    public void papersList() throws Exception {
        View page = tab(5);
        ListView list = page.findViewById(R.id.listview_Main);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(rows(list).startsWith("شماره برگ: E-۵۵۰۱ \nعنوان: برگ تشخیص مالیات \nسال عملکرد: ۱۴۰۱ \n"));
        assertEquals(8, rows(list).split("\n").length);
        assertEquals("جهت مشاهده اوراق مالیاتی اینجا کلیک نمایید ", text(page.findViewById(R.id.SumDebt)));
        // On this page SumDebt is a link as well as a note; tapping it starts a view of the login
        // URL.
        page.findViewById(R.id.SumDebt).performClick();
        assertEquals("https://accounts.gartevex.gov.ir/Actions/Login", opened().getDataString());
    }

    @Test
    public void newsTapOpensUrl() throws Exception {
        ListView news = tab(6).findViewById(R.id.list_view_TaxNews);
        waitFor(() -> news.getChildCount() == 3);
        assertEquals("سازمان امور مالیاتی: آغاز ثبت نام پایانه های فروشگاهی ", text(news.getChildAt(1)));
        news.performItemClick(news.getChildAt(1), 1, 0);
        assertEquals("https://gartevex.gov.ir/Pages/action/show/1002", opened().getDataString());
    }

    @Test
    public void taxpayerWithoutDataSeesTheNotes() throws Exception {
        signIn("sara.ahmadi", "Ahmadi@1403");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both pages must end on the no-data note with the reload panel left hidden, so an empty
        // reply is not handled as a failed load.
        for (int i : new int[]{2, 4}) {
            View page = tab(i);
            waitFor(() -> page.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, page.findViewById(R.id.getData).getVisibility());
        }
        View debt = tab(3).findViewById(R.id.SumDebt);
        // An empty TextView already gives " " (length 1), so > 1 waits for real text.
        waitFor(() -> text(debt).length() > 1);
        assertEquals("در حال حاضر بدهی مالیاتی برای شما یافت نشد. ", text(debt));
        View papers = tab(5).findViewById(R.id.SumDebt);
        waitFor(() -> text(papers).length() > 1);
        assertTrue(text(papers).contains("درخواست ابلاغ الکترونیک خود را در سیستم ثبت نمایید"));
    }
}
