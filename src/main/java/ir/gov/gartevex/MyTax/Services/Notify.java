/*
 * A main-looper handler runs fetcher at once and then every INTERVAL ms, and each run starts a new
 * thread for Fetch. Fetch asks the server, through Controller.NotifyStatus, for messages after the
 * largest stored index. For each one it fills the Notify and ReportServer tables, shows a
 * notification, confirms delivery and passes the new indices to NewNotify. It then recounts the
 * unread rows into Count and, while a main screen is registered, posts Controller.setBadge to the
 * main thread.
 */
package ir.gov.gartevex.MyTax.Services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.PushNotifications;
import ir.gov.gartevex.MyTax.MainActivity;
import ir.gov.gartevex.MyTax.MainNewActivity;
import ir.gov.gartevex.MyTax.NewNotify;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches new messages from the server every INTERVAL ms, stores and notifies them, confirms
 * their delivery and keeps Count (the unread messages) and the badge up to date.
 */
public class Notify extends Service {

    /**
     * Written by the fetch thread. After each fetch it holds the number of Notify rows with IsSeen
     * = 0.
     */
    public static int Count;

    private static final int INTERVAL = 60000;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable fetcher = new Runnable() {
        @Override
        public void run() {
            // Fetch runs on its own thread so that the database and server calls stay off the main
            // thread. The repost below does not wait for it to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Fetch();
                }
            }).start();
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(fetcher);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(fetcher);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One fetch, on the calling thread; the list and the badge are updated on the main thread.
     */
    public void Fetch() {
        try {
            // Without a stored session (the "NULL" default), nothing is fetched, but the unread
            // count and the badge below are still refreshed.
            if (!Controller.SHPSession.getString("Session", "NULL").equals("NULL")) {
                // MAX([index]) is NULL on an empty table, so Index stays "0" and the server is
                // asked for messages from the start.
                Cursor cursor = Controller.database.rawQuery("SELECT MAX([index]) FROM Notify", null);
                String Index = "0";
                if (cursor.moveToFirst() && cursor.getString(0) != null)
                    Index = cursor.getString(0);
                cursor.close();

                String Result = Controller.NotifyStatus("Notify", Index);
                // A null reply skips only the message part; the unread count below still runs.
                if (Result != null) {
                    JSONObject jsonObject = new JSONObject(Result);
                    // Type arrives as text, and Boolean.valueOf gives true only for "true" in any
                    // letter case.
                    if (Boolean.valueOf(jsonObject.getString("Type"))) {
                        // Result is itself a JSON string that holds the FirstTable array.
                        JSONArray rows = new JSONObject(jsonObject.getString("Result")).getJSONArray("FirstTable");
                        String WHERE = "";
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            // A value that does not parse throws, and the outer catch ends the
                            // batch. Rows handled before it stay stored and confirmed.
                            int index = Integer.parseInt(Controller.NumTabdil(row.getString("index"), "e"));
                            int Severity = Integer.parseInt(Controller.NumTabdil(row.getString("SeverityType"), "e"));
                            // New rows start unseen (IsSeen 0). OR IGNORE turns a row that breaks
                            // a unique or key constraint into a no-op, instead of an error that
                            // would end the batch.
                            Controller.database.execSQL("INSERT OR IGNORE INTO Notify (Title, Message, SeverityType, IsSeen, CreateDate, [index]) VALUES (?, ?, ?, 0, ?, ?)",
                                    new Object[]{row.getString("Title"), row.getString("Message"), Severity, row.getString("CreateDate"), index});
                            Controller.database.execSQL("INSERT OR IGNORE INTO ReportServer ([index]) VALUES (?)", new Object[]{index});
                            // The index is the notification's id, so each message keeps its own notification.
                            new PushNotifications(this, Severity, row.getString("Title"), row.getString("Message"), index);
                            // Delivery is confirmed only after the row is stored and its
                            // notification is shown.
                            Controller.NotifyStatus("NotifyDelivered", String.valueOf(index));
                            WHERE += "," + index;
                        }
                        if (WHERE.length() != 0) {
                            // substring(1) drops the leading comma: indices 12 and 15 build
                            // ",12,15" and pass "12,15".
                            NewNotify.WHERE = WHERE.substring(1);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The handler makes NewNotify.Notify run on the main thread.
                                    NewNotify.Notify();
                                }
                            });
                        }
                    }
                }
            }

            // Counts every unseen row, including rows stored by earlier fetches that are still
            // unread.
            Cursor count = Controller.database.rawQuery("SELECT COUNT(*) FROM Notify WHERE IsSeen = 0", null);
            if (count.moveToFirst())
                Count = count.getInt(0);
            count.close();

            // The badge is refreshed only while Controller.activity is one of the two main
            // screens.
            if (Controller.activity instanceof MainActivity || Controller.activity instanceof MainNewActivity) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Controller.setBadge();
                        } catch (Exception E) {
                            Log.d("Notify", "" + E.getMessage());
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Any failure is reported and ends this fetch. The next run is already scheduled by
            // fetcher.
            Controller.ReportException("Notify > Fetch > " + ex.getMessage());
        }
    }
}
