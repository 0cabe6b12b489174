/*
 * Loads the shareholder groups for the follow code carried in the host activity's intent and lists
 * them as a header row followed by key/value rows. onCreateView starts
 * executeTaskInSeparateThread, which fetches the response on a worker thread through
 * Controller.CallSoapOrCache, parses it into items and then calls the listener. The listener posts
 * to the main looper, builds an FCListView_Adapter over items and shows the no-data layout when
 * needed. items and noData are written by the worker and read only after threadFinished, and that
 * call is what orders the two threads.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FCShareholder extends Fragment {
    /**
     * Static, so the last raw response is shared by every instance of this fragment.
     */
    public static String Result = "";
    View view, headerView;
    private List<FCListView_Item> items;
    /**
     * Set only when Type is true: it is set true before the loop and cleared by the first table
     * entry, so it stays true only for an empty table. A false Type or a parse error leaves it
     * false, and no placeholder appears.
     */
    private boolean noData = false;
    RelativeLayout noDataLayout;
    private ListView lview;

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fc_fragment_shareholder, container, false);
        final ListView lview = (ListView) view.findViewById(R.id.listview_Shareholder);

        items = new ArrayList<>();
        noDataLayout = (RelativeLayout) view.findViewById(R.id.noData);

        // The true flag is passed unchanged to Controller.CallSoapOrCache.
        executeTaskInSeparateThread(new MyThreadListener() {
            @Override
            public void threadFinished() {
                // update UI after the thread finished - runs on UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        try {
                            FCListView_Adapter adapter = new FCListView_Adapter(view.getContext(), items);

                            if (noData)
                                noDataLayout.setVisibility(View.VISIBLE);

                            lview.setAdapter(adapter);
                        } catch (Exception e) {
                            Controller.ReportException("FCShareholder > MyThreadListener > " + e.getMessage());
                        }
                    }
                });
            }
        }, true);

        return view;
    }

    /**
     * Called once by the worker thread when fetching and parsing end, whether they succeeded or
     * not.
     */
    public interface MyThreadListener {
        public void threadFinished();
    }

    public void executeTaskInSeparateThread(
            final FCShareholder.MyThreadListener listener, final Boolean Cache) {
        // start the thread for executing task  in separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the fragment is detached, getActivity() returns null, and the resulting
                    // exception is caught below.
                    Controller.followCode = getActivity().getIntent().getExtras().get("FollowCode").toString();
                    Result = Controller.CallSoapOrCache(getActivity().getIntent().getExtras().get("FollowCode").toString(), Cache);

                    // The response is nested. The outer object's Result field is itself a JSON
                    // string that is parsed again, and the table inside it is also a string
                    // holding an array.
                    JSONObject jo = new JSONObject(Result);
                    JSONObject json = new JSONObject(jo.getString("Result"));
                    JSONArray FirstTable = new JSONArray(json.getString("FirstTable\u06f5"));

                    // Boolean.valueOf gives true only for the text "true", ignoring case; any
                    // other value leaves items empty.
                    Boolean Type = Boolean.valueOf(jo.getString("Type"));

                    if (Type) {
                        noData = true;
                        for (int i = 0; i < FirstTable.length(); i++) {
                            noData = false;
                            // Each table entry i wraps one array, keyed by Controller.NumTabdil
                            // applied to the index text; for example, entry 0 is read under
                            // NumTabdil("0", "p").
                            JSONArray FirstTableNo = FirstTable.getJSONObject(i).getJSONArray(Controller.NumTabdil(String.valueOf(i), "p"));
                            JSONObject row = FirstTableNo.getJSONObject(0);

                            String key = row.names().getString(0);
                            String value = row.get(row.names().getString(0)).toString();

                            // The group's first row becomes the header, shown as "name: value"
                            // using its first field.
                            items.add(new FCListView_Header(key + ": " + value));

                            // The rest of the group's rows become list items, with their values
                            // passed through Html.fromHtml to drop markup; for example, a group of
                            // 3 rows gives one header and two items.
                            for (int ii = 1; ii < FirstTableNo.length(); ii++) {
                                row = FirstTableNo.getJSONObject(ii);
                                String key1 = row.names().getString(0);
                                String value1 = Html.fromHtml(row.get(row.names().getString(0)).toString()).toString();

                                items.add(new FCListView_ListItem(key1, value1));
                            }
                        }
                    }

                } catch (Exception e) {
                    Controller.ReportException("FCShareholder > executeTaskInSeparateThread > " + e.getMessage());
                }

                // Placed after the try/catch so the UI callback runs even on failure; it then
                // shows whatever items were added before the error.
                listener.threadFinished();

            }
        }).start();
    }

}
