/*
 * Checks and requests the runtime permissions for reading phone state, receiving SMS and fine
 * location. The static Check and CheckLocation methods report whether anything is still missing,
 * and they count a failed check as missing. requestMissingPermissions collects the denied
 * permissions through addPermission and lists their labels in a dialog. Only the dialog's positive
 * button asks the system for them, with request code 124. The static context field is shared by
 * all instances, so each constructor call replaces the context that addPermission and
 * showMessageOKCancel use.
 */
package ir.gov.gartevex.MyTax.APPClass;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class Permissions extends Activity {
    /**
     * Static, so the latest constructed instance decides the context for every instance's
     * permission checks and dialogs.
     */
    private static Context context;
    /**
     * Passed with the request so the permission result delivered to the activity can be matched to
     * this request.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private final Activity activity;


    public Permissions(Context _context, Activity _activity)
    {
        context = _context;
        activity = _activity;
    }

    /**
     * The result is inverted: true means READ_PHONE_STATE or RECEIVE_SMS, or both, is not granted,
     * and false only when both are granted.
     */
    public static boolean Check(Context context)
    {
        try
        {
            return (!(ContextCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    || !(ContextCompat.checkSelfPermission(context,Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED));
        }
        catch (Exception e)
        {
            Controller.ReportException("Permissions > Check > " + e.getMessage());
            return true;
        }

    }

    /**
     * Returns true when ACCESS_FINE_LOCATION is not granted or the check fails.
     */
    public static boolean CheckLocation(Context context)
    {
        try {
            return !(ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }
        catch (Exception e)
        {
            Controller.ReportException("Permissions > Check > " + e.getMessage());
            return true;
        }
    }

    /**
     * The annotation only affects lint and adds no runtime check of the Android version.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestMissingPermissions() {
        List<String> permissions = new ArrayList<String>();
        String message = "";

        List<String> Labels = new ArrayList<String>();

        // Each missing permission goes into the request list, and a user-facing label goes into
        // Labels, e.g. "PHONE, SMS".
        if(!addPermission(permissions, Manifest.permission.READ_PHONE_STATE))
            Labels.add("PHONE");
        if(!addPermission(permissions, Manifest.permission.RECEIVE_SMS))
            Labels.add("SMS");
        if(!addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION))
            Labels.add("Your location");

        // Labels can gain a label when the check throws without adding a permission; both lists must
        // be non-empty before the dialog is shown.
        if (permissions.size() > 0 && Labels.size()>0 ) {
            // The message is a fixed prompt, a line break, then the labels joined by ", ", so the
            // labels PHONE and SMS give "…\n PHONE, SMS".
            message = "مودی گرامی برنامه جهت فعالیت نیازمند دسترسی های ذیل می باشد." + "\n " +
                    Labels.get(0);
            // The loop starts at 1 because the first label was already appended without a leading
            // separator.
            for (int counter = 1; counter < Labels.size(); counter++)
                message = message + ", " + Labels.get(counter);
            showMessageOKCancel(message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only on the positive button, and it requests only the
                            // permissions found missing when the dialog was built, not all three.
                            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]),
                                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        }
                    });

        }
    }

    /**
     * Returns true when the permission is already granted. It returns false and appends to the
     * list when the permission is denied, and it returns false without appending when the check
     * throws.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        try
        {
            if (ContextCompat.checkSelfPermission(context,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                return false;

            }

            else
                return true;
        }
        catch (Exception e)
        {
            Controller.ReportException("Permissions > addPermission > " + e.getMessage());
            return false;
        }
    }

    /**
     * Builds the dialog on the static context, not the activity field, so it uses whichever
     * context the last constructor stored.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("قبول", okListener)
                .setNegativeButton("انصراف", null)
                .create()
                .show();
    }

}
