/*
 * Checks three rules. RegActivity's start-up dialog lists the permissions still missing and, on
 * OK, requests just those with code 124. Bills.Detector splits a 26-digit barcode into billing ID,
 * payment ID, amount and bill type, or returns "False:". PNumberTString spells numbers in Persian
 * words. The bill test also feeds Detector's output to MainNewActivity.onActivityResult to check
 * the bill dialog and what its pay button does for tax and non-tax bills.
 */
package ir.gov.gartevex.MyTax;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Bills;
import ir.gov.gartevex.MyTax.APPClass.PNumberTString;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Permission request dialog, bills, number in words. */
public class RulesTest extends AppTest {

    /** Starts RegActivity, checks the permission dialog's list, taps OK; returns the request. */
    private ShadowActivity.PermissionsRequest requestOnStart(String missing) {
        Activity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message must end with a newline, a space and the comma-separated short names of the
        // groups still missing.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith("\n " + missing));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper after the OK click, before the permission request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(reg).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        return request;
    }

    @Test
    public void permissionDialogListsAndRequestsWhatIsMissing() {
        // With nothing granted, all three permissions are requested, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION}, requestOnStart("PHONE, SMS, Your location").requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // With phone state and fine location granted, only RECEIVE_SMS is left, both in the dialog
        // text and in the request.
        assertArrayEquals(new String[]{Manifest.permission.RECEIVE_SMS}, requestOnStart("SMS").requestedPermissions);
    }

    @Test
    public void billDetectorAndBillDialog() {
        // Billing ID 1234567890184 (service 8, check digit 4); payment ID 150030574: 1500 thousand
        // rials, year 3, period 05, check digits 7 and 4.
        String good = "12345678901840000150030574";
        String result = new Bills().Detector(good);
        // The result joins the valid flag, the billing ID, the payment ID with leading zeros
        // dropped, the amount in rials and the type name for service digit 8, separated by colons.
        assertEquals("True:1234567890184:150030574:1500000:قبض سازمان مالیاتی", result);
        // Each False case changes one check digit of the good barcode: the billing ID's (4 to 5),
        // the payment ID's first (7 to 8) and its last (4 to 5).
        assertEquals("False:", new Bills().Detector("12345678901850000150030574"));
        assertEquals("False:", new Bills().Detector("12345678901840000150030584"));
        assertEquals("False:", new Bills().Detector("12345678901840000150030575"));
        // Service digit 7 has no name.
        assertEquals("True:1234567890176:150030571:1500000:null", new Bills().Detector("12345678901760000150030571"));
        // Remainder 1 of the last check gives check digit 0.
        assertEquals("True:2712345677183:770040680:7700000:قبض سازمان مالیاتی", new Bills().Detector("27123456771830000770040680"));
        // Three billion rials, past an int.
        result = new Bills().Detector("27123456771830300000040611");
        // For payment ID 300000040611, the part before the last five digits, 3000000 thousand
        // rials, gives 3,000,000,000, above Integer.MAX_VALUE of 2,147,483,647.
        assertEquals("True:2712345677183:300000040611:3000000000:قبض سازمان مالیاتی", result);

        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", result));
        // The dialog writes the IDs in Persian digits, groups the amount with commas and separates
        // the lines with CRLF.
        assertEquals("شناسه قبض: ۲۷۱۲۳۴۵۶۷۷۱۸۳\r\nشناسه پرداخت: ۳۰۰۰۰۰۰۴۰۶۱۱\r\nمبلغ قبض: ۳,۰۰۰,۰۰۰,۰۰۰ ریال", dialogText());
        assertEquals("قبض سازمان مالیاتی", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Positive).performClick();
        // Pay on a tax bill leads to OnlinePaymentActivity.
        next(main, OnlinePaymentActivity.class);

        // A water bill's pay button warns instead.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", new Bills().Detector("98765432101160000150030578")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Positive).performClick();
        assertEquals("این قبض مربوط به سازمان امور مالیاتی کشور نمی باشد.", dialogText());
        // After the warning, no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void numberInPersianWords() {
        PNumberTString words = new PNumberTString();
        // 1250013 splits into 1 million, 250 thousand and 13, each spelled out and joined with
        // "و".
        assertEquals("یک میلیون و دویست و پنجاه هزار و سیزده", words.convert_nmber("1250013"));
        assertEquals("صد و پنج", words.convert_nmber("105"));
        assertEquals("صفر", words.convert_nmber("0"));
    }
}
