/*
 * Renders TaxNewsItem rows as one TextViewEx line joining the reference title and the news title.
 * Like the follow-code adapter, it inflates a new row on each call, and a null entry gets the
 * setting_line layout.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.TextViewEx;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;

@SuppressWarnings("all")
public class ListViewAdapterTaxNews extends BaseAdapter {
    Activity activity;
    public ArrayList<TaxNewsItem> list;


    public ListViewAdapterTaxNews(Activity activity, ArrayList<TaxNewsItem> list) {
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

    public View getView(int position, View convertView, ViewGroup parent) {
        final TaxNewsItem item = list.get(position);
        LayoutInflater inflater = activity.getLayoutInflater();

        if (item == null) {
            return inflater.inflate(R.layout.setting_line, null);
        } else {
            ViewHolder viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.listview_row_tax_news, null);

            viewHolder.txtNews = (TextViewEx) convertView.findViewById(R.id.text_news);
            // The font size comes from Controller each time a row is built.
            viewHolder.txtNews.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
            // Append a colon to a non-empty reference title before the news title
            String str = item.RefTitle.trim();
            // For example, a RefTitle of " Source " becomes "Source:", giving "Source: " plus the
            // title. A title already ending in ":" is kept. An empty RefTitle leaves just a
            // leading space before the title.
            if (str.length() != 0 && !str.endsWith(":"))
                str = str.trim() + ":";
            viewHolder.txtNews.setText(str + " " + item.Title, true);
        }

        return convertView;
    }

    @SuppressWarnings("all")
    private class ViewHolder {
        TextViewEx txtNews;
    }
}
