/*
 * Payments creates one of these for each record entry after the first. It passes the entry key as
 * the label and the value with its HTML markup turned to plain text. getViewType returns the
 * LIST_ITEM ordinal, which sets it apart from header rows.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

/**
 * Key/value row: the label and the value, each in its own text view.
 */
public class ListView_ListItem implements ListView_Item {

    public final String label;
    public final String value;

    public ListView_ListItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public int getViewType() {
        return ListViewAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.listview_row, null);
        } else {
            view = convertView;
        }

        TextView Firsttext = (TextView) view.findViewById(R.id.FirstText);
        TextView Secondtext = (TextView) view.findViewById(R.id.SecondText);

        Firsttext.setText(label+":");
        Secondtext.setText(value);
        Firsttext.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        Secondtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        return view;
    }
}
