/*
 * Shows one tab's notice records as a list of headers and key/value rows, or a message when there
 * are none. onCreateView builds the views and a listener, then starts a worker thread that fetches
 * the "Eblagh" data with the cache allowed, parses it and fills items, which the adapter already
 * wraps. The worker calls threadFinished last, even after an error. That call posts back to the
 * main looper to hide the progress bar, set the prompt text and attach the adapter. noData is
 * written on the worker and read in that posted callback, so the order is fetch, parse, then
 * notify.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Signification extends Fragment {

    /**
     * Static, so the last raw response is shared by every instance of this tab and is overwritten
     * on each fetch.
     */
    static public String Result = "";
    MyThreadListener listener; //checking async task finished or not !
    private ListView lview;
    ListViewAdapter adapter;
    /**
     * Ends true only when a parsed table is empty; a false Type flag or a parse failure leaves it
     * false, so the list branch runs with whatever rows were added.
     */
    private boolean noData = false;
    /**
     * Filled from the worker thread; the adapter only reaches the ListView after the worker
     * finishes, so the list does not draw rows while they are still being added.
     */
    private List<ListView_Item> items = new ArrayList<>();
    TextView textSignification;
    public  ProgressBar progressBar=null; //progressBar
    RelativeLayout noDataLayout;
    RelativeLayout getData;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        //inflate a view
        View rootView = inflater.inflate(R.layout.tab_fragment_listview, container, false);

        //init list view and progress bar
        lview = (ListView) rootView.findViewById(R.id.listview_Main);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarTaxReturn); //progress bar

        //init adapter
        adapter = new ListViewAdapter(rootView.getContext(), items);

        LinearLayout linearLayoutFilter = (LinearLayout) rootView.findViewById(R.id.layoutFilter);
        linearLayoutFilter.setVisibility(View.INVISIBLE);

        RelativeLayout relativeLayoutFilter = (RelativeLayout) rootView.findViewById(R.id.RelativeLayoutFilter);
        relativeLayoutFilter.setBackgroundColor(Color.parseColor("#3e7387"));

        //text that opens the login page when clicked
        textSignification=(TextView)rootView.findViewById(R.id.SumDebt);
        textSignification.setVisibility(View.VISIBLE);
        textSignification.setText("");
        textSignification.setTextColor(Color.GREEN);
        // Tapping the prompt text opens a fixed login page in an external browser through an
        // ACTION_VIEW intent.
        textSignification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.gartevex.gov.ir/Actions/Login"));
                startActivity(browserIntent);
            }
        });


        //checking async task finished or not !
        listener = new MyThreadListener() {
            @Override // we overridden to our thread listener !
            public void threadFinished() {
                // Views may only be touched on the main thread, so the update is posted to the
                // main looper instead of running on the worker that calls threadFinished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Empty table: show the registration hint at a smaller size and leave
                            // the list without an adapter.
                            if (noData) {
                                progressBar.setVisibility(View.INVISIBLE);
                                textSignification.setText("جهت دریافت اوراق به صورت الکترونیکی وارد سامانه ثبت نام شده و درخواست ابلاغ الکترونیک خود را در سیستم ثبت نمایید.");
                                textSignification.setTextSize(12);
                            } else {
                                progressBar.setVisibility(View.INVISIBLE);
                                textSignification.setText("جهت مشاهده اوراق مالیاتی اینجا کلیک نمایید");
                                // Attaching the adapter here, after parsing has ended, lets the
                                // list read the complete items list at once.
                                lview.setAdapter(adapter);
                            }
                        } catch (Exception ex) {
                            Controller.ReportException("Signification > listener > " + ex.getMessage());
                        }
                    }
                });
            }
        };
        executeTaskInSeparateThread(listener, true); //start background task
        return rootView;
    }

    private void executeTaskInSeparateThread(final MyThreadListener listener, final Boolean Cache){
        new Thread(new Runnable() {

            //****************************************
            // ****** RUN METHOD ON BACKGROUND ******
            @Override
            public void run() {
                try {
                    Result= Controller.CallSoapOrCache("Eblagh",Cache); //(Cache = false)(Get Result From Soap) -- (Cache = true)(Get Result From Cache)
                    JSONObject json = new JSONObject(Result);
                    // Boolean.valueOf gives true only for the text "true", in any letter case; any
                    // other value skips parsing.
                    Boolean Type = Boolean.valueOf(json.getString( "Type"));

                    if (Type) {

                        // Both Result and FirstTable hold JSON as strings, so each level is parsed
                        // again from text.
                        JSONObject jsonObjResult = new JSONObject(json.getString("Result"));
                        JSONArray jsonArray = new JSONArray(jsonObjResult.getString( "FirstTable"));

                        // Set before the loop and cleared on the first row, so it ends true only
                        // for an empty array.
                        noData=true;
                        for(int i=0; i<jsonArray.length(); i++ ) {
                            noData=false;
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Map<String, String> map = new LinkedHashMap<>();
                            int j=0;
                            // Each row becomes one header plus one list item per remaining key, in
                            // the order keys() returns. For example, {"A":"1","B":"<b>x</b>"}
                            // gives header "A: 1" and item ("B", "x"), because Html.fromHtml
                            // strips the tags.
                            Iterator<String> keysItr = jsonObject.keys();
                            while(keysItr.hasNext()) {
                                String key = keysItr.next();
                                // A key whose value cannot be read is skipped without counting, so
                                // if it was the first key, the next key takes the header place.
                                try {
                                    //first key of each row becomes the header
                                    if (j == 0) {
                                        items.add(new ListView_Header(key + ": " + jsonObject.get(key)));
                                    } else {
                                        items.add(new ListView_ListItem(key, Html.fromHtml(jsonObject.get(key).toString()).toString()));
                                    }
                                    j++;
                                } catch (JSONException ignored) {
                                }
                            }
                        }
                    }
                } catch (Exception ex)
                {
                    // Errors are only reported; control falls through to the listener, so the
                    // progress bar is still hidden.
                    Controller.ReportException("Signification > executeTaskInSeparateThread > " + ex.getMessage());
                }
                // notify the listener so the UI is updated on the main thread
                listener.threadFinished(); // ******** IMPORTANT *********

            }
        }).start();
    }

    //****************************************
    // ****** MY THREAD LISTENER INTERFACE ******
    private interface MyThreadListener
    {
        public void threadFinished(); //THIS METHOD WE OVERRIDDEN ON TOP !
    }



}
