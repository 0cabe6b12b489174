/*
 * Posts a notification as soon as an instance is constructed, choosing one of four styles from
 * MessageType. Each style reads its LED colour, ringtone URI and vibration flag from
 * Controller.SHP under style-specific keys. On Android O and later it also makes sure the single
 * "Tax" channel exists, then posts through NotificationManager. The three-argument constructor
 * always uses notification id 2048, so each such notification replaces the previous one with that
 * id. The four-argument constructor takes the id from Code. A MessageType outside the handled
 * cases posts nothing. Tapping any of these notifications opens MessagesActivity and dismisses the
 * notification.
 */
package ir.gov.gartevex.MyTax.APPClass;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import ir.gov.gartevex.MyTax.MessagesActivity;
import ir.gov.gartevex.MyTax.R;

public class PushNotifications {

    /**
     * All styles share this one channel id. On Android O and later the channel's settings, not the
     * builder's sound, vibration and light calls, decide how a notification alerts.
     */
    String channelId = "Tax";
    String channelName = "اطلاعیه ها";
    String channelDescription = "ارسال اطلاعایه ها،اخبارهای مالیاتی و اوراق";

    /**
     * Only types 1 to 3 are handled here, so type 0 or any other value posts nothing; Code becomes
     * the notification id.
     */
    public PushNotifications(Context context, int MessageType, String Title, String Text, int Code)
    {
        switch (MessageType)
        {
            case 1:
                notify_Informational(context, Title,Text,Code);
                break;
            case 2:
                notify_Warning(context, Title,Text,Code);
                break;
            case 3:
                notify_Critical(context, Title,Text,Code);
                break;
        }
    }

    /**
     * Unlike the other constructor this one also handles type 0, and every case posts with the
     * fixed id 2048.
     */
    public PushNotifications(Context context, int MessageType, String Title, String Text)
    {
        switch (MessageType)
        {
            case 0:
                notify_Defult(context,Title,Text);
                break;
            case 1:
                notify_Informational(context,Title,Text);
                break;
            case 2:
                notify_Warning(context,Title,Text);
                break;
            case 3:
                notify_Critical(context,Title,Text);
                break;
        }
    }

