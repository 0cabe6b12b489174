/*
 * Lists tax news titles and opens a row's link in a browser when it is tapped. onCreateView wires
 * the adapter to taxNewsArrayList, then starts a worker that fetches "TaxNews" data. The worker
 * passes the text through Controller.NumTabdil and parses each row into a TaxNewsItem. Each row is
 * posted to the main looper to be added, and threadFinished posts one last runnable after them.
 * Because the looper runs posts in order, that runnable sees every row and shows the reload button
 * when the list is still empty.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.content.Intent;
import android.net.Uri;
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
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaxNews extends Fragment {
	MaterialDialog materialDialog;
	Intent intent;
	View view;
	MyThreadListener listener; //checking async task finished or not !
	/**
	 * Static, so the latest response text is shared by all instances.
	 */
	static String Result = "";
	ListViewAdapterTaxNews[] adapterTaxNews;

	private ArrayList<TaxNewsItem> taxNewsArrayList;
	RelativeLayout getData;
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {

		// Inflate a view
		view = inflater.inflate(R.layout.tab_fragment_tax_news, container, false);

		final ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.progressBarFollowCode);

		taxNewsArrayList = new ArrayList<>();

		getData=(RelativeLayout)view.findViewById(R.id.getData);
		Button btnGetData=(Button)view.findViewById(R.id.btnGetData);
		btnGetData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The reload bypasses the cache. It reads the listener field at click time; that
				// field is assigned before this view is returned.
				executeTaskInSeparateThread(listener,false); //reload without cache
				progressBar.setVisibility(View.VISIBLE);
				getData.setVisibility(View.INVISIBLE);
			}
		});

		adapterTaxNews = new ListViewAdapterTaxNews[]{new ListViewAdapterTaxNews(TaxNews.this.getActivity(), taxNewsArrayList)};
		ListView ListViewTaxNews = (ListView)view.findViewById(R.id.list_view_TaxNews);
		ListViewTaxNews.setAdapter(adapterTaxNews[0]);

		//checking async task finished or not !
		listener = new MyThreadListener() {
			@Override // we overridden to our thread listener !
			public void threadFinished() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							// The worker's rows were posted ahead of this, each with its own
							// notifyDataSetChanged.
							adapterTaxNews[0].notifyDataSetChanged();
							progressBar.setVisibility(View.INVISIBLE);
							// A finished fetch with zero rows reveals the reload button, whether
							// it came from an empty table, a false Type or an error.
							if (adapterTaxNews[0].getCount() == 0) {
								getData.setVisibility(View.VISIBLE);
							}
						} catch (Exception ex) {
							Controller.ReportException("TaxNews > listener > " + ex.getMessage());
						}
					}
				});
			}
		};
		executeTaskInSeparateThread(listener, true); //start background task

		//open news URL when clicked !
		ListViewTaxNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                // position can index taxNewsArrayList directly because the adapter is built on
                // that same list.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(taxNewsArrayList.get(position).Url));
                startActivity(browserIntent);
			}
		});

		return view;
	}

	public interface MyThreadListener
	{
		public void threadFinished(); //THIS METHOD WE OVERRIDDEN ON TOP !
	}


	public void executeTaskInSeparateThread(final MyThreadListener listener, final boolean Cache){
		new Thread(new Runnable() {

			//****************************************
			// ****** RUN METHOD ON BACKGROUND ******
			@Override
			public void run() {
				try {
					Result= Controller.NumTabdil(Controller.CallSoapOrCache("TaxNews",Cache),"e");

					JSONObject json = new JSONObject(Result);
					// Only the text "true", in any letter case, counts as success; otherwise no
					// rows are added.
					Boolean Type = Boolean.valueOf(json.getString( "Type"));

					if (Type) {

						JSONObject jsonObjResult = new JSONObject(json.getString("Result"));
						JSONArray jsonArray = new JSONArray(jsonObjResult.getString( "FirstTable"));

						for(int i=0; i<jsonArray.length(); i++ ) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Each row must carry RefTitle, title and URL; a missing key throws,
							// which stops the loop but keeps the rows already posted.
							final TaxNewsItem item = new TaxNewsItem(jsonObject.getString("RefTitle"),jsonObject.getString("title"),jsonObject.getString("URL"));
							// The shown adapter wraps this list, so each row is added on the UI
							// thread together with its notifyDataSetChanged.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									taxNewsArrayList.add(item);
									adapterTaxNews[0].notifyDataSetChanged();
								}
							});

						}
					}
				} catch (Exception ex)
				{
					// The error is only reported; the listener below still runs, so the progress
					// bar is hidden.
					Controller.ReportException("TaxNews > executeTaskInSeparateThread > " + ex.getMessage());
				}
				// notify the listener so the UI is updated on the main thread
				listener.threadFinished(); // ******** IMPORTANT *********

			}
		}).start();
	}



}
