/*
 * Loads tax return records in the background and shows them in a list, with switches and a dialog
 * that pick which records appear. A worker thread gets a JSON payload from
 * Controller.CallSoapOrCache, turns each record into an ordered key/value map kept in MainList,
 * and collects the year and source values for the filter spinners. FilterView then runs
 * ThreadFilterView on a second worker thread, which picks records by filter type and turns them
 * into header and field rows in items. Each worker reports through a listener whose callback is
 * posted to the main looper, where the views are updated. MainList, items and the spinner values
 * are fields shared between these threads and the main thread.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaxReturn extends Fragment implements View.OnClickListener {

    View view, headerView;
    /**
     * One LinkedHashMap per parsed record, in payload order; the filters only read it, and
     * ThreadFilterView casts each entry back to LinkedHashMap.
     */
    ArrayList<Map<String, String>> MainList = new ArrayList<>();
    Switch switchAll, switchFiveLast, switchFilter;
    private ListView lview;
    ListViewAdapter adapter;
    private Spinner yearsSelect, sourceSelect;
    /**
     * Static, so the last raw payload string is shared by every instance of this fragment and is
     * overwritten by each load.
     */
    public static String Result = "";
    TextView textTitle;
    private TextView btnPositive, btnNegative;
    /**
     * Set only by a load: true when Type is false and PayloadClass contains "NoData". It decides
     * whether noDataLayout or the getData retry layout is shown.
     */
    private boolean noData = false;
    private static final String TAG_Filter_YEARS = "سال عملکرد", TAG_Filter_Source = "منبع";
    public ProgressBar progressBar = null;
    RelativeLayout getData, noDataLayout;
    /**
     * Becomes true only after the first load has reported back, so onResume does not filter before
     * any data has been requested.
     */
    boolean showOnResume = false;
    List<String> spinnerArrayYears = new ArrayList<>(), spinnerArraySource = new ArrayList<>();
    /**
     * While loading, these track the last year and source added to the spinner lists; after the
     * dialog is confirmed they hold the user's picks.
     */
    String spinnerYearsValue = "", spinnerSourceValue = "";
    MyThreadListener listener;
    /**
     * Replaced by ThreadFilterView on each run and read by FilterView's main-thread callback once
     * that worker has finished.
     */
    private List<ListView_Item> items;

    @Override
    public void onResume() {
        super.onResume();
        // Redraws with filter 1, the first five records, whatever switch was on before the
        // fragment was paused.
        if (showOnResume)
            FilterView(MainList, 1);
    }

    public static TaxReturn newInstance() {
        return new TaxReturn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Only RESULT_OK shows a toast, with the "edittextvalue" extra of the returned intent.
        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(view.getContext(), returnedIntent.getStringExtra("edittextvalue"), Toast.LENGTH_SHORT).show();
        }
    }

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

        ((Button) view.findViewById(R.id.btnGetData)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads with Cache false, so the cache is not used. The progress bar replaces
                // the retry layout until the listener reports back.
                executeTaskInSeparateThread(listener, false);
                progressBar.setVisibility(View.VISIBLE);
                getData.setVisibility(View.INVISIBLE);
            }
        });
        listener = new MyThreadListener() {
            @Override
            public void threadFinished() {
                // threadFinished runs on the worker thread, and views may only be touched on the
                // main thread, so the work is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FilterView(MainList, 1);
                            showOnResume = true;
                            // noDataLayout is shown only when the payload marked no data. An empty
                            // MainList otherwise means the load failed, so the retry layout is
                            // shown.
                            if (noData) noDataLayout.setVisibility(View.VISIBLE);
                            else if (MainList.size() == 0)
                                getData.setVisibility(View.VISIBLE);

                        } catch (Exception ex) {
                            Controller.ReportException("TaxReturn > listener > " + ex.getMessage());
                        }
                    }
                });

            }
        };
        // The first load is allowed to use the cache. listener must already be assigned here,
        // because the worker calls it when it ends.
        executeTaskInSeparateThread(listener, true);
        return view;
    }

    private interface MyThreadListener {
        void threadFinished();
    }

    @Override
    public void onClick(View v) {
        // setChecked does not fire an OnClickListener, so the switches changed here do not
        // re-enter this method. For example, turning switchAll on clears the other two switches
        // and shows every record (filter 2); turning it off checks switchFiveLast and shows filter
        // 1.
        switch (v.getId()) {
            case R.id.switchAll: {
                if (switchAll.isChecked()) {
                    switchFilter.setChecked(!switchAll.isChecked());
                    switchFiveLast.setChecked(!switchAll.isChecked());
                    FilterView(MainList, 2);
                } else {
                    switchFiveLast.setChecked(!switchAll.isChecked());
                    FilterView(MainList, 1);
                }
            }
            break;
            case R.id.switchFiveLast: {
                // This mirrors switchAll: turning it on shows the first five records, and turning
                // it off checks switchAll and shows them all.
                if (switchFiveLast.isChecked()) {
                    switchFilter.setChecked(!switchFiveLast.isChecked());
                    switchAll.setChecked(!switchFiveLast.isChecked());
                    FilterView(MainList, 1);
                } else {
                    switchAll.setChecked(!switchFiveLast.isChecked());
                    FilterView(MainList, 2);
                }
            }
            break;

            case R.id.switchFilter: {
                if (switchFilter.isChecked()) {
                    int position = 0;
                    // Records which switch was on before the dialog (1 for switchAll, 2 for
                    // switchFiveLast, 0 for neither), so that cancelling can restore it.
                    if (switchAll.isChecked()) position = 1;
                    else if (switchFiveLast.isChecked()) position = 2;

                    switchFiveLast.setChecked(!switchFilter.isChecked());
                    switchAll.setChecked(!switchFilter.isChecked());

                    final int finalPosition = position;

                    // A new dialog and a new pair of spinners are built on every tap. The spinner
                    // fields point at this dialog's views.
                    final MaterialDialog dialog = new MaterialDialog.Builder(view.getContext())
                            .customView(R.layout.filter, false).backgroundColor(Color.WHITE).build();
                    yearsSelect = (Spinner) dialog.getCustomView().findViewById(R.id.spinnerYears);
                    sourceSelect = (Spinner) dialog.getCustomView().findViewById(R.id.spinnerSource);
                    textTitle = (TextView) dialog.getCustomView().findViewById(R.id.text_title);
                    btnPositive = (TextView) dialog.getCustomView().findViewById(R.id.btn_Positive);
                    btnNegative = (TextView) dialog.getCustomView().findViewById(R.id.btn_Negative);

                    textTitle.setText("اعمال فیلتر در نمایش اظهارنامه");

                    // Creating adapter for spinner
                    ArrayAdapter<String> yearsAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, spinnerArrayYears);
                    // Both adapters wrap the lists filled by the latest load, whose first entry is
                    // always "همه".
                    ArrayAdapter<String> sourceAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, spinnerArraySource);

                    // Drop down layout style
                    yearsAdapter.setDropDownViewResource(R.layout.spinner_tax);
                    sourceAdapter.setDropDownViewResource(R.layout.spinner_tax);

                    // attaching data adapter to spinner
                    yearsSelect.setAdapter(yearsAdapter);
                    sourceSelect.setAdapter(sourceAdapter);

                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming overwrites the values left over from loading, so the
                            // "همه" checks in filter 3 see what the user picked. String.valueOf,
                            // as a failed load leaves the spinners without items.
                            spinnerYearsValue = String.valueOf(yearsSelect.getSelectedItem());
                            spinnerSourceValue = String.valueOf(sourceSelect.getSelectedItem());

                            FilterView(MainList, 3);
                            // A new dialog is built on every tap of switchFilter, so this one is
                            // dismissed.
                            dialog.dismiss();
                        }
                    });

                    btnNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling unchecks switchFilter and re-checks the earlier switch.
                            // FilterView is not called, so the list keeps what it showed before
                            // the dialog opened.
                            switchFilter.setChecked(false);

                            switch (finalPosition) {
                                case 1:
                                    switchAll.setChecked(true);
                                    break;

                                case 2:
                                    switchFiveLast.setChecked(true);
                                    break;

                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Turning the filter off checks switchFiveLast and shows the first five
                    // records. switchAll stays unchecked, as turning the filter on had cleared it.
                    switchFiveLast.setChecked(!switchFilter.isChecked());
                    FilterView(MainList, 1);
                }
            }
        }
    }

    private void executeTaskInSeparateThread(final MyThreadListener listener, final Boolean Cache) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    // The Cache flag is passed straight through. The reply is kept in the static
                    // Result field before it is parsed.
                    Result = Controller.CallSoapOrCache("Ezharnameh", Cache);
                    JSONObject jsonObject = new JSONObject(Result);
                    // The spinner lists are cleared and refilled on every load, so tapping
                    // btnGetData after the first load repeats no entry; MainList is appended to,
                    // not cleared, as btnGetData shows only while it is empty.
                    spinnerArrayYears.clear();
                    spinnerArraySource.clear();
                    spinnerArrayYears.add("همه");
                    spinnerArraySource.add("همه");
                    // Boolean.valueOf returns true only for "true", ignoring case, so any other
                    // Type value takes the else branch.
                    if (Boolean.valueOf(jsonObject.getString("Type"))) {
                        noData = false;
                        // Both the "Result" and "TaxReturn" values are themselves JSON strings, so
                        // each is parsed a second time.
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Result"));
                        JSONArray arrayItems = new JSONArray(jsonObject2.getString("TaxReturn"));
                        for (int i = 0; i < arrayItems.length(); i++) {
                            // Record i sits under the key that Controller.NumTabdil returns for i
                            // and "p". Its value is an array of objects, and only the first key of
                            // each object is read.
                            JSONArray header = arrayItems.getJSONObject(i).getJSONArray(Controller.NumTabdil(String.valueOf(i), "p"));
                            JSONObject obj0 = header.getJSONObject(0);
                            Map<String, String> map = new LinkedHashMap<>();
                            // The first field is stored without HTML decoding and becomes the
                            // record's header row, since the LinkedHashMap keeps insertion order.
                            map.put(obj0.names().getString(0), obj0.get(obj0.names().getString(0)).toString());
                            for (int j = 1; j < header.length(); j++) {
                                JSONObject obj = header.getJSONObject(j);
                                // Later fields are HTML-decoded: for example {"B":"<b>y</b>"} is
                                // stored as B=y.
                                map.put(obj.names().getString(0), Html.fromHtml(obj.get(obj.names().getString(0)).toString()).toString());
                                // A year is added only when it differs from the one added just
                                // before it. For example, years 1400, 1400, 1399 give the list
                                // "همه", 1400, 1399.
                                if (obj.names().getString(0).equals(TAG_Filter_YEARS) && obj.get(obj.names().getString(0)).toString().compareTo(spinnerYearsValue) != 0) {
                                    spinnerArrayYears.add(obj.get(obj.names().getString(0)).toString());
                                    spinnerYearsValue = obj.get(obj.names().getString(0)).toString();
                                }
                                // A source is checked against the whole list, so each distinct
                                // source appears once.
                                if (obj.names().getString(0).equals(TAG_Filter_Source) && !spinnerArraySource.contains(obj.get(TAG_Filter_Source).toString())) {
                                    spinnerArraySource.add(obj.get(obj.names().getString(0)).toString());
                                    spinnerSourceValue = obj.get(obj.names().getString(0)).toString();
                                }
                            }
                            MainList.add(map);
                        }
                    } else {
                        if (jsonObject.getString("PayloadClass").contains("NoData"))
                            noData = true;
                    }
                } catch (Exception ex) {
                    Controller.ReportException("TaxReturn > executeTaskInSeparateThread > " + ex.getMessage());
                }
                listener.threadFinished();
            }
        }).start();

    }

    /**
     * TypeFilter 1 shows the first five records, 2 shows every record, and 3 applies the spinner
     * picks; any other value gives an empty list. The list is hidden behind the progress bar until
     * the worker reports back.
     */
    private void FilterView(ArrayList<Map<String, String>> MainList, int TypeFilter) {
        progressBar.setVisibility(View.VISIBLE);
        lview.setVisibility(View.INVISIBLE);
        ThreadFilterView(new ThreadFilterListener() {
            @Override
            public void threadFinished() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A new adapter is built over the items list that the finished worker
                            // left behind.
                            adapter = new ListViewAdapter(view.getContext(), items);
                            lview.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            lview.setVisibility(View.VISIBLE);

                        } catch (Exception ex) {
                            Controller.ReportException("TaxReturn > ThreadFilterListener > " + ex.getMessage());
                        }
                    }
                });

            }
        }, MainList, TypeFilter);
    }


    private interface ThreadFilterListener {
        void threadFinished();
    }

    @SuppressWarnings("ConstantConditions")
    private void ThreadFilterView(final ThreadFilterListener listener, final ArrayList<Map<String, String>> MainList, final int TypeFilter) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    // A new list is assigned before filtering, so rows from an earlier run are
                    // never kept.
                    items = new ArrayList<>();
                    ArrayList<Map<String, String>> finalList = new ArrayList<>();

                    //تعداد ردیف ها
                    int Count = 5;
                    if (MainList.size() < 5)
                        Count = MainList.size();

                    switch (TypeFilter) {
                        case 1: { //پنج تای آخر
                            for (int i = 0; i < Count; i++) {
                                LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) MainList.get(i);
                                // Only this case skips empty maps.
                                if (!MainList.get(i).isEmpty())
                                    finalList.add(map);
                            }
                        }
                        break;

                        case 2: { //کلی
                            for (int i = 0; i < MainList.size(); i++) {
                                LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) MainList.get(i);
                                finalList.add(map);
                            }
                        }
                        break;

                        case 3: { //اعمال فیلتر
                            for (int i = 0; i < MainList.size(); i++) {
                                LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) MainList.get(i);

                                // "همه" in a spinner puts no limit on that field. For example,
                                // year 1399 with source "همه" keeps only records whose
                                // TAG_Filter_YEARS value equals 1399.
                                if (spinnerYearsValue.equals("همه") && spinnerSourceValue.equals("همه")) {
                                    finalList.add(map);
                                } else {
                                    if (spinnerYearsValue.equals("همه")) {
                                        if (map.get(TAG_Filter_Source).equals(spinnerSourceValue)) {
                                            finalList.add(map);
                                        }
                                    } else if (spinnerSourceValue.equals("همه")) {
                                        if (map.get(TAG_Filter_YEARS).equals(spinnerYearsValue)) {
                                            finalList.add(map);
                                        }
                                    } else {
                                        if ((map.get(TAG_Filter_YEARS).equals(spinnerYearsValue)) && (map.get(TAG_Filter_Source).equals(spinnerSourceValue))) {
                                            finalList.add(map);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                        default:
                            break;
                    }

                    // Each chosen record becomes one ListView_Header built from its first entry as
                    // "key: value", then one ListView_ListItem for each remaining entry, in
                    // insertion order.
                    for (Map<String, String> item : finalList) {
                        String key, value;
                        boolean isFirst = true;
                        for (Iterator<String> it = item.keySet().iterator(); it.hasNext(); ) {
                            key = it.next();
                            value = item.get(key);
                            if (isFirst) {
                                items.add(new ListView_Header(key + ": " + value));
                                isFirst = false;
                            } else
                                items.add(new ListView_ListItem(key, Html.fromHtml(value).toString()));
                        }
                    }
                } catch (Exception ex) {
                    Controller.ReportException("TaxReturn > ThreadFilterView > " + ex.getMessage());
                }
                // Called after the catch, so the main-thread callback always runs, even after a
                // failure, with whatever rows were built.
                listener.threadFinished();
            }
        }).start();
    }
}
