/*
 * Shows one stored message in full and marks it seen, looking it up in the Notify table by the
 * "index" extra. Deletion does not happen here. Confirming the delete dialog copies the "index"
 * and "position" extras into static fields of MessagesActivity, sets its Deleted flag and
 * finishes. MessagesActivity.onResume then removes the row from the database and from its list.
 * The activity must therefore be started with both extras, as MessagesActivity does.
 */
package ir.gov.gartevex.MyTax;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.JustifiedTextView;

public class MessageView extends AppCompatActivity {

    /**
     * These point at the views of the latest delete dialog, because each click on the delete icon
     * builds a new dialog and assigns them again.
     */
    private TextView txtTitle;
    private JustifiedTextView txtMsg;
    private TextView btnPositive;
    private TextView btnNegative;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_view);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarViewMessage);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        try
        {
            // The index extra is placed as text in the query, so it must be the row's Index value;
            // if the extra is missing, the exception is caught below and only reported.
            Cursor cursor = Controller.database.rawQuery("SELECT * FROM Notify WHERE [index]='" + getIntent().getExtras().get("index").toString() + "'", null);

            if (cursor.moveToFirst()) {

                // If several rows share the index, each pass writes the same views, so the last
                // row is the one shown.
                do {
                    TextView txtCreateDate=(TextView)findViewById(R.id.text_CreateDate);
                    TextView txtTitle=(TextView)findViewById(R.id.text_Message_Title);
                    JustifiedTextView txtMessage=(JustifiedTextView)findViewById(R.id.text_message);
                    txtMessage.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb.ttf"));
                    txtMessage.setLineSpacing(45);
                    txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    // Column 4 is shown as the creation date, column 0 as the title and column 1
                    // as the body, the same positions the list screen reads.
                    txtCreateDate.setText(cursor.getString(4));
                    txtTitle.setText(cursor.getString(0));
                    txtMessage.setText(cursor.getString(1));
                    txtCreateDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
                    txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont()+4);
                    // This later call replaces the 13 dip size set above, so the body follows
                    // Controller.sizeFont() like the date, while the title is 4 sp larger.
                    txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, Controller.sizeFont());
                }while (cursor.moveToNext());
            }
            // The seen update after this runs even when no row matched, in which case it changes
            // nothing; any exception in the block skips it and goes to Controller.ReportException.
            cursor.close();

            //set seen
            Controller.database.execSQL("UPDATE [Notify] SET [IsSeen]=1 WHERE [index]="+getIntent().getExtras().get("index").toString());

        }catch (Exception ex){Controller.ReportException("MessageView > onCreate > " + ex.getMessage());}

        ImageView imgDeletMessage = (ImageView) findViewById(R.id.imageDeletMessage);
        imgDeletMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 // The dialog uses the app_message layout, and its title, body and two buttons are
                 // filled in by hand.
                 final MaterialDialog mDialog = new MaterialDialog.Builder(MessageView.this).customView(R.layout.app_message, false)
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
                        // The position extra was put as an int, so toString gives its decimal
                        // text, which onResume parses back; e.g. 3 becomes "3" and then 3 again.
                        MessagesActivity.indexDelete=getIntent().getExtras().get("index").toString();
                        MessagesActivity.indexPosition=getIntent().getExtras().get("position").toString();
                        MessagesActivity.Deleted=true;
                        // Finishing returns to MessagesActivity, whose onResume sees Deleted and
                        // performs the delete, so the three statics must be set before finish.
                        finish();
                    }
                });
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; the message and this screen stay open.
                        mDialog.dismiss();
                    }
                });


                mDialog.show();


            }
        });



    }


}
