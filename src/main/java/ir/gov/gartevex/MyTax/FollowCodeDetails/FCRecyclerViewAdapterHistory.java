/*
 * Binds the five parallel history lists to fc_cardview_history cards in a RecyclerView. Position i
 * reads index i of every list, so all five must be at least as long as the date list, whose size
 * sets the item count. Each view holder looks up its views and styles the justified description
 * once. onBindViewHolder sets the texts, the top panel's background colour and the font sizes on
 * every bind.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.JustifiedTextView;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

public class FCRecyclerViewAdapterHistory extends RecyclerView.Adapter<FCRecyclerViewAdapterHistory.MyViewHolder> {

    /**
     * The constructor stores these references rather than copying the lists, so the caller's lists
     * are what gets shown; FCHistory gives each new adapter freshly built lists.
     */
    public ArrayList<String> myValuesDate,myValuesDescription,myValuesStatus,myValuesLastStatus,myValuesColorLastStatus;
    public Context context;


    public FCRecyclerViewAdapterHistory(Context ctx,ArrayList<String> myValuesDate,ArrayList<String> myValuesDescription,ArrayList<String> myValuesStatus,ArrayList<String>myValuesLastStatus,ArrayList<String>myValuesColorLastStatus) {

        this.myValuesDate = myValuesDate;
        this.myValuesDescription = myValuesDescription;
        this.myValuesStatus = myValuesStatus;
        this.myValuesLastStatus = myValuesLastStatus;
        this.myValuesColorLastStatus = myValuesColorLastStatus;
        this.context = ctx;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView myText_Date,myText_Status,myText_StatusInfo;
        private JustifiedTextView myText_Description;
        private RelativeLayout myRelativeLayoutTop,myRelativeLayoutBottom;

        public MyViewHolder(View view) {
            super(view);

            myText_Date = (TextView) view.findViewById(R.id.text_date_number);
            myText_Description = (JustifiedTextView) view.findViewById(R.id.text_description);
            myText_Status = (TextView) view.findViewById(R.id.text_status_number);
            myText_StatusInfo = (TextView) view.findViewById(R.id.text_statusinfo);
            myRelativeLayoutTop=(RelativeLayout)view.findViewById(R.id.cardview_RelativeLayoutTop);

            // Loads the typeface asset each time a holder is created; the text colour copies the
            // date view's default colour so the description matches it.
            myText_Description.setTypeFace(Typeface.createFromAsset(view.getContext().getAssets(),"fonts/IRANSansWeb.ttf"));
            myText_Description.setLineSpacing(20);
            myText_Description.setTextColor(myText_Date.getTextColors().getDefaultColor());

        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fc_cardview_history, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.myText_Date.setText(myValuesDate.get(position));
            // The description may contain HTML; Html.fromHtml strips the tags, and toString()
            // drops any styling before the text is set.
            holder.myText_Description.setText(Html.fromHtml(myValuesDescription.get(position)).toString());
            holder.myText_Status.setText(myValuesStatus.get(position));
            holder.myText_StatusInfo.setText(myValuesLastStatus.get(position));
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
            // FCHistory supplies only #c5e6c7 and #ffffff.
            holder.myRelativeLayoutTop.setBackgroundColor(Color.parseColor(myValuesColorLastStatus.get(position)));

        // Sizes are reapplied on every bind so recycled cards follow the current
        // Controller.sizeFont().
        holder.myText_Date.setTextSize(COMPLEX_UNIT_SP, Controller.sizeFont());
        holder.myText_Description.setTextSize(COMPLEX_UNIT_SP, Controller.sizeFont());
        holder.myText_Status.setTextSize(COMPLEX_UNIT_SP, Controller.sizeFont());
        holder.myText_StatusInfo.setTextSize(COMPLEX_UNIT_SP, Controller.sizeFont());


    }

    @Override
    public int getItemCount() {
        // The count comes from the date list alone; the other four lists are read at the same
        // positions.
        return myValuesDate.size();
    }
}
