/*
 * Shows a map and, when the user taps a pin image, asks a server about the point at the camera's
 * centre: the tax offices and latest transaction values for that spot. The location comes from two
 * paths. The fused location client's last location is read in onCreate. A GoogleApiClient
 * connected in onResume either gives a last location or streams updates. Both place the camera
 * 0.001 degrees north of the fix at zoom 15 once the map exists. A pin tap builds Param, shows a
 * progress dialog and runs the SOAP call on a new thread, which stores the reply in the static
 * Result and calls the listener. The listener moves to the main thread, matches network error
 * texts, then parses the JSON and shows either the details dialog or a warning.
 */
package ir.gov.gartevex.MyTax.Offline;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import ir.gov.gartevex.MyTax.APPClass.CallSOAP;
import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.JustifiedTextView;
import ir.gov.gartevex.MyTax.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map, API-client connection and location-update callback, so every result
 * lands in the shared fields below.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleMap mMap;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Both start at 0, so before any fix arrives the my-location button centres the camera on
     * latitude 0.001, longitude 0.
     */
    private double currentLatitude = 0, currentLongitude = 0;
    /**
     * Param keeps the last request body and is reused by every retry. Result is written by the
     * worker thread and read by the listener on the main thread; it starts as an empty string.
     */
    public static String Param, Result = "";
    getDataThreadListener listener;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * This is cleared after the first fix that moves the camera in onLocationChanged.
     */
    private boolean getFirst = true;
    private Location currentLocation;
    JustifiedTextView txtMsg;
    TextView txtTitle;
    private TextView btnPositive;
    private TextView btnNegative;
    /**
     * Holds the progress dialog from showIndeterminateProgressDialog. showMessage dismisses it, so
     * every error path also closes the spinner.
     */
    MaterialDialog materialDialog = null;
    private FusedLocationProviderClient fusedLocationProviderClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // These updates are asked for only when onConnected finds no last location. They arrive
        // about every 10 seconds and never faster than every second.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)
                .setFastestInterval(1000);

        ImageView imgMyLocation = findViewById(R.id.myLocation);
        imgMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The camera centre sits 0.001 degrees north of the fix, matching the offset the
                // pin handler subtracts.
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(currentLatitude + 0.001, currentLongitude), 15);
                mMap.animateCamera(center);

            }
        });

        ImageView imgLocationPinUp = findViewById(R.id.imgLocationPinUp);
        imgLocationPinUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The camera target is taken back to the point under the pin by subtracting the
                // offset. For example, a fix at latitude 35.7000 puts the target at 35.7010, and
                // Param then carries Lat 35.7 again with the target longitude unchanged.
                Param = "{" + Controller.QS("Lat") + ":" + Controller.QS("" + (mMap.getCameraPosition().target.latitude - 0.001)) + "," + Controller.QS("Lng") + ":" + Controller.QS("" + mMap.getCameraPosition().target.longitude) + "}";
                showIndeterminateProgressDialog();
                // The listener field is read when the tap happens. It is assigned further down in
                // onCreate, before any tap can run.
                getDataThread(listener);

            }
        });

        listener = new getDataThreadListener() {
            @Override
            public void threadFinished() {
                // threadFinished runs on the worker thread, so any dialog work must be posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each check looks for the text an exception left in Result. Checks
                            // are made in this order, so text matching several shows the first
                            // message.
                            if (Result.contains("No address associated with hostname")) {
                                showMessage("عدم اتصال به اینترنت", "خطا", "تلاش مجدد");
                            } else if (Result.contains("SocketTimeoutException")) {
                                showMessage("عدم پاسخ از سمت سرور", "خطا", "تلاش مجدد");
                            } else if (Result.contains("ConnectException")) {
                                showMessage("عدم ارتباط با سرور", "خطا", "تلاش مجدد");
                            } else {
                                // A Result that is not JSON, such as the text of an exception the
                                // call threw, throws here. The catch below then reports it and
                                // shows the failure message, which closes the progress dialog.
                                JSONObject mJsonObject = new JSONObject(Result);
                                // Boolean.parseBoolean treats any value other than "true", in any
                                // letter case, as false, so that reply shows the warning.
                                boolean Type = Boolean.parseBoolean(mJsonObject.getString("Type"));

                                if (!Type) {
                                    materialDialog.dismiss();
                                    showMessage("عدم دریافت اطلاعات", "هشدار", "بستن");
                                } else {
                                    materialDialog.dismiss();
                                    // showResult throws on a missing key or a non-integer value,
                                    // and the catch below turns that into the warning.
                                    showResult(mJsonObject.getString("Result"));
                                }
                            }
                        } catch (Exception e) {
                            Controller.ReportException("RegActivity > listener > " + e.getMessage());
                            // An empty Result means CallSOAP sent nothing and shows its VPN warning.
                            if (!Result.isEmpty())
                                showMessage("عدم دریافت اطلاعات", "هشدار", "بستن");
                        }
                    }
                });
            }
        };

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Without either permission, the code asks for fine location with code 101 and returns
        // before reading the last location. The API-client path then also stops in onConnected.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            return;
        }
        fetchLastLocation();
    }

    private void fetchLastLocation() {

        // The task can succeed with a null location. In that case this path does nothing and the
        // camera waits for onConnected or onLocationChanged.
        Task<Location> task = fusedLocationProviderClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    currentLocation = location;
                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);
                    // Registering again makes onMapReady assign mMap a second time, which does no
                    // harm.
                    mapFragment.getMapAsync(MapsActivity.this);
                    currentLatitude = currentLocation.getLatitude();
                    currentLongitude = currentLocation.getLongitude();
                    LatLng latLng = new LatLng(currentLatitude + 0.001, currentLongitude);
                    // Before the map is ready, onConnected or onLocationChanged positions it.
                    if (mMap != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                    }
                }
            }
        });
    }

    private void getDataThread(getDataThreadListener listener) {
        // Each request starts its own thread. Whichever thread writes Result last decides what the
        // listener reads.
        new Thread(new Runnable() {
            public void run() {
                try {
                    CallSOAP soap = new CallSOAP();
                    Result = soap.CallOffline("getDataLocation", Param);
                } catch (Exception e) {
                    // Result takes the exception text, so the listener does not act on the
                    // last call's reply.
                    Result = e.toString();
                    Controller.ReportException("RegActivity > getDataThread > " + e.getMessage());
                }
                // The listener is called after both success and failure, so the progress dialog
                // always gets an answer.
                listener.threadFinished();
            }
        }).start();
    }

    private void showResult(String result) throws JSONException {

        // The keys OfficeName, SanimAmlakName, SanimHoghoghiName, SanimHaghighiName, BlockNo,
        // RadiffNo and the three Arzesh values must all be present, or getString throws
        // JSONException.
        JSONObject mJsonObject = new JSONObject(result);
        // This local dialog shadows the field, so the field keeps pointing at the progress dialog,
        // which the listener has already dismissed.
        final MaterialDialog materialDialog = new MaterialDialog.Builder(this).customView(R.layout.app_message, false).backgroundColor(Color.WHITE).build();
        TextView txtTitle = materialDialog.getCustomView().findViewById(R.id.text_title);
        JustifiedTextView txtMsg = (JustifiedTextView) materialDialog.getCustomView().findViewById(R.id.text_message);
        txtMsg.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb.ttf"));
        txtMsg.setLineSpacing(45);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        final TextView btnPositive = (TextView) materialDialog.getCustomView().findViewById(R.id.btn_Positive);
        final TextView btnNegative = (TextView) materialDialog.getCustomView().findViewById(R.id.btn_Negative);

        txtTitle.setText("اطلاعات");
        txtMsg.setText("اداره کل امور مالیاتی: " + mJsonObject.getString("OfficeName") +
                "\n\r" + "واحد مرتبط مالیاتی اریس املاک: " + mJsonObject.getString("SanimAmlakName") +
                "\n\r" + "واحد مرتبط مالیاتی اریس حقوقی: " + mJsonObject.getString("SanimHoghoghiName") +
                "\n\r" + "واحد مرتبط مالیاتی اریس حقیقی: " + mJsonObject.getString("SanimHaghighiName") +
                "\n\r" + "بلوک و ردیف ارزش معاملاتی: " + mJsonObject.getString("BlockNo") + " / " + mJsonObject.getString("RadiffNo") +
                "\n\r" + "آخرین ارزش معاملاتی اداری: " + Controller.NumTabdil(Controller.addComma(Integer.parseInt(mJsonObject.getString("ArzeshEdari"))), "p") + " ریال" +
                "\n\r" + "آخرین ارزش معاملاتی مسکونی: " + Controller.NumTabdil(Controller.addComma(Integer.parseInt(mJsonObject.getString("ArzeshMaskoni"))), "p") + " ریال" +
                "\n\r" + "آخرین ارزش معاملاتی تجاری: " + Controller.NumTabdil(Controller.addComma(Integer.parseInt(mJsonObject.getString("ArzeshTejari"))), "p") + " ریال" + "\n\r");
        btnPositive.setText("خب");

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
            }
        });
        // Only the OK button stays visible in the details dialog.
        btnNegative.setVisibility(View.INVISIBLE);
        materialDialog.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points Controller.activity at this screen each time it resumes.
        Controller.activity = this;
        // The connection reports back through onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(this.getClass().getSimpleName(), "onPause()");
        // Updates requested in onConnected are removed only while the client is connected. After
        // that, onResume reconnects and asks again.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without location permission the camera stays where it is and no updates are
            // requested.
            return;
        }
        // A null result means no cached fix, so updates are requested and the first one arrives in
        // onLocationChanged.
        Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentLocation == null) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);
            } catch (Exception e) {
                // Fall back to Tehran when location updates cannot be requested
                LatLng latLng = new LatLng(35.6892, 51.389);
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            }
        }
        else {
            try {
                currentLatitude = mCurrentLocation.getLatitude();
                currentLongitude = mCurrentLocation.getLongitude();
                // The same north offset is used here, so a pin tap right after connecting sends
                // the fix itself.
                LatLng latLng = new LatLng(currentLatitude + 0.001, currentLongitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // When the connection error can be resolved, the resolution screen starts with request
        // code 9000. Otherwise only the error code is logged.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e1) {
                e1.printStackTrace();
            }
        } else {
            Log.e("Error", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix is stored, even after the first, so the my-location button always recentres on
        // the latest one.
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();

        // The same 0.001-degree north offset is used here, so the pin click handler recovers the
        // fix latitude. Only the first fix on a ready map moves the camera; later ones leave the
        // spot the user pans to.
        if (getFirst && mMap != null) {
            LatLng latLng = new LatLng(currentLatitude + 0.001, currentLongitude);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
            getFirst = false;
        }

    }

    private void showMessage(String Message, String Title, String btnTitle) {

        // Closing the progress dialog first leaves only the message on screen.
        if (materialDialog != null)
            materialDialog.dismiss();
        final MaterialDialog msgDialog = new MaterialDialog.Builder(this).customView(R.layout.app_message, false).backgroundColor(Color.WHITE).build();
        // The views are kept in fields and overwritten each time a message is shown.
        txtTitle = (TextView) msgDialog.getCustomView().findViewById(R.id.text_title);
        txtMsg = (JustifiedTextView) msgDialog.getCustomView().findViewById(R.id.text_message);
        txtMsg.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/IRANSansWeb.ttf"));
        txtMsg.setLineSpacing(45);
        txtMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        btnPositive = (TextView) msgDialog.getCustomView().findViewById(R.id.btn_Positive);
        btnNegative = (TextView) msgDialog.getCustomView().findViewById(R.id.btn_Negative);

        txtTitle.setText(Title);
        txtMsg.setText(Message);
        btnPositive.setText(btnTitle);

        btnNegative.setText("بستن");

        // All callers pass string literals, so a message whose button reads the close label hides
        // the retry button. The other messages get a retry that reruns the request.
        if (btnTitle == "بستن") {
            btnPositive.setVisibility(View.INVISIBLE);
        } else {
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIndeterminateProgressDialog();
                    // The retry sends the Param stored by the last pin tap, not the current camera
                    // position.
                    getDataThread(listener);
                    msgDialog.dismiss();
                }
            });
        }

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgDialog.dismiss();
            }
        });

        msgDialog.show();

    }

    private void showIndeterminateProgressDialog() {

        // This indeterminate spinner has no cancel action of its own. It stays up until
        // showMessage or the listener dismisses it.
        materialDialog = new MaterialDialog.Builder(this)
                .title("در حال دریافت اطلاعات")
                .titleColor(Color.BLACK)
                .content("لطفا چند لحظه صبر کنید...")
                .contentColor(Color.BLACK)
                .backgroundColor(Color.WHITE)
                .progress(true, 1)
                .build();
        materialDialog.show();
    }

    private interface getDataThreadListener {
        void threadFinished();
    }

    /**
     * Reverse-geocodes the point in the device's locale and returns the country name of the first
     * match.
     */
    public static String getCountryName(Context context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String result = null;
        try {
            // At most one address is asked for.
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                result = address.getCountryName();
            }
        } catch (IOException e) {
        }
        // Returns null when the geocoder gives no list, an empty list or throws IOException.
        return result;
    }

}
