/*
 * Hosts the details screen for one follow code: a toolbar titled with the code from the intent
 * extras and five tabs kept in step with a ViewPager backed by FCFragmentAdapterClass. The intent
 * must carry "FollowCode", "Status" and "Personal" extras; a missing one makes toString() throw in
 * onCreate. Tab selection moves the pager, and page swipes move the tab indicator. A background
 * helper stores the follow code in Controller, calls Controller.CallSoapOrCache with the cache
 * flag false, reports any failure and always notifies its listener.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

public class FCMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    TabLayout tabLayout;
    ViewPager viewPager;
    Toolbar toolBar;
    private Toolbar toolbar;
    FCFragmentAdapterClass FCAdapter;
    private FragmentManager fragmentManager;
    private MenuItem menuItem;
    private Menu optionsMenu;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fc_activity_main);
        // Stores this activity in shared Controller state.
        Controller.activity=this;

        fragmentManager = getSupportFragmentManager();

        initToolbar();

        toolBar = (Toolbar) findViewById(R.id.toolbarFollowCode);
        setSupportActionBar(toolBar);

        tabLayout = (TabLayout) findViewById(R.id.tab_follow_code);
        viewPager = (ViewPager) findViewById(R.id.viewPagerFollowCode);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        FCAdapter = new FCFragmentAdapterClass(getSupportFragmentManager());
        viewPager.setAdapter(FCAdapter);
        // Page swipes update the selected tab; the tab listener below does the reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Rotates each page around its Y axis in proportion to its offset: a page one full
                // width away (position 1) turns -30 degrees, and the centred page (position 0)
                // does not turn.
                page.setRotationY(position * -30);
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });

        // Tab order must match the page order of FCFragmentAdapterClass, since a tab's position is
        // used directly as the pager index.
        tabLayout.addTab(tabLayout.newTab().setText("مشخصات"));
        // The Status extra is passed through Controller.NumTabdil with "p" before it is placed in
        // parentheses in the label.
        tabLayout.addTab(tabLayout.newTab().setText("وضعیت ها ("+Controller.NumTabdil(getIntent().getExtras().get("Status").toString(),"p")+")"));
        tabLayout.addTab(tabLayout.newTab().setText("پرونده ها"));
        tabLayout.addTab(tabLayout.newTab().setText(getIntent().getExtras().get("Personal").toString()));
        tabLayout.addTab(tabLayout.newTab().setText("پرداخت های الکترونیک"));

        toolbar = (Toolbar) findViewById(R.id.toolbarFollowCode);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The toolbar's own title is left empty; the follow code is shown in a separate TextView.
        toolBar.setTitle("");
        TextView myTextViewTitle=((TextView)findViewById(R.id.toolbarFollowCodeTitle));
        myTextViewTitle.setText("کد رهگیری: " + getIntent().getExtras().get("FollowCode").toString());

    }

    /**
     * Enables the home/up arrow and hides the default action bar title; a tap on the navigation
     * icon calls onBackPressed().
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarFollowCode);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Returning false tells the NavigationView not to show the item as selected; no action is
        // taken.
        return false;
    }

    /**
     * Callback invoked on the worker thread after executeTaskInSeparateThread's work ends, whether
     * or not that work threw.
     */
    public interface MyThreadListener
    {
        public void threadFinished();
    }
    /**
     * Calls CallSoapOrCache with the cache flag false on a new thread and discards its return
     * value; the listener runs on that thread, so UI updates must be posted to the main looper.
     */
    public void executeTaskInSeparateThread(final MyThreadListener pListener){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                    try {

                        Controller.followCode=getIntent().getExtras().get("FollowCode").toString();
                        Controller.CallSoapOrCache(getIntent().getExtras().get("FollowCode").toString(),false);

                    } catch (Exception ex) {
                        Controller.ReportException("FCMainActivity > executeTaskInSeparateThread > " + ex.getMessage());
                    }
                pListener.threadFinished();
            }
        });
        thread.start();
    }
}
