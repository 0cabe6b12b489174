/*
 * Loads the tax-folder groups for the follow code in the host activity's intent and lists each
 * group as a header row followed by key/value rows. onCreateView starts a worker thread that
 * fetches through Controller.CallSoapOrCache, parses the TaxFolder table into items and sets
 * noData, then calls the listener. The listener posts to the main looper to attach an
 * FCListView_Adapter and show the no-data layout when needed. The worker's writes to items and
 * noData are read only after threadFinished.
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

public class FCTaxFolder extends Fragment {
    /**
     * Static, so the last raw response is shared by all instances of this fragment.
     */
    public static String Result = "";
    View view;
    private List<FCListView_Item> items;
    /**
     * Becomes true only when Type is true and the TaxFolder array is empty; a parse error or false
     * Type leaves it false.
     */
    private boolean noData = false;
    RelativeLayout noDataLayout;
    private ListView lview;

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fc_fragment_taxfolder, container, false);
        final ListView lview = (ListView) view.findViewById(R.id.listview_TaxFolder);

        items = new ArrayList<>();
        noDataLayout = (RelativeLayout) view.findViewById(R.id.noData);

        // The true flag is handed as is to Controller.CallSoapOrCache.
        executeTaskInSeparateThread(new MyThreadListener() {
            @Override
            public void threadFinished() {
                // update UI after the thread finished - runs on UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        try {
                            final FCListView_Adapter adapter = new FCListView_Adapter(view.getContext(), items);

                            if (noData)
                                noDataLayout.setVisibility(View.VISIBLE);

                            lview.setAdapter(adapter);
                        } catch (Exception e) {
                            Controller.ReportException("FCTaxFolder > MyThreadListener > " + e.getMessage());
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
            final FCTaxFolder.MyThreadListener listener, final Boolean Cache) {
        // start the thread for executing task  in separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Controller.followCode = getActivity().getIntent().getExtras().get("FollowCode").toString();
                    Result = Controller.CallSoapOrCache(getActivity().getIntent().getExtras().get("FollowCode").toString(), Cache);

                    JSONObject jo = new JSONObject(Result);
                    JSONObject json = new JSONObject(jo.getString("Result"));
                    // TaxFolder is stored as a string inside the doubly encoded Result, so it is
                    // parsed once more into an array.
                    JSONArray TaxFolder = new JSONArray(json.getString("TaxFolder"));

                    Boolean Type = Boolean.valueOf(jo.getString("Type"));

                    if (Type) {
                        noData = true;
                        for (int i = 0; i < TaxFolder.length(); i++) {
                            noData = false;
                            // Entry i holds one array keyed by Controller.NumTabdil of the index
                            // text; for example, entry 2 uses NumTabdil("2", "p").
                            JSONArray TaxFolderNo = TaxFolder.getJSONObject(i).getJSONArray(Controller.NumTabdil(String.valueOf(i), "p"));
                            JSONObject row = TaxFolderNo.getJSONObject(0);

                            // Unlike the shareholder list, the header shows only the first row's
                            // value, not its field name.
                            String value = row.get(row.names().getString(0)).toString();

                            items.add(new FCListView_Header(value));

                            // Rows from index 1 on become items; for example, a group of 4 rows
                            // yields one header and three items.
                            for (int ii = 1; ii < TaxFolderNo.length(); ii++) {
                                row = TaxFolderNo.getJSONObject(ii);
                                String key1 = row.names().getString(0);
                                String value1 = Html.fromHtml(row.get(row.names().getString(0)).toString()).toString();

                                items.add(new FCListView_ListItem(key1, value1));
                            }
                        }
                    }

                } catch (Exception e) {
                    Controller.ReportException("FCTaxFolder > executeTaskInSeparateThread > " + e.getMessage());
                }

                // Always reached after the try/catch, so the UI shows any items parsed before an
                // error.
                listener.threadFinished();

            }
        }).start();
    }

}
