/*
 * Checks NotificationReceiver's scheduling through Robolectric's alarm and notification shadows. A
 * future time sets an alarm, and a past time posts at once. A repeating notification is moved
 * forward by whole days and set again after boot. ClearNotification removes posted, scheduled and
 * saved entries. Alarms don't fire by themselves here, so fire() triggers the next one and idles
 * the looper so the broadcast is handled.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    /**
     * One day is 86,400,000 ms; the long factor makes the last multiplication run in long
     * arithmetic.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;
    UnityPlayerActivity activity;
    ShadowAlarmManager alarms;
    ShadowNotificationManager notifications;

    @Before
    public void openGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Fires the next alarm and returns the notification that it posted. */
    Notification fire() {
        int posted = notifications.size();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> all = notifications.getAllNotifications();
        // Exactly one new notification must appear for each fired alarm; the last one in the list
        // is taken as the newest.
        assertEquals(posted + 1, all.size());
        return all.get(all.size() - 1);
    }

    @Test
    public void futureNotificationIsPostedWhenItsAlarmFires() {
        long time = System.currentTimeMillis() + 60 * 60 * 1000;
        NotificationReceiver.SendNotification("Energy", "Your energy is full", time, false);
        // The alarm is expected at exactly the requested time, and nothing is posted before it
        // fires.
        assertEquals(time, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(0, notifications.size());

        Notification notification = fire();
        assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification is expected to open the Unity activity.
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        // A one-off alarm is not set again after it fires.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void pastNotificationIsPostedAtOnce() {
        NotificationReceiver.SendNotification("Gift", "A gift waits", System.currentTimeMillis() - 1000, false);
        assertEquals("Gift", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void repeatingNotificationComesBackDailyAndAfterBoot() {
        long now = System.currentTimeMillis();
        // The start is 2 days and 1 s in the past, so the next daily time is the start plus 3
        // days, which is now + DAY - 1000. That is the only time that is after now, at most a day
        // ahead, and a whole number of days from the start.
        NotificationReceiver.SendNotification("Daily", "Spin the wheel", now - 2 * DAY - 1000, true);
        long first = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(first > now && first <= now + DAY);
        assertEquals((first - (now - 2 * DAY - 1000)) % DAY, 0);

        assertEquals("Daily", fire().extras.getString(Notification.EXTRA_TITLE));
        // After it fires, the repeating alarm is set again for a later day, at least a day after
        // now.
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() >= now + DAY);

        // All alarms are cleared and then BOOT_COMPLETED is sent. This checks that the repeating
        // notification was saved and is scheduled again at the same first time.
        ShadowAlarmManager.reset();
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void clearCancelsPostedSetAndSaved() {
        long now = System.currentTimeMillis();
        NotificationReceiver.SendNotification("Now", "Posted", now - 1000, false);
        NotificationReceiver.SendNotification("Later", "Set", now + DAY, false);
        NotificationReceiver.SendNotification("Daily", "Saved", now + DAY, true);
        // Only two alarms are set, because the past one-off was posted at once instead of being
        // scheduled.
        assertEquals(2, alarms.getScheduledAlarms().size());

        NotificationReceiver.ClearNotification();
        assertEquals(0, notifications.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The boot broadcast sets nothing again, which shows the saved repeating entry was removed
        // as well.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
