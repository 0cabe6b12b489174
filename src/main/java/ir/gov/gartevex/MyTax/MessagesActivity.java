/*
 * Lists the stored notification messages and lets the user open them, mark them seen and delete
 * them. onCreate builds an empty static list, hands it to the static adapter and fills it from the
 * Notify table on a worker thread. NewNotify adds later rows to the same list while
 * Controller.ActiveActivity is "MessageActivity"; onResume sets that value and onDestroy clears
 * it. Marking a message seen or deleting it updates the ReportServer table, Notify.Count or the
 * Notify table, the in-memory row and the adapter, then calls Controller.ReportSeenDelete when
 * online. Deletes confirmed in MessageView arrive through the static indexDelete, indexPosition
 * and Deleted fields and are applied in onResume.
 */
package ir.gov.gartevex.MyTax;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.JustifiedTextView;
import ir.gov.gartevex.MyTax.Services.Notify;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MessagesActivity extends AppCompatActivity {
    /**
     * Static so DeleteMessage and NewNotify can reach the empty text and the adapter without an
     * activity instance; onCreate points them at the newest screen's objects.
     */
    public static TextView textEmpty;
    public static ListViewAdapterMessages adapter;
    /**
     * MessageView sets these when the user confirms a delete there; onResume uses them once
     * Deleted is true and then resets all three.
     */
    public static String indexDelete;
    public static String indexPosition;
    public static ArrayList<HashMap> list;
    public static Boolean Deleted=false;
    /**
     * Timestamp format written to SeenDate and DeleteDate in ReportServer: four-digit year down to
     * seconds on a 24-hour clock.
     */
    static SimpleDateFormat DateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TextView txtTitle;
    private JustifiedTextView txtMsg;
    private TextView btnPositive;
    private TextView btnNegative;

    @Override
    protected void onDestroy()
    {
        // Clearing ActiveActivity stops NewNotify from adding to the static list and views once
        // this screen is gone.
        super.onDestroy();
        //set active activity variable to empty string
        Controller.ActiveActivity="";
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Set on every resume, so NewNotify inserts new rows only while this screen is in front or
        // paused.
        Controller.ActiveActivity="MessageActivity";
        if(Deleted==true)
        {//delete
            // indexPosition holds the text of the int position MessageView received, parsed back
            // to the row to remove; the reset below keeps a later resume from deleting again.
            DeleteMessage(indexDelete, Integer.parseInt(indexPosition));
            Deleted=false;
            indexPosition="";
            indexDelete="";
        }
        // Every return to this screen redraws the rows, so changes made to the list while away are
        // shown; list is never null here because onCreate always runs first.
        if(list.size()!=0)
             adapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        textEmpty=(TextView)findViewById(R.id.emptyMessage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMessage);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A tap opens the message through ListClickHandler; a swipe reveals the two menu items
        // built below.
        SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.listViewMessages);
        listView.setOnItemClickListener(new ListClickHandler());
        // The static data list is shared with the adapter.
        list = new ArrayList<HashMap>();//create empty list
        adapter = new ListViewAdapterMessages(this, list);
        listView.setAdapter(adapter);
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // The rows are read on a background thread and added on the UI thread to the list the
        // adapter is already showing.
        ThreadGetMessageFromDB();

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {


                //Seen Report
                Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.message)).getBitmap();
                // Both icons are scaled to 120 by 120 pixels and each menu item is 250 pixels
                // wide.
                BitmapDrawable bitmapDrawable1 = new BitmapDrawable(getResources(),
                        Bitmap.createScaledBitmap(icon, 120, 120, true));
                SwipeMenuItem item2 = new SwipeMenuItem(
                        getApplicationContext());

                item2.setBackground(new ColorDrawable(Color.parseColor("#d8d7d7")));
                item2.setWidth(250);
                item2.setIcon(bitmapDrawable1);
                item2.setTitleColor(Color.WHITE);
                // Added first, so it is menu index 0, the open-and-mark-seen case in
                // onMenuItemClick.
                menu.addMenuItem(item2);


                //delete
                Bitmap delete = ((BitmapDrawable) getResources().getDrawable(R.drawable.delete)).getBitmap();
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
                        Bitmap.createScaledBitmap(delete, 120, 120, true));
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.parseColor("#fb6d6d")));
                item1.setWidth(250);
                item1.setIcon(bitmapDrawable);
                item1.setTitleColor(Color.WHITE);
                // Added second, so it is menu index 1, the delete case.
                menu.addMenuItem(item1);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                    // Index and Seen are read from the adapter's row when the item is clicked and
                    // kept as finals for the dialog handlers below.
                    final String valueIndex = adapter.getItem(position).toString();
                    final String valueSeen = adapter.getSeen(position).toString();
                    switch (index) {
                        //Seen
                        case 0:
                            // The viewer gets the row's Index and its int position; MessageView
                            // needs both for its own delete.
                            Intent intent = new Intent(MessagesActivity.this, MessageView.class);
                            intent.putExtra("index", valueIndex);
                            intent.putExtra("position", position);
                            // The message is marked seen before the viewer opens, so the row and
                            // the count are already updated when the user comes back; a row
                            // already seen is not counted again.
                            if(Integer.parseInt(valueSeen)!=1)
                                SeenMessage(valueIndex, position);
                            startActivity(intent);

                            break;
                        //Delete
                        case 1:
                        {

                            // An exception while building or showing the dialogs is reported
                            // instead of leaving the menu callback.
                            try {

                                final MaterialDialog mDialog = new MaterialDialog.Builder(MessagesActivity.this).customView(R.layout.app_message, false)
                                        .backgroundColor(Color.WHITE)
                                        .build();

                                txtTitle = (TextView) mDialog.getCustomView().findViewById(R.id.text_title);
                                txtMsg = (JustifiedTextView) mDialog.getCustomView().findViewById(R.id.text_message);
                                txtMsg.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb.ttf"));
                                txtMsg.setLineSpacing(45);
                                txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                                btnPositive = (TextView) mDialog.getCustomView().findViewById(R.id.btn_Positive);
                                btnNegative = (TextView) mDialog.getCustomView().findViewById(R.id.btn_Negative);

                                txtTitle.setText("حذف پیام");
                                txtMsg.setText("آیا از حذف این پیام اطمینان دارید؟");

                                btnPositive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {



                                        // Only a row already seen is deleted at once; an unread
                                        // row gets a second dialog asking the user to read it
                                        // first.
                                        if(Integer.parseInt(valueSeen)==1)
                                        {
                                            DeleteMessage(valueIndex, position);
                                        }
                                        else
                                        {
                                            // The second dialog uses the same layout and the same
                                            // txtTitle, txtMsg and button fields, which now point
                                            // at its views.
                                            final MaterialDialog mDialog2 = new MaterialDialog.Builder(MessagesActivity.this).customView(R.layout.app_message, false)
                                                    .backgroundColor(Color.WHITE)
                                                    .build();

                                            txtTitle = (TextView) mDialog2.getCustomView().findViewById(R.id.text_title);
                                            txtMsg = (JustifiedTextView) mDialog2.getCustomView().findViewById(R.id.text_message);
                                            txtMsg.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb.ttf"));
                                            txtMsg.setLineSpacing(45);
                                            txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                                            btnPositive = (TextView) mDialog2.getCustomView().findViewById(R.id.btn_Positive);
                                            btnNegative = (TextView) mDialog2.getCustomView().findViewById(R.id.btn_Negative);

                                            txtTitle.setText("هشدار");
                                            txtMsg.setText("مودی گرامی شما ابتدا باید پیام را بخوانید!\nسپس اقدام به حذف آن نمایید.");

                                            btnPositive.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    Intent intent = new Intent(MessagesActivity.this, MessageView.class);
                                                    intent.putExtra("index", valueIndex);
                                                    intent.putExtra("position", position);
                                                    startActivity(intent);

                                                    if(Integer.parseInt(valueSeen)!=1)
                                                    {
                                                        //set seen item;
                                                        SeenMessage(valueIndex, position);

                                                    }

                                                    mDialog2.dismiss();

                                                }
                                            });
                                            btnNegative.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mDialog2.dismiss();
                                                }
                                            });


                                            mDialog2.show();

                                        }
                                        // The first dialog closes in both branches: after the
                                        // delete, or once the second dialog is showing.
                                        mDialog.dismiss();
                                    }
                                });
                                btnNegative.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }
                                });


                                mDialog.show();

                            }catch (Exception ex){Controller.ReportException("MessagesActivity > listView > " + ex.getMessage());}
                            break;
                        }
                    }
                    // false : close the menu; true : not close the menu
                    return false;
                }
            });
    }
    /**
     * Stamps SeenDate and LocalSeen in ReportServer, lowers Notify.Count by one, sets the row's
     * Seen to "1" and redraws. The IsSeen column in Notify is set by MessageView when it opens.
     * Every shown caller checks that the row is unread first, so the count falls once per message.
     */
    private void SeenMessage(String valueIndex, int Position)
    {//set seen
        Controller.database.execSQL("UPDATE ReportServer SET [SeenDate]='" + DateTime.format(new Date()) + "' ,[LocalSeen]=1 WHERE [index]="+valueIndex);
        Notify.Count--;
        //set seen in the list
        adapter.setSeen(Position);
        adapter.notifyDataSetChanged();
        // Without a connection, only the ReportServer row records the change.
        if(Controller.isInternetAvailable)
        {
            Controller.ReportSeenDelete();
        }
    }
    /**
     * Static so onResume can apply a delete confirmed in MessageView. It deletes the Notify row,
     * stamps DeleteDate and LocalDelete in ReportServer, removes the entry at Position and
     * redraws. Position must be the current place in list of the row whose Index is valueIndex; an
     * out-of-range value throws IndexOutOfBoundsException, which is caught and reported.
     */
    public static void DeleteMessage(String valueIndex, int Position)
    {//set delete
        try
        {

            Controller.database.execSQL("DELETE FROM [Notify] WHERE [index]=" + valueIndex);
            Controller.database.execSQL("UPDATE ReportServer SET [DeleteDate]='" + DateTime.format(new Date()) + "' ,[LocalDelete]=1 WHERE [index]=" + valueIndex);
            list.remove(Position);
            adapter.notifyDataSetChanged();
            // The empty text appears only when both Notify.Count and the list are at zero.
            if(Notify.Count==0 && list.size()==0)
            {
                textEmpty.setVisibility(View.VISIBLE);
            }


            if(Controller.isInternetAvailable)
            {

                Controller.ReportSeenDelete();
            }
        }
        catch (Exception ex)
        {//error
            // The steps do not run as one transaction, so those done before the failure stay done,
            // and the error is only reported.
            Controller.ReportException("MessagesActivity > DeleteMessage > " + ex.getMessage());
        }
    }
    /**
     * Reads every Notify row on a new thread so the query and map building stay off the UI thread.
     * Cursor columns 0 to 5 map to Title, Message, Severity, Seen, the date key and Index. Each
     * row is inserted at position 0, so the list ends in reverse cursor order: rows A, B, C come
     * out as C, B, A.
     */
    public void ThreadGetMessageFromDB()
    {
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
               //get messages from database
                try
                {
                    Cursor cursor= Controller.database.rawQuery("SELECT * FROM Notify",null);
                    final ArrayList<HashMap> rows = new ArrayList<HashMap>();
                    // An empty table only shows the empty text and leaves the list untouched.
                    if (cursor.getCount()!=0)
                    {
                        if (cursor.moveToFirst()) {
                            do{
                                HashMap row = new HashMap();
                                row.put(ListViewAdapterMessages.Items.TITLE_COLUMN,cursor.getString(0));
                                row.put(ListViewAdapterMessages.Items.Message_COLUMN,cursor.getString(1));
                                row.put(ListViewAdapterMessages.Items.SEVERITY_COLUMN,cursor.getString(2));
                                row.put(ListViewAdapterMessages.Items.SEEN_COLUMN,cursor.getString(3));
                                row.put(ListViewAdapterMessages.Items.DATE_COLUMN,cursor.getString(4));
                                row.put(ListViewAdapterMessages.Items.INDEX_COLUMN,cursor.getString(5));
                                rows.add(0, row);
                            }while (cursor.moveToNext());
                        }
                        // The adapter's list and the views change only on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // All rows go in at the front in one step, followed by a single
                                // redraw.
                                list.addAll(0, rows);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    else
                    {//message is empty

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textEmpty.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    cursor.close();

                }
                catch (Exception ex)
                {//error
                    Controller.ReportException("MessagesActivity > ThreadGetMessageFromDB > " + ex.getMessage());
                }

            }
        });
        thr.start();
    }

    /**
     * Handles a tap on a row. It reads Index and Seen from the row's own hidden TextViews, not
     * from the list, opens MessageView and marks an unread row seen. The read icon is set on the
     * tapped view directly, so it changes before the adapter redraws.
     */
    public class ListClickHandler implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            TextView txtIndex=(TextView)view.findViewById(R.id.textIndex);
            TextView txtSeen=(TextView)view.findViewById(R.id.textSeen);
            ImageView imgIsSeen=(ImageView) view.findViewById(R.id.imageMessage);
            Intent intent = new Intent(view.getContext(),MessageView.class);
            intent.putExtra("index",txtIndex.getText().toString());
            // The position is passed so that a delete confirmed in MessageView can remove this row
            // in onResume.
            intent.putExtra("position",position);
            startActivity(intent);
            //show as read
            imgIsSeen.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.read_notify));

            // Only an unread row reaches SeenMessage, so Notify.Count drops once per message;
            // writing "1" to the row's Seen text stops a second tap before a redraw from counting
            // it again.
            if(Integer.parseInt(txtSeen.getText().toString())!=1) {
                //set seen
                SeenMessage(txtIndex.getText().toString(), position);
                //change seen value >>> update textview
                txtSeen.setText("1");

            }
        }

    }
}
