/*
 * Lets the user choose which audio stream an alarm sound uses, and whether to keep the system
 * volume or apply a chosen level. Initial values arrive as SOUND_TYPE, VOL_TYPE and VOLUME intent
 * extras, and the same keys go back in the result when OK is pressed. The result is set to
 * RESULT_CANCELED up front, so leaving any other way reports a cancel. Releasing the seek bar
 * plays a sample sound on the selected stream and may change that stream's volume. Both stream
 * volumes are saved in onCreate and restored in onStop, where the player is also released.
 */
package net.daldalix.tenkialarm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity implements OnClickListener, RadioGroup.OnCheckedChangeListener{

    private Button btnOK;
    /**
     * This one Intent is set as the cancel result in onCreate, then filled and reused as the OK
     * result in onClick.
     */
    private Intent returnIntent;
    /**
     * Holds at most one player. playSampleSound replaces it, and onStop releases it and sets it
     * back to null.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Captured in onCreate before any sample playback can change the stream volumes, so onStop can
     * put them back.
     */
    private int origVolumeMUSIC;
    private int origVolumeALARM;

    /**
     * Kept as a field so onCheckedChanged can match the event's group by identity, and so the OK
     * and sample paths can read it.
     */
    RadioGroup rgVolType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tenkialarm_setting);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setLogo(R.mipmap.ic_launcher);

        btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        Intent activityIntent = getIntent();

        // The encodings are SOUND_TYPE 1 for the alarm stream (otherwise media) and VOL_TYPE 1 for
        // system volume (otherwise chosen volume). Missing extras default to media, system volume
        // and 0.
        int soundType = activityIntent.getIntExtra("SOUND_TYPE", 0);
        int volType = activityIntent.getIntExtra("VOL_TYPE", 1);
        int volume = activityIntent.getIntExtra("VOLUME", 0);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        origVolumeMUSIC = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        origVolumeALARM = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        // Radio の選択
        RadioGroup rgSoundType = (RadioGroup)findViewById(R.id.rgSoundType);
        // Any value other than 1 selects the media button.
        if(soundType == 1)
            rgSoundType.check(R.id.radioAlarm);
        else
            rgSoundType.check(R.id.radioMedia);

        rgVolType = (RadioGroup)findViewById(R.id.rgVolType);
        if(volType == 1)
          rgVolType.check(R.id.radioSystemVolume);
        else
          rgVolType.check(R.id.radioSetVolume);
        // The listener is attached after the initial check(), so that call does not fire it. The
        // seek bar's enabled state is set directly below instead.
        rgVolType.setOnCheckedChangeListener(this);

        SeekBar sb = (SeekBar)findViewById(R.id.sbVolume);
        sb.setProgress(volume);
        // The bar is enabled only for VOL_TYPE 0, the chosen-volume mode, and disabled for any
        // other value.
        if(volType == 0){
            sb.setEnabled(true);
        }
        else {
            sb.setEnabled(false);
        }

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The sample plays only when the thumb is released, not on each progress change, so
            // dragging does not restart playback over and over.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i("SettingActivity", "音量バーのツマミを離した");
                playSampleSound();
            }
        });

        // 戻り値の初期設定
        returnIntent = new Intent();
        // This default lets the back key or any other exit return RESULT_CANCELED. A later
        // setResult in onClick overrides it.
        setResult(RESULT_CANCELED, returnIntent);

        // ＡＰの表示
        int addFlag = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // These flags let this window appear over the lock screen and dismiss the keyguard.
        addFlag = addFlag | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        this.getWindow().addFlags(addFlag);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.i("SettingActivity", "onStop()");

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Restores both streams whether or not a sample changed them. Flag 0 changes the volume
        // without showing any system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, origVolumeMUSIC, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, origVolumeALARM, 0);

        // Stop, reset and release free the player's resources. Nulling the field keeps a released
        // player from being reused by playSampleSound or a later onStop.
        if(mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("SettingActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Reads the current widget state rather than the launch extras, and encodes it the same
        // way the extras were decoded in onCreate.
        if(v == btnOK){
            int soundType = 0;
            int volType = 0;

            RadioGroup rgSoundType = (RadioGroup)findViewById(R.id.rgSoundType);
            int id = rgSoundType.getCheckedRadioButtonId();
            if(id == R.id.radioAlarm)
                soundType = 1;
            else
                soundType = 0;

            id = rgVolType.getCheckedRadioButtonId();
            if(id == R.id.radioSystemVolume)
              volType = 1;
            else
              volType = 0;

            SeekBar sb = (SeekBar)findViewById(R.id.sbVolume);
            int volume = sb.getProgress();
            Log.i("SettingActivity", "soundType:" + soundType + " volType:" + volType + " volume:" + volume);

            returnIntent.putExtra("SOUND_TYPE", soundType);
            returnIntent.putExtra("VOL_TYPE", volType);
            returnIntent.putExtra("VOLUME", volume);
            // Replaces the cancel result set in onCreate before the activity finishes.
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the volume-type group has this listener. Selecting system volume disables the bar,
        // and anything else enables it.
        if(group == rgVolType) {
            int id = rgVolType.getCheckedRadioButtonId();
            boolean bSystemVolume = false;
            if(id == R.id.radioSystemVolume)
                bSystemVolume = true;
            else
                bSystemVolume = false;

            SeekBar sb = (SeekBar) findViewById(R.id.sbVolume);
            if(!bSystemVolume) {
                sb.setEnabled(true);
            }
            else {
                sb.setEnabled(false);
            }
        }
    }

    /**
     * Reads the on-screen choices again rather than using saved values, so the sample always
     * reflects what is currently selected.
     */
    public void playSampleSound(){
        Log.i("SettingActivity", "playSampleSound()");

        // 画面の数値を取得
        int soundType = 0;
        int volType = 0;

        RadioGroup rgSoundType = (RadioGroup)findViewById(R.id.rgSoundType);
        int id = rgSoundType.getCheckedRadioButtonId();
        if(id == R.id.radioAlarm)
            soundType = 1;
        else
            soundType = 0;

        id = rgVolType.getCheckedRadioButtonId();
        if(id == R.id.radioSystemVolume)
            volType = 1;
        else
            volType = 0;

        SeekBar sb = (SeekBar)findViewById(R.id.sbVolume);
        int volume = sb.getProgress();
        Log.i("SettingActivity", "playSampleSound() [画面の値]  soundType:" + soundType + " volType:" + volType + " volume:" + volume);

        int audioStreamType = 0;
        if(soundType == 0)
            audioStreamType = AudioManager.STREAM_MUSIC;
        else
            audioStreamType = AudioManager.STREAM_ALARM;

        // 指定音量をシステムに設定
        if(volType == 0) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volMax = audioManager.getStreamMaxVolume(audioStreamType);
            double dVolume = volMax;
            // Treats the bar's progress as a percentage of the stream maximum and rounds up. For
            // example, a maximum of 15 at progress 50 gives 7.5, which becomes 8, while progress 0
            // gives 0.
            dVolume = dVolume * volume / 100.0;
            volume = (int)Math.ceil(dVolume);
            Log.i("SettingActivity", "playSampleSound() 設定音量:" + volume + " 最大音量:" + volMax);
            audioManager.setStreamVolume(audioStreamType, volume, 0);
        }

        // 音声の再生
        try {
            // Releases any earlier player before creating a new one, so at most one player is held
            // at a time.
            if(mediaPlayer != null)
            {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            // Builds an android.resource URI from the package name and the raw resource id of the
            // sample clip.
            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.desu_01));
            // The stream type must be set before prepare() so the sample plays on the stream whose
            // volume was just set.
            mediaPlayer.setAudioStreamType(audioStreamType);
            // prepare() is synchronous and blocks the UI thread until the clip is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
        catch(Exception ex) {
          ex.printStackTrace();
        }
    }
}
