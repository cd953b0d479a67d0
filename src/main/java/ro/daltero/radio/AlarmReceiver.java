/*
 * Handles a fired alarm by starting PlaybackService to play the station it carries, then re-arming
 * the alarm through AlarmScheduler for the next matching time.
 */
package ro.daltero.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("station_name");
        String url = intent.getStringExtra("station_url");
        // Falls back to 07:00 when the time extras are absent.
        int hour = intent.getIntExtra("hour", 7);
        int minute = intent.getIntExtra("minute", 0);
        // Without both station extras nothing plays and the alarm is not re-armed.
        if (name == null || url == null) {
            return;
        }

        Intent playIntent = new Intent(context, PlaybackService.class)
                .setAction(PlaybackService.ACTION_ALARM_PLAY)
                .putExtra("station_name", name)
                .putExtra("station_url", url);

        // From Android O, a service started while the app is in the background must use the
        // foreground-start call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(playIntent);
        } else {
            context.startService(playIntent);
        }

        // Re-schedule for next day
        if (AlarmScheduler.canSchedule(context)) {
            AlarmScheduler.schedule(context, hour, minute, name, url);
        }
    }
}
