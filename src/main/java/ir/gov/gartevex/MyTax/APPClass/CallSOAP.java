/*
 * Sends a command name and its parameter string as a SOAP request over HTTPS port 443 to
 * /Android.asmx on Controller.DOMAIN_Available, then returns the response as text. Call uses the
 * Command operation and CallOffline uses the Offline operation. Both return an empty string,
 * without sending anything, while Controller.checkVPN is true. Any exception during the call
 * becomes a JSON string with Type false, so callers always get text back.
 */
package ir.gov.gartevex.MyTax.APPClass;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ir.gov.gartevex.MyTax.SOAP.HttpTransportSE;
import ir.gov.gartevex.MyTax.SOAP.KeepAliveHttpsTransportSE;
import ir.gov.gartevex.MyTax.SOAP.SoapObject;
import ir.gov.gartevex.MyTax.SOAP.SoapSerializationEnvelope;

import org.json.JSONException;
import org.json.JSONObject;

public class CallSOAP
{
    public static final String OPERATION_NAME = "Command";
    public  static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    public static final String SOAP_ACTION = "http://tempuri.org/" + OPERATION_NAME;
    public static  final String SOAP_ACTIONOffline="http://tempuri.org/Offline";
    public static  final String SOAP_ADDRESS = "/Android.asmx";
    public static boolean SendRequst =false;

    public String Call(String CMD,String Data) throws JSONException {
        // The warning is posted through a main-looper Handler so the dialog is shown on the UI
        // thread even when Call runs on a worker thread.
        if(Controller.checkVPN()){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run()
                {
                    Controller.showMessage("مودی گرامی جهت استفاده از نرم افزار ابتدا VPN و یا هرگونه پروکسی را غیرفعال نمایید.", "هشدار", "بستن");
                }
            });
            return "";
        }
        // The operation carries two properties, CMD and Param, in the tempuri.org namespace.
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
                OPERATION_NAME);       // set All Request parametrs
        request.addProperty("CMD", CMD);
        request.addProperty("Param", Data);
        // SOAP 1.1 envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                110);
        // dotNet makes the envelope use the element encoding that .NET ASMX services expect.
        envelope.dotNet = true;// <<IMPORTANT
        envelope.setOutputSoapObject(request);

        // The transport keeps the connection alive and uses a 15000 ms timeout.
        HttpTransportSE androidHttpTransport = new KeepAliveHttpsTransportSE(Controller.DOMAIN_Available, 443, SOAP_ADDRESS, 15000);
        Object resultString = null;
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // get the response
             resultString = envelope.getResponse();
            // For Payments, getDataPeyment is cleared on success and set in the catch, so it
            // records whether the last Payments call failed.
            if (CMD.equals("Payments")) {
                Controller.getDataPeyment=false;
            }
        }
        catch(Exception exception)
        {
            if (CMD.equals("Payments")) {
                Controller.getDataPeyment=true;
            }
            // Failures come back as JSON with Type false, the exception text quoted as a JSON string.
            resultString="{\"Type\":\"false\",\"Error\":"+JSONObject.quote(exception.toString())+"}";
        }

        // The command name serves as the log tag.
        Log.d(CMD, resultString.toString());

        // Only the three registration steps return the raw response. Every other command passes
        // through Controller.NumTabdil with mode "p".
        if("RegStep1".equals(CMD) || "RegStep2".equals(CMD) || "RegStep3".equals(CMD)) {
            return resultString.toString();
        }
        else {
            return Controller.NumTabdil(resultString.toString(), "p");
        }

    }

    private static Instrumentation instrumentation;

    /**
     * Unlike Call, it never touches getDataPeyment, and every result, including error JSON, goes
     * through NumTabdil.
     */
    public String CallOffline(String CMD,String Data) throws JSONException {
        if(Controller.checkVPN()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run()
                {
                    Controller.showMessage("مودی گرامی جهت استفاده از نرم افزار ابتدا VPN و یا هرگونه پروکسی را غیرفعال نمایید.", "هشدار", "بستن");
                }
            });
            return "";
        }
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
                "Offline");       // set All Request parametrs
        request.addProperty("CMD", CMD);
        request.addProperty("Param", Data);
        // SOAP 1.1 envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                110);
        envelope.dotNet = true;// <<IMPORTANT
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new KeepAliveHttpsTransportSE(Controller.DOMAIN_Available, 443, SOAP_ADDRESS, 15000);
        Object resultString=null;
        try {
            androidHttpTransport.call(SOAP_ACTIONOffline, envelope);
            // get the response
            resultString = envelope.getResponse();
        }
        catch(Exception exception)
        {
            resultString="{\"Type\":\"false\",\"Error\":"+JSONObject.quote(exception.toString())+"}";
        }
return Controller.NumTabdil(resultString.toString(), "p");
    }
}
