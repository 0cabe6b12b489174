/*
 * Starts the Notify service whenever this receiver gets a broadcast, whatever the intent's action
 * is, and ignores any exception that startService throws.
 */
package ir.gov.gartevex.MyTax.APPClass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.gov.gartevex.MyTax.Services.Notify;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context c, Intent intent)
    {
        try {
            {
                Intent i = new Intent(c, Notify.class);
                c.startService(i);
            }
        } catch (Exception e)
        {
        }
    }
}
