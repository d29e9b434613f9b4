/*
 * Handles a fired alarm broadcast. It loads the alarm named by the ALARM_ID extra from the default
 * SharedPreferences through AlarmInfo.setFromPref, then drops it when today is not one of its
 * weekdays or is a holiday it must skip. Otherwise it holds a timed partial wake lock,
 * re-schedules every saved alarm through AlarmUtil, and starts TenkiAlarmMain with the alarm ID
 * and the rain flag. Each early return skips the wake lock, the re-scheduling and the activity
 * start.
 */
package net.daldalix.tenkialarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * アラームブロードキャスト受信クラス<br>
 * アラームが鳴動することを通知
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmBroadcastReceiver","onReceive() START");

        // A missing ALARM_ID yields -1, which is padded like any other ID when setFromPref looks
        // up its memo key.
        int alarmID = intent.getIntExtra("ALARM_ID",-1);
        String alarmDesc = intent.getStringExtra("ALARM_DESC");

        boolean rainAlarm = intent.getBooleanExtra("RAIN_ALARM",false);

        Log.d("AlarmBroadcastReceiver","Receive ID: "+alarmID);
        Log.d("AlarmBroadcastReceiver","Receive DESC: "+alarmDesc);
        Log.d("AlarmBroadcastReceiver","Receive RainAlarm: "+rainAlarm);

        // SharedPreferences取得
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        //ID情報をもとにアラーム情報取得
        AlarmInfo alarmInfo = new AlarmInfo();
        if(alarmInfo.setFromPref(pref,alarmID) == false){
            Log.e("AlarmBroadcastReceiver","alarmIDが取得できない");
            return;
        }

        //曜日にマッチするかチェック
        //本日チェック⇒曜日、祝日
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so w-1 indexes dayOfWeek in its
        // Sunday-first order; Monday gives 2, which is index 1.
        int w = calendar.get(Calendar.DAY_OF_WEEK);

        if(alarmInfo.dayOfWeek[w-1] == false){
            Log.d("AlarmBroadcastReceiver","本日は指定週ではない");
            return;
        }else{
            // 祝日
            if(alarmInfo.holiday == false){
                // The holiday lookup runs only for alarms whose holiday flag is false, that is,
                // those that stay silent on holidays.
                Holiday holiday = new Holiday();
                if(holiday.isHoliday(calendar)){
                    Log.i("AlarmBroadcastReceiver","本日は祝日");
                    return;
                }else{
                    Log.i("AlarmBroadcastReceiver","本日は祝日ではない");
                }
            }
        }

        //CPUを起動状態に保つ
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"myapp:net.daldalix.tenkialarm");

        //CPU起動時間(スヌーズ回数×スヌーズ間隔＋待機時間＋余裕1分＋雨アラーム時間)
        long maxTime = (alarmInfo.snoozeNum * alarmInfo.snoozeTime) * 60 + AlarmUtil.WAIT_SEC + 60;
        if(rainAlarm){
            maxTime += (alarmInfo.rainAlarmTime * 60);
        }
        // Seconds become milliseconds here; with 3 snoozes of 5 minutes and a 10-minute rain alarm
        // this is (900 + WAIT_SEC + 60 + 600) × 1000.
        maxTime *= 1000;

        // With a timeout the lock ends on its own, without an explicit release.
        wakeLock.acquire(maxTime);
        Log.d("AlarmBroadcastReceiver","CPU ON:"+maxTime+"ミリ秒");

        //アラームを再設定
        ArrayList<AlarmInfo> alarmList = AlarmUtil.getAlarmInfoFromPref(pref);
        AlarmUtil.setAlarmManager(context.getApplicationContext(),alarmList);


        // メイン画面を起動
        Intent i = new Intent(context, TenkiAlarmMain.class);
        i.putExtra("ALARM_ID",alarmID);
        i.putExtra("RAIN_ALARM",rainAlarm);
        // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP removes
        // activities above an existing TenkiAlarmMain in its task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                   | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(i);
        Log.d("AlarmBroadcastReceiver","onReceive() END");
    }
}
