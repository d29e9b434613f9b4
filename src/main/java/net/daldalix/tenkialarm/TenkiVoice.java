/*
 * Builds a queue of raw audio clip IDs that reads out the current date and time and a weather
 * forecast, then plays the clips one after another through MediaPlayer. play() fills arVoice and
 * calls next(), which plays the entry at seq. Each clip's completion callback, or for a negative
 * entry a Timer pause, calls next() again until the queue is used up. seq, playing, mediaPlayer
 * and timer are shared across these callbacks. For volType 0 the stream volume is raised to a
 * percentage before playback and put back when the queue ends or stop() runs.
 */
package net.daldalix.tenkialarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TenkiVoice implements MediaPlayer.OnCompletionListener {
	private Context context;
	/**
	 * Playback queue: each entry is a raw resource ID, or a negative number meaning a pause of
	 * that many milliseconds; play() rebuilds it and next() walks it by seq.
	 */
	private ArrayList<Integer> arVoice;
	private MediaPlayer mediaPlayer;
	/**
	 * Index of the next queue entry; next() increments it after starting a clip or a pause, so it
	 * already points past the entry that is sounding.
	 */
	private int seq;
	/**
	 * True from play() until the queue runs out or stop() runs; onCompletion and the pause
	 * callback check it before moving on.
	 */
	public boolean playing;
	private TenkiInfo tenkiInfo;
	/**
	 * Stored negated in the queue so next() can tell it from a resource ID; next() turns -500 into
	 * a 500 ms pause.
	 */
	private final int WAIT_TIME = -500;
	private int soundType;
	private int volType;
	private int volume;
	/**
	 * Stream volume saved before setVolume() changes it, and written back by restoreVolume().
	 */
	private int origVolume;
	private Timer timer = null;
	/**
	 * Created on the constructing thread, so that thread needs a Looper; waitNext() posts through
	 * it to leave the timer thread.
	 */
	private Handler handler = new Handler();

	/**
	 * soundType 0 selects the music stream and any other value the alarm stream, the same mapping
	 * next(), setVolume() and restoreVolume() use; origVolume starts as that stream's current
	 * level, so stop() before any play() writes back an unchanged value.
	 */
	public TenkiVoice(Context context, int soundType, int volType, int volume) {
		this.context = context;
		arVoice = new ArrayList<Integer>();
		mediaPlayer = null;

		seq = 0;
		playing = false;
		this.soundType = soundType;
		this.volType = volType;
		this.volume = volume;
		int androidSoundType = AudioManager.STREAM_ALARM;
		if (this.soundType == 0) {
			androidSoundType = AudioManager.STREAM_MUSIC;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		origVolume = audioManager.getStreamVolume(androidSoundType);
	}

	/**
	 * Reads out the forecast given to the last play() again; before any play() that is null, so
	 * only the time part, if asked for, is queued.
	 */
	public void replay(boolean playTime) {
		play(tenkiInfo, playTime);
	}
	/**
	 * Takes effect at the next setVolume(), restoreVolume() or clip start; a sequence already
	 * running keeps its current stream volume.
	 */
	public void setProp(int soundType, int volType, int volume) {
		this.soundType = soundType;
		this.volType = volType;
		this.volume = volume;
	}

	/**
	 * 
	 * @param tenkiInfo
	 * @param playTime 時間を読み上げるか否か
	 */
	public void play(TenkiInfo tenkiInfo, boolean playTime) {
		// Builds the whole queue first, then starts it: the time part when playTime is set, the
		// forecast part when tenkiInfo is not null; with neither, next() finds an empty queue and
		// ends at once.
		Log.i("TenkiVoice", "play() playtime:" + playTime);
		this.tenkiInfo = tenkiInfo;
		Integer voice12j = R.raw.jihou_12ji_01;
		Integer voice0j = R.raw.jihou_0ji_02;
		Integer voiceDesu = R.raw.desu_01;
		Integer voiceGozen = R.raw.jihou_gozen;
		Integer voiceGogo = R.raw.jihou_gogo;
		Integer voice6j = R.raw.jihou_6ji_01;
		Integer voiceWait = WAIT_TIME;

		arVoice.clear();
		if (playTime) {
			Calendar cal = Calendar.getInstance();
			// 数字の音声は連番のリソースIDに並んでいる
			int v = cal.get(Calendar.MONTH) + 1;
			// Calendar months are 0-based, hence the +1; March gives 3 and queues R.raw.num_00 +
			// 3.
			arVoice.add(v + R.raw.num_00);
			arVoice.add(R.raw.gatsu_01);
			v = cal.get(Calendar.DATE);
			arVoice.add(v + R.raw.num_00);
			arVoice.add(R.raw.nichi_01);

			switch (cal.get(Calendar.DAY_OF_WEEK)) { // 曜日
			case Calendar.SUNDAY:
				arVoice.add(R.raw.nichiyoubi_01);
				break;
			case Calendar.MONDAY:
				arVoice.add(R.raw.getsuyoubi_01);
				break;
			case Calendar.TUESDAY:
				arVoice.add(R.raw.kayoubi_01);
				break;
			case Calendar.WEDNESDAY:
				arVoice.add(R.raw.suiyoubi_01);
				break;
			case Calendar.THURSDAY:
				arVoice.add(R.raw.mokuyoubi_01);
				break;
			case Calendar.FRIDAY:
				arVoice.add(R.raw.kinnyoubi_01);
				break;
			case Calendar.SATURDAY:
				arVoice.add(R.raw.doyoubi_01);
				break;
			}

			switch (cal.get(Calendar.AM_PM)) {
			case Calendar.AM:
			    arVoice.add(voiceGozen);
			    break;
			case Calendar.PM:
			    arVoice.add(voiceGogo);
			    break;
			}

			// Calendar.HOUR is the 12-hour field, 0 to 11, so midnight and noon both queue voice0j
			// after the gozen or gogo clip; 14:05 queues gogo, the 2ji clip, then num_00 + 5 and
			// fun_05.
			switch (cal.get(Calendar.HOUR)) {
			case 0:
				arVoice.add(voice0j);
				break;
			case 1:
				arVoice.add(R.raw.jihou_1ji_01);
				break;
			case 2:
                arVoice.add(R.raw.jihou_2ji_01);
			    break;
			case 3:
                arVoice.add(R.raw.jihou_3ji_01);
			    break;
			case 4:
                arVoice.add(R.raw.jihou_4ji_01);
			    break;
			case 5:
                arVoice.add(R.raw.jihou_5ji_01);
			    break;
			case 6:
				arVoice.add(voice6j);
				break;
			case 7:
                arVoice.add(R.raw.jihou_7ji_01);
			    break;
			case 8:
                arVoice.add(R.raw.jihou_8ji_01);
			    break;
			case 9:
                arVoice.add(R.raw.jihou_9ji_01);
			    break;
			case 10:
                arVoice.add(R.raw.jihou_10ji_01);
			    break;
			case 11:
                arVoice.add(R.raw.jihou_11ji_01);
			    break;
			case 12:
				arVoice.add(voice12j);
				break;
			}

			v = cal.get(Calendar.MINUTE);
			arVoice.add(v + R.raw.num_00);
			arVoice.add(R.raw.fun_05);
			arVoice.add(voiceDesu);
			// Pause between the time part and the forecast.
			arVoice.add(voiceWait);
		}

		if (tenkiInfo != null) {
		arVoice.add(R.raw.tenkiyohoudesu_01);
		arVoice.add(voiceWait);

		// 今日/明日の天気
		if (tenkiInfo.tenkiCD != null && !"".equals(tenkiInfo.tenkiCD)) {
			// dateType 0 and 1 each choose an opening clip; any other value queues none.
			int dateType = tenkiInfo.getDateType();		
			if (dateType == 0) {
				arVoice.add(R.raw.kyounootenkiwa_01);
			} else if (dateType == 1) {
				arVoice.add(R.raw.asunootenkiwa_01);
			}
		
			// parseInt throws NumberFormatException for a non-numeric code, which propagates out
			// of play() before playback starts; a numeric code not listed below queues no weather
			// words.
			int CD = Integer.parseInt(tenkiInfo.tenkiCD);
			// Each code maps to one clip, or to three clips in the order first word, tokidoki_01
			// or nochi_01, second word; 101 queues hare_01, tokidoki_01, kumori_01.
			switch (CD) {
			case 100:
				arVoice.add(R.raw.hare_01);
				break;
			case 101:
                arVoice.add(R.raw.hare_01);
				arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.kumori_01);
			    break;
			case 102:
                arVoice.add(R.raw.hare_01);
				arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.ame_01);
			    break;
			case 104:
                arVoice.add(R.raw.hare_01);
				arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.yuki_01);
			    break;
			case 110:
                arVoice.add(R.raw.hare_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.kumori_01);
			    break;
			case 112:
                arVoice.add(R.raw.hare_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.ame_01);
			    break;
			case 115:
                arVoice.add(R.raw.hare_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.yuki_01);
			    break;
			case 200:
                arVoice.add(R.raw.kumori_01);
			    break;
			case 201:
				arVoice.add(R.raw.kumori_01);
                arVoice.add(R.raw.tokidoki_01);
				arVoice.add(R.raw.hare_01);
			    break;
			case 202:
				arVoice.add(R.raw.kumori_01);
                arVoice.add(R.raw.tokidoki_01);
				arVoice.add(R.raw.ame_01);
			    break;
			case 204:
                arVoice.add(R.raw.kumori_01);
				arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.yuki_01);
			    break;
			case 210:
                arVoice.add(R.raw.kumori_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.hare_01);
			    break;
			case 212:
                arVoice.add(R.raw.kumori_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.ame_01);
			    break;
			case 215:
                arVoice.add(R.raw.kumori_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.yuki_01);
			    break;
			case 300:
                arVoice.add(R.raw.ame_01);
			    break;
			case 301:
                arVoice.add(R.raw.ame_01);
                arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.hare_01);
			    break;
			case 302:
                arVoice.add(R.raw.ame_01);
                arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.kumori_01);
			    break;
			case 303:
                arVoice.add(R.raw.ame_01);
                arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.yuki_01);
			    break;
			case 308:
                arVoice.add(R.raw.ame_01);
			    break;
			case 311:
                arVoice.add(R.raw.ame_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.hare_01);
			    break;
			case 313:
                arVoice.add(R.raw.ame_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.kumori_01);
			    break;
			case 314:
                arVoice.add(R.raw.ame_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.yuki_01);
			    break;
			case 400:
                arVoice.add(R.raw.yuki_01);
			    break;
			case 401:
                arVoice.add(R.raw.yuki_01);
                arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.hare_01);
			    break;
			case 402:
                arVoice.add(R.raw.yuki_01);
                arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.kumori_01);
			    break;
			case 403:
                arVoice.add(R.raw.yuki_01);
                arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.ame_01);
			    break;
			case 406:
                arVoice.add(R.raw.yuki_01);
			    break;
			case 411:
                arVoice.add(R.raw.yuki_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.hare_01);
			    break;
			case 413:
                arVoice.add(R.raw.yuki_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.kumori_01);
			    break;
			case 414:
                arVoice.add(R.raw.yuki_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.ame_01);
			    break;
			case 700:
                arVoice.add(R.raw.hare_01);
			    break;
			case 701:
                arVoice.add(R.raw.hare_01);
                arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.kumori_01);
			    break;
			case 702:
                arVoice.add(R.raw.hare_01);
                arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.ame_01);
			    break;
			case 703:
                arVoice.add(R.raw.hare_01);
                arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.yuki_01);
			    break;
			case 704:
                arVoice.add(R.raw.kumori_01);
                arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.hare_01);
			    break;
			case 705:
                arVoice.add(R.raw.ame_01);
                arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.hare_01);
			    break;
			case 706:
                arVoice.add(R.raw.yuki_01);
                arVoice.add(R.raw.tokidoki_01);
                arVoice.add(R.raw.hare_01);
			    break;
			case 707:
                arVoice.add(R.raw.hare_01);
				arVoice.add(R.raw.nochi_01);
				arVoice.add(R.raw.kumori_01);
			    break;
			case 708:
                arVoice.add(R.raw.hare_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.ame_01);
			    break;
			case 709:
                arVoice.add(R.raw.hare_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.yuki_01);
			    break;
			case 710:
                arVoice.add(R.raw.kumori_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.hare_01);
			    break;
			case 711:
                arVoice.add(R.raw.ame_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.hare_01);
			    break;
			case 712:
                arVoice.add(R.raw.yuki_01);
				arVoice.add(R.raw.nochi_01);
                arVoice.add(R.raw.hare_01);
			    break;
			} // switch (CD)
		}

		arVoice.add(voiceWait);
		
		// 最低気温
		if (tenkiInfo.tempMin > -1000) {
			arVoice.add(R.raw.saiteikion_01);
			int num = tenkiInfo.tempMin;
			if (tenkiInfo.tempMin < 0) {
				arVoice.add(R.raw.mainasu_01);
				num = -num;
			}
			arVoice.add(num + R.raw.num_00);
			arVoice.add(R.raw.do_01);
			arVoice.add(voiceWait);
		}

		// 最高気温
		if (tenkiInfo.tempMax < 1000) {
			arVoice.add(R.raw.saikoukion_01);
			int num = tenkiInfo.tempMax;
			if (tenkiInfo.tempMax < 0) {
				arVoice.add(R.raw.mainasu_01);
				num = -num;
			}
			arVoice.add(num + R.raw.num_00);
			arVoice.add(R.raw.do_01);
		}
		// desu_01 closes the temperature sentence even when both temperatures were skipped.
		arVoice.add(voiceDesu);
		arVoice.add(voiceWait);

		// 降水確率
		arVoice.add(R.raw.kousuikakuritsu_01);
		arVoice.add(voiceWait);

		// Each of the four slots is skipped when its value is -1; a present slot queues the gozen
		// or gogo clip and two hour clips joined by kara_01, then its percentage, so rain06 = 30
		// reads gozen, 6ji, kara, 12ji, percent30_01.
		if (tenkiInfo.rain00 != -1) {
		    arVoice.add(voiceGozen);
			arVoice.add(voice0j);
			arVoice.add(R.raw.kara_01);
			arVoice.add(voice6j);
			addVoiceRain(tenkiInfo.rain00);
			arVoice.add(voiceWait);
		}
		if (tenkiInfo.rain06 != -1) {
		    arVoice.add(voiceGozen);
			arVoice.add(voice6j);
			arVoice.add(R.raw.kara_01);
			arVoice.add(voice12j);
			addVoiceRain(tenkiInfo.rain06);
			arVoice.add(voiceWait);
		}
		if (tenkiInfo.rain12 != -1) {
		    arVoice.add(voiceGogo);
			arVoice.add(voice0j);
			arVoice.add(R.raw.kara_01);
			arVoice.add(voice6j);
			addVoiceRain(tenkiInfo.rain12);
			arVoice.add(voiceWait);
		}
		if (tenkiInfo.rain18 != -1) {
		    arVoice.add(voiceGogo);
			arVoice.add(voice6j);
			arVoice.add(R.raw.kara_01);
			arVoice.add(voice12j);
			addVoiceRain(tenkiInfo.rain18);
		}
		// The last slot has no trailing pause; desu_01 ends the forecast.
		arVoice.add(voiceDesu);
		}

		// A sequence still playing is stopped first: its pending pause is cancelled and its volume
		// put back, so setVolume() saves the user's level again.
		if (playing) {
			stop();
		}
		// Reset after any stop() so the new queue plays from its first entry.
		seq = 0;
		playing = true;

		// Called before the first clip so the user's level is saved and the stream raised before
		// anything sounds.
		setVolume();
		next();
	}

	/**
	 * 降水確率の読み上げを生成して、リストにセット
	 * @param rain
	 */
	public void addVoiceRain(int rain) {
		// Rounds down to a multiple of ten: 37 picks percent30_01 and 95 picks percent90_01;
		// exactly 100 has its own clip, and values above 100 add nothing.
		if (rain >= 0 && rain < 10) {
			arVoice.add(R.raw.percent0_01);
		} else if (rain < 20) {
			arVoice.add(R.raw.percent10_01);
		} else if (rain < 30) {
			arVoice.add(R.raw.percent20_01);
		} else if (rain < 40) {
			arVoice.add(R.raw.percent30_01);
		} else if (rain < 50) {
			arVoice.add(R.raw.percent40_01);
		} else if (rain < 60) {
			arVoice.add(R.raw.percent50_01);
		} else if (rain < 70) {
			arVoice.add(R.raw.percent60_01);
		} else if (rain < 80) {
			arVoice.add(R.raw.percent70_01);
		} else if (rain < 90) {
			arVoice.add(R.raw.percent80_01);
		} else if (rain < 100) {
			arVoice.add(R.raw.percent90_01);
		} else if (rain == 100) {
			arVoice.add(R.raw.percent100_01);
		}
	}
	
	/**
	 * 読み上げキューの次の読み上げ
	 */
	public void next() {
		Log.d(getClass().getName(), "SEQ:" + seq);

		// The player from the finished clip is released before the next one is made, so at most
		// one MediaPlayer exists at a time.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// End of the queue, also reached at once for an empty queue: clears playing and puts the
		// volume back.
		if (seq >= arVoice.size()) {
			playing = false;
			restoreVolume();
			return;
		}
		int resID = arVoice.get(seq);
		// ポーズ指定
		if (resID < 0) {
			waitNext(-resID);
		} else {
			mediaPlayer = new MediaPlayer();
			try {
				// Raw resources are addressed by an android.resource URI built from the package
				// name and the numeric ID.
				mediaPlayer.setDataSource(context, Uri.parse("android.resource://"
						+ context.getPackageName() + "/" + resID));
				mediaPlayer.setOnCompletionListener(this);
				int androidSoundType = AudioManager.STREAM_ALARM;
				if (soundType == 0) {
				    androidSoundType = AudioManager.STREAM_MUSIC;
				}
				mediaPlayer.setAudioStreamType(androidSoundType);
		        // prepare() is synchronous, so the clip is loaded before start() and a load
		        // failure lands in the catch below.
		        mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
				// No completion follows a clip that can't be played, so it is skipped here.
				seq++;
				next();
				return;
			}
		}
		// Incremented after start(), so when onCompletion calls next() the following entry is
		// played.
		seq++;
	}
	
	public void setVolume() {
		Log.i("TenkiVoice", "setVolume() soundType:" + soundType + " volType:" + volType + " volume:" + volume);
		int androidSoundType = AudioManager.STREAM_ALARM;
		if (soundType == 0) {
		    androidSoundType = AudioManager.STREAM_MUSIC;
		}
		if (volType == 0) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(androidSoundType);
            // Read again here rather than kept from the constructor, so each play() saves whatever
            // level the user has set at that moment.
            origVolume = audioManager.getStreamVolume(androidSoundType);
            // maxVolume 15 and volume 50 give 7.5, rounded up to 8; volume 100 gives the maximum
            // and 0 gives 0. Any volType other than 0 leaves the stream untouched.
            double d = (double) maxVolume * volume / 100.0;
    		audioManager.setStreamVolume(androidSoundType, (int) Math.ceil(d), 0);
		}
	}
	/**
	 * Writes origVolume back on the stream chosen by the current soundType; for volType other than
	 * 0 it does nothing, matching setVolume().
	 */
	public void restoreVolume() {
        Log.i("TenkiVoice", "restoreVolume() soundType:" + soundType + " volType:" + volType + " volume:" + volume + " origVolume:" + origVolume);
        int androidSoundType = AudioManager.STREAM_ALARM;
        if (soundType == 0) {
            androidSoundType = AudioManager.STREAM_MUSIC;
        }
        if (volType == 0) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(androidSoundType, origVolume, 0);
        }
	}

	/**
	 * Can be called when nothing is playing; it then only writes origVolume back, for volType 0.
	 */
	public void stop() {
		Log.i("TenkiVoice", "stop()");
		// playing is cleared first so the completion callback cannot start another clip, and a
		// pending pause is cancelled so it cannot either.
		playing = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	    if (mediaPlayer != null) {
	        mediaPlayer.stop();
	        mediaPlayer.reset();
	        mediaPlayer.release();
	        mediaPlayer = null;
	    }
	    restoreVolume();
	}

	/**
	 * タイマーで引数のミリ秒待って次へ
	 */
	private void waitNext(int msec) {
		// ポーズ指定
		timer = new Timer(true);
		// A daemon timer, so its thread does not keep the process alive; the field lets stop()
		// cancel it.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The task runs on the timer's own thread, so next() is posted to the Handler and
				// runs on the Handler's thread instead.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A pause that stop() cancelled after it fired does nothing.
						if (!playing || timer == null) {
							return;
						}
						// Each pause gets a new Timer, and cancelling ends that timer's thread
						// once it has fired.
						timer.cancel();
						timer = null;
						next();
					}
				});
			}
		}, msec);
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!playing) {
			// 停止された場合は何もしない。
			return;
		}
		// Moves on to the entry after the finished clip; next() releases mp before making the next
		// player.
		next();
	}
}
