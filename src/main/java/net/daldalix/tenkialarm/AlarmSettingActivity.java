/*
 * Edits one alarm. The caller passes MODE 0 for a new alarm, which starts from AlarmInfo defaults,
 * or MODE 1 with a serialized ALARM_INFO, plus UPDATE_INDEX in both cases; onCreate copies that
 * alarm into the widgets. Pressing OK builds a new AlarmInfo from the widgets and returns
 * RESULT_OK with MODE, UPDATE_INDEX and ALARM_INFO, while pressing delete returns RESULT_OK with
 * MODE 2 and the index only. Leaving any other way returns RESULT_CANCELED, set in onCreate. The
 * activity stores nothing itself.
 */
package net.daldalix.tenkialarm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

/**
 * アラーム設定画面<br>
 * 　以下のアラーム情報を設定
 * <li>アラーム時刻　時
 * <li>アラーム時刻　分
 * <li>メッセージ
 * <li>　曜日チェック　日・月・火・水・木・金・土
 * <li>アラーム　オン(有効)　オフ(無効)
 * <li>アラーム　雨の場合
 * <li>　アラーム雨の場合　○分前
 */
public class AlarmSettingActivity
        extends AppCompatActivity implements View.OnClickListener{

    private Button btnOK;
    private Button btnDelete;
    private TimePicker timePicker;

    /**
     * Created in onCreate and filled in onClick, so the same Intent carries the cancel result
     * first and then the OK or delete result.
     */
    private Intent returnIntent;

    /**
     * 0 for a new alarm, 1 for an existing one; returned unchanged with OK.
     */
    private int mode;
    /**
     * Taken from UPDATE_INDEX, defaulting to 0, and returned with both OK and delete.
     */
    private int updateIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tenkialarm_alarm_setting);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);

        //ボタンにイベントを設定
        btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        btnDelete = (Button)findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);

        //TimePickerを24時間モードに設定
        timePicker = (TimePicker)findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        //メイン画面から入力欄を初期化
        AlarmInfo alarmInfo = null;
        Intent intent = getIntent();
        mode = intent.getIntExtra("MODE",0);
        updateIndex = intent.getIntExtra("UPDATE_INDEX",0);

        // Only MODE 0 and 1 assign alarmInfo, and the widget setup below dereferences it, so
        // callers must pass one of these two values.
        if(mode == 0){
            //新規アラーム
            alarmInfo = new AlarmInfo();
            // A new alarm has nothing to delete, so the delete button starts disabled.
            btnDelete.setEnabled(false);

        }else if(mode == 1){
            //既存アラーム
            alarmInfo = (AlarmInfo)getIntent().getSerializableExtra("ALARM_INFO");

        }

        //アラーム情報
        SwitchCompat swAlarm = (SwitchCompat)findViewById(R.id.swAlarm);
        // Each widget is seeded from its matching field, and onClick reads the same widgets back
        // by the same IDs.
        swAlarm.setChecked(alarmInfo.enable);

        //アラーム設定時刻
        timePicker.setCurrentHour(alarmInfo.hour);
        timePicker.setCurrentMinute(alarmInfo.minute);

        //メモ
        EditText edtMemo = (EditText)findViewById(R.id.edtMemo);
        edtMemo.setText(alarmInfo.memo);

        //曜日
        CheckBox chkWeek;
        chkWeek = (CheckBox)findViewById(R.id.chkWeek0);
        chkWeek.setChecked(alarmInfo.dayOfWeek[0]);
        chkWeek = (CheckBox)findViewById(R.id.chkWeek1);
        chkWeek.setChecked(alarmInfo.dayOfWeek[1]);
        chkWeek = (CheckBox)findViewById(R.id.chkWeek2);
        chkWeek.setChecked(alarmInfo.dayOfWeek[2]);
        chkWeek = (CheckBox)findViewById(R.id.chkWeek3);
        chkWeek.setChecked(alarmInfo.dayOfWeek[3]);
        chkWeek = (CheckBox)findViewById(R.id.chkWeek4);
        chkWeek.setChecked(alarmInfo.dayOfWeek[4]);
        chkWeek = (CheckBox)findViewById(R.id.chkWeek5);
        chkWeek.setChecked(alarmInfo.dayOfWeek[5]);
        chkWeek = (CheckBox)findViewById(R.id.chkWeek6);
        chkWeek.setChecked(alarmInfo.dayOfWeek[6]);

        //雨アラーム
        CheckBox chkRainAlarm = (CheckBox)findViewById(R.id.chkRainAlarm);
        chkRainAlarm.setChecked(alarmInfo.rainAlarm);

        //祝日
        CheckBox chkHoliday = (CheckBox)findViewById(R.id.chkHoliday);
        chkHoliday.setChecked(alarmInfo.holiday);

        //雨アラーム設定時間
        EditText edtRainAlarmTime = (EditText)findViewById(R.id.edtRainAlarmTime);
        // Numeric fields are shown as text; onClick parses them back into ints.
        edtRainAlarmTime.setText(Integer.toString(alarmInfo.rainAlarmTime));

        //SNOOZE回数
        EditText edtSnoozeNum = (EditText)findViewById(R.id.edtSnoozeNum);
        edtSnoozeNum.setText(Integer.toString(alarmInfo.snoozeNum));

        //SNOOZE間隔
        EditText edtSnoozeTime = (EditText)findViewById(R.id.edtSnoozeTime);
        edtSnoozeTime.setText(Integer.toString(alarmInfo.snoozeTime));

        //返却値初期化
        returnIntent = new Intent();
        // Set up front so that Back, or any exit without a button press, reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, returnIntent);

        // Lets this screen show over the lock screen and dismiss the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //ログ出力
        Log.i("AlarmSettingActivity","onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Compares the clicked view with the stored button references to pick the action; other views
     * do nothing.
     */
    @Override
    public void onClick(View view) {
        if(view==this.btnOK){
            //上書き
            AlarmInfo alarmInfo = new AlarmInfo();

            //アラーム有効化
            SwitchCompat swAlarm = (SwitchCompat)findViewById(R.id.swAlarm);
            // A fresh AlarmInfo is filled field by field, so every constructor default is
            // overwritten and the result depends only on the widgets.
            alarmInfo.enable = swAlarm.isChecked();

            //アラーム時間設定
            alarmInfo.hour = timePicker.getCurrentHour();
            // The Integer values from the picker are auto-unboxed into the int fields.
            alarmInfo.minute = timePicker.getCurrentMinute();

            //メッセージ
            EditText edtMemo = (EditText)findViewById(R.id.edtMemo);
            alarmInfo.memo = edtMemo.getText().toString();

            //曜日
            CheckBox chkWeek;
            chkWeek = (CheckBox)findViewById(R.id.chkWeek0);
            alarmInfo.dayOfWeek[0] = chkWeek.isChecked();
            chkWeek = (CheckBox)findViewById(R.id.chkWeek1);
            alarmInfo.dayOfWeek[1] = chkWeek.isChecked();
            chkWeek = (CheckBox)findViewById(R.id.chkWeek2);
            alarmInfo.dayOfWeek[2] = chkWeek.isChecked();
            chkWeek = (CheckBox)findViewById(R.id.chkWeek3);
            alarmInfo.dayOfWeek[3] = chkWeek.isChecked();
            chkWeek = (CheckBox)findViewById(R.id.chkWeek4);
            alarmInfo.dayOfWeek[4] = chkWeek.isChecked();
            chkWeek = (CheckBox)findViewById(R.id.chkWeek5);
            alarmInfo.dayOfWeek[5] = chkWeek.isChecked();
            chkWeek = (CheckBox)findViewById(R.id.chkWeek6);
            alarmInfo.dayOfWeek[6] = chkWeek.isChecked();

            //祝日
            CheckBox chkHoliday = (CheckBox)findViewById(R.id.chkHoliday);
            alarmInfo.holiday = chkHoliday.isChecked();

            //雨アラーム
            CheckBox chkRainAlarm = (CheckBox)findViewById(R.id.chkRainAlarm);
            alarmInfo.rainAlarm = chkRainAlarm.isChecked();
            EditText edtRainAlarmTime = (EditText)findViewById(R.id.edtRainAlarmTime);
            String rainAlarmTime = edtRainAlarmTime.getText().toString();
            // Empty text becomes 0 minutes; any other text goes through Integer.parseInt.
            if(rainAlarmTime.equals("")){
                alarmInfo.rainAlarmTime = 0;
            }else{
                alarmInfo.rainAlarmTime = Integer.parseInt(rainAlarmTime);
            }

            //SNOOZE回数
            EditText edtSnoozeNum = (EditText)findViewById(R.id.edtSnoozeNum);
            String snoozeNum = edtSnoozeNum.getText().toString();
            // Empty means no snooze, which getTitle shows as スヌーズ:なし.
            if(snoozeNum.equals("")){
                alarmInfo.snoozeNum = 0;
            }else{
                alarmInfo.snoozeNum = Integer.parseInt(snoozeNum);
            }

            //SNOOZE間隔
            EditText edtSnoozeTime = (EditText)findViewById(R.id.edtSnoozeTime);
            String snoozeTime = edtSnoozeTime.getText().toString();
            // An empty interval becomes 1 minute rather than 0.
            if(snoozeTime.equals("")){
                alarmInfo.snoozeTime = 1;
            }else{
                alarmInfo.snoozeTime = Integer.parseInt(snoozeTime);
            }
            //ログに表示
            Log.i("AlarmSettingActivity",alarmInfo.getString());

            // Add extras to the bundle
            returnIntent.putExtra("MODE",mode);
            returnIntent.putExtra("UPDATE_INDEX",updateIndex);
            // AlarmInfo goes into the result as a Serializable extra.
            returnIntent.putExtra("ALARM_INFO",alarmInfo);

            // Set the result
            setResult(Activity.RESULT_OK, returnIntent);

            //Close the activity
            finish();

        }else if(view == this.btnDelete){
            //削除ボタン押した時
            returnIntent.putExtra("MODE",2);//削除
            // Delete sends MODE 2 with the index and no ALARM_INFO.
            returnIntent.putExtra("UPDATE_INDEX",updateIndex);

            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }
}