    /**
     * On Android O and later, creating a channel whose id already exists does not change its
     * importance, so repeating this before every post is harmless.
     */
    private void createNotifChannel(NotificationManager notificationManager){

        // NotificationChannel exists only from Android O, so this guard is needed even though
        // callers check the version too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(notificationChannel);
        }

    }

    private void notify_Defult(Context context, String Title, String Text)
    {
        notify_Defult(context,Title,Text,2048);
    }

    private void notify_Defult(Context context, String Title, String Text,int Code)
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        // The LED uses the stored ARGB colour, or 0xFF2F6391 when none is stored, and blinks 100
        // ms on and 2500 ms off.
        mBuilder.setLights(Controller.SHP.getInt("defaultcolorLED", 0xFF2F6391), 100, 2500);
        mBuilder.setTicker(Text);

        // The value "Default", whether stored or returned when the key is absent, selects the
        // system sound. Any other stored string is parsed as a ringtone URI.
        if("Default".equals(Controller.SHP.getString("defaultRingtoneUri","Default")))
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        else
            mBuilder.setSound(Uri.parse(Controller.SHP.getString("defaultRingtoneUri","Default")));

        // The vibration flag defaults to on. In the pattern the first value is a delay and the
        // rest alternate on and off: wait 1 s, vibrate 1 s, pause 1 s.
        if(Controller.SHP.getBoolean("defaultVibration",true))
            mBuilder.setVibrate(new long[]{1000, 1000, 1000});

        mBuilder.setAutoCancel(true);

        mBuilder.setSmallIcon(R.drawable.ic_notify);
        mBuilder.setContentTitle(Title);
        mBuilder.setContentText(Text);

        // Every style uses request code 0 and flags 0 with an Intent for the same activity, so the
        // system treats these PendingIntents as equal and reuses one.
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(Controller.context, MessagesActivity.class), 0));

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is ensured just before posting, so it exists the first time a notification
        // is shown on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotifChannel(mNotificationManager);
        }
        // build() here and getNotification() in the other styles produce the same Notification;
        // getNotification is the older, deprecated name.
        mNotificationManager.notify(Code, mBuilder.build());

    }

    private void notify_Informational(Context context, String Title, String Text)
    {
        notify_Informational(context,Title,Text,2048);
    }

    private void notify_Informational(Context context, String Title, String Text,int Code)
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        // The informational style reads the keys ending in _1, the warning style _2 and the
        // critical style _3.
        mBuilder.setLights(Controller.SHP.getInt("colorLED_1", 0xFF2F6391), 100, 2500);
        mBuilder.setTicker(Text);

        if("Default".equals(Controller.SHP.getString("Ringtone_1Uri","Default")))
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        else
            mBuilder.setSound(Uri.parse(Controller.SHP.getString("Ringtone_1Uri","Default")));

        if(Controller.SHP.getBoolean("vibration_1",true))
            mBuilder.setVibrate(new long[]{1000, 1000, 1000});

        mBuilder.setAutoCancel(true);

        mBuilder.setSmallIcon(R.drawable.ic_notify);
        mBuilder.setContentTitle(Title);
        mBuilder.setContentText(Text);

        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MessagesActivity.class), 0));

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotifChannel(mNotificationManager);
        }
        mNotificationManager.notify(Code, mBuilder.getNotification());
    }

    private void notify_Warning(Context context, String Title, String Text)
    {
        notify_Warning(context,Title,Text,2048);
    }

    private void notify_Warning(Context context, String Title, String Text,int Code)
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        // The warning style blinks faster, 100 ms on and 1500 ms off. Its five-value pattern is a
        // 1 s delay followed by two 1 s buzzes with a pause between them.
        mBuilder.setLights(Controller.SHP.getInt("colorLED_2", 0xFF2F6391), 100, 1500);
        mBuilder.setTicker(Text);

        if("Default".equals(Controller.SHP.getString("Ringtone_2Uri","Default")))
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        else
            mBuilder.setSound(Uri.parse(Controller.SHP.getString("Ringtone_2Uri","Default")));

        if(Controller.SHP.getBoolean("vibration_2",true))
            mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        mBuilder.setAutoCancel(true);

        mBuilder.setSmallIcon(R.drawable.ic_notify);
        mBuilder.setContentTitle(Title);
        mBuilder.setContentText(Text);

        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MessagesActivity.class), 0));

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotifChannel(mNotificationManager);
        }
        mNotificationManager.notify(Code, mBuilder.getNotification());
    }

    private void notify_Critical(Context context, String Title, String Text)
    {
        notify_Critical(context,Title,Text,2048);
    }

    private void notify_Critical(Context context, String Title, String Text,int Code)
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        // The critical style blinks 10 ms on and 5 ms off, an almost steady light. Its seven-value
        // pattern gives three 1 s buzzes after a 1 s delay.
        mBuilder.setLights(Controller.SHP.getInt("colorLED_3", 0xFF2F6391), 10, 5);
        mBuilder.setTicker(Text);

        if("Default".equals(Controller.SHP.getString("Ringtone_3Uri","Default")))
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        else
            mBuilder.setSound(Uri.parse(Controller.SHP.getString("Ringtone_3Uri","Default")));

        if(Controller.SHP.getBoolean("vibration_3",true))
            mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000, 1000, 1000});

        mBuilder.setAutoCancel(true);

        mBuilder.setSmallIcon(R.drawable.ic_notify);
        mBuilder.setContentTitle(Title);
        mBuilder.setContentText(Text);

        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MessagesActivity.class), 0));

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotifChannel(mNotificationManager);
        }

        mNotificationManager.notify(Code, mBuilder.getNotification());
    }


    public void createNotification() {
    }
}
