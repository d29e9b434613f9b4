/*
 * Drives alarms the way AlarmManager would: fire() calls AlarmBroadcastReceiver.onReceive for
 * alarm 0, builds TenkiAlarmMain from the intent it starts and waits for the forecast from the
 * local stub server, while played records each clip the voice plays. Snooze timing is checked by
 * advancing the main Looper's clock with idleFor, and scheduled alarms are read from the shadow
 * AlarmManager. Each screen fire() creates is kept in screens so tearDown can stop them before the
 * server goes down.
 */
package net.daldalix.tenkialarm;

import static net.daldalix.tenkialarm.TestSupport.clip;
import static net.daldalix.tenkialarm.TestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** An alarm ringing, the rain alarm and alarms registered again on boot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private List<DataSource> played;
    private final List<TenkiAlarmMain> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // WAIT_SEC is static, so it is set before each test; zero leaves the alarm path nothing to
        // wait through.
        AlarmUtil.WAIT_SEC = 0;
        server = TestSupport.startForecastServer();
        played = TestSupport.recordClips();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stop(screens.toArray(new TenkiAlarmMain[0]));
        server.stop(0);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The broadcast AlarmManager sends for alarm 0; returns the screen it starts, created, or null. */
    private TenkiAlarmMain fire(boolean rainAlarm) throws Exception {
        Intent broadcast = new Intent(app, AlarmBroadcastReceiver.class);
        broadcast.putExtra("ALARM_ID", 0);
        broadcast.putExtra("RAIN_ALARM", rainAlarm);
        new AlarmBroadcastReceiver().onReceive(app, broadcast);
        // A receiver that decides not to ring starts no activity, so null here means the alarm was
        // skipped.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) return null;
        TenkiAlarmMain main = Robolectric.buildActivity(TenkiAlarmMain.class, started).setup().get();
        screens.add(main);
        // The ring only happens once setTenkiInfo has the list, so the forecast must be in before
        // any check.
        TestSupport.awaitForecast(main);
        return main;
    }

    @Test
    public void ringsTimeAndForecastThenSnoozesUntilStopped() throws Exception {
        AlarmInfo alarm = TestSupport.saveAlarm(0, "ring", 6);
        TenkiAlarmMain main = fire(false);
        // Waiting for the cloudy clip means the opening clips checked below have already played.
        TestSupport.runUntil(() -> count(played, R.raw.kumori_01) == 1);
        Calendar now = Calendar.getInstance();
        assertEquals(clip(2131623973 + now.get(Calendar.MONTH) + 1), played.get(0));
        assertEquals(clip(R.raw.gatsu_01), played.get(1));
        assertEquals(clip(2131623973 + now.get(Calendar.DATE)), played.get(2));
        assertEquals(clip(R.raw.nichi_01), played.get(3));
        // Today's forecast: rain at times, cloudy (302).
        assertEquals(1, count(played, R.raw.kyounootenkiwa_01));
        assertEquals(1, count(played, R.raw.ame_01));

        // Each snooze period adds exactly one replay, counted by gatsu_01, which each alarm
        // reading plays once: one first play plus one per snooze.
        for (int snooze = 1; snooze <= alarm.snoozeNum; snooze++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(alarm.snoozeTime));
            assertEquals(1 + snooze, count(played, R.raw.gatsu_01));
        }
        // Two more periods after the last replay add nothing, since the Runnable stops reposting
        // at snoozeNum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(alarm.snoozeTime * 2));
        assertEquals(1 + alarm.snoozeNum, count(played, R.raw.gatsu_01));

        // Stop ends the voice and the replays still pending.
        main = fire(false);
        // The second fire's play is awaited before Stop, so the count is one above what the
        // snoozes left.
        TestSupport.runUntil(() -> count(played, R.raw.gatsu_01) == 2 + alarm.snoozeNum);
        main.findViewById(R.id.btnStop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(alarm.snoozeTime * 2));
        assertEquals(2 + alarm.snoozeNum, count(played, R.raw.gatsu_01));
    }

    @Test
    public void anAlarmNotSetForTodayOrOnAHolidayStartsNothing() throws Exception {
        AlarmInfo alarm = TestSupport.saveAlarm(0, "off today", 6);
        // Clearing today's weekday flag and saving the alarm again makes the receiver start
        // nothing.
        alarm.dayOfWeek[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = false;
        android.content.SharedPreferences.Editor editor =
                android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
        alarm.setToPref(editor, 0);
        editor.commit();
        assertNull(fire(false));

        Holiday holiday = new Holiday();
        assertTrue(holiday.isHoliday(new GregorianCalendar(2025, Calendar.NOVEMBER, 24)));
        assertFalse(holiday.isHoliday(new GregorianCalendar(2025, Calendar.NOVEMBER, 25)));
    }

    @Test
    public void aRainAlarmRingsEarlyOnlyWhenRainIsLikely() throws Exception {
        // The stub forecast gives 60% for 12:00-18:00 and 10% for 06:00-12:00 today.
        TestSupport.saveAlarm(0, "rain", 13);
        // Hour 13 gives slot 13 / 6 = 2, the 60% pop, so the screen rings and stays open.
        TenkiAlarmMain main = fire(true);
        assertFalse(main.isFinishing());
        TestSupport.runUntil(() -> count(played, R.raw.gatsu_01) == 1);
        main.findViewById(R.id.btnStop).performClick();

        // Hour 7 gives slot 1, the 10% pop, so ring() reschedules and finishes before anything
        // plays.
        TestSupport.saveAlarm(0, "rain", 7);
        played.clear();
        main = fire(true);
        assertTrue(main.isFinishing());
        assertTrue(played.isEmpty());
        // The one-shot is found by request code 1000; it must fire at the set 7:00 and carry
        // RAIN_ALARM false, so it rings without another rain check.
        ShadowAlarmManager.ScheduledAlarm oneShot = scheduled().stream()
                .filter(a -> shadowOf(a.operation).getRequestCode() == 1000).findFirst().get();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(oneShot.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertFalse(shadowOf(oneShot.operation).getSavedIntent().getBooleanExtra("RAIN_ALARM", true));
    }

    @Test
    public void alarmsAreRegisteredAgainOnBoot() {
        TestSupport.saveAlarm(0, "a", 6);
        TestSupport.saveAlarm(1, "b", 7);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the looper delivers the boot broadcast, after which both saved alarms should be
        // scheduled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, scheduled().size());
    }
}
