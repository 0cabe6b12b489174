/*
 * An ArrayAdapter over ListView_Item rows that hands view creation to each item. Items report
 * their own view type, and getViewTypeCount equals the number of RowType values. Each getViewType
 * must therefore return 0 or 1.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ListViewAdapter extends ArrayAdapter<ListView_Item> {
    private LayoutInflater mInflater;

    public ListViewAdapter(Context context, List<ListView_Item> items) {
        // Resource 0 is passed because getView never uses ArrayAdapter's own inflation.
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(mInflater, convertView);
    }

    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }
}
