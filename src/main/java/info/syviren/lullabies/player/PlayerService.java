/*
 * Runs playback as a foreground service and shows its state in a custom notification with a big
 * and a small layout. onCreate builds both RemoteViews, the channel and the notification once and
 * keeps them in static fields. The static setPlayingState, updateChrono and updateSoundName then
 * redraw that same notification, id 1111, from elsewhere. If they run before onCreate, or fail,
 * they swallow the RuntimeException and do nothing. onStartCommand switches on the intent action
 * to start or stop the sleep-timer session, flip the play/stop button and its broadcast, or tear
 * the service down.
 */
package info.syviren.lullabies.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import player.sleep.SleepTimerController;

import info.syviren.lullabies.R;

import java.text.DecimalFormatSymbols;

import lullaby.LullabyCatalog;

public class PlayerService extends Service {


    /**
     * Shared by the static updaters and rebuilt on each onCreate; changes show only once notify is
     * called again with the notification.
     */
    private static RemoteViews bigNotificationViews;
    private static RemoteViews smallNotificationViews;
    private static Notification notification;
    private static NotificationManager notificationManager;
    private Intent activityIntent;
    /**
     * Set true by actionPlay and false by the stop and terminate actions; read through isPlaying.
     */
    private static boolean playing;

    /**
     * Must be a valid index into LullabyCatalog.lullabies before actionPlay arrives; out of range
     * it throws in onStartCommand, while updateSoundName swallows the same error.
     */
    public static int soundIndex;


