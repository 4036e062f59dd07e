/*
 * Schedules local notifications with AlarmManager and posts them when the alarm broadcast arrives.
 * The public SendNotification uses Unity's current activity as context and calls the private
 * scheduler. The scheduler takes the next id from a counter kept in shared preferences, uses it as
 * both the alarm request code and the notification id, then increments the counter and saves it.
 * Repeating notifications are also kept as a JSON array in the same preferences, so onReceive can
 * schedule them again after a boot. ClearNotification cancels what is posted or scheduled and
 * resets the counter and the stored list.
 */
package app.bridge;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

public class NotificationReceiver extends BroadcastReceiver
{
    /**
     * These strings act as the broadcast action, the preference file name, preference and extra
     * keys, and the channel id and name.
     */
    private static String NATIVE_NOTIFICATION = "NATIVE_NOTIFICATION";
    private static String NATIVE_NOTIFICATION_SHARE = "NATIVE_NOTIFICATION_SHARE";
    private static String NATIVE_NOTIFICATION_ID = "NATIVE_NOTIFICATION_ID";
    /**
     * A title or message must not contain this separator, because the boot path splits on it and
     * reads exactly pieces 0, 1 and 2.
     */
    private static String NATIVE_NOTIFICATION_SPLIT = "###";
    private static String NATIVE_NOTIFICATION_TITLE = "NATIVE_NOTIFICATION_TITLE";
    private static String NATIVE_NOTIFICATION_MESSAGE = "NATIVE_NOTIFICATION_MESSAGE";
    private static String NATIVE_NOTIFICATION_REPEAT = "NATIVE_NOTIFICATION_REPEAT";
    private static String NATIVE_ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

    /**
     * Next id to hand out; it is reloaded from preferences before each use, so the saved counter
     * carries across process restarts.
     */
    private static int mLastID = 0;

