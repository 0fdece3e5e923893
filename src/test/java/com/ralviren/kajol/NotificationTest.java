/*
 * Robolectric tests for the daily reminder. The first `MainActivity` launch schedules one exact
 * `RTC_WAKEUP` alarm for 19:00 today that broadcasts to `AlarmReceiver`, and a second launch
 * schedules nothing more. Delivering that broadcast starts `AlarmService`, which posts
 * notification id 1 that opens `MainActivity`. A boot-completed broadcast also sets the alarm
 * without any activity. `dailyAlarm()` checks the scheduled alarm, and `deliver()` replays its
 * broadcast by hand and waits for the posted notification.
 */
package com.ralviren.kajol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralviren.kajol.activity.MainActivity;
import com.ralviren.kajol.notification.AlarmReceiver;
import com.ralviren.kajol.notification.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The single alarm: exact RTC_WAKEUP at 19:00:00 today, broadcasting to AlarmReceiver. */
    private ScheduledAlarm dailyAlarm() {
        // Exactly one alarm may be scheduled; a second registration would fail this check.
        List<ScheduledAlarm> all = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, all.size());
        ScheduledAlarm a = all.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, a.getWindowLengthMs());
        // Only the day of year is compared with now. The trigger must therefore fall on the
        // current day, even when the test runs after 19:00.
        Calendar now = Calendar.getInstance(), at = Calendar.getInstance();
        at.setTimeInMillis(a.getTriggerAtMs());
        assertEquals(now.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals("19:00:00", String.format("%02d:%02d:%02d",
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)));
        // The alarm's `PendingIntent` must be a broadcast, not an activity or service intent, and
        // must be addressed to `AlarmReceiver`.
        assertTrue(shadowOf(a.operation).isBroadcastIntent());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        return a;
    }

    /** Delivers the alarm's broadcast and runs the service it starts until notification 1 changes. */
    private Notification deliver(ScheduledAlarm alarm) throws Exception {
        // Remembers the current notification with id 1, which is null before the first delivery,
        // so that a newly posted one can be detected by identity.
        Notification old = shadowOf(nm).getNotification(1);
        // Calls `onReceive` directly with the alarm's saved intent instead of waiting for the
        // alarm to fire; the receiver must start `AlarmService`.
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // Creates the service and sends one start command with flags 0 and start id 1.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        // Posting can happen after `startCommand` returns, so this idles until a different
        // `Notification` object sits under id 1.
        TestServer.idleUntil(() -> shadowOf(nm).getNotification(1) != old);
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void firstLaunchSchedulesOnceAndAlarmPostsOneNotification() throws Exception {
        // Starts the server because each `MainActivity` launch also loads the feed.
        TestServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        ScheduledAlarm alarm = dailyAlarm();
        // Cancels the first alarm so that any alarm scheduled by the second launch would show up
        // as a new entry.
        alarms.cancel(alarm.operation);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("second launch adds no alarm", 0, shadowOf(alarms).getScheduledAlarms().size());

        Notification n = deliver(alarm);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Stay tuned with us and enjoy App !", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification must auto-cancel and its content intent must open `MainActivity`.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second delivery posts a new object under the same id, replacing the first, so only one
        // notification exists afterwards.
        assertNotSame(n, deliver(alarm));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void bootCompletedSetsAlarmWithoutActivity() {
        // The boot broadcast goes to whichever receiver is registered for it. Idling the main
        // looper runs that receiver before the alarm is checked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        dailyAlarm();
    }
}
