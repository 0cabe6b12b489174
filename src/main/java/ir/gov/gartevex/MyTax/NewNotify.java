/*
 * Adds newly stored messages to the open message list. Notify does work only while
 * Controller.ActiveActivity is "MessageActivity". It reads the Notify rows whose index appears in
 * WHERE, inserts them at the top of MessagesActivity.list and redraws through
 * MessagesActivity.adapter.
 */
package ir.gov.gartevex.MyTax;

import android.database.Cursor;
import android.view.View;

import ir.gov.gartevex.MyTax.APPClass.Controller;

import java.util.HashMap;

public class NewNotify
{
    /**
     * Text placed inside IN (...), so it must be a comma-separated list of index values such as
     * "7,9", set before Notify is called.
     */
    public static String WHERE;

    public static void Notify()
    {
        if(Controller.ActiveActivity=="MessageActivity")
        {
            try
            {
                //get new messages from database
                Cursor cursor= Controller.database.rawQuery("SELECT * FROM Notify WHERE ([index] IN ("+WHERE+")) ORDER BY [index] DESC", null);
                if (cursor.getCount()!=0)
                {
                    if (cursor.moveToFirst()) {
                        do{
                            // With WHERE "7,9", the descending order reads 9 at cursor position 0
                            // and 7 at position 1, so 9 goes to list index 0 and 7 sits just below
                            // it, above the older rows.
                            HashMap row = new HashMap();
                            row.put(ListViewAdapterMessages.Items.TITLE_COLUMN,cursor.getString(0));
                            row.put(ListViewAdapterMessages.Items.Message_COLUMN,cursor.getString(1));
                            row.put(ListViewAdapterMessages.Items.SEVERITY_COLUMN,cursor.getString(2));
                            row.put(ListViewAdapterMessages.Items.SEEN_COLUMN,cursor.getString(3));
                            row.put(ListViewAdapterMessages.Items.DATE_COLUMN,cursor.getString(4));
                            row.put(ListViewAdapterMessages.Items.INDEX_COLUMN,cursor.getString(5));
                            // New rows go to the top in descending index order, as the first load
                            // puts the newest first.
                            MessagesActivity.list.add(cursor.getPosition(), row);
                        }while (cursor.moveToNext());
                    }
                    // The empty text is hidden only when at least one row was found.
                    MessagesActivity.textEmpty.setVisibility(View.INVISIBLE);
                    MessagesActivity.adapter.notifyDataSetChanged();
                }
                cursor.close();
            }
            catch (Exception ex)
            {
                Controller.ReportException("NewNotify > Notify > " + ex.getMessage());
            }

        }
    }
}
