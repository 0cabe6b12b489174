/*
 * Shows the online payment layout; the screen has no logic of its own.
 */
package ir.gov.gartevex.MyTax;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class OnlinePaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_payment_activity);
    }

}
