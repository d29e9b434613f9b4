/*
 * Gives the Robolectric tests a local forecast server, a record of the clips handed to
 * MediaPlayer, saved alarms, and a loop that drives the main looper until a condition holds.
 * startForecastServer must run before a screen fetches, because it sets the forecast.url system
 * property to its own port. recordClips replaces the media info provider, and count later checks
 * that shared list. runUntil is the one waiting loop: awaitForecast builds on it, while stop
 * instead clicks each stop button, then sleeps and idles once so pending pauses finish.
 */
package net.daldalix.tenkialarm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the forecast documents of stubs/ served on loopback, the clips MediaPlayer is
 * given, saved alarms, and the looper run until something happens.
 */
final class TestSupport {
    /**
     * Text the forecast label holds while the fetch is running; awaitForecast waits until the
     * label shows anything else.
     */
    static final String FETCHING = "天気予報を取得中";

    private TestSupport() {
    }

    /** Serves stubs/forecast/&lt;area&gt;.json with today's dates and points forecast.url at it. */
    static HttpServer startForecastServer() throws IOException {
        // Port 0 asks for any free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the last path segment is kept, so a request for /forecast/x.json reads
            // stubs/forecast/x.json whatever directories come before it.
            Path doc = Paths.get("stubs/forecast", path.substring(path.lastIndexOf('/') + 1));
            if (!Files.isRegularFile(doc)) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                String text = new String(Files.readAllBytes(doc), UTF_8);
                // The placeholders {DAY0} to {DAY2} become today, tomorrow and the day after as
                // ISO dates, so the served forecast always matches the current day.
                for (int n = 0; n < 3; n++) {
                    text = text.replace("{DAY" + n + "}", LocalDate.now().plusDays(n).toString());
                }
                byte[] body = text.getBytes(UTF_8);
                // The length is the UTF-8 byte count, not the character count, because Japanese
                // characters take several bytes each.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // The port is read back from the bound address because 0 let the system choose it.
        System.setProperty("forecast.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/forecast/");
        return server;
    }

    /** Records every clip handed to a MediaPlayer, each lasting 100 ms of looper time. */
    static List<DataSource> recordClips() {
        // count locks this list while streaming it, because iterating a synchronized list must
        // hold its lock.
        List<DataSource> played = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.add(dataSource);
            // Each clip lasts 100 ms, the same as one idleFor step in runUntil.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        return played;
    }

    static DataSource clip(int resId) {
        Context context = RuntimeEnvironment.getApplication();
        return DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
    }

    /** Runs the main looper (and real time, for the forecast thread and voice pauses) until done. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The loop gives up after 20 s of wall-clock time, whatever the looper has done.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Advances the looper clock by 100 ms and runs every task due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives the forecast thread actual time to work, since looper time
            // alone does not run other threads.
            Thread.sleep(20);
        }
    }

    static void awaitForecast(TenkiAlarmMain main) throws InterruptedException {
        TextView tenki = main.findViewById(R.id.lblTenki);
        // Ends on any text other than the fetching message, including an error text.
        runUntil(() -> !FETCHING.contentEquals(tenki.getText()));
    }

    /** Stops each screen's voice and lets its last pause run out, so nothing plays on into the next test. */
    static void stop(TenkiAlarmMain... screens) throws InterruptedException {
        for (TenkiAlarmMain screen : screens) {
            screen.findViewById(R.id.btnStop).performClick();
        }
        // Real time for the last pause to elapse before the looper runs what is now pending.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlarmInfo saveAlarm(int id, String memo, int hour) {
        AlarmInfo alarm = new AlarmInfo();
        alarm.memo = memo;
        alarm.hour = hour;
        alarm.dayOfWeek = new boolean[]{true, true, true, true, true, true, true};
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        alarm.setToPref(editor, id);
        // commit writes synchronously, so the alarm is stored before the next screen reads
        // preferences.
        editor.commit();
        return alarm;
    }

    static long count(List<DataSource> played, int resId) {
        synchronized (played) {
            return played.stream().filter(clip(resId)::equals).count();
        }
    }
}
