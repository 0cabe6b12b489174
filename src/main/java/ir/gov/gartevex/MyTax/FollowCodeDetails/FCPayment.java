/*
 * Lists the entries of the response's "Payment" array for the current follow code, grouped under
 * header rows. On view creation, a worker thread gets the response through
 * Controller.CallSoapOrCache with the cache flag true and adds one FCListView_Header, followed by
 * its FCListView_ListItem rows, to items for each entry. When the worker ends, successful or not,
 * a Runnable on the main looper attaches an FCListView_Adapter over items and shows the no-data
 * layout if noData is set. items and noData are written by the worker and read on the main thread
 * only after it signals.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FCPayment extends Fragment {


    public interface MyThreadListener
    {
        public void threadFinished();
    }
    /**
     * Raw response string; being static, it is shared by every instance.
     */
    public static String Result="";

    View view;
    private ListView lview;
    private List<FCListView_Item> items;
    RelativeLayout noDataLayout;
    /**
     * True only when Type is true and the array is empty; it stays false on failure, so an error
     * shows an empty list without the no-data layout.
     */
    private boolean noData=false;


    public FCPayment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fc_fragment_payment, container, false);

        // Declared final so the posted Runnable can use it; this local hides the lview field.
        final ListView lview = (ListView) view.findViewById(R.id.listview_Payment);
        items = new ArrayList<FCListView_Item>();


        noDataLayout=(RelativeLayout)view.findViewById(R.id.noData);

        executeTaskInSeparateThread(new MyThreadListener() {
            @Override
            public void threadFinished() {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Built on the main thread after the worker finished, so items is no
                            // longer being filled when it is wrapped.
                            ArrayAdapter<FCListView_Item> adapter = new FCListView_Adapter(view.getContext(), items);
                            if(noData){
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            lview.setAdapter(adapter);

                        }catch (Exception ex) {
                            Controller.ReportException("FCPayment > MyThreadListener > " + ex.getMessage());
                        }
                    }
                });
            }
        },true);


        return view;
    }

    public void executeTaskInSeparateThread(final MyThreadListener pListener,final Boolean Cache){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Controller.followCode=getActivity().getIntent().getExtras().get("FollowCode").toString();
                    Result=Controller.CallSoapOrCache(getActivity().getIntent().getExtras().get("FollowCode").toString(),Cache);

                    JSONObject temp=new JSONObject(Result);
                    JSONObject json=new JSONObject(temp.getString("Result"));

                    JSONArray nameArray = new JSONArray(json.getString("Payment"));
                    Boolean Type = Boolean.valueOf(temp.getString("Type"));
                    if (Type) {
                        // noData is set before the loop and cleared by the first iteration, so it
                        // stays true only for an empty array.
                        noData=true;
                        for (int i = 0; i < nameArray.length(); i++) {
                            noData=false;
                            JSONObject oneObject = nameArray.getJSONObject(i);
                            // Entry i holds one array under the key made from i by
                            // Controller.NumTabdil(…, "p"); for example, the first entry is looked
                            // up with NumTabdil("0","p").
                            JSONArray name2Array = oneObject.getJSONArray(Controller.NumTabdil(String.valueOf(i),"p"));
                            // Element 0 supplies the header, which is the value under the first
                            // name that names() returns. Elements from 1 onward become label/value
                            // rows keyed the same way, and any HTML in each value is reduced to
                            // plain text by Html.fromHtml.
                            JSONObject TempOneObject = name2Array.getJSONObject(0);
                            items.add(new FCListView_Header(TempOneObject.get(TempOneObject.names().getString(0)).toString()));
                            for (int j = 1; j < name2Array.length(); j++) {
                                TempOneObject = name2Array.getJSONObject(j);
                                items.add(new FCListView_ListItem(TempOneObject.names().getString(0),Html.fromHtml(TempOneObject.get(TempOneObject.names().getString(0)).toString()).toString()));
                            }
                        }

                    }

                }catch (Exception ex){
                    Controller.ReportException("FCPayment > executeTaskInSeparateThread > " + ex.getMessage());
                }
                // Also reached after the catch, so the adapter is always attached, even if the
                // list was only partly filled before parsing failed.
                pListener.threadFinished();
            }
        });
        thread.start();
    }
}
