/*
 * Plays one looping sound resource at a time through a single lazily created instance, raising the
 * music stream to maximum for every sound except R.raw.ringin and restoring the saved volume when
 * stopped.
 */
package com.welvorix.android.until;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.welvorix.dp3k.launch.IcamService;
import com.welvorix.dp3k.launch.R;
import com.welvorix.dp3k.until.MyLog;

public class RingAramBell {
	private static RingAramBell instance=null;
	private AudioManager mAudioManager;
	/**
	 * -1 marks that the current sound left the volume untouched, so stop has nothing to restore
	 * and stopRinging will act.
	 */
	private int lastvolume=0;

	private MediaPlayer RingBell =null;
	private boolean isPlaying=false;
	private static int playType;
	
	
	private RingAramBell()
	{
		instance=this;
		playType=-1;
		mAudioManager =(AudioManager) IcamService.instance().getSystemService(Context.AUDIO_SERVICE);
		
	}
	public static RingAramBell getInstance()
	{
		if(instance==null)
		{
			instance=new RingAramBell();
		}
		return instance;
	}
	
    public boolean isPlaying()
    {
    	return isPlaying;
    }
	
	/**
	 * Any sound already playing is stopped first, which also restores its volume before the new
	 * level is read.
	 */
	public void play(int id)
	{
		MyLog.println("come in play");
		if(isPlaying)
		{
			stop();
		}
		playType=id;
		
		lastvolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		MyLog.println("getStreamMaxVolume = "+mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		if(id==R.raw.ringin)
		{
			lastvolume=-1;
		}
		else
		{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					0);
		}

		
		RingBell = MediaPlayer.create(IcamService.instance(), id);
		RingBell.setLooping(true);
		RingBell.start();
		isPlaying=true;
	}
	
	public void stop()
	{

		if(RingBell!=null)
		{
			RingBell.stop();
			RingBell.release();
			RingBell=null;
			if(lastvolume!=-1)
			{
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,lastvolume,0);
			}
			isPlaying=false;
		}
	}
	
	/**
	 * Stops only when the last sound played was R.raw.ringin, leaving other sounds running.
	 */
	public void stopRinging()
	{
		if(lastvolume==-1)
		{
			stop();
		}
		
	}
	
	
}
