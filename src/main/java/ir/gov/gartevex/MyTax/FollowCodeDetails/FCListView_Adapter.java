/*
 * Lets one ListView mix header rows and label/value rows: each FCListView_Item reports its row
 * type and builds its own view, and the adapter only forwards those calls to it.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class FCListView_Adapter extends ArrayAdapter<FCListView_Item> {

    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    private LayoutInflater mInflater;

    public FCListView_Adapter(Context context, List<FCListView_Item> items) {
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per RowType constant, so every item's ordinal must stay below
        // this count; ListView then hands back a convertView only from a row of the same type.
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

}
