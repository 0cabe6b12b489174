/*
 * Loads the user's payment records on a worker thread and stores each as an ordered key/value map
 * in MainList. It then lists every shown record as a header row followed by key/value rows. When
 * the load ends, its listener posts to the main thread, which shows the first five records and, if
 * needed, the no-data or retry layout. The switches and the filter dialog choose one of three
 * views for FilterView: the first five, all, or a filter on collected status and tax source.
 * MainList, items, noData and the spinner lists are written by worker threads and read on the main
 * thread after a post.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payments extends Fragment implements View.OnClickListener {
    /**
     * Map keys tested by the type 3 filter; the load loop compares the same texts literally when
     * it reads fields.
     */
    private final static String TAG_Filter_Collected = "وصولی";
    private final static String TAG_Filter_Source = "منبع مالیات";
    MyThreadListener listener;
    /**
     * One LinkedHashMap per payment, in response order. ThreadFilterView casts entries back to
     * LinkedHashMap, so no other map type may be added.
     */
    ArrayList<Map<String, String>> MainList = new ArrayList<>();
    ListViewAdapter adapter;
    public ProgressBar progressBar = null;
    private ListView lview;
    Switch switchAll;
    Switch switchFilter;
    Switch switchFiveLast;
    View view;
    RelativeLayout filter;
    RelativeLayout getData;
    RelativeLayout noDataLayout;
    Button btnPay;
    /**
     * Set by the load thread and true only when a successful response holds an empty payment
     * array; the load listener reads it to show noDataLayout.
     */
    private boolean noData = false;

    List<String> spinnerArrayCollected = new ArrayList<String>();
    List<String> spinnerArraySource = new ArrayList<String>();

    private Spinner collectedSelect, sourceSelect;
    private TextView textViewFil1;
    private TextView textTitle;
    private TextView btnPositive;
    private TextView btnNegative;
    /**
     * Filter choices compared with record values by type 3; they are set from the dialog's
     * spinners when its positive button is pressed.
     */
    String spinnerCollectedValue = "";
    String spinnerSourceValue = "";

    public static Payments newInstance() {
        return new Payments();
    }

    /**
     * Becomes true once the first load finishes, so each later resume rebuilds the list with type
     * 1, the first five records, whichever switch is on.
     */
    boolean showOnResume = false;

    @Override
    public void onResume() {
        super.onResume();

        if (showOnResume)
            FilterView(MainList,1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_fragment_listview, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarTaxReturn);
        lview = (ListView) view.findViewById(R.id.listview_Main);

        switchAll = (Switch) view.findViewById(R.id.switchAll);
        switchAll.setOnClickListener(this);

        switchFiveLast = (Switch) view.findViewById(R.id.switchFiveLast);
        switchFiveLast.setOnClickListener(this);

        switchFilter = (Switch) view.findViewById(R.id.switchFilter);
        switchFilter.setOnClickListener(this);

        getData = (RelativeLayout) view.findViewById(R.id.getData);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.noData);

        filter = (RelativeLayout) view.findViewById(R.id.RelativeLayoutFilter);

        btnPay = (Button) view.findViewById(R.id.btnPay);

        Button btnGetData = (Button) view.findViewById(R.id.btnGetData);
        // Retry button: reloads with Cache false and replaces itself with the progress bar; the
        // shared listener decides afterwards whether to show it again.
        btnGetData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                executeTaskInSeparateThread(listener, false);
                progressBar.setVisibility(View.VISIBLE);
                getData.setVisibility(View.INVISIBLE);
            }
        });

        TextView fiveLast = (TextView) view.findViewById(R.id.FiveLast);
        fiveLast.setText("5 پرداختی آخر");

        listener = new MyThreadListener() {
            @Override
            public void threadFinished() {

                // threadFinished is called on the worker thread, so all view work is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FilterView(MainList,1);
                            showOnResume = true;

                            if (noData)
                                noDataLayout.setVisibility(View.VISIBLE);
                            else {
                                // The retry layout appears only when nothing was loaded, the
                                // response was not an empty array, and Controller.getDataPeyment
                                // is set.
                                if (MainList.size() == 0 && Controller.getDataPeyment)
                                    getData.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            Controller.ReportException("Payments > listener > " + ex.getMessage());
                        }
                    }
                });
            }
        };

        // The listener must be assigned before this first load, because the worker thread calls it
        // when it finishes.
        executeTaskInSeparateThread(listener, true);

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a fixed payment web page in an app that handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sadad.shaparak.ir/billpayment"));
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Raw text of the last response; it is static, so every Payments instance shares it.
     */
    public static String Result = "";

    /**
     * Cache goes straight to Controller.CallSoapOrCache: the first load passes true and the retry
     * button passes false.
     */
    private void executeTaskInSeparateThread(final MyThreadListener listener, final Boolean Cache) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject obj;

                    Result = Controller.CallSoapOrCache("Payments",Cache);
                    Log.d("Res",Result);
                    obj = new JSONObject(Result);

                    // The spinner lists are cleared and refilled on every load, so a second fetch
                    // repeats no entry; "همه" is the match-everything choice tested in
                    // ThreadFilterView.
                    spinnerArrayCollected.clear();
                    spinnerArraySource.clear();
                    spinnerArrayCollected.add("همه");
                    spinnerArrayCollected.add("وصول شد.");
                    spinnerArrayCollected.add("هنوز وصول نشده است.");

                    spinnerArraySource.add("همه");

                    // Boolean.valueOf is true only for the text "true" in any letter case; any
                    // other Type skips the parsing and leaves MainList as it was.
                    Boolean isSuccess = Boolean.valueOf(obj.getString("Type"));
                    if (isSuccess) {

                        // Result and Payment hold JSON as string values, so each one is parsed
                        // again from its text.
                        obj = new JSONObject(obj.getString("Result"));

                        JSONArray Payments = new JSONArray(obj.getString("Payment"));
                        // noData starts true and the first loop pass clears it, so it stays true
                        // only for an empty array; three elements end with false.
                        noData = true;
                        for (int i = 0; i < Payments.length(); i++) {
                            noData = false;

                            JSONObject jsonParentName = Payments.getJSONObject(i);
                            // Each element's array sits under a key that Controller.NumTabdil
                            // derives from the element index. Each array entry is an object whose
                            // first name is the field key.
                            JSONArray jsonarray = jsonParentName.getJSONArray(Controller.NumTabdil(String.valueOf(i), "p"));
                            obj = jsonarray.getJSONObject(0);

                            Map<String, String> papers = new LinkedHashMap<String, String>();
                            // The first entry is stored as raw text without Html.fromHtml, and
                            // later becomes the record's header row.
                            papers.put(obj.names().getString(0), obj.get(obj.names().getString(0)).toString());

                            for(int j=1; j<jsonarray.length(); j++)
                            {
                                obj = jsonarray.getJSONObject(j);

                                String TitleKey = obj.names().getString(0);
                                // Later values are turned from HTML into plain text before they
                                // are stored and compared below.
                                String TitleValue = Html.fromHtml(obj.get(obj.names().getString(0)).toString()).toString();

                                if (TitleKey.equals("وصولی") && TitleValue.equals("هنوز وصول نشده است.")) {
                                    // Resizes the filter layout on the UI thread when an unpaid
                                    // record is found.
                                    filter.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            filter.getLayoutParams().height = 360;
                                        }
                                    });
                                }

                                // If a key repeats, put replaces its value but the key keeps its
                                // first position in the LinkedHashMap.
                                papers.put(TitleKey, TitleValue);

                                // Each new tax source joins the source spinner once; sources A, B,
                                // A give the list: match-all entry, A, B.
                                if (obj.names().getString(0).equals("منبع مالیات") && !spinnerArraySource.contains(obj.get(obj.names().getString(0)).toString())) {
                                    spinnerArraySource.add(obj.get(obj.names().getString(0)).toString());

                                    spinnerSourceValue = obj.get(obj.names().getString(0)).toString();
                                }
                            }

                            // Records are appended in response order, and type 1 later takes the
                            // first five of that order.
                            MainList.add(papers);
                        }
                    }
                } catch (Exception ex) {
                    Controller.ReportException("Payments > executeTaskInSeparateThread > "+ ex.getMessage());

                }

                // This call sits outside the try, so the listener runs even after a parse or
                // network exception, and FilterView still clears the progress bar.
                listener.threadFinished();

            }
        });

        t.start();
    }

    /**
     * Turning off either the all switch or the five-last switch turns the other on and shows its
     * view. setChecked does not fire these click listeners, so the changes made here do not call
     * onClick again.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.switchAll:
                if (switchAll.isChecked()) {
                    switchFilter.setChecked(!switchAll.isChecked());
                    switchFiveLast.setChecked(!switchAll.isChecked());

                    FilterView(MainList,2);
                } else {
                    switchFiveLast.setChecked(!switchAll.isChecked());

                    FilterView(MainList,1);
                }
                break;
            case R.id.switchFiveLast:
                if (switchFiveLast.isChecked()) {
                    switchFilter.setChecked(!switchFiveLast.isChecked());
                    switchAll.setChecked(!switchFiveLast.isChecked());

                    FilterView(MainList,1);
                } else {
                    switchAll.setChecked(!switchFiveLast.isChecked());

                    FilterView(MainList,2);
                }
                break;
            case R.id.switchFilter:
                if (switchFilter.isChecked()) {
                    // switch to restore if the filter dialog is cancelled: 1 = all, 2 = five last
                    int position;
                    if (switchAll.isChecked()) {
                        position = 1;
                    }else if (switchFiveLast.isChecked()) {
                        position = 2;
                    }
                    else
                        position = 0;
                    // A final copy that the cancel listener can read; if it is 0, cancelling
                    // leaves both switches off.
                    final int finalPosition = position;

                    // Both other switches go off while the dialog is open, and the list keeps its
                    // current rows until the positive button is pressed.
                    switchFiveLast.setChecked(!switchFilter.isChecked());
                    switchAll.setChecked(!switchFilter.isChecked());

                    // A new dialog is built each time the filter is switched on; its spinners show
                    // the lists from the last load.
                    final MaterialDialog dialog = new MaterialDialog.Builder(view.getContext())
                            .customView(R.layout.filter, false)
                            .backgroundColor(Color.WHITE)
                            .build();

                    collectedSelect = (Spinner) dialog.getCustomView().findViewById(R.id.spinnerYears);
                    sourceSelect = (Spinner) dialog.getCustomView().findViewById(R.id.spinnerSource);
                    textTitle = (TextView) dialog.getCustomView().findViewById(R.id.text_title);
                    btnPositive = (TextView) dialog.getCustomView().findViewById(R.id.btn_Positive);
                    btnNegative = (TextView) dialog.getCustomView().findViewById(R.id.btn_Negative);

                    textTitle.setText("اعمال فیلتر در نمایش پرداخت ها");
                    textViewFil1 = (TextView) dialog.getCustomView().findViewById(R.id.textviewFil_1);
                    textViewFil1.setText("وصولی:");

                    ArrayAdapter<String> spinnerArrayAdapterCollected = new ArrayAdapter<String>(view.getContext(),
                            android.R.layout.simple_spinner_item, spinnerArrayCollected);

                    ArrayAdapter<String> spinnerArrayAdapterSource = new ArrayAdapter<String>(view.getContext(),
                            android.R.layout.simple_spinner_item, spinnerArraySource);

                    spinnerArrayAdapterCollected.setDropDownViewResource(R.layout.spinner_tax);
                    spinnerArrayAdapterSource.setDropDownViewResource(R.layout.spinner_tax);

                    collectedSelect.setAdapter(spinnerArrayAdapterCollected);
                    sourceSelect.setAdapter(spinnerArrayAdapterSource);

                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // String.valueOf, as a failed load leaves the spinners without items.
                            spinnerCollectedValue = String.valueOf(collectedSelect.getSelectedItem());
                            spinnerSourceValue = String.valueOf(sourceSelect.getSelectedItem());

                            FilterView(MainList,3);
                            dialog.dismiss();
                        }
                    });

                    // Cancel turns the filter off and restores the remembered switch without
                    // filtering again, because the shown rows still belong to that switch's view.
                    btnNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switchFilter.setChecked(false);

                            if (finalPosition == 1)
                                switchAll.setChecked(true);
                            else if (finalPosition == 2)
                                switchFiveLast.setChecked(true);

                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else {
                    // Turning the filter off selects five-last and shows the first five records;
                    // switchAll is not changed.
                    switchFiveLast.setChecked(!switchFilter.isChecked());
                    FilterView(MainList,1);
                }
                break;
        }
    }

    /**
     * Called on the load thread when executeTaskInSeparateThread ends, whether the load succeeded
     * or not.
     */
    private interface MyThreadListener {
        public void threadFinished();
    }

    private interface ThreadFilterListener {
        public void threadFinished();
    }

    /**
     * Hides the list behind the progress bar, builds the rows off the main thread, then posts back
     * to set a fresh adapter over items. Type 1 shows the first five, 2 shows all and 3 applies
     * the spinner filter; any other value leaves items empty.
     */
    private void FilterView(ArrayList<Map<String, String>> MainList, int Type) {
        progressBar.setVisibility(View.VISIBLE);
        lview.setVisibility(View.INVISIBLE);

        ThreadFilterView(new ThreadFilterListener() {
            @Override
            public void threadFinished() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // items was assigned on the worker thread before threadFinished posted
                            // this step, so the adapter wraps the list that thread built.
                            adapter = new ListViewAdapter(view.getContext(), items);
                            lview.setAdapter(adapter);

                            progressBar.setVisibility(View.INVISIBLE);
                            lview.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            Controller.ReportException("Payments > ThreadFilterListener > " + ex.getMessage());
                        }
                    }
                });
            }
        }, MainList, Type);

    }

    /**
     * Row list built anew by each ThreadFilterView run and read by FilterView's posted runnable.
     */
    private List<ListView_Item> items;

    private void ThreadFilterView(final ThreadFilterListener listener, final ArrayList<Map<String, String>> MainList, final int Type) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    items = new ArrayList<ListView_Item>();
                    Boolean isFirst = true;
                    ArrayList<LinkedHashMap<String, String>> finalList = new ArrayList<LinkedHashMap<String, String>>();
                    // count is the smaller of 5 and the list size: 12 records give 5, 3 give 3,
                    // none give 0.
                    int count = 5;
                    if (MainList.size() < 5)
                        count = MainList.size();
                    switch (Type) {
                        case 1:
                            for (int i = 0; i < count; i++) {
                                finalList.add((LinkedHashMap<String, String>) MainList.get(i));
                            }
                            break;
                        case 2:
                            for (int i = 0; i < MainList.size(); i++) {
                                finalList.add((LinkedHashMap<String, String>) MainList.get(i));
                            }
                            break;
                        case 3:
                            // A match-all choice on one side drops that side's test; collected
                            // match-all with source A keeps only records whose source equals A.
                            for (int i = 0; i < MainList.size(); i++) {
                                LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) MainList.get(i);

                                if (spinnerCollectedValue.equals("همه") && spinnerSourceValue.equals("همه"))
                                    finalList.add((LinkedHashMap<String, String>) MainList.get(i));
                                else if (spinnerCollectedValue.equals("همه")) {
                                    if (map.get(TAG_Filter_Source).equals(spinnerSourceValue))
                                        finalList.add((LinkedHashMap<String, String>) MainList.get(i));
                                } else if (spinnerSourceValue.equals("همه")) {
                                    if (map.get(TAG_Filter_Collected).equals(spinnerCollectedValue))
                                        finalList.add((LinkedHashMap<String, String>) MainList.get(i));
                                } else if (map.get(TAG_Filter_Collected).equals(spinnerCollectedValue) && map.get(TAG_Filter_Source).equals(spinnerSourceValue))
                                    finalList.add((LinkedHashMap<String, String>) MainList.get(i));
                            }
                            break;
                    }

                    // the first entry of each payment becomes its header row
                    for (Map<String, String> record : finalList) {
                        // isFirst resets for each record. LinkedHashMap iterates in insertion
                        // order, so a record {K: 7, L: x} yields the header "K: 7" and then the
                        // row L/x.
                        isFirst = true;
                        for (String key : record.keySet()) {
                            String value = record.get(key);
                            if (isFirst) {
                                items.add(new ListView_Header(key + ": " + value));
                                isFirst = false;
                            } else {
                                // Only non-header values pass through Html.fromHtml here; the
                                // header keeps the raw first value.
                                items.add(new ListView_ListItem(key, Html.fromHtml(value).toString()));
                            }
                        }
                    }

                } catch (Exception ex) {
                    Controller.ReportException("Payments > ThreadFilterView > " + ex.getMessage());
                }
                // Runs after the catch as well, so the posted step that sets the adapter and hides
                // the progress bar runs even after an exception.
                listener.threadFinished();
            }
        });

        t.start();
    }
}
