/*
 * Robolectric tests of AlarmScheduler's schedule and cancel, read back through the shadow of the
 * system AlarmManager. The first test checks the returned trigger time, the alarm's type and
 * window, and the station carried in its PendingIntent. It also checks that a second schedule call
 * replaces the first alarm. The second test checks that cancel works both with and without a
 * pending alarm.
 */
package ro.daltero.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void scheduleSetsOneExactWakeupAlarmAtTheNextTimeAndReplacesTheEarlierOne() {
        // Start of the minute two minutes ahead, e.g. 10:07:30 gives 10:09:00, so the time is
        // still in the future today.
        long inTwoMinutes = (System.currentTimeMillis() / 60_000 + 2) * 60_000;
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(inTwoMinutes);
        // This earlier alarm must be replaced by the next call.
        AlarmScheduler.schedule(context, 6, 30, "Old FM", "http://old.example/stream");

        long trigger = AlarmScheduler.schedule(context, at.get(Calendar.HOUR_OF_DAY),
                at.get(Calendar.MINUTE), "Kiss FM", "http://kiss.example/stream");

        assertEquals(inTwoMinutes, trigger);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // A single entry shows the 6:30 alarm was replaced, not added to.
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(trigger, alarm.getTriggerAtMs());
        // The exact window shows the alarm was set as exact, not inexact.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertEquals("Kiss FM",
                shadowOf(alarm.operation).getSavedIntent().getStringExtra("station_name"));
    }

    @Test
    public void cancelRemovesTheAlarmAndDoesNothingWhenNoneIsPending() {
        // Cancelling with nothing pending must not throw.
        AlarmScheduler.cancel(context);
        AlarmScheduler.schedule(context, 7, 0, "Kiss FM", "http://kiss.example/stream");

        AlarmScheduler.cancel(context);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
