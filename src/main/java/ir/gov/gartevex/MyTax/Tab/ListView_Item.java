/*
 * Contract every list row keeps: a row-kind number and a view.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.view.LayoutInflater;
import android.view.View;

public interface ListView_Item {
    public int getViewType();
    public View getView(LayoutInflater inflater, View convertView);
}
