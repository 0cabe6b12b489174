/*
 * Builds the toolbar, the seven tabs and a ViewPager kept in step with them, wires the messages
 * and settings buttons, and starts the Notify service. In onCreate and again in every onResume, it
 * records itself in Controller's shared activity fields; Notify checks those fields before posting
 * a badge update. onResume also refreshes the badge. The Update message is shown from onCreate
 * only, so a plain resume does not repeat it.
 */
package ir.gov.gartevex.MyTax;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.Services.Notify;
import ir.gov.gartevex.MyTax.Setting.Setting;
import ir.gov.gartevex.MyTax.Tab.FragmentAdapterClass;

/**
 * Signed-in screen: the seven tabs of FragmentAdapterClass, the unread badge and the ways to the
 * messages and settings screens. The "Update" extra says a newer version exists.
 */
public class MainActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Controller.activity must point at this screen for Notify to post badge updates while it
        // is shown.
        Controller.context = this;
        Controller.activity = this;
        Controller.ActiveActivity = "MainActivity";

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        tabLayout = (TabLayout) findViewById(R.id.tabMain);
        viewPager = (ViewPager) findViewById(R.id.viewPagerMain);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Same order as the cases of FragmentAdapterClass.getItem.
        tabLayout.addTab(tabLayout.newTab().setText("خانه"));
        tabLayout.addTab(tabLayout.newTab().setText("کدهای رهگیری"));
        tabLayout.addTab(tabLayout.newTab().setText("اظهارنامه ها"));
        tabLayout.addTab(tabLayout.newTab().setText("بدهی ها"));
        tabLayout.addTab(tabLayout.newTab().setText("پرداخت ها"));
        tabLayout.addTab(tabLayout.newTab().setText("اوراق ابلاغی"));
        tabLayout.addTab(tabLayout.newTab().setText("اخبار مالیاتی"));

        // The adapter is given the tab count, which is seven, so it must be built after all the
        // addTab calls.
        viewPager.setAdapter(new FragmentAdapterClass(getSupportFragmentManager(), tabLayout.getTabCount()));
        // These two listeners link the views both ways: a swipe selects the matching tab, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // One listener serves both the messages button and the badge, so tapping either one opens
        // the message list.
        View.OnClickListener openMessages = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MessagesActivity.class));
            }
        };
        findViewById(R.id.btnMessages).setOnClickListener(openMessages);
        findViewById(R.id.badge).setOnClickListener(openMessages);
        findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Setting.class));
            }
        });

        // This runs on every onCreate. If Notify is already running, Android only delivers another
        // onStartCommand, and the fetch loop set up in its onCreate is not started a second time.
        startService(new Intent(this, Notify.class));

        // The dynamic shortcut passes no "Update" extra, which reads as false.
        if (getIntent().getBooleanExtra("Update", false))
            Controller.showMessage("نسخه جدید برنامه منتشر شده است. لطفا برنامه را به روز رسانی نمایید.", "به روز رسانی", "تایید");
    }

    /**
     * Returning from another screen repeats the Controller registration done in onCreate and
     * refreshes the badge, so both apply to this screen again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Controller.context = this;
        Controller.activity = this;
        Controller.ActiveActivity = "MainActivity";
        Controller.setBadge();
    }
}
