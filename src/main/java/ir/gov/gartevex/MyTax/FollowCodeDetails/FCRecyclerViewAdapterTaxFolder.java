/*
 * Binds tax-folder rows to card views in a RecyclerView. The constructor keeps seven parallel
 * string lists. onCreateViewHolder inflates one card per holder, and onBindViewHolder fills that
 * card's six row texts from index position of six of the lists and its five labels from the first
 * five entries of myValuesFields. The row count comes from myValuesDate alone, so the other
 * per-row lists must be at least that long and myValuesFields must hold at least five entries.
 */
package ir.gov.gartevex.MyTax.FollowCodeDetails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.R;

import java.util.ArrayList;

public class FCRecyclerViewAdapterTaxFolder extends RecyclerView.Adapter<FCRecyclerViewAdapterTaxFolder.MyViewHolder> {
    public static String Result = "", Param, Resultview;
    /**
     * Parallel lists indexed by row position; the constructor stores the caller's list references,
     * so later changes by the caller show up on the next bind.
     */
    public ArrayList<String> myValuesOffice, myValuesTaxArea, myValuesFolderNumber, myValuesDate, myValuesCreditType, myValuesTitle, myValuesFields;
    public Context context;

    public FCRecyclerViewAdapterTaxFolder(Context context, ArrayList<String> myValuesOffice, ArrayList<String> myValuesTaxArea, ArrayList<String> myValuesFolderNumber, ArrayList<String> myValuesDate, ArrayList<String> myValuesCreditType, ArrayList<String> myValuesTitle, ArrayList<String> myValuesFields) {
        this.myValuesOffice = myValuesOffice;
        this.myValuesTaxArea = myValuesTaxArea;
        this.myValuesFolderNumber = myValuesFolderNumber;
        this.myValuesDate = myValuesDate;
        this.myValuesCreditType = myValuesCreditType;
        this.myValuesTitle = myValuesTitle;
        this.myValuesFields = myValuesFields;
        this.context = context;
    }

    @NonNull
    @Override
    public FCRecyclerViewAdapterTaxFolder.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; inflating against
        // parent still applies the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fc_cardview_taxfolder, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * RecyclerView calls this each time a card is shown for position, and holders are recycled, so
     * every text is set again here. Font size is applied only to the six row texts, not the five
     * labels. It is read from Controller.sizeFont() on each bind, so a changed setting reaches
     * rows as they are rebound.
     */
    @Override
    public void onBindViewHolder(@NonNull @SuppressLint("RecyclerView") final FCRecyclerViewAdapterTaxFolder.MyViewHolder holder, final int position) {
        //set textView text
        holder.myText_Office.setText(myValuesOffice.get(position));
        holder.myText_TaxArea.setText(myValuesTaxArea.get(position));
        holder.myText_FolderNumber.setText(myValuesFolderNumber.get(position));
        holder.myText_Date.setText(myValuesDate.get(position));
        holder.myText_CreditType.setText(myValuesCreditType.get(position));
        holder.myText_Title.setText(myValuesTitle.get(position));
        // Labels come from fixed indexes 0 to 4, not from position, so every card shows the same
        // five labels; a list shorter than five throws IndexOutOfBoundsException while binding.
        holder.field1.setText(myValuesFields.get(0));
        holder.field2.setText(myValuesFields.get(1));
        holder.field3.setText(myValuesFields.get(2));
        holder.field4.setText(myValuesFields.get(3));
        holder.field5.setText(myValuesFields.get(4));

        //Font size
        holder.myText_Office.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        holder.myText_TaxArea.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        holder.myText_FolderNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        holder.myText_Date.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        holder.myText_CreditType.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
        holder.myText_Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
    }

    @Override
    public int getItemCount() {
        // Only myValuesDate decides the count; if any other per-row list is shorter, binding that
        // position throws.
        return myValuesDate.size();
    }

    //get findViewById view
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder in the constructor, so binding does no view searches.
         */
        private TextView myText_Office, myText_TaxArea, myText_FolderNumber, myText_Date, myText_CreditType, myText_Title;
        private LinearLayout myLinearLayout_CreditType, myLinearLayout_Date;

        TextView field1, field2, field3, field4, field5;

        /**
         * The casts expect each of these ids in fc_cardview_taxfolder to be a TextView; an id
         * missing from the layout leaves its field null, and binding then throws.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            myText_Office = (TextView) itemView.findViewById(R.id.text_fc_cardview_TaxFolder_Office);
            myText_TaxArea = (TextView) itemView.findViewById(R.id.text_fc_cardview_TaxFolder_TaxArea);
            myText_FolderNumber = (TextView) itemView.findViewById(R.id.text_fc_cardview_TaxFolder_FolderNumber);
            myText_Date = (TextView) itemView.findViewById(R.id.text_fc_cardview_TaxFolder_Date);
            myText_CreditType = (TextView) itemView.findViewById(R.id.text_fc_cardview_TaxFolder_CreditType);
            myText_Title = (TextView) itemView.findViewById(R.id.text_fc_cardview_TaxFolder_Title);
            field1 = (TextView) itemView.findViewById(R.id.fc_TaxFolder_Field1);
            field2 = (TextView) itemView.findViewById(R.id.fc_TaxFolder_Field2);
            field3 = (TextView) itemView.findViewById(R.id.fc_TaxFolder_Field3);
            field4 = (TextView) itemView.findViewById(R.id.fc_TaxFolder_Field4);
            field5 = (TextView) itemView.findViewById(R.id.fc_TaxFolder_Field5);
        }
    }
}