    /**
     * Only redraws the button as stop, wired to a stopButton broadcast; it neither starts the
     * session nor sets playing.
     */
    public static void setPlayingState(Context context) {
        try {


            bigNotificationViews.setImageViewResource(R.id.ivPlay, R.drawable.button_stop);
            smallNotificationViews.setImageViewResource(R.id.ivPlay, R.drawable.button_stop);

            // FLAG_IMMUTABLE only exists from API 23, so older versions get the same broadcast
            // without it.
            if (Build.VERSION.SDK_INT >= 23) {
                bigNotificationViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(context, 3, new Intent(context, NotificationButtonsReceiver.class).setAction("stopButton"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                smallNotificationViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(context, 3, new Intent(context, NotificationButtonsReceiver.class).setAction("stopButton"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            } else {
                bigNotificationViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(context, 3, new Intent(context, NotificationButtonsReceiver.class).setAction("stopButton"), PendingIntent.FLAG_UPDATE_CURRENT));
                smallNotificationViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(context, 3, new Intent(context, NotificationButtonsReceiver.class).setAction("stopButton"), PendingIntent.FLAG_UPDATE_CURRENT));

            }

            notificationManager.notify(1111, notification);

        }

        catch (RuntimeException e){}
    }

    /**
     * Returns hours and minutes and drops seconds: 5,400,000 ms gives 01:30 and 59,999 ms gives
     * 00:00. Zero is shown as the default locale's infinity symbol rather than 00:00.
     */
    public static String formatDuration(long milliseconds) {
        if(milliseconds==0){
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
            return symbols.getInfinity();
        }
        // Hours are not wrapped, so 100 hours prints three digits.
        return String.format("%02d", (int) (milliseconds / (1000 * 60 * 60)))+ ":" +String.format("%02d", (int) ((milliseconds / (1000 * 60)) % 60));

    }

    /**
     * Same split plus seconds, zero included: 3,723,000 ms gives 01:02:03.
     */
    public static String formatTimeHms(long milliseconds) {
        return String.format("%02d", (int) (milliseconds / (1000 * 60 * 60)))+ ":" +String.format("%02d", (int) ((milliseconds / (1000 * 60)) % 60))+ ":"+String.format("%02d", (int) (milliseconds / 1000) % 60);

    }

    /**
     * Channels exist only from API 26; on older versions NotificationCompat ignores the channel
     * id. IMPORTANCE_LOW posts without sound.
     */
    private void createNotificationChannel(Context context, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel serviceChannel = new NotificationChannel(
                    "6666",
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW
            );

            serviceChannel.setDescription(context.getString(R.string.app_name));

            notificationManager.createNotificationChannel(serviceChannel);
        }
    }

    public static boolean isPlaying(){
        return playing;
    }

    /**
     * Sets the chrono text in both layouts through formatDuration, so 0 shows the infinity symbol;
     * calls made before onCreate are swallowed.
     */
    public static void updateChrono(long milliseconds){
        try {
            bigNotificationViews.setTextViewText(R.id.tvChrono,formatDuration(milliseconds));
            smallNotificationViews.setTextViewText(R.id.tvChrono,formatDuration(milliseconds));
            notificationManager.notify(1111, notification);
        }
        catch (RuntimeException e){}
    }

    /**
     * Reads the name resource of the sound at soundIndex; a bad index or unset fields end in the
     * swallowed RuntimeException.
     */
    public static void updateSoundName(Context context){
        try {
            bigNotificationViews.setTextViewText(R.id.tvSoundName, context.getString(LullabyCatalog.lullabies[soundIndex].getNameResId()));
            smallNotificationViews.setTextViewText(R.id.tvSoundName, context.getString(LullabyCatalog.lullabies[soundIndex].getNameResId()));
            notificationManager.notify(1111, notification);
        }
        catch (RuntimeException e){}
    }

    @Override
    public IBinder onBind (Intent intent){
        return null;
    }

    @Override
    public void onCreate () {

        activityIntent= new Intent(this, PlayerActivity.class);
        // With CLEAR_TOP, tapping the notification finishes any activities above an existing
        // PlayerActivity in its task.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.setAction("goToPlayerActivity");

        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= 23) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    activityIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        bigNotificationViews= new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_big_layout);
        smallNotificationViews= new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_small_layout);

        if (Build.VERSION.SDK_INT >= 23) {
            // The close button sends a closeButton broadcast with request code 2, apart from the
            // play button's 3.
            bigNotificationViews.setOnClickPendingIntent(R.id.ivClose, PendingIntent.getBroadcast(getApplicationContext(), 2, new Intent(this, NotificationButtonsReceiver.class).setAction("closeButton"), PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_UPDATE_CURRENT));
            smallNotificationViews.setOnClickPendingIntent(R.id.ivClose, PendingIntent.getBroadcast(getApplicationContext(), 2, new Intent(this, NotificationButtonsReceiver.class).setAction("closeButton"), PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_UPDATE_CURRENT));

        } else {
            bigNotificationViews.setOnClickPendingIntent(R.id.ivClose, PendingIntent.getBroadcast(getApplicationContext(), 2, new Intent(this, NotificationButtonsReceiver.class).setAction("closeButton"), PendingIntent.FLAG_UPDATE_CURRENT));
            smallNotificationViews.setOnClickPendingIntent(R.id.ivClose, PendingIntent.getBroadcast(getApplicationContext(), 2, new Intent(this, NotificationButtonsReceiver.class).setAction("closeButton"), PendingIntent.FLAG_UPDATE_CURRENT));
        }


        notificationManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);


        // On API 26 and later the channel must exist before anything is posted to it, so it is
        // created before the notification is built.
        createNotificationChannel(this,notificationManager);
        notification =
                new NotificationCompat.Builder(this, "6666")
                .setContentTitle(getText(R.string.app_name))
                .setTicker(getText(R.string.app_name))
                .setSmallIcon(R.drawable.relaxing_sounds)
                .setContentIntent(pendingIntent)
                .setContentText(getText(R.string.app_name))
                .setCustomBigContentView(bigNotificationViews)
                .setCustomContentView(smallNotificationViews)
                .setChannelId("6666")
                .build();

    }


    @Override
    public int onStartCommand (Intent intent,int flags,int startId) {


        // getAction is used directly, so every start intent must carry an action; unknown actions
        // fall through and only return.
        if(intent.getAction().equals("actionPlay")){
            playing = true;
            // The controller gets the application context before the session starts with the
            // current sound's resource.
            SleepTimerController.setContext(getApplicationContext());
            SleepTimerController.startSession(LullabyCatalog.lullabies[soundIndex].getSoundResource());

            bigNotificationViews.setImageViewResource(R.id.ivPlay, R.drawable.button_stop);
            smallNotificationViews.setImageViewResource(R.id.ivPlay, R.drawable.button_stop);

            bigNotificationViews.setTextViewText(R.id.tvSoundName, getString(LullabyCatalog.lullabies[soundIndex].getNameResId()));
            smallNotificationViews.setTextViewText(R.id.tvSoundName, getString(LullabyCatalog.lullabies[soundIndex].getNameResId()));

            if (Build.VERSION.SDK_INT >= 23) {
                // The stop and play broadcasts share request code 3 but differ in action, so the
                // system keeps them as separate PendingIntents.
                bigNotificationViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3, new Intent(this, NotificationButtonsReceiver.class).setAction("stopButton"), PendingIntent.FLAG_IMMUTABLE |PendingIntent.FLAG_UPDATE_CURRENT));
                smallNotificationViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3, new Intent(this, NotificationButtonsReceiver.class).setAction("stopButton"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            } else {
                bigNotificationViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3, new Intent(this, NotificationButtonsReceiver.class).setAction("stopButton"), PendingIntent.FLAG_UPDATE_CURRENT));
                smallNotificationViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3, new Intent(this, NotificationButtonsReceiver.class).setAction("stopButton"), PendingIntent.FLAG_UPDATE_CURRENT));

            }

            PlayerActivity.showStopButton();
            notificationManager.notify(1111, notification);
            // Posting first and then calling startForeground with the same id keeps one
            // notification and holds the service in the foreground while playing.
            startForeground(1111,notification);

        }

        else if(intent.getAction().equals("actionStop")){
            // The service stays started and its notification stays up; only the button flips to a
            // playButton broadcast and the chrono resets.
            playing=false;

            bigNotificationViews.setImageViewResource(R.id.ivPlay, R.drawable.button_play);
            smallNotificationViews.setImageViewResource(R.id.ivPlay, R.drawable.button_play);

            if (Build.VERSION.SDK_INT >= 23) {
                bigNotificationViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3, new Intent(this, NotificationButtonsReceiver.class).setAction("playButton"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                smallNotificationViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3, new Intent(this, NotificationButtonsReceiver.class).setAction("playButton"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            } else {
                bigNotificationViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3, new Intent(this, NotificationButtonsReceiver.class).setAction("playButton"), PendingIntent.FLAG_UPDATE_CURRENT));
                smallNotificationViews.setOnClickPendingIntent(R.id.ivPlay, PendingIntent.getBroadcast(this, 3, new Intent(this, NotificationButtonsReceiver.class).setAction("playButton"), PendingIntent.FLAG_UPDATE_CURRENT));

            }

            // updateChrono(0) shows the infinity symbol, not 00:00.
            updateChrono(0);
            PlayerActivity.showPlayButton();
            PlayerActivity.resetTimer();

            SleepTimerController.stopSession();

        }
        else if(intent.getAction().equals("actionTerminate")||intent.getAction().equals("actionStopActivity")) {
            playing=false;
            PlayerActivity.showPlayButton();
            PlayerActivity.resetTimer();

            SleepTimerController.stopSession();

            // stopForeground(true) removes the foreground notification; deleting the channel and
            // cancelAll clear anything else this app posted.
            stopForeground(true);
            stopSelf();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannel("6666");
            }

            notificationManager.cancelAll();
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless new start intents are pending.
        return START_NOT_STICKY;

    }

}
