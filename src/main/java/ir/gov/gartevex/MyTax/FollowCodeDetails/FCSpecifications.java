/*
 * Shows the specifications for the follow code in the host intent: a header with title texts, a
 * list of key/value rows and a footer with postal code, phone and address. onCreateView adds the
 * header and footer to the ListView, then starts a worker thread. The worker fetches through
 * Controller.CallSoapOrCache, parses two tables, writes the header and footer texts and fills
 * list. The listener then posts to the main looper to attach FCListViewAdapterSpecifications over
 * list, which is read only after threadFinished.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FCSpecifications extends Fragment {
    public static String Result = "";
    View view;
    /**
     * Each HashMap holds one row: the field name under "First" and the formatted value under
     * "Second".
     */
    private ArrayList<HashMap> list;
    String getResult = null;

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fc_fragment_specifications, container, false);
        final ListView lview = (ListView) view.findViewById(R.id.listviewSpecifications);

        // Inflated against lview so they get list layout params, with attachToRoot false because
        // addHeaderView and addFooterView do the attaching.
        View header = inflater.inflate(R.layout.fc_listview_header_specifications, lview, false);
        View footer = inflater.inflate(R.layout.fc_footer_listview_specifications, lview, false);

        // The worker later finds the header and footer TextViews through view.findViewById,
        // because a ListView also searches its header and footer views.
        lview.addHeaderView(header);
        lview.addFooterView(footer);

        executeTaskInSeparateThread(new MyThreadListener() {
            @Override
            public void threadFinished() {
                // update UI after the thread finished - runs on UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        try {
                            // getActivity() serves as the adapter's context, while the other
                            // fragments use view.getContext().
                            FCListViewAdapterSpecifications adapter = new FCListViewAdapterSpecifications(getActivity(), list);
                            lview.setAdapter(adapter);
                        } catch (Exception e) {
                            Controller.ReportException("FCSpecifications > MyThreadListener > " + e.getMessage());
                        }
                    }
                });
            }
        }, true);

        return view;
    }

    public interface MyThreadListener {
        void threadFinished();
    }

    public void executeTaskInSeparateThread(
            final FCSpecifications.MyThreadListener listener, final Boolean Cache) {
        // start the thread for executing task  in separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh list on each run, so the adapter never sees rows from an earlier run; if
                // anything below fails, the list stays empty or partial.
                list = new ArrayList<>();

                try {
                    Controller.followCode = getActivity().getIntent().getExtras().get("FollowCode").toString();
                    Result = Controller.CallSoapOrCache(getActivity().getIntent().getExtras().get("FollowCode").toString(), Cache);

                    TextView text_follow_code_title = (TextView) view.findViewById(R.id.text_follow_code_title);
                    TextView text_follow_code_subetitle = (TextView) view.findViewById(R.id.text_follow_code_subetitle);
                    TextView text_follow_code_subetitle_description = (TextView) view.findViewById(R.id.text_follow_code_subetitle_description);

                    TextView textView_postalcode_fc_specifications_footer_listview = (TextView) view.findViewById(R.id.textView_postalcode_fc_specifications_footer_listview);
                    TextView textView_tel_fc_specifications_footer_listview = (TextView) view.findViewById(R.id.textView_tel_fc_specifications_footer_listview);
                    TextView textView_address_fc_specifications_footer_listview = (TextView) view.findViewById(R.id.textView_address_fc_specifications_footer_listview);

                    JSONObject jo = new JSONObject(Result);
                    JSONObject json = new JSONObject(jo.getString("Result"));
                    // Both tables come from the same nested Result string: the first holds the
                    // header texts and the list rows, and the second holds one footer row.
                    JSONArray FirstTable1 = new JSONArray(json.getString("FirstTable\u06f1"));      //get list
                    JSONArray FirstTable2 = new JSONArray(json.getString("FirstTable\u06f2"));      //get footer

                    // Only the text "true", ignoring case, lets the rows below be read; the footer
                    // is read either way.
                    Boolean Type = Boolean.valueOf(jo.getString("Type"));

                    if (Type) {
                        //get data for listview items: Array1
                        JSONObject row;
                        for (int i = 0; i < FirstTable1.length(); i++) {
                            row = FirstTable1.getJSONObject(i);

                            // Row 0 fills the subtitle (field name) and its description (value),
                            // row 1 fills only the title (value), and rows from index 2 on become
                            // list entries; for example, 5 rows give 3 entries.
                            if (i > 1) {
                                HashMap hData = new HashMap<>();

                                String key = row.names().getString(0);
                                // Kept as a Spanned rather than a String, so the formatting parsed
                                // by Html.fromHtml stays for display.
                                Spanned value = Html.fromHtml(row.get(row.names().getString(0)).toString());

                                hData.put("First", key);
                                hData.put("Second", value);

                                list.add(hData);
                            } else {
                                if (i == 0) {
                                    text_follow_code_subetitle.setText(row.names().getString(0));    //First row with header
                                    text_follow_code_subetitle_description.setText(row.get(row.names().getString(0)).toString());

                                } else {
                                    text_follow_code_title.setText(row.get(row.names().getString(0)).toString());

                                }
                            }
                        }
                    }

                    //get data for listview footer items:  Array2
                    JSONObject row = FirstTable2.getJSONObject(0);
                    // The footer is read from the first row of the second table by the fixed names
                    // PostalCode, Tel and Address; a missing name throws, and the footer fields
                    // after it are not set.
                    String value = row.get("PostalCode").toString();
                    textView_postalcode_fc_specifications_footer_listview.setText(value);

                    value = row.get("Tel").toString();
                    textView_tel_fc_specifications_footer_listview.setText(value);

                    value = row.get("Address").toString();
                    textView_address_fc_specifications_footer_listview.setText(value);


                } catch (Exception e) {
                    Controller.ReportException("FCSpecifications > executeTaskInSeparateThread > " + e.getMessage());
                }

                // Runs after the catch, so the adapter is attached even when fetching or parsing
                // fails.
                listener.threadFinished();

            }
        }).start();
    }

}
