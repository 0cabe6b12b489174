/*
 * Header row for the list: shows one string in a reused or newly inflated header layout. Payments
 * builds one for each record from that record's first key and value.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

public class ListView_Header implements ListView_Item {

    private final String name;

    public ListView_Header(String name) {
        this.name = name;
    }

    @Override
    public int getViewType() {
        return ListViewAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.listview_header, null);
        } else {
            view = convertView;
        }

        TextView text = (TextView) view.findViewById(R.id.text_listview_Header);
        text.setText(name);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        return view;
    }

}
