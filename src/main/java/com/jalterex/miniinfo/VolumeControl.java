/*
 * Shows a slider and a "current/max" label for each of six audio streams, plus four ringer-mode
 * buttons: silent, vibrate, sound, and sound with vibrate. Parallel arrays link the stream types,
 * label ids and bar ids, so index 0 is always the ringer and index 1 the notification stream.
 * onResume loads the current volumes into the bars. onClick applies a ringer mode. Dragging either
 * of the first two bars calls onClick to switch between silent and sound. onPause writes every
 * bar's position back as its stream volume.
 */
package com.jalterex.miniinfo;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class VolumeControl extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Order matters: indices 0 and 1 (ring and notification) are the ones onClick mutes and
	 * restores, and labelIds and seekBarIds must list their views in the same order.
	 */
	private static final int[] streamTypes =
	{
		AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION,  
		AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, 
		AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM
	};
	
	private static final int[] labelIds = 
	{
		R.id.TVRinger, R.id.TVNotification, 
		R.id.TVMedia, R.id.TVAlarm, 
		R.id.TVVoice, R.id.TVSystem
	};

	private static final int[] seekBarIds = 
	{
		R.id.sbRinger, R.id.sbNotification,
		R.id.sbMedia, R.id.sbAlarm,
		R.id.sbVoice, R.id.sbSystem
	};

	/**
	 * Raw lists filled in onCreate with one view per stream index, so each element is cast when
	 * used.
	 */
	private ArrayList labels, seekBars;
	
	private ToggleButton silentButton, vibrateButton, soundButton, bothButton;
	
	private int streamCount = streamTypes.length;
	
	/**
	 * One entry per stream; for indices 0 and 1 it is the level the bars are restored to when
	 * sound is turned back on.
	 */
	private int[] savedProgress = new int[streamCount];
	
	private AudioManager getAudioManager()
	{
		return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void onClick(View view)
	{
		AudioManager am = getAudioManager();
		// With no audio service, nothing changes, not even the button states.
		if (am == null) return;
		
		// All four buttons are cleared and the two ringer bars restored from savedProgress; the
		// branch below then checks one button and, for silent or vibrate, zeroes those bars again.
		silentButton.setChecked(false);
		vibrateButton.setChecked(false);
		soundButton.setChecked(false);
		bothButton.setChecked(false);
		
		((SeekBar) seekBars.get(0)).setProgress(savedProgress[0]);
		((SeekBar) seekBars.get(1)).setProgress(savedProgress[1]);
		
		int vibrateSetting, ringerMode;
		if (view == silentButton)
		{
			silentButton.setChecked(true);
			((SeekBar) seekBars.get(0)).setProgress(0);
			((SeekBar) seekBars.get(1)).setProgress(0);
			vibrateSetting = AudioManager.VIBRATE_SETTING_ONLY_SILENT;
			ringerMode = AudioManager.RINGER_MODE_SILENT;
		}
		else if (view == vibrateButton)
		{
			vibrateButton.setChecked(true);
			((SeekBar) seekBars.get(0)).setProgress(0);
			((SeekBar) seekBars.get(1)).setProgress(0);
			vibrateSetting = AudioManager.VIBRATE_SETTING_ON;
			ringerMode = AudioManager.RINGER_MODE_VIBRATE;
		}
		else if (view == soundButton)
		{
			soundButton.setChecked(true);
			vibrateSetting = AudioManager.VIBRATE_SETTING_OFF;
			ringerMode = AudioManager.RINGER_MODE_NORMAL;
		}
		else
		{
			// Reached by bothButton and by any other view passed in, but only bothButton gets
			// checked.
			if (view == bothButton) bothButton.setChecked(true);
			vibrateSetting = AudioManager.VIBRATE_SETTING_ON;
			ringerMode = AudioManager.RINGER_MODE_NORMAL;
		}
		
		// The same vibrate setting is applied to both ringer and notification vibration.
		am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrateSetting);
		am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, vibrateSetting);
		
		am.setRingerMode(ringerMode);
		// The labels below follow the mode read back here, not the mode requested.
		int realMode = am.getRingerMode();
		
		((TextView) labels.get(0)).setText("0" + "/" + am.getStreamMaxVolume(streamTypes[0]));
		((TextView) labels.get(1)).setText("0" + "/" + am.getStreamMaxVolume(streamTypes[1]));
		
		// In silent or vibrate mode the labels stay at "0/max"; otherwise they show the saved
		// levels.
		if (realMode == AudioManager.RINGER_MODE_SILENT || realMode == AudioManager.RINGER_MODE_VIBRATE)
		{
		}
		else
		{
			((TextView) labels.get(0)).setText(savedProgress[0] + "/" + am.getStreamMaxVolume(streamTypes[0]));
			((TextView) labels.get(1)).setText(savedProgress[1] + "/" + am.getStreamMaxVolume(streamTypes[1]));
			// If the ring stream is still muted in normal mode, ring and notification are both set
			// to 4, with bars and labels to match, e.g. "4/7" when the maximum is 7.
			if (am.getStreamVolume(AudioManager.STREAM_RING) == 0)
			{
				am.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
				am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, 0);
				((SeekBar) seekBars.get(0)).setProgress(4);
				((SeekBar) seekBars.get(1)).setProgress(4);
				((TextView) labels.get(0)).setText("4" + "/" + am.getStreamMaxVolume(streamTypes[0]));
				((TextView) labels.get(1)).setText("4" + "/" + am.getStreamMaxVolume(streamTypes[1]));
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.volume);
		
		seekBars = new ArrayList(streamCount);
		labels = new ArrayList(streamCount);
		
		silentButton = (ToggleButton) findViewById(R.id.tbSilent);
		vibrateButton = (ToggleButton) findViewById(R.id.tbVibrate);
		soundButton = (ToggleButton) findViewById(R.id.tbSound);
		bothButton = (ToggleButton) findViewById(R.id.tbBoth);
		
		for (int i = 0; i < streamCount; i++)
		{
			labels.add(findViewById(labelIds[i]));
			
			SeekBar bar = (SeekBar) findViewById(seekBarIds[i]);
			bar.setOnSeekBarChangeListener(this);
			bar.setTag(Integer.valueOf(i));
			// Stores the view found by the same id, so indexOf on the bar passed to callbacks
			// finds this entry.
			seekBars.add(findViewById(seekBarIds[i]));
		}
		
		silentButton.setOnClickListener(this);
		vibrateButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		bothButton.setOnClickListener(this);
	}

	protected void onPause()
	{
		AudioManager am = getAudioManager();
	    
	    for (int i = 0; i < streamCount; i++)
	    {
	      SeekBar bar = (SeekBar) seekBars.get(i);
	      int progress = bar.getProgress();
	      // Flag 0 sets the volume without UI or sound feedback; slider positions reach the stream
	      // volumes here.
	      am.setStreamVolume(streamTypes[i], progress, 0);
	    }
		
		super.onPause();
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// Ignores changes made by code, such as setProgress in onClick or onResume, so onClick
		// does not call itself again.
		if (fromUser)
		{
			AudioManager am = getAudioManager();
		      int i = seekBars.indexOf(seekBar);
		      
		      int streamType = streamTypes[i];
		      ((TextView) labels.get(i)).setText(progress + "/" + am.getStreamMaxVolume(streamType));
		      // For the ringer and notification bars, a nonzero value switches to sound and zero
		      // switches to silent; e.g. dragging the notification bar to 0 calls
		      // onClick(silentButton), which zeroes both bars.
		      boolean ringerSound = (i <= 1) && (progress != 0);
		      // Stored before onClick runs, because onClick first restores bars 0 and 1 from
		      // savedProgress.
		      savedProgress[i] = progress;
		      if (ringerSound) onClick(soundButton);
		      else if (i <= 1) onClick(silentButton);
		}
	}

	protected void onResume()
	{
		AudioManager am = getAudioManager();
		
		if (am != null)
		{
	      for (int i = 0; i < streamCount; i++)
	      {
	    	  int current = am.getStreamVolume(streamTypes[i]);
	    	  int maxVolume = am.getStreamMaxVolume(streamTypes[i]);

	    	  ((TextView) labels.get(i)).setText(current + "/" + maxVolume);
	    	  SeekBar bar = (SeekBar) seekBars.get(i);
	    	  // The maximum is set first because setProgress clamps to the current maximum.
	    	  bar.setMax(maxVolume);
	    	  bar.setProgress(current);
	    	  bar.setOnSeekBarChangeListener(this);
	    	  bar.invalidate();
	    	  
	    	  // A muted ring or notification stream saves 4 instead of 0, so turning sound on
	    	  // later restores an audible level.
	    	  if (current != 0 || ((i != 0) && (i != 1)))
	    	  {
	    		  savedProgress[i] = current;
	    	  }
	    	  else
	    	  {
	    		  savedProgress[i] = 4;
	    	  }
	      }
	      
	      int ringerMode = am.getRingerMode();
	      int vibrateMode = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
	      
	      // Only these four exact mode and vibrate pairs check a button; any other combination
	      // checks none here.
	      if ((ringerMode == AudioManager.RINGER_MODE_SILENT) && (vibrateMode == AudioManager.VIBRATE_SETTING_ONLY_SILENT))
	      {
	    	  silentButton.setChecked(true);
	      }
			else if ((ringerMode == AudioManager.RINGER_MODE_VIBRATE) && (vibrateMode == AudioManager.VIBRATE_SETTING_ON))
			{
				vibrateButton.setChecked(true);
			}
			else if ((ringerMode == AudioManager.RINGER_MODE_NORMAL) && (vibrateMode == AudioManager.VIBRATE_SETTING_OFF))
			{
				soundButton.setChecked(true);
			}
			else if ((ringerMode == AudioManager.RINGER_MODE_NORMAL) && (vibrateMode == AudioManager.VIBRATE_SETTING_ON))
			{
				bothButton.setChecked(true);
			}
		}

		super.onResume();
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
		
	}


	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
