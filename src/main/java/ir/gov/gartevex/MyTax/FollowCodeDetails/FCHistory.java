/*
 * Shows the status history for one follow code as a vertical card list that can be pulled to
 * refresh. On creation, and on each swipe refresh, a worker thread rebuilds five parallel string
 * lists from the JSON string returned by Controller.CallSoapOrCache for the intent's "FollowCode"
 * extra. The first load passes true as the cache flag and refreshes pass false. When the worker
 * ends, whether or not parsing failed, a Runnable posted to the main looper wraps those lists in a
 * new FCRecyclerViewAdapterHistory, attaches it and stops the refresh spinner. The list fields are
 * written by the worker thread and read on the main thread after it signals.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FCHistory extends Fragment {

    View view;
    FCRecyclerViewAdapterHistory adapter = null;
    String position;
    public static String Param;
    /**
     * Last raw response string; being static, it is shared by every instance of the fragment.
     */
    public static String Result="";
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Parallel lists: index i in each one describes the same history entry, and the adapter reads
     * all five at the same position.
     */
    ArrayList<String>myValuesDate,myValuesDescription,myValuesStatus,myValuesLastStatus,myValuesColorLastStatus;
    /**
     * Callback the worker thread calls once its run ends; it runs on that worker thread, so
     * implementations must post UI work to the main looper.
     */
    public interface MyThreadListener
    {
        public void threadFinished();
    }
    public FCHistory() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fc_fragment_history, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        GetDataFromServer(false);
                    }
                }
        );

        GetDataFromServer(true);
        return view;
    }
    /**
     * The cache flag is passed straight through to Controller.CallSoapOrCache; the initial load
     * uses true and a pull-to-refresh uses false.
     */
    private void GetDataFromServer(Boolean cache)
    {
        executeTaskInSeparateThread(new MyThreadListener() {
            @Override
            public void threadFinished() {
                // threadFinished runs on the worker thread, so all view and adapter work is posted
                // to the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // A fresh adapter is built each time rather than notifying the old
                            // one, because the worker replaced the list objects the old adapter
                            // holds.
                            adapter = new FCRecyclerViewAdapterHistory(
                                    getContext(),
                                    myValuesDate,
                                    myValuesDescription,
                                    myValuesStatus,
                                    myValuesLastStatus,
                                    myValuesColorLastStatus
                            );
                            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_history);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setAdapter(adapter);
                            LinearLayoutManager llm = new LinearLayoutManager(new FCMainActivity());
                            llm.setOrientation(LinearLayoutManager.VERTICAL);
                            recyclerView.setLayoutManager(llm);

                            ////////////////// For End progress to show
                            mSwipeRefreshLayout.setRefreshing(false);

                        } catch (Exception ex) {
                            // A failure is reported and not rethrown; the refresh spinner is
                            // stopped only when every earlier step in this block succeeds.
                            Controller.ReportException("FCHistory > GetDataFromServer > " + ex.getMessage());
                        }
                    }
                });
            }
        },cache);
    }
    /**
     * Runs the fetch and parse on a new thread and then calls pListener.threadFinished() on that
     * same thread in every case, since the catch only reports and falls through.
     */
    public void executeTaskInSeparateThread(final MyThreadListener pListener,final Boolean Cache){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lists are replaced rather than cleared, so an adapter built earlier
                    // keeps its old lists; made before the request, so a failed fetch leaves
                    // them empty, not null or stale.
                    myValuesDate=new ArrayList<String>();
                    myValuesDescription=new ArrayList<String>();
                    myValuesStatus=new ArrayList<String>();
                    myValuesLastStatus=new ArrayList<String>();
                    myValuesColorLastStatus=new ArrayList<String>();

                    // Stores the follow code in shared Controller state before the call; if
                    // getActivity() or the extras are unavailable, this throws into the catch and
                    // the lists stay empty.
                    Controller.followCode=getActivity().getIntent().getExtras().get("FollowCode").toString();
                    Result=Controller.CallSoapOrCache(getActivity().getIntent().getExtras().get("FollowCode").toString(),Cache);

                    // The response is JSON whose "Result" field is itself a JSON string, so it is
                    // parsed twice; the history array sits under a key of that inner object.
                    JSONObject temp=new JSONObject(Result);
                    JSONObject json=new JSONObject(temp.getString("Result"));

                    JSONArray nameArray2 = new JSONArray(json.getString("FirstTable۳"));

                    // Rows are added only when the outer "Type" field reads "true"
                    // (Boolean.valueOf ignores case and gives false for anything else); otherwise
                    // the lists stay empty and no cards are shown.
                    Boolean Type = Boolean.valueOf(temp.getString("Type"));
                    if (Type) {
                        for (int i = 0; i < nameArray2.length(); i++) {
                            JSONObject oneObject = nameArray2.getJSONObject(i);

                            myValuesDate.add(oneObject.getString("تاریخ"));
                            myValuesDescription.add(oneObject.getString("توضیحات"));
                            myValuesStatus.add(Controller.NumTabdil(oneObject.getString("شماره وضعیت"),"p"));

                            // Index 0 gets its own label and the #c5e6c7 background, and every
                            // later entry gets the other label and white; for example, three
                            // entries give the colors [#c5e6c7, #ffffff, #ffffff].
                            if(i>0){
                                myValuesLastStatus.add("شماره وضعیت:");
                                myValuesColorLastStatus.add("#ffffff");
                            }else{
                                myValuesLastStatus.add("آخرین وضعیت:");
                                myValuesColorLastStatus.add("#c5e6c7");
                            }
                        }
                    }

                }catch (Exception ex){
                    Controller.ReportException("FCHistory > executeTaskInSeparateThread > " + ex.getMessage());
                }
                // Placed after the try/catch so the UI callback runs even when fetching or parsing
                // throws.
                pListener.threadFinished();
            }
        });
        thread.start();
    }
}
