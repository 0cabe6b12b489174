/*
 * Adapts a list of HashMaps to two-column ListView rows, reading each map's "First" and "Second"
 * entries into a label with a trailing colon and a value. Row views are recycled through a
 * ViewHolder kept in the view tag. Text sizes follow Controller.sizeFont(), with the label three
 * units smaller.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;
import java.util.HashMap;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

public class FCListViewAdapterSpecifications extends BaseAdapter {
    public ArrayList<HashMap> list;
    Activity activity;

    public FCListViewAdapterSpecifications(Activity activity,ArrayList<HashMap> list ){
        super();
        this.activity = activity;
        this.list=list;
    }


    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }
    public class Items
    {
        /**
         * Keys a caller must use when filling each map in the list.
         */
        public static final String FIRST_COLUMN  = "First";
        public static final String SECOND_COLUMN  = "Second";
    }

    /**
     * A recycled convertView already carries its ViewHolder, so findViewById runs only when a row
     * is first inflated.
     */
    public View getView(int position,View convertView,ViewGroup parent){
        ViewHolder holder;
        LayoutInflater inflater =  activity.getLayoutInflater();

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.fc_listview_row_specifications, null);
            holder = new ViewHolder();
            holder.txtFirst = (TextView) convertView.findViewById(R.id.FirstText);
            holder.txtSecond = (TextView) convertView.findViewById(R.id.SecondText);
            // Minimum height is 95 pixels and is set once, at inflation.
            convertView.setMinimumHeight(95);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap map = list.get(position);

        // Both keys must be present in every map; a missing key gives null, and toString() then
        // throws.
        holder.txtFirst.setText(map.get(Items.FIRST_COLUMN).toString()+":");
        holder.txtSecond.setText(map.get(Items.SECOND_COLUMN).toString());

        holder.txtFirst.setTextSize(COMPLEX_UNIT_SP, Controller.sizeFont()-3);
        holder.txtSecond.setTextSize(COMPLEX_UNIT_SP, Controller.sizeFont());

        return convertView;
    }
    private class ViewHolder
    {
        TextView txtFirst;
        TextView txtSecond;
    }
}
