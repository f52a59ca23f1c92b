/*
 * Plays five short cue sounds through a SoundPool on the music stream, with vibration as fallback.
 * The constructor creates the pool, registers a listener that marks each sample ready when its
 * load succeeds, then starts the five loads; each Play method passes its sample, ready flag and
 * vibration length to play. A cue vibrates instead of sounding while its sample is not loaded or
 * the music volume is zero, and vibrates as well as sounds below 30 percent volume. After Release
 * every cue does nothing.
 */
package andrei.brusentcov.eye_exercises.logic;

import andrei.brusentcov.eye_exercises.R;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class MySoundPoolWrap 
{
	/**
	 * Volume as a fraction of the maximum: 4 of 15 is about 0.27, so the cue also vibrates.
	 */
	boolean isTooQuiet()
	{
		// translate to double
		Double i = Double.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		
		return i / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) < 0.3;
	}

	boolean isSilent()
	{
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 || soundPool == null;
	}
	
	SoundPool soundPool;
	final AudioManager audioManager;
	
	final int attention;
	final int change;
	final int finish;
	final int metronome1;
	final int metronome2;
	
	boolean attentionReady;
	boolean changeReady;
	boolean finishReady;
	boolean metronome1Ready;
	boolean metronome2Ready;
	
	final Activity host;
	public MySoundPoolWrap(Activity activity)
	{
		host = activity;
		
		if(Build.VERSION.SDK_INT >= 21)
		{
			AudioAttributes audioAttrib = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setLegacyStreamType(AudioManager.STREAM_MUSIC)
					.build();
					
			soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttrib).build();
		}
		else
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0); 
		
		// Attached before the loads below so each completion reaches it; status 0 marks a
		// successful load.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
		{
		    @Override
		    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
		    {
		        boolean loaded = status == 0;
		        
		                    if(sampleId == attention) attentionReady = loaded;
		                    if(sampleId == change) changeReady = loaded;
		                    if(sampleId == finish) finishReady = loaded;
		                    if(sampleId == metronome1) metronome1Ready = loaded;
		                    if(sampleId == metronome2) metronome2Ready = loaded;
		    };
		});
		
		attention = soundPool.load(host, R.raw.attension , 1);
		change = soundPool.load(host, R.raw.exercise_change , 1);
		finish = soundPool.load(host, R.raw.exercise_finish , 1);
		metronome1 = soundPool.load(host, R.raw.metromone_1 , 1);
		metronome2 = soundPool.load(host, R.raw.metronome_2 , 1);
		
		audioManager = (AudioManager) host.getSystemService(Context.AUDIO_SERVICE);
		// Hardware volume keys then adjust the music stream, the one the cues play on.
		host.setVolumeControlStream(AudioManager.STREAM_MUSIC);		
	}
	
	public void PlayAttention()
	{
		play(C.SOFT_VIBRATION_DURATION, attention, attentionReady);
	}
	
	public void PlayChange()
	{
		play(C.SOFT_VIBRATION_DURATION, change, changeReady);
	}

	public void PlayFinish()
	{
		play(C.ORDINARY_VIBRATION_DURATION, finish, finishReady);
	}	
	
	public void PlayMetronome1()
	{
		play(C.SOFT_VIBRATION_DURATION, metronome1, metronome1Ready);
	}

	public void PlayMetronome2()
	{
		play(C.SOFT_VIBRATION_DURATION, metronome2, metronome2Ready);
	}	
	
	void play(int vibroMilisecs, int sampleID, boolean isLoadedReady)
	{
		if(isReleased)
			return;
		
		// A sample still loading or a muted stream gets vibration alone.
		if(!isLoadedReady || isSilent())
		{
			Helper.Vibrate(vibroMilisecs, host);
			return;
		}
		
		if(isTooQuiet())
			Helper.Vibrate(vibroMilisecs, host);
		
		soundPool.play(sampleID, 1, 1, 0, 0, 1);
	}	
	
	boolean isReleased;
	public void Release()
	{
		// Repeated calls stop here, since the pool is already null.
		if(soundPool == null) return;
		
		soundPool.release();
		soundPool = null;	
		isReleased = true;
	}	
}
