/*
 * Holds one alarm's settings, starting from fixed defaults, and stores them in SharedPreferences
 * under keys that end in the alarm ID padded to three digits, so ID 7 uses the suffix 007.
 * setFromPref and setToPref must name the same keys. clearToPref removes only the memo key, which
 * setFromPref treats as the marker that the alarm exists. The class is Serializable so an instance
 * can travel as an Intent extra, and its string methods build the list row, the log line and the
 * time text.
 */
package net.daldalix.tenkialarm;

import android.content.SharedPreferences;

import java.io.Serializable;

public class AlarmInfo implements Serializable {
    public boolean enable;  //アラーム有効化
    public int hour;           // 時
    public int minute;         // 分
    public String memo;        // メモ
    /**
     * Must keep length 7, because setFromPref and setToPref address indexes 0 to 6 directly; index
     * 0 is Sunday, matching Calendar.DAY_OF_WEEK minus 1.
     */
    public boolean[] dayOfWeek;  // 曜日(日,月,火,水,木,金,土):各曜日のTrue/Falseを表す
    public boolean holiday;    // 祝日も鳴らす
    public boolean rainAlarm;  // 雨アラーム
    public int rainAlarmTime;  // 雨アラームで何分前に鳴らすか

    public int snoozeNum;      // SNOOZEの回数
    public int snoozeTime;     // SNOOZEする間隔(分)

    // インスタンス生成時に初期化
    public AlarmInfo(){
        // Defaults for a new alarm: enabled at 08:00 on Monday to Friday, ringing on holidays too,
        // no rain alarm, and 3 snoozes 5 minutes apart.
        enable = true;
        hour = 8;
        minute = 0;
        memo = "";
        dayOfWeek = new boolean[]{false,true,true,true,true,true,false};
        holiday = true;
        rainAlarm = false;
        rainAlarmTime = 10;
        snoozeNum = 3;
        snoozeTime = 5;
    }

    /**
     * Returns false and leaves every field as it was when the memo key is absent. Otherwise it
     * overwrites all fields, falling back to per-key defaults that differ from the constructor's,
     * for example enable false, hour 0 and snoozeNum 0.
     */
    public Boolean setFromPref(SharedPreferences pref,int alarmID){
        String strKey = String.format("%03d", (alarmID));
        String _memo = pref.getString("alarm_info_memo_" + strKey, null);

        if(_memo == null){
            return false;
        }else{
            memo = _memo;
        }
        enable = pref.getBoolean("alarm_info_enable_" + strKey, false);
        hour = pref.getInt("alarm_info_hour_" + strKey, 0);
        minute = pref.getInt("alarm_info_minute_" + strKey, 0);
        // Writes into the existing array, so dayOfWeek must already hold seven entries.
        dayOfWeek[0] = pref.getBoolean("alarm_info_w0_" + strKey, false);
        dayOfWeek[1] = pref.getBoolean("alarm_info_w1_" + strKey, false);
        dayOfWeek[2] = pref.getBoolean("alarm_info_w2_" + strKey, false);
        dayOfWeek[3] = pref.getBoolean("alarm_info_w3_" + strKey, false);
        dayOfWeek[4] = pref.getBoolean("alarm_info_w4_" + strKey, false);
        dayOfWeek[5] = pref.getBoolean("alarm_info_w5_" + strKey, false);
        dayOfWeek[6] = pref.getBoolean("alarm_info_w6_" + strKey, false);
        holiday = pref.getBoolean("alarm_info_holiday_" + strKey, true);
        rainAlarm = pref.getBoolean("alarm_info_rain_alarm_" + strKey, false);
        rainAlarmTime = pref.getInt("alarm_info_rain_alarm_time_" + strKey, 10);
        snoozeNum = pref.getInt("alarm_info_snooze_num_" + strKey, 0);
        // The key must be spelled exactly as in setToPref, or a stored interval reads back as the
        // fallback 5.
        snoozeTime = pref.getInt("alarm_info_szooze_time_" + strKey, 5);

        return true;
    }
    /**
     * Only stages values in the editor; the caller must apply or commit it for them to be stored.
     */
    public void setToPref(SharedPreferences.Editor editor,int alarmID){

        String strKey = String.format("%03d", (alarmID));
        editor.putString("alarm_info_memo_" + strKey, memo);
        editor.putBoolean("alarm_info_enable_" + strKey, enable);
        editor.putInt("alarm_info_hour_" + strKey, hour);
        editor.putInt("alarm_info_minute_" + strKey, minute);
        editor.putBoolean("alarm_info_w0_" + strKey, dayOfWeek[0]);
        editor.putBoolean("alarm_info_w1_" + strKey, dayOfWeek[1]);
        editor.putBoolean("alarm_info_w2_" + strKey, dayOfWeek[2]);
        editor.putBoolean("alarm_info_w3_" + strKey, dayOfWeek[3]);
        editor.putBoolean("alarm_info_w4_" + strKey, dayOfWeek[4]);
        editor.putBoolean("alarm_info_w5_" + strKey, dayOfWeek[5]);
        editor.putBoolean("alarm_info_w6_" + strKey, dayOfWeek[6]);
        editor.putBoolean("alarm_info_holiday_" + strKey, holiday);
        editor.putBoolean("alarm_info_rain_alarm_" + strKey, rainAlarm);
        editor.putInt("alarm_info_rain_alarm_time_" + strKey, rainAlarmTime);
        editor.putInt("alarm_info_snooze_num_" + strKey, snoozeNum);
        editor.putInt("alarm_info_szooze_time_" + strKey, snoozeTime);

    }
    /**
     * Because setFromPref returns false without a memo, removing this single key makes the ID read
     * as no alarm; the other keys for the ID stay in the file.
     */
    public static void clearToPref(SharedPreferences.Editor editor, int alarmID){
        String strKey = String.format("%03d", (alarmID));
        editor.remove("alarm_info_memo_" + strKey);

    }

