/*
 * Backs the list of other active sessions. Each ActiveSessionItem becomes one
 * listview_row_active_session row that shows its model and its Android version text, sized from
 * Controller.sizeFont. The Session id is not drawn, but getItem returns the whole item, Session
 * included.
 */
package ir.gov.gartevex.MyTax.Setting;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;

@SuppressWarnings("all")
public class ListViewAdapterActiveSession extends BaseAdapter {
    Activity activity;
    /**
     * Shared with the caller, which must call notifyDataSetChanged after changing it.
     */
    public ArrayList<ActiveSessionItem> list;


    public ListViewAdapterActiveSession(Activity activity, ArrayList<ActiveSessionItem> list) {
        super();
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ActiveSessionItem item = list.get(position);
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder viewHolder = new ViewHolder();

        // A new row is inflated on each call, whatever convertView holds.
        convertView = inflater.inflate(R.layout.listview_row_active_session, null);

        viewHolder.txtModel = (TextView) convertView.findViewById(R.id.textModelSession);
        viewHolder.txtSDK = (TextView) convertView.findViewById(R.id.textSdkSession);

        viewHolder.txtModel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        // The version line is drawn 2 sp smaller than the model line.
        viewHolder.txtSDK.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont() - 2);

        convertView.setTag(viewHolder);
        viewHolder.txtModel.setText(item.Model);
        viewHolder.txtSDK.setText(item.SDK);

        return convertView;
    }

    @SuppressWarnings("all")
    private class ViewHolder {
        TextView txtModel;
        TextView txtSDK;
    }
}
