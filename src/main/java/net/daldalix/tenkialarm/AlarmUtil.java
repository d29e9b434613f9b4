/*
 * Reads alarm settings from SharedPreferences and registers each one with AlarmManager as a
 * wake-up broadcast to AlarmBroadcastReceiver. getAlarmInfoFromPref builds the list that
 * setAlarmManager consumes. An alarm's position in that list becomes both its PendingIntent
 * request code and its ALARM_ID extra, so a registration is tied to the index, not to the alarm's
 * content. setAlarmManagerOneShot schedules one extra alarm under the fixed request code 1000,
 * which is just past the 0..999 range the loader can produce.
 */
package net.daldalix.tenkialarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmUtil {
    /**
     * Seconds subtracted from every trigger time. GetTenkiInfo sleeps WAIT_SEC*1000 ms before
     * fetching when its wait flag is set, so changing this value shifts both sides together.
     */
    static int WAIT_SEC = 15;
    /**
     * Reads slots 0, 1, 2, ... in order and stops at the first slot for which setFromPref returns
     * false. A gap therefore ends the list: if slot 2 fails, slot 3 and later are never read. The
     * result holds at most 1000 entries, and it is empty when slot 0 fails.
     */
    static ArrayList<AlarmInfo> getAlarmInfoFromPref(SharedPreferences sp) {
        ArrayList<AlarmInfo> list = new ArrayList<>();
        for(int ii=0;ii<1000;ii++){
            AlarmInfo alarm = new AlarmInfo();
            boolean sucesss = alarm.setFromPref(sp,ii);
            if( sucesss ){
                list.add(alarm);
                Log.i("AlarmUtil", "AlarmInfo[" + ii + "] " + alarm.getString());
            }else{
                break;
            }
        }
        return list;
    }
    /**
     * For each alarm, computes the next local occurrence of hour:minute and rolls it to the next
     * day if that moment has already passed. The request code ii, together with
     * FLAG_UPDATE_CURRENT, makes a second call with the same list replace earlier registrations
     * rather than add to them.
     */
    static void setAlarmManager(Context context, ArrayList<AlarmInfo> list){
        Log.i("AlarmUtil", "setAlarmManager");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int ii;
        for(ii=0; ii<list.size(); ii++){
            AlarmInfo alarm = list.get(ii);

            Log.i("AlarmUtil", "ID:"+ii+" "+alarm.getString());

            Calendar calTarget = Calendar.getInstance();
            calTarget.set(Calendar.HOUR_OF_DAY,alarm.hour);
            calTarget.set(Calendar.MINUTE,alarm.minute);
            calTarget.set(Calendar.SECOND,0);
            calTarget.set(Calendar.MILLISECOND,0);
            if( alarm.rainAlarm ){
                // Example: a 07:00 alarm with rainAlarmTime 30 becomes 06:30:00, and the WAIT_SEC
                // step below makes it 06:29:45.
                calTarget.add(Calendar.MINUTE, -alarm.rainAlarmTime);
            }
            calTarget.add(Calendar.SECOND, -WAIT_SEC); // Fire early to cover the wait before fetching

            Calendar now = Calendar.getInstance();
            // Example: at 06:40 a target of 06:29:45 has passed, so it becomes 06:29:45 tomorrow.
            // An exactly equal time is not "after", so it stays today.
            if( now.after(calTarget) ){
                calTarget.add(Calendar.DATE, 1);
            }

            Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
            intent.putExtra("ALARM_ID",ii);
            intent.putExtra("ALARM_DESC",alarm.getString());
            intent.putExtra("RAIN_ALARM",alarm.rainAlarm);

            int intentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            // From Android 12 (S) onward a PendingIntent must state its mutability, so
            // FLAG_IMMUTABLE is added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                intentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }
            // PendingIntent matching ignores extras, so the request code ii is what keeps each
            // alarm's registration separate. Without it, each alarm would overwrite the previous
            // one.
            PendingIntent pending = PendingIntent.getBroadcast(context, ii, intent, intentFlag);

            // Schedule enabled alarms, cancel disabled ones
            if( alarm.enable ) {
                // API 22 and below use setExact; newer versions use setExactAndAllowWhileIdle so
                // the alarm can also fire while the device is idle.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    setAlarmManagerSet_API19(am, AlarmManager.RTC_WAKEUP, calTarget.getTimeInMillis(), pending);
                } else {
                    setAlarmManagerSet_API23(am, AlarmManager.RTC_WAKEUP, calTarget.getTimeInMillis(), pending);
                }
            }else{
                am.cancel(pending);
            }
        }
        // Cancel the alarm with the ID following the last one
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // After the loop ii equals list.size(), so this cancels the slot just past the end.
        // Example: a list that shrank from 3 to 2 entries cancels the stale index 2. Only one
        // trailing slot is cleared.
        intent.putExtra("ALARM_ID",ii);

        int intentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getBroadcast(context, ii, intent, intentFlag);
        am.cancel(pending);
    }
    /**
     * Uses the same time calculation as setAlarmManager but without the rain offset, and always
     * sends RAIN_ALARM as false. The request code is always 1000, so a later call replaces the
     * earlier one. The id argument only travels in the ALARM_ID extra.
     */
    static void setAlarmManagerOneShot(Context context, int id, AlarmInfo alarm) {
        Log.i("AlarmUtil", "setAlarmManagerOneShot ID:" +id+" "+ alarm.getString());
        Calendar calTarget = Calendar.getInstance();
        calTarget.set(Calendar.HOUR_OF_DAY, alarm.hour);
        calTarget.set(Calendar.MINUTE, alarm.minute);
        calTarget.set(Calendar.SECOND, 0);
        calTarget.set(Calendar.MILLISECOND, 0);
        calTarget.add(Calendar.SECOND, -WAIT_SEC); // Fire early to cover the wait before fetching
        Calendar now = Calendar.getInstance();
        if (now.after(calTarget)) {
            calTarget.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra("ALARM_ID", id);
        intent.putExtra("ALARM_DESC", alarm.getString());
        intent.putExtra("RAIN_ALARM", false);

        int intentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getBroadcast(context, 1000, intent, intentFlag);
        // Schedule if enabled, otherwise cancel
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm.enable) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                setAlarmManagerSet_API19(am, AlarmManager.RTC_WAKEUP, calTarget.getTimeInMillis(), pending);
            } else {
                setAlarmManagerSet_API23(am, AlarmManager.RTC_WAKEUP, calTarget.getTimeInMillis(), pending);
            }
        }else{
            am.cancel(pending);
        }
    }
    static void setAlarmManagerSet_API1(AlarmManager am, int type, long triggerAtMillis, PendingIntent pending){
        am.set(AlarmManager.RTC_WAKEUP,triggerAtMillis,pending);
    }
    /**
     * Passes RTC_WAKEUP whatever the type argument is. The trigger is wall-clock milliseconds and
     * wakes the device.
     */
    static void setAlarmManagerSet_API19(AlarmManager am, int type, long triggerAtMillis, PendingIntent pending){
        am.setExact(AlarmManager.RTC_WAKEUP,triggerAtMillis,pending);
    }
    /**
     * Passes RTC_WAKEUP whatever the type argument is. Unlike setExact, this call is also allowed
     * to fire while the device is idle.
     */
    static void setAlarmManagerSet_API23(AlarmManager am, int type, long triggerAtMillis, PendingIntent pending){
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,triggerAtMillis,pending);
    }
}
