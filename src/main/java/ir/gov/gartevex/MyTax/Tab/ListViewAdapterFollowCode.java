/*
 * Renders FollowCodeItem rows, reading directly the list it was given, so the owner's changes
 * appear after notifyDataSetChanged. Each getView inflates a fresh row and sets font sizes from
 * Controller. It then picks a status circle from Enabled and statusINT, a type label from Type,
 * and a description suffix for disabled rows. A null entry gets the setting_line layout instead.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;

@SuppressWarnings("all")
public class ListViewAdapterFollowCode extends BaseAdapter {
    Activity activity;
    public ArrayList<FollowCodeItem> list;


    public ListViewAdapterFollowCode(Activity activity, ArrayList<FollowCodeItem> list) {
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
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FollowCodeItem item = list.get(position);
        LayoutInflater inflater = activity.getLayoutInflater();

        if (item == null) {
            return inflater.inflate(R.layout.setting_line, null);
        }
        else {
            ViewHolder viewHolder = new ViewHolder();

            // A new row is inflated on each call, whatever convertView holds.
            convertView = inflater.inflate(R.layout.listview_row_followcode, null);

            viewHolder.txtFollowCode = (TextView) convertView.findViewById(R.id.text_follow_code);
            viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.text_follow_code_description);
            viewHolder.txtStatus = (TextView) convertView.findViewById(R.id.text_status);
            viewHolder.txtFollowCodeTitle = (TextView) convertView.findViewById(R.id.text_titelfollowcode);
            viewHolder.txtType = (TextView) convertView.findViewById(R.id.txt_follow_code_type);



            viewHolder.txtFollowCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
            viewHolder.txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
            viewHolder.txtFollowCodeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());

            /** txtStatus*/
            if(item.Enabled){
                // A disabled row always gets circle_false, even with status 45. An enabled row
                // gets green only when statusINT is 45 and circle_true otherwise.
                if (item.statusINT == 45) {
                    viewHolder.txtStatus.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_green));
                } else {
                    viewHolder.txtStatus.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_true));
                }
            }
            else{
                viewHolder.txtStatus.setBackground(ContextCompat.getDrawable(activity, R.drawable.circle_false));
            }

            /** txtType*/
            switch (item.Type) {
                case 1:
                    viewHolder.txtType.setText("(شخص حقیقی)");
                    break;
                case 2:
                    viewHolder.txtType.setText("(شخص حقوقی)");
                    break;
                case 3:
                    viewHolder.txtType.setText("(تشکل قانونی)");
                    break;
            }

            // View.setMinimumHeight takes pixels, so 95 is not scaled by screen density.
            convertView.setMinimumHeight(95);
            convertView.setTag(viewHolder);
            viewHolder.txtFollowCode.setText(item.FollowCode);
            // The status string is shown after NumTabdil with mode "p".
            viewHolder.txtStatus.setText(Controller.NumTabdil(item.Status, "p"));
            if(item.Enabled){
                viewHolder.txtDescription.setText(item.Description);
            }
            else {
                // A disabled row keeps its description with a suffix appended.
                viewHolder.txtDescription.setText(item.Description + " (غیرفعال)");
            }

        }
        return convertView;
    }


    @SuppressWarnings("all")
    private class ViewHolder {
        TextView txtFollowCode;
        TextView txtDescription;
        TextView txtStatus;
        TextView txtFollowCodeTitle;
        TextView txtType;
    }
}
