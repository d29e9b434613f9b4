/*
 * Runs the main screen: it loads the alarm list and the chosen area from default
 * SharedPreferences, fetches the forecast through GetTenkiInfo and shows it once setTenkiInfo is
 * handed the list. When started with a non-negative ALARM_ID whose entry loads, it sets waitRing
 * so that setTenkiInfo calls ring() after the forecast arrives. ring() either reschedules a rain
 * alarm and finishes, or plays the forecast and posts the snooze Runnable on the shared handler,
 * which Stop removes. Results from the alarm, sound and area screens come back through
 * onActivityResult, which writes preferences and then refreshes the list, the voice settings or
 * the forecast.
 */
package net.daldalix.tenkialarm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * メイン画面<br>
 * アラーム一覧、地域、天気予報を表示し、読み上げる。
 * AlarmBroadcastReceiverからALARM_IDで起動された場合はアラームを鳴らす。
 */
public class TenkiAlarmMain extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so
     * each screen needs its own value.
     */
    private static final int REQUEST_ALARM_SETTING = 1;
    private static final int REQUEST_SETTING = 2;
    private static final int REQUEST_AREA_SELECT = 3;

    private SharedPreferences pref;
    private ArrayList<AlarmInfo> alarmList;
    private AlarmListItemAdapter adapter;
    private TextView lblArea;
    private TextView lblTenki;
    private Button btnArea;
    private Button btnSetting;
    private Button btnPlay;
    private Button btnStop;

    /**
     * Area and sub-area codes, read from and written back to AREA_CD and SUB_AREA_CD; both are
     * passed to GetTenkiInfo.
     */
    private String areaCD;
    private String subAreaCD;
    private TenkiVoice tenkiVoice;
    /**
     * Last list handed to setTenkiInfo; null before the first result and after a failed fetch,
     * which getTenkiInfo treats as no forecast.
     */
    private ArrayList<TenkiInfo> tenkiList;

    // 鳴動中のアラーム(通常起動ではnull)
    private AlarmInfo alarmInfo;
    /**
     * Index of the alarm from the launching intent, -1 otherwise; a rain alarm reuses it when it
     * reschedules itself.
     */
    private int alarmID;
    private boolean rainAlarm;
    // 天気予報の取得後に鳴らす
    private boolean waitRing;
    /**
     * Replays done since ring(); reset there before the first snooze is posted, because the
     * Runnable compares it with snoozeNum.
     */
    private int snoozeCount;
    private final Handler handler = new Handler();
    private final Runnable snooze = new Runnable() {
        @Override
        public void run() {
            snoozeCount++;
            Log.i("TenkiAlarmMain", "スヌーズ:" + snoozeCount);
            tenkiVoice.replay(true);
            // Reposts only while fewer than snoozeNum replays are done: snoozeNum 3 and snoozeTime
            // 5 give replays at 5, 10 and 15 minutes. The delay is widened to long at the last
            // multiply, 5 * 60 * 1000L = 300000 ms.
            if (snoozeCount < alarmInfo.snoozeNum) {
                handler.postDelayed(this, alarmInfo.snoozeTime * 60 * 1000L);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tenkialarm_main);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setLogo(R.mipmap.ic_launcher);

        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // 地域(未設定なら最初の地域と最初の細分区域)
        areaCD = pref.getString("AREA_CD", TenkiArea.getAreaCD(0));
        // The default sub-area follows the area code just read, so a stored area with no stored
        // sub-area gets that area's first sub-area.
        subAreaCD = pref.getString("SUB_AREA_CD", TenkiArea.getSubAreaCD(areaCD, 0));
        lblArea = (TextView) findViewById(R.id.lblArea);
        showArea();

        lblTenki = (TextView) findViewById(R.id.lblTenki);

        // Same keys and defaults as the setting screen launch in onClick and the values saved in
        // onActivityResult: SOUND_TYPE 0, VOL_TYPE 1, VOLUME 0.
        tenkiVoice = new TenkiVoice(this, pref.getInt("SOUND_TYPE", 0),
                pref.getInt("VOL_TYPE", 1), pref.getInt("VOLUME", 0));

        // アラーム一覧
        alarmList = AlarmUtil.getAlarmInfoFromPref(pref);
        adapter = new AlarmListItemAdapter(this, alarmList);
        ListView lstAlarm = (ListView) findViewById(R.id.lstAlarm);
        lstAlarm.setAdapter(adapter);
        lstAlarm.setOnItemClickListener(this);

        btnArea = (Button) findViewById(R.id.btnArea);
        btnArea.setOnClickListener(this);
        btnSetting = (Button) findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(this);
        btnPlay = (Button) findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(this);
        btnStop = (Button) findViewById(R.id.btnStop);
        btnStop.setOnClickListener(this);

        // アラームで起動された場合
        alarmID = getIntent().getIntExtra("ALARM_ID", -1);
        rainAlarm = getIntent().getBooleanExtra("RAIN_ALARM", false);
        Log.i("TenkiAlarmMain", "ALARM_ID:" + alarmID + " RAIN_ALARM:" + rainAlarm);
        if (alarmID >= 0) {
            AlarmInfo alarm = new AlarmInfo();
            // If the stored alarm at that index does not load, the screen opens as a normal
            // launch, with no ring and no lock-screen flags.
            if (alarm.setFromPref(pref, alarmID)) {
                alarmInfo = alarm;
                waitRing = true;
                // Lets the ringing screen show above the lock screen and dismiss a non-secure
                // keyguard.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        // アラームは待機時間分早く起動されているので、取得時に待つ
        fetchTenkiInfo(waitRing);
    }

    private void fetchTenkiInfo(boolean wait) {
        lblTenki.setText("天気予報を取得中");
        // The result comes back through setTenkiInfo; wait is passed on so an alarm launch can
        // hold the fetch back.
        new GetTenkiInfo(this, wait).execute(areaCD, subAreaCD);
    }

    /**
     * 0時、6時、12時、18時からの6時間ごとの降水確率
     */
    private static int[] getRains(TenkiInfo info) {
        // Index i covers hours i*6 to i*6+6, which is what lets ring() pick a slot with hour / 6.
        return new int[]{info.rain00, info.rain06, info.rain12, info.rain18};
    }

    private void showArea() {
        lblArea.setText(TenkiArea.getAreaName(areaCD) + " " + TenkiArea.getSubAreaName(subAreaCD));
    }

    /**
     * 取得した天気予報を表示する。アラーム鳴動中なら鳴らす。
     * @param list TenkiInfoのリスト、取得失敗時はnull
     */
    public void setTenkiInfo(ArrayList<TenkiInfo> list) {
        tenkiList = list;
        if (tenkiList == null) {
            lblTenki.setText("天気予報を取得できませんでした");
        } else {
            StringBuilder sb = new StringBuilder();
            for (TenkiInfo info : tenkiList) {
                sb.append(info.day).append(" 天気コード:").append(info.tenkiCD);
                // Only values inside the -1000 and 1000 sentinels are shown, so a day with neither
                // temperature adds no temperature line.
                String temps = (info.tempMin > -1000 ? " 最低気温:" + info.tempMin + "℃" : "")
                        + (info.tempMax < 1000 ? " 最高気温:" + info.tempMax + "℃" : "");
                if (!temps.isEmpty()) sb.append("\n").append(temps);
                String rain = "";
                int[] rains = getRains(info);
                // Slots holding -1 are skipped and the hour label is the slot index times six:
                // {-1, -1, 30, 30} gives " 12時 30% 18時 30%".
                for (int ii = 0; ii < rains.length; ii++) {
                    if (rains[ii] != -1) rain += String.format(" %02d時 %d%%", ii * 6, rains[ii]);
                }
                if (!rain.isEmpty()) sb.append("\n 降水確率:").append(rain);
                sb.append("\n 風:").append(info.info).append("\n");
                if (info.namiInfo != null) sb.append(" 波:").append(info.namiInfo).append("\n");
            }
            lblTenki.setText(sb.toString());
        }
        // waitRing is cleared before ring() so a later fetch, such as after an area change, does
        // not ring again; it still rings when the fetch failed and the list is null.
        if (waitRing) {
            waitRing = false;
            ring();
        }
    }

    /**
     * 今日の予報、なければ明日の予報(どちらもなければnull)
     */
    private TenkiInfo getReadInfo() {
        TenkiInfo today = getTenkiInfo(0);
        return today != null ? today : getTenkiInfo(1);
    }

    /**
     * Returns the first entry whose date type matches, 0 for today and 1 for tomorrow, or null
     * when the list is null or has no such day.
     */
    private TenkiInfo getTenkiInfo(int dateType) {
        if (tenkiList != null) {
            for (TenkiInfo info : tenkiList) {
                if (info.getDateType() == dateType) return info;
            }
        }
        return null;
    }

    /**
     * アラーム鳴動。雨アラームで、設定時刻の時間帯の降水確率が50%未満なら設定時刻に鳴らし直す。
     */
    private void ring() {
        // Without today's forecast rain stays -1, so a missing or failed forecast also counts as
        // under 50% and reschedules.
        if (rainAlarm) {
            TenkiInfo today = getTenkiInfo(0);
            int rain = -1;
            if (today != null) {
                // hour / 6 picks the six-hour slot that holds the alarm time, e.g. hour 13 gives
                // 2, the 12:00-18:00 pop.
                rain = getRains(today)[alarmInfo.hour / 6];
            }
            Log.i("TenkiAlarmMain", "雨アラーム 降水確率:" + rain);
            if (rain < 50) {
                // The one-shot is set before finish() so the alarm still comes back at its set
                // time; the return skips both playing and snooze.
                AlarmUtil.setAlarmManagerOneShot(this, alarmID, alarmInfo);
                finish();
                return;
            }
        }
        // Alarm playback passes true where the Play button passes false; the tests show only this
        // path reading the date.
        tenkiVoice.play(getReadInfo(), true);
        snoozeCount = 0;
        // With snoozeNum 0 nothing is posted and the first play is the only one.
        if (alarmInfo.snoozeNum > 0) {
            handler.postDelayed(snooze, alarmInfo.snoozeTime * 60 * 1000L);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnArea) {
            Intent intent = new Intent(this, AreaSelectActivity.class);
            intent.putExtra("AREA_CD", areaCD);
            intent.putExtra("SUB_AREA_CD", subAreaCD);
            startActivityForResult(intent, REQUEST_AREA_SELECT);
        } else if (v == btnSetting) {
            Intent intent = new Intent(this, SettingActivity.class);
            // The setting screen is given the stored values, with the same defaults onCreate used.
            intent.putExtra("SOUND_TYPE", pref.getInt("SOUND_TYPE", 0));
            intent.putExtra("VOL_TYPE", pref.getInt("VOL_TYPE", 1));
            intent.putExtra("VOLUME", pref.getInt("VOLUME", 0));
            startActivityForResult(intent, REQUEST_SETTING);
        } else if (v == btnPlay) {
            tenkiVoice.play(getReadInfo(), false);
        } else if (v == btnStop) {
            // Removing the pending snooze before stopping keeps a later replay from starting the
            // voice again.
            handler.removeCallbacks(snooze);
            tenkiVoice.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AlarmSettingActivity.class);
        // UPDATE_INDEX is sent in every mode and comes back in the result, where it picks the slot
        // to add at, replace or remove.
        intent.putExtra("UPDATE_INDEX", position);
        // The list shows one extra row after the alarms, so position == alarmList.size() is the
        // add row, e.g. position 2 with two alarms.
        if (position < alarmList.size()) {
            intent.putExtra("MODE", 1);
            intent.putExtra("ALARM_INFO", alarmList.get(position));
        } else {
            // アラーム追加
            intent.putExtra("MODE", 0);
        }
        startActivityForResult(intent, REQUEST_ALARM_SETTING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen returns without RESULT_OK, so nothing is written and data is not
        // read.
        if (resultCode != RESULT_OK) {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        if (requestCode == REQUEST_ALARM_SETTING) {
            int mode = data.getIntExtra("MODE", 0);
            int index = data.getIntExtra("UPDATE_INDEX", 0);
            Log.i("TenkiAlarmMain", "MODE:" + mode + " UPDATE_INDEX:" + index);
            // Mode 0 inserts, 1 replaces and 2 removes at index; any other value leaves the list
            // as is but it is still rewritten below.
            if (mode == 0) {
                alarmList.add(index, (AlarmInfo) data.getSerializableExtra("ALARM_INFO"));
            } else if (mode == 1) {
                alarmList.set(index, (AlarmInfo) data.getSerializableExtra("ALARM_INFO"));
            } else if (mode == 2) {
                alarmList.remove(index);
            }
            // Every alarm is written again under its current index because an insert or removal
            // shifts the entries after it; clearToPref then takes out entries from the new size
            // on, e.g. old slot 1 after deleting one of two alarms.
            for (int ii = 0; ii < alarmList.size(); ii++) {
                alarmList.get(ii).setToPref(editor, ii);
            }
            AlarmInfo.clearToPref(editor, alarmList.size());
            editor.apply();
            adapter.notifyDataSetChanged();
            // Scheduling is done from the whole list only after the preferences have been saved.
            AlarmUtil.setAlarmManager(this, alarmList);
        } else if (requestCode == REQUEST_SETTING) {
            int soundType = data.getIntExtra("SOUND_TYPE", 0);
            int volType = data.getIntExtra("VOL_TYPE", 1);
            int volume = data.getIntExtra("VOLUME", 0);
            editor.putInt("SOUND_TYPE", soundType);
            editor.putInt("VOL_TYPE", volType);
            editor.putInt("VOLUME", volume);
            editor.apply();
            // The values go both to preferences and to the live TenkiVoice, so the next play uses
            // them without recreating the voice.
            tenkiVoice.setProp(soundType, volType, volume);
        } else if (requestCode == REQUEST_AREA_SELECT) {
            areaCD = data.getStringExtra("AREA_CD");
            subAreaCD = data.getStringExtra("SUB_AREA_CD");
            editor.putString("AREA_CD", areaCD);
            editor.putString("SUB_AREA_CD", subAreaCD);
            editor.apply();
            showArea();
            // Refetches at once for the new area, with no wait.
            fetchTenkiInfo(false);
        }
    }
}
