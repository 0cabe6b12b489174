/*
 * Section-header row for FCListView_Adapter that shows its name in fc_listview_header, reusing
 * convertView when one is given.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

public class FCListView_Header implements FCListView_Item {

    private final String name;

    public FCListView_Header(String name) {
        this.name = name;
    }

    @Override
    public int getViewType() {
        // This ordinal drives view recycling, so any convertView passed here comes from an earlier
        // header row.
        return FCListView_Adapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.fc_listview_header, null);
        } else {
            view = convertView;
        }
        TextView text = (TextView) view.findViewById(R.id.text_fc_listview_Header);
        text.setText(name);
        // The font size is reapplied on every bind so a recycled view picks up the current
        // Controller.sizeFont().
        text.setTextSize(COMPLEX_UNIT_SP, Controller.sizeFont());
        return view;
    }

}
