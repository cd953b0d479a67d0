/*
 * Arms, checks and cancels one exact wake-up alarm that broadcasts to AlarmReceiver. Every call
 * uses request code 911 with AlarmReceiver as the target, so a new schedule replaces the pending
 * alarm and cancel can find it without the extras.
 */
package ro.daltero.radio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public final class AlarmScheduler {
    private AlarmScheduler() {}

    public static boolean canSchedule(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Before Android S no exact-alarm permission check exists.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms();
    }

    public static long schedule(Context context, int hour, int minute, String stationName, String stationUrl) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // A time not strictly in the future moves to the next day: scheduling 07:00 at 07:00:30
        // fires tomorrow at 07:00.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        Intent intent = new Intent(context, AlarmReceiver.class)
                .putExtra("station_name", stationName)
                .putExtra("station_url", stationUrl)
                .putExtra("hour", hour)
                .putExtra("minute", minute);

        // FLAG_UPDATE_CURRENT swaps in the new extras on any existing match.
        PendingIntent pi = PendingIntent.getBroadcast(context, 911, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
        // Returns the trigger time in epoch milliseconds.
        return cal.getTimeInMillis();
    }

    public static void cancel(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE yields null rather than creating one when nothing is pending.
        PendingIntent pi = PendingIntent.getBroadcast(context, 911,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            am.cancel(pi);
            pi.cancel();
        }
    }
}
