/*
 * Contract for FCListView_Adapter rows: a RowType ordinal plus a view that is built new or
 * refilled from convertView.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.view.LayoutInflater;
import android.view.View;

public interface FCListView_Item {
    public int getViewType();
    public View getView(LayoutInflater inflater, View convertView);
}
