/*
 * Exercises the main screen end to end: setUp saves two alarms at 6 and 7 o'clock, starts the stub
 * forecast server, builds the screen and waits for its forecast. open() takes the intent the last
 * tap started for a result, builds that screen, lets the test act on it and feeds its result code
 * and intent back to the main screen, so each edit passes through onActivityResult as a real
 * return would. Checks read preferences, list rows, labels, the shadow AlarmManager and the clips
 * recorded in played.
 */
package net.daldalix.tenkialarm;

import static net.daldalix.tenkialarm.TestSupport.clip;
import static net.daldalix.tenkialarm.TestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

/** The main screen and the screens it opens, and reading the forecast aloud. */
@RunWith(RobolectricTestRunner.class)
public class TenkiAlarmMainTest {
    private HttpServer server;
    private List<DataSource> played;
    private SharedPreferences pref;
    private TenkiAlarmMain main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startForecastServer();
        played = TestSupport.recordClips();
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Alarms are saved before the screen is built because onCreate reads the list once.
        TestSupport.saveAlarm(0, "first", 6);
        TestSupport.saveAlarm(1, "second", 7);
        main = Robolectric.buildActivity(TenkiAlarmMain.class).setup().get();
        TestSupport.awaitForecast(main);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stop(main);
        server.stop(0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private ListView alarms() {
        return main.findViewById(R.id.lstAlarm);
    }

    private String row(int position, int viewId) {
        ListView list = alarms();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    /** Opens what a tap starts, runs it through {@code act} and hands its result back to the main screen. */
    private <T extends Activity> T open(Class<T> type, java.util.function.Consumer<T> act) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Asserting the target class catches a tap that opened the wrong screen before its intent
        // is used.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        act.accept(screen);
        ShadowActivity shadow = shadowOf(screen);
        // A screen that finished without OK returns its default canceled code, which the main
        // screen ignores.
        shadowOf(main).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        return screen;
    }

    private void tapRow(int position) {
        // performItemClick goes through the list's item click listener, the main screen's
        // onItemClick.
        alarms().performItemClick(null, position, position);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getScheduledAlarms();
    }

    @Test
    public void showsAlarmsAreaAndForecast() {
        // Two alarms plus the add row.
        assertEquals(3, alarms().getAdapter().getCount());
        assertEquals("06:00 first", row(0, R.id.descriptionTextView));
        assertEquals("アラーム追加", row(2, R.id.lblAddAlarm));
        // With no stored area, onCreate falls back to the first area and its first sub-area.
        assertEquals("宗谷地方 宗谷地方", text(R.id.lblArea));
        String tenki = text(R.id.lblTenki);
        assertTrue(tenki, tenki.contains("天気コード:302\n 最低気温:-2℃ 最高気温:4℃\n 降水確率: 00時 30% 06時 10% 12時 60% 18時 40%"));
        assertTrue(tenki, tenki.contains("風:北の風やや強く\n 波:２メートル後１．５メートル"));
    }

    @Test
    public void addsAnAlarmWithEmptyFieldDefaults() {
        // Row 2 equals the alarm count, so it is the add row and opens the setting screen in add
        // mode.
        tapRow(2);
        open(AlarmSettingActivity.class, screen -> {
            ((EditText) screen.findViewById(R.id.edtMemo)).setText("new");
            for (int id : new int[]{R.id.edtRainAlarmTime, R.id.edtSnoozeNum, R.id.edtSnoozeTime}) {
                ((EditText) screen.findViewById(id)).setText("");
            }
            screen.findViewById(R.id.btnOK).performClick();
        });
        AlarmInfo added = new AlarmInfo();
        // The new alarm lands at index 2, after the two saved ones.
        assertTrue(added.setFromPref(pref, 2));
        assertEquals("new", added.memo);
        assertEquals(0, added.rainAlarmTime);
        assertEquals(0, added.snoozeNum);
        assertEquals(1, added.snoozeTime);
        assertEquals(4, alarms().getAdapter().getCount());
        // All three alarms are scheduled because onActivityResult registers the whole list again.
        assertEquals(3, scheduled().size());
    }

    @Test
    public void editsAnAlarmAndACancelledEditChangesNothing() {
        tapRow(1);
        open(AlarmSettingActivity.class, screen -> {
            assertEquals("second", ((EditText) screen.findViewById(R.id.edtMemo)).getText().toString());
            ((TimePicker) screen.findViewById(R.id.timePicker)).setCurrentHour(9);
            screen.findViewById(R.id.btnOK).performClick();
        });
        // Changing the hour of row 1 rewrites that slot, whose keys end in 001.
        assertEquals(9, pref.getInt("alarm_info_hour_001", 0));
        assertEquals("09:00 second", row(1, R.id.descriptionTextView));

        tapRow(0);
        open(AlarmSettingActivity.class, screen -> {
            ((TimePicker) screen.findViewById(R.id.timePicker)).setCurrentHour(11);
            // Finishing without OK is a cancel, so the stored hour of row 0 stays 6.
            screen.finish();
        });
        assertEquals(6, pref.getInt("alarm_info_hour_000", 0));
    }

    @Test
    public void deletesAnAlarm() {
        // The alarms are scheduled first so the delete can be seen to take one away.
        AlarmUtil.setAlarmManager(main, AlarmUtil.getAlarmInfoFromPref(pref));
        tapRow(0);
        open(AlarmSettingActivity.class, screen -> screen.findViewById(R.id.btnDelete).performClick());
        // After deleting row 0 the second alarm moves to slot 000 and slot 001 is cleared.
        assertEquals("second", pref.getString("alarm_info_memo_000", null));
        assertNull(pref.getString("alarm_info_memo_001", null));
        assertEquals(2, alarms().getAdapter().getCount());
        assertEquals(1, scheduled().size());
        // The remaining alarm is scheduled under request code 0, its new index.
        assertEquals(0, shadowOf(scheduled().get(0).operation).getRequestCode());
    }

    @Test
    public void savesSoundSettingsAndPlaysTheSampleOnRelease() {
        main.findViewById(R.id.btnSetting).performClick();
        open(SettingActivity.class, screen -> {
            screen.findViewById(R.id.radioAlarm).performClick();
            screen.findViewById(R.id.radioSetVolume).performClick();
            SeekBar volume = screen.findViewById(R.id.sbVolume);
            volume.setProgress(100);
            // Releasing the seek bar plays a sample at once, checked as the last recorded clip
            // before OK returns the values.
            shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
            assertEquals(clip(2131623938), played.get(played.size() - 1));
            screen.findViewById(R.id.btnOK).performClick();
        });
        assertEquals(1, pref.getInt("SOUND_TYPE", -1));
        assertEquals(0, pref.getInt("VOL_TYPE", -1));
        assertEquals(100, pref.getInt("VOLUME", -1));
        // The voice now plays on the alarm stream at the set volume.
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The alarm stream is lowered first so Play visibly raises it to its maximum for volume
        // 100.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        main.findViewById(R.id.btnPlay).performClick();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void choosesAnAreaAndFetchesItsForecast() throws Exception {
        main.findViewById(R.id.btnArea).performClick();
        open(AreaSelectActivity.class, screen -> {
            ListView list = screen.findViewById(R.id.lstArea);
            // The first OK moves from the area list to its sub-areas; the second, at position 2,
            // picks sub-area 130030.
            list.setItemChecked(TenkiArea.getIndex("130000"), true);
            screen.findViewById(R.id.btnOK).performClick();
            list.setItemChecked(2, true);
            screen.findViewById(R.id.btnOK).performClick();
        });
        assertEquals("130000", pref.getString("AREA_CD", null));
        assertEquals("130030", pref.getString("SUB_AREA_CD", null));
        assertEquals("東京都 伊豆諸島南部", text(R.id.lblArea));
        // The area result starts a new fetch, which must finish before the label changes.
        TestSupport.awaitForecast(main);
        assertTrue(text(R.id.lblTenki).contains("天気コード:201\n 最高気温:17℃"));
    }

    @Test
    public void readsTodaysForecastAloudAndStops() throws Exception {
        main.findViewById(R.id.btnPlay).performClick();
        // Play reads today's forecast without the date clips an alarm ring plays, so gatsu_01
        // never appears.
        TestSupport.runUntil(() -> count(played, R.raw.kyounootenkiwa_01) == 1);
        assertEquals(clip(R.raw.tenkiyohoudesu_01), played.get(0));
        assertEquals(0, count(played, R.raw.gatsu_01));
        TestSupport.stop(main);
        int size = played.size();
        // A minute of idle time after stop adds no clip and leaves the screen open, since Play
        // posts no snooze.
        shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
        assertEquals(size, played.size());
        assertFalse(main.isFinishing());
    }

    @Test
    public void playingAgainMidwayRestartsCleanlySkipsAFailedClipAndGivesBackTheVolume() throws Exception {
        // VOL_TYPE 0 with VOLUME 100 makes the voice raise the music stream, which must drop back
        // to 1 at the end.
        pref.edit().putInt("VOL_TYPE", 0).putInt("VOLUME", 100).commit();
        // The minimum-temperature clip fails to load, so the reading must get past it to reach
        // kousuikakuritsu_01.
        ShadowMediaPlayer.addException(clip(R.raw.saiteikion_01), new IOException("unreadable"));
        TenkiAlarmMain loud = Robolectric.buildActivity(TenkiAlarmMain.class).setup().get();
        TestSupport.awaitForecast(loud);
        AudioManager audio = (AudioManager) loud.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        loud.findViewById(R.id.btnPlay).performClick();
        // The first clip ends and its pause starts; the second play comes during that pause.
        shadowOf(loud.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        int size = played.size();
        loud.findViewById(R.id.btnPlay).performClick();
        // Two rounds of sleep and idle give the old pause time to end while the restarted clip
        // still plays.
        for (int n = 0; n < 2; n++) {
            Thread.sleep(600);
            shadowOf(loud.getMainLooper()).idle();
        }
        // Only the restarted first clip: the old pause moves nothing on while it still plays.
        assertEquals(size + 1, played.size());
        TestSupport.runUntil(() -> count(played, R.raw.kousuikakuritsu_01) == 1);
        TestSupport.runUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 1);
        TestSupport.stop(loud);
    }
}
