/*
 * Lists the user's follow codes and opens the details for a chosen one. onCreateView attaches a
 * ListViewAdapterFollowCode over followCodeArrayList and starts a cached "Follow" fetch. That
 * fetch's worker posts each parsed row to the main thread, then the listener hides the progress
 * bar and shows the get-data panel if the list stayed empty. Tapping a row fills the shared intent
 * field, shows a progress dialog and fetches that code on another thread. The details listener
 * then dismisses the dialog, reads the static Result and starts FCMainActivity. The details
 * callback relies on the click handler having set intent and materialDialog first.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.InternetConnection;
import ir.gov.gartevex.MyTax.FollowCodeDetails.FCMainActivity;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowCode extends Fragment {

    /**
     * Static and written by both the list worker and the details worker, so it holds whichever
     * reply was stored last.
     */
    static String Result = "";
    View view;
    RelativeLayout getData;
    /**
     * The single adapter sits at index 0. onResume refreshes it, relying on onCreateView having
     * run earlier in the fragment lifecycle.
     */
    ListViewAdapterFollowCode[] adapterFollowCodes;
    MaterialDialog materialDialog;
    Intent intent;
    /**
     * Assigned in onCreateView before the first fetch. The button handler reads this field only at
     * click time.
     */
    MyThreadListener listener;
    private ArrayList<FollowCodeItem> followCodeArrayList;

    public static FollowCode newInstance() {
        return new FollowCode();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapterFollowCodes[0].notifyDataSetChanged();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_fragment_follow_code, container, false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarFollowCode);
        // The adapter keeps this same list object, so rows added to it show after
        // notifyDataSetChanged.
        followCodeArrayList = new ArrayList<>();
        getData = (RelativeLayout) view.findViewById(R.id.getData);

        Button btnGetData = (Button) view.findViewById(R.id.btnGetData);
        btnGetData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A button-started fetch bypasses the cache. The progress bar is shown and the
                // get-data panel hidden until the listener finds the list empty again.
                executeTaskInSeparateThread(listener, false);
                progressBar.setVisibility(View.VISIBLE);
                getData.setVisibility(View.INVISIBLE);
            }
        });

        // The adapter wraps followCodeArrayList itself; the worker thread posts each row with its
        // notifyDataSetChanged.
        adapterFollowCodes = new ListViewAdapterFollowCode[]{
                new ListViewAdapterFollowCode(getActivity(), followCodeArrayList)};

        ListView listView = (ListView) view.findViewById(R.id.listview_FollowCode);
        listView.setAdapter(adapterFollowCodes[0]);

        listener = new MyThreadListener() {

            //Once NON UI Thread is finished initializing customized data, notify the List View adapter that data has changed
            @Override
            public void threadFinished() {
                //Post the task to the UI Thread, which will execute it once it is idle
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adapterFollowCodes[0].notifyDataSetChanged();
                            progressBar.setVisibility(View.INVISIBLE);
                            // An empty list after the fetch brings back the get-data panel,
                            // whether the cause was a failure or a Type that was not true.
                            if(adapterFollowCodes[0].getCount() == 0){
                                getData.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Controller.ReportException("FollowCode > listener > " + e.getMessage());
                        }
                    }
                });
            }
        };

        // The first load passes Cache true, unlike the button, which passes false.
        executeTaskInSeparateThread(listener, true);

        final ListenerThreadFolloCodeDetails listenerDetails = new ListenerThreadFolloCodeDetails() {
            @Override
            public void threadFinished() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before parsing, so it closes even when parsing
                        // throws.
                        materialDialog.dismiss();
                        try {
                            // Reads the static Result that ThreadFolloCodeDetails stored just
                            // before calling back.
                            JSONObject obj = new JSONObject(Result);
                            Boolean Type = Boolean.valueOf(obj.getString("Type"));

                            // When Type is not true, only the dialog is closed and no activity
                            // starts.
                            if (Type) {
                                JSONObject obj2 = new JSONObject(obj.getString("Result"));
                                /*------------------------------------FirstTable-------------------------------------*/
                                JSONArray array = new JSONArray(obj2.getString("FirstTable"));
                                // Only the first row of FirstTable decides the "Personal" extra.
                                JSONObject jsonChildNode = array.getJSONObject(0);
                                // tprType is converted with mode "e" and compared to "1". The
                                // result picks one of two fixed labels for the "Personal" extra.
                                if ("1".equals(Controller.NumTabdil(jsonChildNode.getString("tprType"), "e"))) {
                                    intent.putExtra("Personal", "\u0634\u0631\u06a9\u0627\u0621");
                                } else {
                                    intent.putExtra("Personal", "اعضاء");
                                }
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            // An error message mentioning an unresolved host also opens
                            // InternetConnection with the MainActivity flag. Every error is
                            // reported either way.
                            if (e.getMessage().contains("Unable to resolve host")) {
                                Intent intent = new Intent(getActivity(), InternetConnection.class);
                                intent.putExtra("MainActivity", true);
                                startActivity(intent);
                            }
                            Controller.ReportException("FollowCode > ListenerThreadFolloCodeDetails > " + e.getMessage());
                        }
                    }
                });
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Stored in a field so the details callback can add the "Personal" extra and start
                // it later. Status and FollowCode come from row i of the same list the adapter
                // shows.
                intent = new Intent(v.getContext(), FCMainActivity.class);
                intent.putExtra("Status", followCodeArrayList.get(i).Status);
                intent.putExtra("FollowCode", followCodeArrayList.get(i).FollowCode);
                // Shown before the thread starts, so the callback's dismiss always finds a dialog.
                showIndeterminateProgressDialog(false);
                ThreadFolloCodeDetails(listenerDetails, followCodeArrayList.get(i).FollowCode);
            }
        });

        return view;
    }

    /**
     * Rows are not added on the worker thread. Each row is posted to the main looper, and
     * threadFinished posts its own runnable afterwards from the same thread. Messages on one
     * looper run in posting order, so the listener's empty check sees every row.
     */
    public void executeTaskInSeparateThread(final MyThreadListener listener, final boolean Cache) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Result = Controller.CallSoapOrCache("Follow", Cache);
                    JSONObject obj = new JSONObject(Result);
                    Boolean Type = Boolean.valueOf(obj.getString("Type"));

                    if (Type) {
                        JSONObject obj2 = new JSONObject(obj.getString("Result"));
                        /*------------------------------------FirstTable-------------------------------------*/
                        JSONArray array = new JSONArray(obj2.getString("FirstTable"));

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonChildNode = array.getJSONObject(i);
                            // tprstatus is kept both as an int and as the raw string. A
                            // non-numeric tprstatus or tprType throws, and rows already posted
                            // stay in the list.
                            final FollowCodeItem item = new FollowCodeItem(Integer.parseInt(jsonChildNode.getString("tprstatus")),
                                    jsonChildNode.getString("tprFollowCode"),
                                    jsonChildNode.getString("tprName"),
                                    jsonChildNode.getString("tprstatus"),
                                    Boolean.valueOf(jsonChildNode.getString("Enabled")),
                                    Integer.parseInt(jsonChildNode.getString("tprType")));
                            // The attached adapter wraps this list, so each row is added on the UI
                            // thread together with its notifyDataSetChanged.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    followCodeArrayList.add(item);
                                    adapterFollowCodes[0].notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Controller.ReportException("FollowCode > executeTaskInSeparateThread > " + e.getMessage());
                }
                listener.threadFinished();
            }
        });
        thread.start();
    }

    /**
     * Keeps the dialog in materialDialog so the details callback can dismiss it.
     */
    private final void showIndeterminateProgressDialog(boolean horizontal) {
        // Built with getContext(), so the fragment must be attached when a row is tapped.
        materialDialog = new MaterialDialog.Builder(getContext())
                .title("دریافت اطلاعات")
                .titleColor(Color.BLACK)
                .content(R.string.please_wait)
                .contentColor(Color.BLACK)
                .progress(true, 0)
                .backgroundColor(Color.WHITE)
                .progressIndeterminateStyle(horizontal).show();
    }

    /**
     * Stores the code converted with mode "e" in Controller.followCode. It then passes the raw
     * code as the first argument of CallSoapOrCache with the cache allowed.
     */
    public void ThreadFolloCodeDetails(final ListenerThreadFolloCodeDetails listener, final String followCode) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Controller.followCode = Controller.NumTabdil(followCode, "e");
                    Result = Controller.CallSoapOrCache(followCode, true);
                } catch (Exception e) {
                    // Result takes the exception text, so the callback does not parse the reply of
                    // another call, and an unresolved host still leads to InternetConnection.
                    Result = e.toString();
                    Controller.ReportException("FollowCode > ThreadFolloCodeDetails > " + e.getMessage());
                }
                // Called after success or failure, so the dialog is always dismissed.
                listener.threadFinished();
            }
        });
        thread.start();
    }

    public interface MyThreadListener {
        void threadFinished();
    }

    public interface ListenerThreadFolloCodeDetails {
        void threadFinished();
    }

}