    public static void ClearNotification()
    {
        SharedPreferences shared = UnityPlayer.currentActivity.getSharedPreferences(NATIVE_NOTIFICATION_SHARE, Context.MODE_PRIVATE);
        // The saved counter bounds the loop below, so the loop covers every id handed out since
        // the last reset.
        mLastID = shared.getInt(NATIVE_NOTIFICATION_ID, 0);
        NotificationManager manager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
        {
            manager.cancelAll();
        }
        // Alarm lookup compares component, action and request code but not extras, so this bare
        // intent matches the intents that were scheduled.
        Intent intent = new Intent(UnityPlayer.currentActivity, NotificationReceiver.class);
        intent.setAction(NATIVE_NOTIFICATION);
        AlarmManager alarm = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        if (alarm != null)
        {
            // Every scheduled alarm used its notification id as request code
            for (int index = 0; index < mLastID; index++)
            {
                // For example, a counter of 3 cancels request codes 0, 1 and 2. A code whose alarm
                // already fired leaves cancel nothing to remove.
                PendingIntent pen = PendingIntent.getBroadcast(UnityPlayer.currentActivity, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarm.cancel(pen);
            }
        }
        // An empty string is what both the boot path and the public SendNotification read as no
        // stored entries; commit writes synchronously.
        mLastID = 0;
        SharedPreferences.Editor edit = shared.edit();
        edit.putInt(NATIVE_NOTIFICATION_ID, mLastID);
        edit.putString(NATIVE_NOTIFICATION_MESSAGE, "");
        edit.commit();
    }

    /**
     * Builds and posts a notification from the extras that the scheduler put on the intent.
     */
    private static void Send(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        String title = bundle.getString(NATIVE_NOTIFICATION_TITLE);
        String message = bundle.getString(NATIVE_NOTIFICATION_MESSAGE);
        boolean repeat = bundle.getBoolean(NATIVE_NOTIFICATION_REPEAT);
        // The same id is the notification id and the content intent's request code, so posting a
        // used id again replaces that notification.
        int id = bundle.getInt(NATIVE_NOTIFICATION_ID);
        Class<?> cls = null;
        try
        {
            String pkg = context.getPackageName();
            // The app's launch activity becomes the tap target; if it can't be resolved, cls stays
            // null and nothing is posted or rescheduled.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
            ComponentName component = launch.getComponent();
            cls = Class.forName(component.getClassName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (cls != null)
        {
            Intent main = new Intent(context, cls);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getActivity(context, id, main, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = null;
            // Android O and later need a channel, which is created once at high importance and
            // looked up on later calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                if (manager != null)
                {
                    NotificationChannel channel;
                    channel = manager.getNotificationChannel(NATIVE_NOTIFICATION);
                    if (channel == null)
                    {
                        channel = new NotificationChannel(NATIVE_NOTIFICATION, NATIVE_NOTIFICATION, importance);
                        channel.setDescription(NATIVE_NOTIFICATION);
                        manager.createNotificationChannel(channel);
                    }
                    channel.setShowBadge(true);
                }
                Notification.Builder builder = new Notification.Builder(context, NATIVE_NOTIFICATION);
                builder.setContentIntent(contentIntent);
                builder.setContentText(message);
                builder.setContentTitle(title);
                builder.setWhen(System.currentTimeMillis());
                builder.setSmallIcon(context.getApplicationInfo().icon);
                builder.setLargeIcon(IconLoader.loadIcon(context));
                notification = builder.build();
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentIntent(contentIntent);
                builder.setContentText(message);
                builder.setContentTitle(title);
                builder.setWhen(System.currentTimeMillis());
                builder.setSmallIcon(context.getApplicationInfo().icon);
                builder.setLargeIcon(IconLoader.loadIcon(context));
                notification = builder.build();
            }
            else
            {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentIntent(contentIntent);
                builder.setContentText(message);
                builder.setContentTitle(title);
                builder.setWhen(System.currentTimeMillis());
                builder.setSmallIcon(context.getApplicationInfo().icon);
                builder.setLargeIcon(IconLoader.loadIcon(context));
                notification = builder.build();
            }
            if (notification != null && manager != null)
            {
                manager.notify(id, notification);
            }
            // A repeating notification books its next showing one day ahead under a fresh id. It
            // isn't added to the stored list, which already holds the original entry.
            if (repeat)
            {
                SendNotification(context, title, message, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, true);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Scheduled alarms don't survive a reboot, so the boot broadcast schedules every stored
        // repeating entry again.
        if (NATIVE_ACTION_BOOT.equals(intent.getAction()))
        {
            try
            {
                SharedPreferences shared = context.getSharedPreferences(NATIVE_NOTIFICATION_SHARE, Context.MODE_PRIVATE);
                String json = shared.getString(NATIVE_NOTIFICATION_MESSAGE, "");
                if (!json.isEmpty())
                {
                    JSONArray array = new JSONArray(json);
                    for (int index = 0; index < array.length(); index++)
                    {
                        String message = array.getString(index);
                        String[] result = message.split(NATIVE_NOTIFICATION_SPLIT);
                        // The stored time is the first requested time, and the scheduler moves it
                        // forward by whole days. For example, 08:00 three days ago becomes 08:00
                        // tomorrow when it is now 10:00. An entry that fails to parse stops the
                        // loop, and the later entries are skipped.
                        SendNotification(context, result[0], result[1], Long.parseLong(result[2]), true);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (NATIVE_NOTIFICATION.equals(intent.getAction()))
        {
            Send(context, intent);
        }
    }

    /**
     * Shared by the public entry, the boot path and Send's daily repeat; each call uses up exactly
     * one id.
     */
    private static void SendNotification(Context context, String title, String message, long time, boolean repeat)
    {
        // A repeating notification in the past is moved forward by whole days
        while (time < System.currentTimeMillis() && repeat)
        {
            time += AlarmManager.INTERVAL_DAY;
        }
        SharedPreferences shared = context.getSharedPreferences(NATIVE_NOTIFICATION_SHARE, Context.MODE_PRIVATE);
        mLastID = shared.getInt(NATIVE_NOTIFICATION_ID, 0);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(NATIVE_NOTIFICATION);
        intent.putExtra(NATIVE_NOTIFICATION_TITLE, title);
        intent.putExtra(NATIVE_NOTIFICATION_MESSAGE, message);
        intent.putExtra(NATIVE_NOTIFICATION_REPEAT, repeat);
        intent.putExtra(NATIVE_NOTIFICATION_ID, mLastID);
        // Future or repeating requests go to an alarm. A non-repeating time that is already past
        // is posted at once.
        if (time > System.currentTimeMillis() || repeat)
        {
            // The request code has to differ for each alarm; because extras are ignored in
            // matching, a reused code would replace the earlier alarm.
            PendingIntent pen = PendingIntent.getBroadcast(context, mLastID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if (alarm != null)
            {
                // Picks the most exact call for each API level: Marshmallow and later fire even in
                // Doze, Lollipop uses an alarm clock, KitKat uses setExact, and older versions use
                // set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pen);
                }
                else
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        alarm.setAlarmClock(new AlarmManager.AlarmClockInfo(time, pen), pen);
                    }
                    else
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            alarm.setExact(AlarmManager.RTC_WAKEUP, time, pen);
                        }
                        else
                        {
                            alarm.set(AlarmManager.RTC_WAKEUP, time, pen);
                        }
                    }
                }
            }
        }
        else
        {
            Send(context, intent);
        }
        // The counter advances even when the notification was sent immediately.
        mLastID += 1;
        SharedPreferences.Editor edit = shared.edit();
        edit.putInt(NATIVE_NOTIFICATION_ID, mLastID);
        edit.commit();
    }

    /**
     * Only repeating requests are stored. The time saved is the caller's original value, because
     * the private method moves only its own copy forward.
     */
    public static void SendNotification(String title, String message, long time, boolean repeat)
    {
        SendNotification(UnityPlayer.currentActivity, title, message, time, repeat);
        if (repeat)
        {
            try
            {
                SharedPreferences shared = UnityPlayer.currentActivity.getSharedPreferences(NATIVE_NOTIFICATION_SHARE, Context.MODE_PRIVATE);
                String json = shared.getString(NATIVE_NOTIFICATION_MESSAGE, "");
                JSONArray array = null;
                if (!json.isEmpty())
                {
                    array = new JSONArray(json);
                }
                else
                {
                    array = new JSONArray();
                }
                // For example, title A, message B and time 5000 are stored as "A###B###5000".
                array.put(title + NATIVE_NOTIFICATION_SPLIT + message + NATIVE_NOTIFICATION_SPLIT + time);

                SharedPreferences.Editor edit = shared.edit();
                edit.putString(NATIVE_NOTIFICATION_MESSAGE, array.toString());
                edit.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