    public String getStringTime(){
        return String.format("%02d:%02d", hour, minute);
    }

    /**
     * Concatenates the labels of the checked days, Sunday first; the defaults give 月火水木金, and no
     * checked day gives an empty string.
     */
    public String getDayOfWeek(){
        String label = "";
        String day_msg[] = new String[]{"日","月","火","水","木","金","土"};
        for(int i=0; i<7; i++){
            if(dayOfWeek[i]){
                label += day_msg[i];
            }
        }
        return label;
    }

    public String getString(){
        String info;
        info = "アラーム:"+enable;
        info += " 時刻:" + String.format("%02d:%02d",hour,minute);
        info += " 曜日:" + getDayOfWeek();
        info += " 祝日:" + holiday;
        info += " 雨アラーム:" + rainAlarm;
        info += " " + rainAlarmTime + "分前";
        info += " スヌーズ回数:" +snoozeNum;
        info += " スヌーズ間隔:"+ snoozeTime+"分";
        info += " memo:"+memo;
        return info;
    }
    /**
     * With the defaults the result is the weekday labels, 祝日も鳴らす, an empty rain part and
     * スヌーズ:3回/5分, joined by double spaces; so when the rain alarm is off, two separators sit side
     * by side.
     */
    public String getTitle(){

        String snooze = "";
        if(snoozeNum == 0){
            snooze = "スヌーズ:なし";
        }else{
            snooze = String.format("スヌーズ:%d回/%d分",snoozeNum,snoozeTime);
        }
        String holiday_str = "";
        if(holiday){
            holiday_str = "祝日も鳴らす";
        }else{
            holiday_str = "祝日は鳴らさない";
        }
        String rain = "";
        if(rainAlarm == false){
            rain = "";
        }else{
            rain = String.format("雨の時:%d分前",rainAlarmTime);
        }

        return getDayOfWeek() + "  " + holiday_str + "  " +rain+ "  " + snooze;
    }
    /**
     * Zero-pads both parts, so 7:05 with memo X gives "07:05 X".
     */
    public String getDescription(){
        return String.format("%02d:%02d ",hour,minute) + memo;
    }

}
