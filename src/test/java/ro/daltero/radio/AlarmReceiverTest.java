/*
 * Robolectric tests of what happens when an alarm set through AlarmScheduler fires. Each test
 * sends the alarm's PendingIntent, or a hand-built broadcast, and runs the main looper so the
 * receiver handles it. It then checks which service intent was started and which alarms remain in
 * the shared ShadowAlarmManager. Each test first sets the static exact-alarm permission switch,
 * which decides whether the receiver may book the next day's alarm.
 */
package ro.daltero.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
            shadowOf(context.getSystemService(AlarmManager.class));

    /** Sets the alarm for the current minute and fires it as AlarmManager would; returns that minute. */
    private long fireAlarmSetForNow() throws Exception {
        Calendar now = Calendar.getInstance();
        AlarmScheduler.schedule(context, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                "Kiss FM", "http://kiss.example/stream");
        // getNextScheduledAlarm removes the alarm from the shadow's list, so later checks see only
        // alarms the receiver itself scheduled.
        alarms.getNextScheduledAlarm().operation.send();
        // Idling delivers the broadcast to the receiver and runs its work.
        shadowOf(Looper.getMainLooper()).idle();
        // Truncating to the whole minute matches the minute-precise trigger, e.g. 08:15:42.500
        // becomes 08:15:00.000.
        return now.getTimeInMillis() / 60_000 * 60_000;
    }

    @Test
    public void firedAlarmStartsPlaybackAndSetsTomorrowsAlarm() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        long minute = fireAlarmSetForNow();

        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(new ComponentName(context, PlaybackService.class), started.getComponent());
        assertEquals(PlaybackService.ACTION_ALARM_PLAY, started.getAction());
        assertEquals("Kiss FM", started.getStringExtra("station_name"));
        assertEquals("http://kiss.example/stream", started.getStringExtra("station_url"));
        // 24 * 60 * 60_000 is 86,400,000 ms, so the next alarm is the same minute one day after
        // the one that fired.
        assertEquals(minute + 24 * 60 * 60_000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void firedAlarmSetsNoNextAlarmWhenExactAlarmsAreNotAllowed() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);

        fireAlarmSetForNow();

        assertEquals(PlaybackService.ACTION_ALARM_PLAY, shadowOf(context).getNextStartedService().getAction());
        // The fired alarm was already taken from the list, so an empty list means nothing new was
        // scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmWithoutStationIsDropped() {
        // Only an hour extra is given, with no station name or URL.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).putExtra("hour", 7));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(context).getNextStartedService());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
