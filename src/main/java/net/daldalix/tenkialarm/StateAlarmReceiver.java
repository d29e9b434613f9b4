/*
 * Re-registers every saved alarm whenever a broadcast arrives: it reads the alarm list from the
 * default shared preferences through AlarmUtil and hands that list back to AlarmUtil to schedule.
 * A package-replaced broadcast counts only when its data names this app's own package.
 */
package net.daldalix.tenkialarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * アプリのアップデート、端末起動、日時や時間帯変更時
 * などをブロードキャストで受信し、アラーム設定を再登録する
 */

public class StateAlarmReceiver extends BroadcastReceiver {

    /**
     * Receives the broadcast on the receiver's context and rebuilds the alarms from the list saved
     * at that moment, so alarms are scheduled again even when nothing else has changed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("StateAlarmReceiver", "onReceive()");

        // アプリアップデート時
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Log.i("StateAlarmReceiver", "ACTION_PACKAGE_REPLACED");
            // 自分のアップデートかどうか
            if (!intent.getDataString().equals("package:" + context.getPackageName())) {
                // A package-replaced broadcast about any other package ends here, leaving the
                // alarms as they are.
                return;
            }
        }
        // 端末起動時
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // This check and the three that follow only log. Any action that is not returned above
            // falls through to the re-registration below, including actions not tested here.
            Log.i("StateAlarmReceiver", "ACTION_BOOT_COMPLETED");
        }
        // 日付変更時
        if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) {
            Log.i("StateAlarmReceiver", "ACTION_DATE_CHANGED");
        }
        // タイムゾーン変更時
        if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            Log.i("StateAlarmReceiver", "ACTION_TIMEZONE_CHANGED");
        }
        // システム時刻変更時
        if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
            Log.i("StateAlarmReceiver", "ACTION_TIME_CHANGED");
        }

        // アラーム設定を再登録
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext());
        // The list is read fresh from preferences on every broadcast, so whatever is saved when
        // the broadcast arrives is what gets scheduled.
        ArrayList<AlarmInfo> alarmList = AlarmUtil.getAlarmInfoFromPref(pref);
        AlarmUtil.setAlarmManager(context.getApplicationContext(), alarmList);
    }
}
