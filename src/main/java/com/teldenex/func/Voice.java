/*
 * Wraps an Android MediaPlayer used to play a short alert sound. One constructor loads the bundled
 * raw resource and the other loads a file path. Both leave the player prepared, or show a toast on
 * failure. PlaySound restarts playback only in normal ringer mode, and ReleaseMediaPlayer frees
 * the player. The static PlayVoice makes a one-shot player that releases itself.
 */
package com.teldenex.func;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.teldenex.R;

import java.io.IOException;

public class Voice {
	private static String TAG = "Voice";
	public MediaPlayer mMediaPlayer; 
	/**
	 * Fallback used by the path constructor when the given path is null or shorter than 4
	 * characters. "abc" is replaced; "a.mp" is kept.
	 */
	public String myPath = "/sdcard/pv.wma"; 
	public Context myContext; 
	/**
	 * Construct a mediaplayer
	 * @param context: caller's context
	 */
	public Voice(Context context)
	{
		myContext = context;

        mMediaPlayer = new MediaPlayer();
        try {
			// The placeholder player is reset and released before being swapped for the one
			// MediaPlayer.create returns.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			// create returns an already prepared player, or null if the resource cannot be loaded.
			mMediaPlayer = MediaPlayer.create(myContext, R.raw.pv);
			if(mMediaPlayer !=null){
				mMediaPlayer.stop();
			}
	        // After stop the player must be prepared again before start. If create returned null,
	        // this call throws, the generic catch shows the toast, and mMediaPlayer stays null, so
	        // PlaySound later does nothing.
	        mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Toast.makeText(myContext, "fail to open voice file", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(myContext, "fail to open voice file", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e){
			e.printStackTrace();
			Toast.makeText(myContext, "fail to open voice file", Toast.LENGTH_SHORT).show();
		}
	}//Voice
	/**
	 * Construct a mediaplayer
	 * @param context: caller's context
	 * @param path: the file path with name
	 */
	public Voice(Context context, String path ) {
		myContext = context;

        mMediaPlayer = new MediaPlayer();
        try {
			mMediaPlayer.reset();
			// The path fallback is applied after reset, so setDataSource always receives a
			// non-null path.
			if( (path == null) || (path.length()<4)  ){
				path = myPath;
			}
			mMediaPlayer .setDataSource( path );
	        mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Toast.makeText(myContext, "fail to open voice file", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(myContext, "fail to open voice file", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e){
			e.printStackTrace();
			Toast.makeText(myContext, "fail to open voice file", Toast.LENGTH_SHORT).show();
		}
	}//Voice
    public void PlaySound(){
    	if(mMediaPlayer!=null){
    		if(mMediaPlayer.isPlaying()){
    			mMediaPlayer.stop(); 
    			// A stopped player must be prepared again before it can start.
    			try {
    				mMediaPlayer.prepare();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		AudioManager audioManager=(AudioManager) myContext.getSystemService(Context.AUDIO_SERVICE);//声音消息处理
    		// Silent and vibrate ringer modes skip playback entirely.
    		if (AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode() ){
    		    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
    		    mMediaPlayer.start(); 
    		}
    	}
    }    
    /**
     * Setting the field to null afterwards makes later PlaySound and ReleaseMediaPlayer calls do
     * nothing.
     */
    public void ReleaseMediaPlayer(){
    	if(mMediaPlayer!=null){
	    	mMediaPlayer.stop();
	        mMediaPlayer.release();
	        mMediaPlayer = null;
    	}
    }
    /**
     * Each call creates its own player, so overlapping calls play independently. The player is
     * released either on completion or in the failure paths below.
     */
    public static void PlayVoice(String voicePath)
    {
        //try catch对于prepare()函数发生异常的时候进行处理
    	MediaPlayer mediaPlayer = new MediaPlayer();
    	try {
            mediaPlayer.setDataSource(voicePath);
            // The player is released once the sound has played.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            	public void onCompletion(MediaPlayer mp) {
            		mp.release();
            	}
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            mediaPlayer.release();
        }catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }
}//Voice
