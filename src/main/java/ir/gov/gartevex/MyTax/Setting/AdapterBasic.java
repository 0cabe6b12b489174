/*
 * Backs the settings ListViews with a list of BasicItem rows. A null entry draws the setting_line
 * separator, and any other entry draws a setting_basic_item row. getView shows the header, title,
 * description and switch according to the item's Type, Switch, Checked and Color, and sizes the
 * text from Controller.sizeFont. The list is shared with the caller, which changes it and then
 * calls notifyDataSetChanged.
 */
package ir.gov.gartevex.MyTax.Setting;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;

@SuppressWarnings("all")
public class AdapterBasic extends BaseAdapter {
    Activity activity;
    /**
     * The same instance the caller passes in. The caller fills and clears it; this adapter only
     * reads it.
     */
    public ArrayList<BasicItem> list;


    public AdapterBasic(Activity activity, ArrayList<BasicItem> list) {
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

    /**
     * Each call inflates a new view whatever convertView holds, so a separator view is never
     * handed back as a settings row, or a settings row as a separator.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        BasicItem item = list.get(position);
        LayoutInflater inflater = activity.getLayoutInflater();

        // Null entries count as positions like any other row; they only draw a divider.
        if (item == null) {
            return inflater.inflate(R.layout.setting_line, null);
        } else {
            ViewHolder viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.setting_basic_item, null);

            viewHolder.txtHeader = (TextView) convertView.findViewById(R.id.headerBasicItem);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.titleBasicItem);
            viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.descriptionBasicItem);
            viewHolder.swItem = (Switch) convertView.findViewById(R.id.switchBasicItem);

            viewHolder.txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
            viewHolder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
            // The description is drawn 2 sp smaller than the header and the title.
            viewHolder.txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont() - 2);

            // A header shows only its header text; a plain row has no description.
            if (item.Type == 0) {
                viewHolder.txtHeader.setText(item.Title);
                viewHolder.txtTitle.setVisibility(View.GONE);
                viewHolder.txtDescription.setVisibility(View.GONE);
            } else {
                viewHolder.txtHeader.setVisibility(View.GONE);
                viewHolder.txtTitle.setText(item.Title);
                if (item.Type == 1)
                    viewHolder.txtDescription.setText(item.Description);
                else
                    viewHolder.txtDescription.setVisibility(View.GONE);
            }

            // Color.parseColor throws IllegalArgumentException for text it cannot read, such as an
            // unknown colour name.
            if (item.Color != null)
                viewHolder.txtTitle.setTextColor(Color.parseColor(item.Color));

            // The switch only shows Checked; nothing in this adapter listens for changes to it.
            viewHolder.swItem.setVisibility(item.Switch ? View.VISIBLE : View.GONE);
            viewHolder.swItem.setChecked(item.Checked);

            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @SuppressWarnings("all")
    private class ViewHolder {
        TextView txtHeader;
        TextView txtTitle;
        TextView txtDescription;
        Switch swItem;
    }
}
