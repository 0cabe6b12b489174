/*
 * Shows the user's tax debt tab. onCreateView inflates the view and starts a worker thread. The
 * worker fetches the "Debt" reply through Controller.CallSoapOrCache, posts the total-debt text,
 * fills items with one header and several key/value rows per TaxDebt entry, and then calls the
 * listener. The listener posts to the main looper, where an FCListView_Adapter over items is
 * attached and the progress bar is hidden. The adapter is built only after the worker has finished
 * adding rows.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.graphics.Color;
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
import ir.gov.gartevex.MyTax.FollowCodeDetails.FCListView_Adapter;
import ir.gov.gartevex.MyTax.FollowCodeDetails.FCListView_Header;
import ir.gov.gartevex.MyTax.FollowCodeDetails.FCListView_Item;
import ir.gov.gartevex.MyTax.FollowCodeDetails.FCListView_ListItem;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Debt extends Fragment {
    /**
     * Holds the raw text of the last reply. It is static, so every Debt instance shares it and
     * each fetch overwrites it.
     */
    public static String Result = "";
    public ProgressBar progressBar = null;
    ArrayList<Map<String, String>> MainList = new ArrayList<Map<String, String>>();
    View view;
    TextView textViewDebt;
    /**
     * Filled on the worker thread and wrapped by an adapter only inside the threadFinished
     * callback.
     */
    private List<FCListView_Item> items;
    private boolean noData = false;

    public static Debt newInstance() {
        return new Debt();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_fragment_listview, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBarTaxReturn);
        final ListView lview = (ListView) view.findViewById(R.id.listview_Main);

        LinearLayout layoutFilter = (LinearLayout) view.findViewById(R.id.layoutFilter);
        // INVISIBLE rather than GONE, so the hidden filter bar still takes up its layout space.
        layoutFilter.setVisibility(View.INVISIBLE);

        RelativeLayout RelativeLayoutFilter = (RelativeLayout) view.findViewById(R.id.RelativeLayoutFilter);
        RelativeLayoutFilter.setBackgroundColor(Color.parseColor("#3e7387"));

        textViewDebt = (TextView) view.findViewById(R.id.SumDebt);
        textViewDebt.setVisibility(View.VISIBLE);

        // A new list is made on each onCreateView, so a recreated view starts empty before its own
        // fetch fills it.
        items = new ArrayList<>();

        //Use a custom NON UI thread to initialize customized data
        executeTaskInSeparateThread(new MyThreadListener() {

            //Once NON UI Thread is finished initializing customized data, set the List View adapter
            @Override
            public void threadFinished() {
                //Post the task to the UI Thread, which will execute it once it is idle
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses Controller.context rather than the fragment's activity as the
                            // adapter's context.
                            FCListView_Adapter adapter = new FCListView_Adapter(Controller.context, items);
                            lview.setAdapter(adapter);
                            // This runs even when the fetch or parsing failed, because
                            // threadFinished is called after the catch. The bar then hides over an
                            // empty or partial list.
                            progressBar.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            Controller.ReportException("FCShareholder > MyThreadListener > " + e.getMessage());
                        }
                    }
                });
            }
        }, false);

        return view;
    }

    /**
     * Cache is passed straight to CallSoapOrCache, and onCreateView passes false. Any exception
     * from the call, the JSON parsing or parseDouble is reported and stops parsing. Rows added
     * before the failure stay in items, and the listener still runs.
     */
    private void executeTaskInSeparateThread(final MyThreadListener listener, final Boolean Cache) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Result = Controller.CallSoapOrCache("Debt", Cache);
                    JSONObject obj = new JSONObject(Result);
                    // Type arrives as a string. Boolean.valueOf is true only for "true", ignoring
                    // case, so any other value skips all parsing and leaves the list empty.
                    Boolean Type = Boolean.valueOf(obj.getString("Type"));
                    if (Type) {
                        // The Result field holds JSON text, which is parsed a second time into an
                        // object.
                        JSONObject obj2 = new JSONObject(obj.getString("Result"));
                        /*------------------------------------SumDebt-------------------------------------*/
                        JSONArray arraySumDebt = obj2.getJSONArray("SumDebt");
                        // Only the first element of SumDebt is read. An empty array throws here,
                        // and no rows are added.
                        JSONObject jsonChildNodeSumDebt = arraySumDebt.getJSONObject(0);
                        // Double.parseDouble below reads the value after NumTabdil with mode "e".
                        // A value it cannot parse throws NumberFormatException into the outer
                        // catch.
                        String sumDebt = Controller.NumTabdil(jsonChildNodeSumDebt.getString("Debt"), "e");

                        final String debtText;
                        // The comparison uses the parsed double, so "0" and "0.0" both choose the
                        // no-debt text. Any other amount is formatted with addComma, converted
                        // with mode "p" and shown with the currency suffix.
                        if (Double.parseDouble(sumDebt) == 0) {
                            debtText = "در حال حاضر بدهی مالیاتی برای شما یافت نشد.";
                        } else {
                            debtText = "مجموع بدهی شما: " + Controller.NumTabdil(Controller.addComma(Double.parseDouble(sumDebt)), "p") + " ریال";
                        }
                        // The text is set on the UI thread, as views may only be touched there.
                        textViewDebt.post(new Runnable() {
                            @Override
                            public void run() {
                                textViewDebt.setText(debtText);
                            }
                        });

                        /*------------------------------------TaxDebt-------------------------------------*/
                        JSONArray array = new JSONArray(obj2.getString("TaxDebt"));

                        // Each TaxDebt element adds one header and then one row for each further
                        // key, all appended to the same items list.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonChildNode = array.getJSONObject(i);

                            // The first key of each entry becomes a header, the rest become list items
                            int count = 0;
                            Iterator<String> iter = jsonChildNode.keys();
                            while (iter.hasNext()) {
                                // Which key becomes the header depends on the iteration order of
                                // keys() for that entry.
                                String key = iter.next();
                                try {
                                    if (count == 0) {
                                        items.add(new FCListView_Header(key + ": " + jsonChildNode.get(key)));
                                    } else {
                                        // Html.fromHtml followed by toString turns markup and
                                        // entities in the value into plain text.
                                        items.add(new FCListView_ListItem(key, Html.fromHtml(jsonChildNode.get(key).toString()).toString()));
                                    }
                                    // The count rises only after a successful add. If reading the
                                    // first key throws, the next key becomes the header instead.
                                    count = count + 1;
                                } catch (JSONException e) {
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    Controller.ReportException("Payments > executeTaskInSeparateThread > " + e.getMessage());
                }
                // Called after both success and failure, so the UI callback always runs once per
                // fetch.
                listener.threadFinished();
            }
        });
        thread.start();
    }

    private interface MyThreadListener {
        void threadFinished();
    }


}
