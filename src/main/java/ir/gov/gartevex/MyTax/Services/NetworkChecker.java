/*
 * In onCreate it registers NetworkStateReceiver for connectivity broadcasts and starts a loop on
 * the main looper. Each round of the loop checks two OnlineCheckerImpl probes of HOST on port 443
 * with a 3000 ms timeout, then posts itself again after INTERVAL. onDestroy removes the pending
 * round and unregisters the receiver, undoing both steps of onCreate.
 */
package ir.gov.gartevex.MyTax.Services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.NetworkStateReceiver;
import ir.gov.gartevex.MyTax.APPClass.OnlineCheckerImpl;

/**
 * Listens for connectivity changes and probes the app's server every INTERVAL ms, keeping
 * Controller.isInternetAvailable and Controller.DOMAIN_Available up to date.
 */
public class NetworkChecker extends Service {

    public static boolean Internet;

    // The same String instance Controller starts with, so OnlineCheckerImpl's == comparison works.
    private static final String HOST = Controller.DOMAIN_Available;
    private static final int PORT = 443;
    private static final int TIMEOUT = 3000;
    private static final int INTERVAL = 10000;

    private NetworkStateReceiver receiver = new NetworkStateReceiver();
    /**
     * The handler is bound to the main looper, so checker and both probe checks run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable checker = new Runnable() {
        @Override
        public void run() {
            new OnlineCheckerImpl(HOST, PORT, TIMEOUT, true).check();
            new OnlineCheckerImpl(HOST, PORT, TIMEOUT, false).check();
            // The next round is posted only after both checks return, so rounds are spaced by
            // INTERVAL plus the time the checks take.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The first round runs at once rather than after INTERVAL.
        handler.post(checker);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets Android recreate the service after killing it. onCreate then registers
        // the receiver and starts the loop again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checker);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
