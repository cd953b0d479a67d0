/*
 * Hosts an ExoPlayer behind a MediaSession for media controllers, and also plays a station
 * directly when it is started with the alarm-play action. onCreate builds the player and the
 * session. onStartCommand loads the alarm stream and starts it, then schedules two delayed checks
 * on the main thread that retry if playback has not begun. onDestroy drops any pending checks
 * before it releases the session and the player.
 */
package ro.daltero.radio;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

public class PlaybackService extends MediaSessionService {

    public static final String ACTION_ALARM_PLAY = "ro.example.radio.ALARM_PLAY";

    private ExoPlayer player;
    private MediaSession session;
    /**
     * Holds the delayed playback checks. Clearing it in onDestroy keeps them from running on a
     * released player.
     */
    private final Handler alarmHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        player = new ExoPlayer.Builder(this).build();
        // Holds wake and Wi-Fi locks while playing, so the stream keeps loading with the screen
        // off.
        player.setWakeMode(C.WAKE_MODE_NETWORK);
        // The true flag makes the player manage audio focus itself.
        player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                        .build(),
                true);
        session = new MediaSession.Builder(this, player).build();
    }

    @Nullable
    @Override
    public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        return session;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass handles its own intents first, and its result is returned unchanged.
        int result = super.onStartCommand(intent, flags, startId);
        if (intent != null && ACTION_ALARM_PLAY.equals(intent.getAction())) {
            String name = intent.getStringExtra("station_name");
            String url = intent.getStringExtra("station_url");
            if (name != null && url != null) {
                MediaItem item = new MediaItem.Builder()
                        .setUri(url)
                        .setMediaMetadata(new MediaMetadata.Builder()
                                .setTitle(name)
                                .setArtist("Alarmă radio • by Alex Example")
                                .setIsPlayable(true)
                                .build())
                        .build();
                // No controller hands the session to the service on this path, so it is added here:
                // only then does the service go to the foreground with its media notification.
                addSession(session);
                player.setMediaItem(item);
                player.setPlayWhenReady(true);
                player.prepare();
                player.play();

                // Retries at 1.5 s and 4 s after the start. Each retry does nothing if the stream
                // is already playing.
                alarmHandler.postDelayed(() -> ensureAlarmPlayback(item), 1500);
                alarmHandler.postDelayed(() -> ensureAlarmPlayback(item), 4000);
            }
        }
        return result;
    }

    private void ensureAlarmPlayback(MediaItem item) {
        if (player.isPlaying()) return;
        // The item is set again only if the player lost it. prepare() restarts a player left idle,
        // as after a load error, and does nothing in any other state.
        if (player.getCurrentMediaItem() == null) {
            player.setMediaItem(item);
        }
        player.prepare();
        player.setPlayWhenReady(true);
        player.play();
    }

    @Override
    public void onDestroy() {
        alarmHandler.removeCallbacksAndMessages(null);
        // The session is released before the player it wraps.
        session.release();
        player.release();
        super.onDestroy();
    }
}
