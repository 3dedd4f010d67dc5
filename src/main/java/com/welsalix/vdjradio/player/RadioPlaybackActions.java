/*
 * Turns one channel selection into playback service commands. The constructor pauses the stream,
 * then stops it if the chosen channel is already playing, or otherwise sends the chosen channel's
 * stream URL. Either path then saves the current and playing channels in the VirtualDJRadioVars
 * singleton and opens a main screen chosen by a numeric screen code. All the work runs in the
 * constructor, and the class has no other non-private members.
 */
package com.welsalix.vdjradio.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.welsalix.vdjradio.VirtualDJRadioVars;
import com.welsalix.vdjradio.activities.ActivityMain;
import com.welsalix.vdjradio.activities.ActivityMainPortrait;

public class RadioPlaybackActions {
		
	/**
	 * CHANNEL is the selected channel, with 0 to 4 mapped to streams. PLAYING_CHANNEL is the
	 * channel already playing, and NO_CHANNEL there means nothing plays.
	 */
	private Integer CHANNEL;
	private Integer PLAYING_CHANNEL;
	private static final String TAG = "RadioPlaybackActions";
	private static final int NO_CHANNEL = 0;
	private static final int CHANNEL_01 = 1;
	private static final int CHANNEL_02 = 2;
	private static final int CHANNEL_03 = 3;
	private static final int CHANNEL_04 = 4;
		
	private static final String	URL_STREAM_CH01 = 
		"http://radio-stream.example:8000/channel1.mp3";
	
	private static final String	URL_STREAM_CH02 = 
		"http://radio-stream.example:8000/channel2.mp3";
	
	private static final String	URL_STREAM_CH03 = 
		"http://radio-stream.example:8000/channel3.mp3";
	
	private static final String	URL_STREAM_CH04 = 
		"http://radio-stream.example:8000/channel4.mp3";
	
	/**
	 * This default is kept only when CHANNEL is above 4, because setChannelUrlToStream overwrites
	 * it for 0 through 4.
	 */
	String URL_STREAM_TO_PLAY = "http://radio-player.example/mp3player/stream2.php?foo=bar.mp3";
	
	Integer intCurrentActivity;
	Context mContext;
	private Class<ActivityMain> mCurrentActivity;
	
	public RadioPlaybackActions(Integer iCurrentActivity, Context eContext, 
			Integer iChannel, Integer pChannel) {
		
		this.intCurrentActivity = iCurrentActivity;
		this.mContext = eContext;
		
		this.CHANNEL = iChannel;
		this.PLAYING_CHANNEL = pChannel;
		
		// Null inputs become NO_CHANNEL, so the later equals and switch never unbox null. With
		// both inputs null they match, and playback stops rather than starting channel 2.
		if (CHANNEL == null) 
			CHANNEL = NO_CHANNEL;
		if (PLAYING_CHANNEL == null) 
			PLAYING_CHANNEL = NO_CHANNEL;
		
		playerPrepare();
	}
	
	
	private void setChannelUrlToStream() {
		switch (CHANNEL) {
		// With no channel chosen, channel 2 is chosen and streams; values above 4 keep the previous
		// URL.
		case NO_CHANNEL: CHANNEL = CHANNEL_02; URL_STREAM_TO_PLAY = URL_STREAM_CH02; break;
		case CHANNEL_01: URL_STREAM_TO_PLAY = URL_STREAM_CH01; break;
		case CHANNEL_02: URL_STREAM_TO_PLAY = URL_STREAM_CH02; break;
		case CHANNEL_03: URL_STREAM_TO_PLAY = URL_STREAM_CH03; break;
		case CHANNEL_04: URL_STREAM_TO_PLAY = URL_STREAM_CH04; break;	
		default: break;
		}
	}
	
	private void playerPrepare() {
		
		// The pause is sent on every selection, before the stop-or-start choice.
		mContext.startService(new Intent("com.welsalix.vdjradio.action.PAUSE").setPackage(mContext.getPackageName()));
		
		// selecting the channel that is already playing stops it
		if (CHANNEL.equals(PLAYING_CHANNEL))
			playerStop();
		else 
			playerStart();
	}
	
	private void playerStart() {
		
		Log.d(TAG,"[>>] " + intCurrentActivity + ":" + CHANNEL +"/"+ PLAYING_CHANNEL);
		setChannelUrlToStream();
		
		Intent i = new Intent("com.welsalix.vdjradio.action.URL").setPackage(mContext.getPackageName());	// stream URL of the selected channel
		Uri uri = Uri.parse(URL_STREAM_TO_PLAY);
		i.setData(uri);
		mContext.startService(i);
		
		PLAYING_CHANNEL = CHANNEL;
		savePrefsPlayback();
	}
    
	
	private void playerStop() {
		
		Log.d(TAG,"[**] " + intCurrentActivity + ":" + CHANNEL +"/"+ PLAYING_CHANNEL);
		mContext.startService(new Intent("com.welsalix.vdjradio.action.STOP").setPackage(mContext.getPackageName()));	// stops current playback
		
		// Clearing PLAYING_CHANNEL is what lets loadParentActivity change screen code 312 to 31.
		PLAYING_CHANNEL = NO_CHANNEL;
		savePrefsPlayback();
	}
	
	private void savePrefsPlayback() {
		
		Log.i(TAG, "[SV] "+ intCurrentActivity + ":" + CHANNEL +"/"+ PLAYING_CHANNEL);
		
		// Both values are stored in the shared singleton before the screen starts.
		VirtualDJRadioVars appvarSaveValues = VirtualDJRadioVars.getInstance();
			appvarSaveValues.setCurrentChannel(CHANNEL);
			appvarSaveValues.setPlayingChannel(PLAYING_CHANNEL);
		
		loadParentActivity();
	}
	
	private void loadParentActivity() {
		
		// Example: stopping channel 3 from screen 312 leaves PLAYING_CHANNEL at 0, so code 31
		// opens the portrait screen without the channel extra.
		if (PLAYING_CHANNEL == NO_CHANNEL && intCurrentActivity == 312) 
			intCurrentActivity = 31;	// nothing playing on the portrait screen: go back to the main screen
		
		 Intent intent = new Intent();
		
		// Code 30 opens ActivityMain and 31 ActivityMainPortrait; 312 opens the portrait screen
		// too and passes the channel.
		if (intCurrentActivity == 30)
			intent = new Intent(mContext, ActivityMain.class);
		     
		if (intCurrentActivity == 31)		
			intent = new Intent(mContext, ActivityMainPortrait.class);
			
		if (intCurrentActivity == 312) {
			intent = new Intent(mContext, ActivityMainPortrait.class);
			intent.putExtra("channel", CHANNEL);
		}
		
	    // Starting an activity from a Context that may not be an Activity requires
	    // FLAG_ACTIVITY_NEW_TASK.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    mContext.startActivity(intent);
	}
}
