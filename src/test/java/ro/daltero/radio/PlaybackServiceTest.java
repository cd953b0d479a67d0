/*
 * Robolectric tests of PlaybackService, which plays a station from an alarm intent through a
 * Media3 session. A local HTTP server set up once per class streams a silent WAV file as the
 * station. Each test starts the service with an intent, reaches its player through onGetSession,
 * and advances the main looper until playback or a controller connection is ready. The started
 * service is kept in a field so @After can destroy it. The tests check foreground playback with
 * its notification, the service's recovery when the player goes idle or loses its item, starts
 * that must play nothing, and a MediaController bound to the session.
 */
package ro.daltero.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaSessionService;
import androidx.media3.session.SessionToken;

import com.google.common.util.concurrent.ListenableFuture;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private static HttpServer server;
    private static String stationUrl;

    private final Application context = RuntimeEnvironment.getApplication();
    private ServiceController<PlaybackService> running;

    /** Serves a station: 30 s of silent 8 kHz 16-bit mono PCM in a WAV file. */
    @BeforeClass
    public static void serveStation() throws Exception {
        // 8000 samples per second times 2 bytes times 30 s gives 480,000 data bytes.
        int size = 8000 * 2 * 30;
        // Standard 44-byte WAV header: RIFF size 36 + data, a 16-byte fmt chunk, PCM format 1, one
        // channel, 8000 Hz, byte rate 16000, block align 2, 16 bits, then the data chunk.
        // ByteBuffer.allocate zero-fills the rest, which is silence.
        byte[] wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(size)
                .array();
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/station.wav", exchange -> {
            exchange.sendResponseHeaders(200, wav.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(wav);
            }
        });
        server.start();
        stationUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/station.wav";
    }

    @AfterClass
    public static void stopStation() {
        server.stop(0);
    }

    @After
    public void destroyService() {
        // Destroying the service keeps one test's service and session from outliving it.
        if (running != null) running.destroy();
    }

    private PlaybackService start(Intent intent) {
        // create then startCommand (flags 0, start id 1) runs onCreate and then passes the intent
        // to onStartCommand.
        running = Robolectric.buildService(PlaybackService.class, intent).create().startCommand(0, 1);
        return running.get();
    }

    private PlaybackService startAlarm() {
        return start(new Intent(context, PlaybackService.class)
                .setAction(PlaybackService.ACTION_ALARM_PLAY)
                .putExtra("station_name", "Kiss FM")
                .putExtra("station_url", stationUrl));
    }

    private static Player playerOf(PlaybackService service) {
        // The session is looked up with a null controller info. Its player is the one the service
        // drives.
        return service.onGetSession(null).getPlayer();
    }

    /** Runs the main looper in 10 ms steps of its clock until the condition holds. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Stops after 500 rounds, at most 5 s of looper time. The 5 ms real sleep gives work on
        // other threads, such as loading the stream, time to progress between looper steps.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void alarmPlaysTheStationInTheForegroundWithAMediaNotification() throws Exception {
        PlaybackService service = startAlarm();
        Player player = playerOf(service);

        idleUntil(player::isPlaying);

        assertTrue(player.isPlaying());
        assertEquals(stationUrl, player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Kiss FM", String.valueOf(player.getMediaMetadata().title));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Kiss FM", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void retriesRestartAnIdleAlarmAndSetTheStationAgainWhenThePlayerLostIt() {
        Player player = playerOf(startAlarm());

        player.pause();
        player.stop(); // idle with its item kept, as after a load error
        // After 1.5 s of looper time the service has set play-when-ready again and prepared the
        // player out of idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(player.getPlayWhenReady());
        assertTrue(player.getPlaybackState() != Player.STATE_IDLE);

        // With its item removed, the player has no station. The service must set the same URL
        // again within the next 2.5 s.
        player.clearMediaItems();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(stationUrl, player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void startsWithoutAnAlarmStationPlayNothing() {
        PlaybackService service = start(new Intent(context, PlaybackService.class)
                .setAction(PlaybackService.ACTION_ALARM_PLAY).putExtra("station_name", "Kiss FM"));
        // A null intent, with start id 2, must not start playback.
        service.onStartCommand(null, 0, 2);
        // This intent has both extras but no alarm action, so it must not play either.
        service.onStartCommand(new Intent(context, PlaybackService.class)
                .putExtra("station_name", "Kiss FM").putExtra("station_url", stationUrl), 0, 3);

        // None of the three starts set an item: the first lacks a URL, the second has no intent,
        // the third no action.
        assertNull(playerOf(service).getCurrentMediaItem());
    }

    @Test
    public void controllerBindsToTheSessionAndControlsThePlayerUntilTheServiceStops() throws Exception {
        PlaybackService service = startAlarm();
        ComponentName component = new ComponentName(context, PlaybackService.class);
        // Registers the service's binder so the controller's bindService connects straight to this
        // service.
        shadowOf(context).setComponentNameAndServiceForBindService(component, service.onBind(
                new Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component)));

        ListenableFuture<MediaController> connecting =
                new MediaController.Builder(context, new SessionToken(context, component)).buildAsync();
        // The controller connects asynchronously through the looper, so the future completes only
        // while the looper runs.
        idleUntil(connecting::isDone);
        MediaController controller = connecting.get();
        assertEquals("Kiss FM", String.valueOf(controller.getMediaMetadata().title));

        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // The pause sent by the controller reached the service's own player.
        assertFalse(playerOf(service).getPlayWhenReady());

        running.destroy();
        // Clearing the field keeps @After from destroying the service a second time.
        running = null;
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the service ends the session, which disconnects the controller.
        assertFalse(controller.isConnected());
    }
}
