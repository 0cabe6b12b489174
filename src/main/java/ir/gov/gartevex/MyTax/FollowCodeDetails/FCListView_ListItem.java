/*
 * Inflates fc_listview_row only when no convertView is passed; otherwise it refills the recycled
 * row, which is always of the LIST_ITEM type.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

/**
 * Label/value row: the label is shown with a trailing colon, then the value.
 */
public class FCListView_ListItem implements FCListView_Item {

    private final String label;
    private final String value;


    public FCListView_ListItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public int getViewType() {
        return FCListView_Adapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            // Without a ViewHolder, both findViewById lookups repeat on every bind.
            view = inflater.inflate(R.layout.fc_listview_row, null);
        } else {
            view = convertView;
        }

        TextView txtFirst = (TextView) view.findViewById(R.id.FirstText);
        TextView txtSecond = (TextView) view.findViewById(R.id.SecondText);
        txtFirst.setText(label+":");
        txtSecond.setText(value);

        // Both sizes are read from Controller.sizeFont() at bind time, with the label three units
        // smaller than the value.
        txtFirst.setTextSize(COMPLEX_UNIT_SP, Controller.sizeFont()-3);
        txtSecond.setTextSize(COMPLEX_UNIT_SP, Controller.sizeFont());

        // A minimum height of 95 pixels is applied on every bind, recycled rows included.
        view.setMinimumHeight(95);
        return view;
    }

}
