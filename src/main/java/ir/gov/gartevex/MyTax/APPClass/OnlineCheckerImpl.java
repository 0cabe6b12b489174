/*
 * Probes whether a host is reachable by opening a TCP socket on a background AsyncTask, then
 * writes the result into shared static state on Controller and NetworkChecker. With Internet
 * false, check lets the first host reached claim Controller.DOMAIN_Available. A failed probe
 * clears that slot when this host holds it. With Internet true, the result goes to
 * Controller.isInternetAvailable through updateInternetState, which also consumes the isReport
 * flag set by NetworkStateReceiver. checkSocket times a connection to a fixed host and logs the
 * duration.
 */
package ir.gov.gartevex.MyTax.APPClass;

import android.os.AsyncTask;
import android.util.Log;

import ir.gov.gartevex.MyTax.Services.NetworkChecker;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public final class OnlineCheckerImpl implements OnlineChecker {
    private int Port;
    private int Timeout;
    private String Host;
    /**
     * Chooses the role: false means a domain candidate, true means an internet probe that updates
     * availability.
     */
    private boolean Internet;

    public OnlineCheckerImpl(String Host, int Port, int Timeout, boolean Internet) {

        this.Host = Host;
        this.Port = Port;
        this.Timeout = Timeout;
        this.Internet = Internet;
    }

    @Override
    public void check() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Stays false unless the connect succeeds; the finally block passes it to
                // updateInternetState on every path, failures included.
                boolean isConnected = false;

                try {
                    Socket sock = new Socket();
                    // Timeout is in milliseconds; a timeout or refusal throws and jumps to the
                    // outer catch.
                    sock.connect(new InetSocketAddress(Host, Port), Timeout);
                    isConnected = sock.isConnected();


                    try {
                        // Only the first successful domain probe claims the slot; later probes
                        // leave it unchanged.
                        if (Controller.DOMAIN_Available == null) {
                            if (!Internet) {
                                Controller.DOMAIN_Available = Host;
                                Log.i("OK DOMAIN_Available ", Host);


                            }
                        }
                        sock.close();
                    } catch (IOException e) {
                        // a failed close counts as not connected
                        isConnected = false;

                        if (Controller.DOMAIN_Available != null) {
                            if (Controller.DOMAIN_Available == Host) {
                                Controller.DOMAIN_Available = null;
                            }


                        }


                    }


                    return null;

                } catch (IOException e) {
                    // Clears the slot only when this checker's Host holds it, so one host's
                    // failure does not drop another host's claim.
                    if (Controller.DOMAIN_Available == Host) {
                        Controller.DOMAIN_Available = null;
                    }
                    return null;
                } finally {
                    updateInternetState(isConnected);
                }
            }
        }.execute();

    }


    /**
     * Has no effect for domain probes (Internet false).
     */
    private void updateInternetState(final boolean isInternetAvailable) {

        if (Internet) {

            Controller.isInternetAvailable = isInternetAvailable;
            // ReportSeenDelete runs at most once per broadcast, and only after some domain is
            // known; until then isReport stays true.
            if (Controller.isReport) {
                if (Controller.DOMAIN_Available != null) {
                    Controller.ReportSeenDelete();
                    Controller.isReport = false;
                    NetworkChecker.Internet = false;
                }
            } else {
                NetworkChecker.Internet = false;
            }


        }

    }

    public void checkSocket() {


        final Stopwatch timer = new Stopwatch();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    Log.i("OK :", "Connect Start");

                    timer.start();
                    Socket sock = new Socket();
                    SocketAddress address = new InetSocketAddress("android1.portal.example", 443);
                    // 3000 ms timeout; a failure is only logged and changes no shared state.
                    sock.connect(address, 3000);

                    timer.stop();
                    // The elapsed time is passed to GetFormattedTimeSpan as milliseconds.
                    Log.i("OK", timer.getElapsedTime() + " :: " + GetFormattedTimeSpan(timer.getElapsedTime()));

                    if (sock.isConnected()) {
                        Log.i("OK 1: ", "disConnect");
                        sock.close();
                    }


                } catch (IOException e) {

                    Log.i("OK :", " Error");

                }
                return null;

            }
        }.execute();



    }

    /**
     * Splits milliseconds into units, leaving days unbounded. For example, 90061001 gives "1 days
     * 1 hours 1 minutes 1 seconds 1 ms".
     */
    public static String GetFormattedTimeSpan(long milliseconds) {
        long millis = milliseconds % 1000;
        long seconds = milliseconds / 1000 % 60;
        long minutes = milliseconds / (1000 * 60) % 60;
        long hours = milliseconds / (1000 * 60 * 60) % 24;
        long days = milliseconds / (1000 * 60 * 60 * 24);

        return String.format("%d days %d hours %d minutes %d seconds %d ms", days, hours, minutes, seconds, millis);

    }

}
