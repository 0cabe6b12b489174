/*
 * Binds message rows, each a HashMap keyed by the Items constants, to list row views for
 * MessagesActivity. MessagesActivity owns the shared list: it adds, marks and removes rows, then
 * calls notifyDataSetChanged. getView reuses row views through a ViewHolder kept in the view tag,
 * copies each column into a TextView, and picks the read and severity icons from the Seen and
 * Severity values. getItem and getSeen return the Index and Seen strings at a position. setSeen
 * sets the row's Seen value to "1" in place, so the next bind draws it as read.
 */
package ir.gov.gartevex.MyTax;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;

import java.util.ArrayList;
import java.util.HashMap;

class ListViewAdapterMessages  extends BaseAdapter{
    Activity activity;

    /**
     * Keys shared by this adapter, MessagesActivity and NewNotify when they build and read row
     * maps; the key for the date column is used only as a map key.
     */
    public class Items
    {
        public static final String TITLE_COLUMN = "Title";
        public static final String Message_COLUMN = "Message";
        public static final String SEVERITY_COLUMN = "Severity";
        public static final String SEEN_COLUMN = "Seen";
        public static final String DATE_COLUMN = "1395/05/26";
        public static final String INDEX_COLUMN = "Index";
    }

    /**
     * Held by reference, so rows that MessagesActivity adds to or removes from its list show here
     * after notifyDataSetChanged.
     */
    public ArrayList<HashMap> list;

    public ListViewAdapterMessages(Activity a, ArrayList<HashMap> l) {

        this.activity= a;
        this.list=l;
    }

    @Override
    public int getCount()
    {
        return this.list.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the shown callers find rows by position or by the Index value
        // from getItem.
        return 0;
    }
    @Override
    public Object getItem(int index)
    {
        HashMap listItem = list.get(index);
        // Returns the row's Index string rather than the map; MessagesActivity uses it as the
        // database key for a swipe action.
        return listItem.get(Items.INDEX_COLUMN).toString();
    }
    public Object getSeen(int index)
    {
        HashMap listItem = list.get(index);
        return listItem.get(Items.SEEN_COLUMN).toString();
    }
    /**
     * Changes only the in-memory row; the caller writes the database itself and must call
     * notifyDataSetChanged before the icon changes.
     */
    public Object setSeen(int index)
    {
        HashMap listItem = list.get(index);
        //set seen value
        listItem.put(Items.SEEN_COLUMN,"1");
        return listItem.get(Items.SEEN_COLUMN).toString();
    }
    private class ViewHolder {
        TextView txtTitle;
        TextView txtMessage;
        TextView txtIndex;
        TextView txtSeen;
        TextView txtDate;
        ImageView imgIsSeen;
        ImageView imgSeverity;
    }
    /**
     * Only a newly inflated row pays for findViewById; a reused row gets its views back from the
     * ViewHolder in its tag.
     */
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflator = activity.getLayoutInflater();

        if (convertView == null)
        {

            // Inflated with no parent, so the layout params of the row's root element are not
            // applied.
            convertView = inflator.inflate(R.layout.listview_row_messages, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.textTitle);
            holder.txtMessage= (TextView) convertView.findViewById(R.id.textMessages);
            holder.imgIsSeen=(ImageView)convertView.findViewById(R.id.imageMessage);
            holder.imgSeverity=(ImageView)convertView.findViewById(R.id.imageSeverityType);
            holder.txtIndex=(TextView)convertView.findViewById(R.id.textIndex);
            holder.txtSeen=(TextView)convertView.findViewById(R.id.textSeen);
            holder.txtDate=(TextView)convertView.findViewById(R.id.textDate);

            convertView.setMinimumHeight(95);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();

        }
        // Every column is read with toString, so a row missing any Items key throws
        // NullPointerException and cannot be drawn.
        HashMap currentListData = list.get(index);

        holder.txtTitle.setText(currentListData.get(Items.TITLE_COLUMN).toString());
        holder.txtMessage.setText(Html.fromHtml( currentListData.get(Items.Message_COLUMN).toString()));
        holder.txtIndex.setText(currentListData.get(Items.INDEX_COLUMN).toString());
        holder.txtSeen.setText(currentListData.get(Items.SEEN_COLUMN).toString());
        holder.txtDate.setText(currentListData.get(Items.DATE_COLUMN).toString());
        // Sizes are set again on every bind so a changed Controller.sizeFont() reaches reused
        // rows; the date is 4 sp smaller, e.g. 14 sp when sizeFont() returns 18.
        holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        holder.txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        holder.txtIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        holder.txtSeen.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        holder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont()-4);
        //is seen ?
        if(Integer.parseInt( currentListData.get(Items.SEEN_COLUMN).toString())==1)
        {//seen

            // Seen is parsed as an integer, so only 1 gets the read icon, any other number gets
            // the unread one, and non-numeric text throws NumberFormatException.
            holder.imgIsSeen.setBackground(ContextCompat.getDrawable(convertView.getContext(), R.drawable.read_notify));
        }
        else
        {//not seen
            holder.imgIsSeen.setBackground(ContextCompat.getDrawable(convertView.getContext(), R.drawable.message));
        }
        //severity
        if(Integer.parseInt( currentListData.get(Items.SEVERITY_COLUMN).toString())==1)
        {//informational
            // Severity 1 gets the informational icon, 2 the warning icon, and any other integer,
            // such as 0 or 3, falls through to critical.
            holder.imgSeverity.setBackground(ContextCompat.getDrawable(convertView.getContext(), R.drawable.informational));
        }
        else if (Integer.parseInt( currentListData.get(Items.SEVERITY_COLUMN).toString())==2)
        {//warning
            holder.imgSeverity.setBackground(ContextCompat.getDrawable(convertView.getContext(), R.drawable.warning));
        }
        else
        {//critical
            holder.imgSeverity.setBackground(ContextCompat.getDrawable(convertView.getContext(), R.drawable.critical));
        }

        return convertView;
    }


}
