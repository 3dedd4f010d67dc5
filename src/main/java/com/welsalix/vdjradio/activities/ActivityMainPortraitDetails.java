package com.welsalix.vdjradio.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.welsalix.vdjradio.R;
import com.welsalix.vdjradio.VirtualDJRadioVars;
import com.welsalix.vdjradio.adapters.AdapterTrackList;
import com.welsalix.vdjradio.arrays.ArrayTrackList;
import com.welsalix.vdjradio.player.RadioPlaybackActions;
import com.welsalix.vdjradio.tools.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

public class ActivityMainPortraitDetails extends Activity 
{
	// LOGs & TAGs
	private static final String TAG 				= "VDJR_MAIN_PORTRAIT_DETAILS";	
	/**
	 * This screen writes this code into the shared state as its current activity and passes it to
	 * RadioPlaybackActions.
	 */
	private static final Integer TAG_CODE 			= 312;
	
	// Stream Channel URLs
	private static final String URL_STREAM_CH01 	= "http://streams.example:8000/channel1.mp3";
    private static final String URL_STREAM_CH02		= "http://streams.example:8000/channel2.mp3";	
    private static final String URL_STREAM_CH03 	= "http://streams.example:8000/channel3.mp3";	
    private static final String URL_STREAM_CH04 	= "http://streams.example:8000/channel4.mp3";
    
	// Channel values/states
    private static final int NO_CHANNEL				= 0;
    private static final int CHANNEL_01			    = 1;    
	private static final int CHANNEL_02			    = 2;    
	private static final int CHANNEL_03				= 3;	
	private static final int CHANNEL_04				= 4;
	
	//Playing channel image/color
	public static Integer mPlayButtonImage			= R.drawable.icon_player_play;
	public static Integer mVolumeThumbImage			= R.drawable.fader_volume_thumb;
	
	// Show Channel Banner
	public static final Integer[] banner			= new Integer[] {R.drawable.logo_ch01, R.drawable.logo_ch02, R.drawable.logo_ch03, R.drawable.logo_ch04};
	
	//Class Objects and Pointers
	private DoAsyncInit doAsyncInit;	
	List<ArrayTrackList> vdjrChannelDetails; 
	List<ArrayTrackList> vdjrChannelDetailsEmpty;
	
	// Object Context Vars
	Context mContext;			
	ImageView logoChannel;
	Button btnLogo;
	Button btnPlayer;
	ListView listViewDetails;
	
	// Controls for Network connectivity issues
	private ImageView ledNetworkStatus;
	
	// App Progress Bars
	private ProgressBar pbTrackLoad;
	
	// Generic Values
	private Boolean bolResume;
	private Boolean isConnectionLost;
	private Boolean isConnectionFound;
	private Integer intSelectedChannel;
	private Integer intPlayingChannel;	
	private Integer intSelectedChannelToPlay;
	
	// Audio manager for the volume control
	private AudioManager audioManager								= null;
	
	//************************************************************************************************
	// Variable used to play the straight stream
	String URL_STREAM_TO_PLAY										= "http://player.example/mp3player/stream2.php?foo=bar.mp3";
	
	//************************************************************************************************
    /*****************************************
    * METHOD CALLED BY THE SYSTEM WHEN THE ACTIVITY IS CREATED
    *
    * @param         	savedInstanceState 
    ******************************************/	
	@Override	 
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_portrait_main_details);
		
		// Define the desired type of audio stream this activity would like to control.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);		
   	}
	
	//************************************************************************************************
    /*****************************************
    * METHOD CALLED BY THE SYSTEM WHEN THE ACTIVITY TO GO BACK TO THE FOREGROUND
    *    
    ******************************************/	
    @Override
    public void onResume()
    {
    	// onResume rebuilds the screen: the layout is set again, so every view is looked up
    	// afresh. The starting intent must carry extras, since getExtras() returns null otherwise.
    	// The channel read from them is replaced by the stored selection in loadPrefsPlayback
    	// below.
    	super.onResume();
    	
    	// Show main screen stuff
		setContentView(R.layout.activity_portrait_main_details);
    	
		// Channel passed by the caller
		intSelectedChannel 								= getIntent().getExtras().getInt("channel");

    	// Define new Context
    	mContext 										= this.getApplicationContext();    	
    	
    	// Set/Reset var to avoid network conflicts    	
    	bolResume 										= true;
    	// bolResume, set above, makes the first connectivity broadcast after registering only
    	// clear that flag. That broadcast is sticky and arrives at once, and DoAsyncInit already
    	// draws the screen. So the reload runs only on later reconnects, or after a lost
    	// broadcast, which clears the flag too. Both flags start false so this first broadcast is
    	// handled.
    	isConnectionLost 								= false;
    	isConnectionFound 								= false;
    		      
    	// Player button 	
    	btnPlayer 										= (Button)findViewById(R.id.btn_player_play);
    	btnPlayer.setOnClickListener(		 		    btnPlayerClickListener);
    	
    	// Go-to channel button
    	btnLogo 										= (Button)findViewById(R.id.btn_logo);
    	btnLogo.setOnClickListener(		 		    btnLogoClickListener);
    	
    	// Control to set connection states    	
    	ledNetworkStatus 								= (ImageView)findViewById(R.id.led_network_status);
    
    	// Control to show channel logo
    	logoChannel 									= (ImageView)findViewById(R.id.img_logo_channel);

    	// Track Load progress bar    	
    	pbTrackLoad 									= (ProgressBar)findViewById(R.id.pb_track_loading);
    	
    	// Fill some important vars    	
    	this.loadPrefsPlayback();

    	// Do Stuff to initialize screen settings
    	this.initControls();

    	// Try to Update Left Pane    	
    	this.tryDoAsyncInit();    		
    	
    	// Check Network Status  
    	IntentFilter iFilter 							= new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    	
	  	// Register Network State Listener
		registerReceiver(networkStateReceiverAppMain, iFilter);
    }
    
	//************************************************************************************************
    /*****************************************
    * METHOD CALLED BY THE SYSTEM WHEN THE ACTIVITY GOES IN THE BACKGROUND     
    *     
    ******************************************/	
    @Override
    protected void onPause() 
    {        
        super.onPause();
        
        // Null counts as not playing, so the compare below cannot fail on unboxing.
        if (intPlayingChannel == null)
        {
        	intPlayingChannel 								= NO_CHANNEL;
        }
        
        // Channels start at 1, so while one plays the receiver stays registered and the network
        // LED keeps updating in the background. Otherwise it is released here; onDestroy releases
        // it in every case.
        if (intPlayingChannel < 1)
        {
        	// Unregister Broadcaster
        	this.unregisterReceiverNetworkState();        	
        }
        
        // Save last used values
        this.savePrefsPlayback();
        
    	// Cancel AsyncTask
    	if ((doAsyncInit != null) && (doAsyncInit.getStatus() != DoAsyncInit.Status.FINISHED))
    	{
    		// Cancelling keeps a late onPostExecute from touching the views of a paused screen.
    		doAsyncInit.cancel(true);
  		}
    }

  	//************************************************************************************************
    /*****************************************
    * METHOD CALLED TO CLEANUP ON DESTROY
    * 
    ******************************************/	
    @Override
    protected void onDestroy() 
    {        
    	this.savePrefsPlayback();
    	
    	// Unregister Broadcaster
    	this.unregisterReceiverNetworkState(); 
    	
    	super.onDestroy();
    }
  
    //************************************************************************************************
    /*****************************************
    * METHOD TO LISTEN FOR KEYDOWN ACTIONS
    * 
    * @param keyCode 	: keyCode to be detected 
    * @param event 	    : the key event
    ******************************************/	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) 
        {
            // Consuming both volume keys keeps the hardware buttons from changing the music volume
            // on this screen. Volume is then set only through the on-screen seek bar.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	//************************************************************************************************
    // UI HELPERS
	//************************************************************************************************
    /*****************************************
    * METHOD TO INITIALIZE SCREEN VALUES
    * 
    ******************************************/
	private void initControls()
	{		
		// Instantiate the AUDIOMANAGER for Volume controls
		audioManager 									= (AudioManager)getSystemService(AUDIO_SERVICE);				
		
	    // ================================================================================
	    // Set defaults for Seekbar Volume Control
	    // ================================================================================		
		mVolumeThumbImage 								= R.drawable.fader_volume_thumb;			
	    if (intPlayingChannel != null)
	    {
			// The thumb color follows the playing channel, not the selected one; NO_CHANNEL or
			// values outside 1 to 4 keep the default thumb set above.
			switch (intPlayingChannel) 
			{
	  	      	case CHANNEL_01:
	  	      		mVolumeThumbImage 				= R.drawable.fader_volume_thumb_ch01;
	  	      	break;
	  	      	
	  	      	case CHANNEL_02:
	  	      		mVolumeThumbImage 				= R.drawable.fader_volume_thumb_ch02;
	  	      	break;
	  	      		
	  	      	case CHANNEL_03:
	  	      		mVolumeThumbImage 				= R.drawable.fader_volume_thumb_ch03;
	  	      	break;
	  	      		
	  	      	case CHANNEL_04:
	  	      		mVolumeThumbImage 				= R.drawable.fader_volume_thumb_ch04;
		      	break;	
			}	    	
	    }
	    else
	    {
	    	mVolumeThumbImage 							= R.drawable.fader_volume_thumb;
	    }
	    
	    // ================================================================================
	    // Set Volume Control
	    // ================================================================================
	    final VerticalSeekBar volumeControl 			= (VerticalSeekBar)findViewById(R.id.sek_volume);
	    // The seek range matches the music stream's steps. For example, a maximum of 15 gives
	    // positions 0 to 15, mapped one to one to volume indexes.
	    volumeControl.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	    int index 										= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    volumeControl.setProgress(index); 
	    volumeControl.setThumb(getResources().getDrawable(mVolumeThumbImage)); 

	    // Apply volume changes from the seek bar to the music stream
	    try 
	    {    		   	
	    	// The listener is attached after setProgress, so setting the initial position does not
	    	// write the volume back.
	    	volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
	    	{
	    		@Override
	    		public void onStopTrackingTouch(SeekBar arg0) 
				{}
	  		
	    		@Override
	    		public void onStartTrackingTouch(SeekBar arg0) 
				{}
	
	    		@Override
	    		public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) 
	    		{
	    			// Flags 0: the volume changes without showing the system volume panel or
	    			// playing a sound.
	    			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	    		}
	    	});	
	    }
	    catch (Exception e)
		{
	    	e.printStackTrace();	    	
	    }
	}
	
	//************************************************************************************************
    /*****************************************
    * METHOD TO AVOID FC FROM BROADCASTRECEIVER
    * 
    ******************************************/	
    private void unregisterReceiverNetworkState()
    {
    	try
    	{
        	// Unregister Broadcaster for Network Status changes
            this.unregisterReceiver(this.networkStateReceiverAppMain);
    	}
    	catch (Exception e)
    	{
    		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
    		// registered, as in onDestroy after onPause already released it; here it is only
    		// logged.
    		e.printStackTrace();
    	}    	
    }    
 	
	//************************************************************************************************
    // Network Connectivity helpers
	//************************************************************************************************   
    /*****************************************
    * METHOD TO CHECK CONNECTIONS AND TRY TO LOAD CONTENT
    * 
    * @param 		: none
   	* @return 		: none
     ******************************************/
     private void tryDoAsyncInit()
     {
    	// Verify Async Init job and cancel if required
    	if ((doAsyncInit != null) && (doAsyncInit.getStatus() != DoAsyncInit.Status.FINISHED))
    	{
    		// Only one init task runs at a time. An unfinished one is cancelled, and a cancelled
    		// AsyncTask never reaches onPostExecute.
    		doAsyncInit.cancel(true);
    	}
    	
	    	// Try to render UI elements
	    	if (this.isOnline() == true)
	    	{
	    		// Load the channel details in the background
	    		doAsyncInit								= new DoAsyncInit();
	    		doAsyncInit.execute();    	    		
	    	}
	    	else
	    	{ 
	    		setDummyContent();
	    	}
    	}  
	 	
	    /*****************************************
	    * METHOD SHOW UI ELEMENTS
	    * 
	    * @param 		: none
	   	* @return 		: none
	     ******************************************/
		 private void setScreenContent()
		 {		 
			// Show Play button according to selected value
			this.UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);
			
			// Try to Update Left Panel Elements
			this.updateChannelDetailsInfo(intSelectedChannel);
		 }
		    
	    /*****************************************
	    * METHOD SHOW EMPTY/DUMMY UI ELEMENTS
	    * 
	    * @param 		: none
	   	* @return 		: none
	     ******************************************/
		 private void setDummyContent()
		 {
			// Show the empty track row
			this.updateChannelDetailsInfoEMPTY();
		 }
		 	 
 	//************************************************************************************************
    // CHANNEL INFORMATION METHODS
	//************************************************************************************************
    /*****************************************
    * METHOD TO SET THE CHANNEL'S LOGO
    * 
     * @param 		: Integer iChannel - Channel to be selected
   	* @return 		: none
     ******************************************/
	private void UIrefreshSelectedChannelLOGO(Integer iChannel)
	{
		// Update Selected Channel with the value provided
		intSelectedChannel 								= iChannel;
		
		Integer mLogoChannelImage						= R.drawable.logo_vdjr;
		
		// Pick the logo of the selected channel
		switch (intSelectedChannel) 
		{
		      case CHANNEL_01:
		    	  // banner is indexed by channel minus 1, e.g. channel 3 uses banner[2]. Any other
		    	  // value keeps the generic logo. The switch unboxes the channel, so it must not
		    	  // be null.
		    	  mLogoChannelImage 					= banner[0];
		      break;
		  	  		    	   
		      case CHANNEL_02:
		    	  mLogoChannelImage 					= banner[1];
		      break;
		    		    	  
		      case CHANNEL_03:
		    	  mLogoChannelImage 					= banner[2];
		      break;
		    	   
		      case CHANNEL_04:
		    	  mLogoChannelImage 					= banner[3];
		      break;		
		}       		
		
		// Set Channel's Logo
		logoChannel.setBackgroundResource(mLogoChannelImage);
	}
	
	//************************************************************************************************
    /*****************************************
    * METHOD TO GET THE CHANNELS DETAILS
    * 
     * @param 		: Integer iChannel - Channel to be selected
   	* @return 		: none
     ******************************************/
    public void getChannelsDetails(Integer iChannel)
    {	
    	// Update Selected Channel with the value provided
    	intSelectedChannel 								= iChannel;
    	
    	VirtualDJRadioVars appvarLoadValues 			= VirtualDJRadioVars.getInstance();
    	
		// Take the stored playlist of the selected channel
		switch (this.intSelectedChannel) 
		{ 	      		    	    	      		
		      case CHANNEL_01:
		    	  // Runs on the background thread from DoAsyncInit. The list is the shared one,
		    	  // not a copy; an unknown channel leaves the previous list in place.
		    	  vdjrChannelDetails	            	= appvarLoadValues.getPlCh01();
		      break;
		  	  		    	   
		      case CHANNEL_02:
		    	  vdjrChannelDetails	            	= appvarLoadValues.getPlCh02();
		      break;
		    	 	    	   
		      case CHANNEL_03:
		    	  vdjrChannelDetails	            	= appvarLoadValues.getPlCh03();
		      break;
		    	      		 
		      case CHANNEL_04:
		    	  vdjrChannelDetails	            	= appvarLoadValues.getPlCh04();
		      break;
		}	
    }

	//************************************************************************************************
    // PLAY BUTTON/STATE METHODS
	//************************************************************************************************
    /*****************************************
    * METHOD TO REWRITE THE BUTTON STATE BASED ON THE USER SELECTION AND OR CURRENT PLAYING CHANNEL
    * 
    * @param           iChannelS - Active channel selected by the user
    * @param           iChannelP - Current Playing Channel
    ******************************************/
    private void UIrefreshPlayButton(Integer iChannelS, Integer iChannelP)
    {
    	// Update Selected Channel with the value provided
    	intSelectedChannel 								= iChannelS;    	
    	// Saving here means every button redraw also writes both values to the shared state.
    	intPlayingChannel 								= iChannelP;
    	
    	// Save User Selection and/or Current Playing Channel
    	this.savePrefsPlayback();
    	
		// Limit Valid Channel User Selection
		mPlayButtonImage 								= R.drawable.icon_player_play;    	
		// Integer.equals compares values. Selected equal to playing shows pause, otherwise play.
		// When both are 0 the pause branch runs but no case matches, so the plain play icon set
		// above stays. intSelectedChannel must not be null here.
		if (intSelectedChannel.equals(intPlayingChannel))
		{
			// Show the buttons PAUSE state
			this.UIrefreshPlayButtonPauseMe(intPlayingChannel);
		}
		else
		{
    		// Show the buttons PLAY state
    		this.UIrefreshPlayButtonPlayMe(intSelectedChannel);
    	}
    }
    
    /*****************************************
    * METHOD TO CHANGE IMAGE TO PAUSE BUTTON FOR THE SELECTED CHANNEL & UPDATE COLORS/LOGOS 
    * 
    * @param           iChannel - Current Playing Channel
    ******************************************/
    private void UIrefreshPlayButtonPauseMe(Integer iChannel)
    {
    	// Show PAUSE button according to selected value
    	intPlayingChannel 							= iChannel;
    				    	
    	// The pause icon color follows the playing channel; 0 keeps the plain play icon.
    	if (intPlayingChannel != null)
        {
        	switch (intPlayingChannel) 
  	      	{
  	      	  case CHANNEL_01:
  	      		  mPlayButtonImage 					= R.drawable.icon_player_pause_ch01;
  	      	  break;
  	      	  
  	      	  case CHANNEL_02:
  	      		  mPlayButtonImage 				= R.drawable.icon_player_pause_ch02;
  	      	  break;
  	      	  
  	      	  case CHANNEL_03:
  	      		  mPlayButtonImage 				= R.drawable.icon_player_pause_ch03;
  	      	  break;  
  	      		  
  	      	  case CHANNEL_04:
  	      		  mPlayButtonImage 				= R.drawable.icon_player_pause_ch04;
  	      	  break;      			      		  
  	      	}    		
        }
    	
		// Show Player button    
        btnPlayer.setBackgroundResource(mPlayButtonImage);
    }
    
    /*****************************************
    * METHOD TO CHANGE IMAGE TO PLAY BUTTON FOR THE SELECTED CHANNEL & UPDATE COLORS/LOGOS
    * 
    * @param           iChannel - Selected Channel
    ******************************************/
    private void UIrefreshPlayButtonPlayMe(Integer iChannel)
    {
    	// Show PLAY button according to selected value
    	intSelectedChannel 							= iChannel;
    	
    	// The play icon color follows the selected channel; 0 keeps the plain play icon set by the
    	// caller.
    	if (intSelectedChannel != null)
        {
        	switch (intSelectedChannel) 
  	      	{
        		case CHANNEL_01:
        			mPlayButtonImage 				= R.drawable.icon_player_play_ch01;
        			break;
  	      		
        		case CHANNEL_02:
        			mPlayButtonImage 				= R.drawable.icon_player_play_ch02;
        			break;
  	      			
        		case CHANNEL_03:
        			mPlayButtonImage 				= R.drawable.icon_player_play_ch03;
        			break;
  	      			  	      			  
        		case CHANNEL_04:
        			mPlayButtonImage 				= R.drawable.icon_player_play_ch04;
        			break;      			      		  
  	      	}    		
        }

    	// Show Player Play button    
    	btnPlayer.setBackgroundResource(mPlayButtonImage);
    }	    

    //************************************************************************************************
    // CHANNEL DETAILS METHODS
	//************************************************************************************************    
    /*****************************************
    * METHOD TO UPDATE CHANNEL DETAILS LIST
    *    
    * @param 		: Integer iChannel - Channel to be selected
   	* @return 		: none
     ******************************************/
	private void updateChannelDetailsInfo(Integer iChannel)
	{		
		intSelectedChannel 								= iChannel;    	
    	
		// Define an Async Task
		AsyncTask<Object, Void, List<ArrayTrackList>> asyncTask = new AsyncTask<Object, Void, List<ArrayTrackList>>()
		{
			// Set global var
			Integer intCurrentSongID 					= -1;
			
			/*****************************************
		    * METHOD TO READ THE FIRST TRACK'S SONG ID
		    * 
		    * @param 		: Object[] objects
		    * @return 		: List<ArrayTrackList>
		    ******************************************/
			@Override
			protected List<ArrayTrackList> doInBackground(Object... objects) 
			{			
				// Any failure here, such as an empty or null list, leaves the -1 marker.
				try {
					// Get first song ArrayTrackList object from List
					ArrayTrackList mTrackList 			= vdjrChannelDetails.get(0);                     	         
					// Initialize CurrentSongID with Song ID value of first track
					intCurrentSongID 					= mTrackList.songID;
				}
				catch (Exception e)
				{
					// No track available
					intCurrentSongID 					= -1;
					e.printStackTrace();
				}
				return null;
			}
			
			/*****************************************
		    * METHOD CALLED AFTER DATA ACQUISITION
		    * 
		    * @param 		: List<ArrayTrackList> objects
		    * @return 		: none
		    ******************************************/			
			@Override
			protected void onPostExecute(List<ArrayTrackList> VDJR_CHANNEL_VALUES) 
			{			
				// -1 means the list was null or empty; the placeholder row from onPreExecute then
				// stays.
				if (intCurrentSongID != -1)
				{
					// Try to Update Left Pane    	
					updateChannelDetailsInfoFILL(intSelectedChannel);
				}
			}
			
			/*****************************************
		    * METHOD CALLED BEFORE DATA ACQUISITION
		    * 
		    ******************************************/		
			@Override
			protected void onPreExecute() 
			{    			
				// Try to Update Left Pane    	
				updateChannelDetailsInfoEMPTY();
			}
		};
			
		// Execute AsyncTask
		asyncTask.execute();
	}
    
	//************************************************************************************************
    /*****************************************
    * METHOD TO POPULATE THE CHANNEL DETAILS LISTVIEW    
    * 
    * @param 		: Integer iChannel - Channel to be selected
   	* @return 		: none
     ******************************************/
	private void updateChannelDetailsInfoFILL(Integer iChannel)
	{
		intSelectedChannel 								= iChannel;   
		
    	// Get the program order stream list
    	listViewDetails 								= (ListView)findViewById(R.id.channel_details_tracks);
    	
    	// Getting adapter by passing the track list
    	AdapterTrackList adapter 						= new AdapterTrackList(this, this, R.layout.list_track_row, vdjrChannelDetails);
    	// A new adapter replaces the placeholder row with the stored tracks of the channel.
    	listViewDetails.setAdapter(adapter);  
	}
    
	//************************************************************************************************
    /*****************************************
    * METHOD TO POPULATE THE CHANNEL DETAILS LISTVIEW WITH AN EMPTY ROW
    *    
   	* @return 		: none
     ******************************************/
    private void updateChannelDetailsInfoEMPTY()
    {
    	// A one-row placeholder list keeps the ListView showing a row while the stored tracks are
    	// checked.
    	vdjrChannelDetailsEmpty 						= new ArrayList<ArrayTrackList>();
    	
    	// Create the objet with a dummy value of an empty row
    	ArrayTrackList itemEmpty 						= new ArrayTrackList("", "", -1);
    	vdjrChannelDetailsEmpty.add(itemEmpty);
    	
    	// Get the program order stream list
    	listViewDetails 								= (ListView)findViewById(R.id.channel_details_tracks);
    	
    	// Getting adapter by passing the empty track list
    	AdapterTrackList adapter 						= new AdapterTrackList(this, this, R.layout.list_track_row, vdjrChannelDetailsEmpty);
    	listViewDetails.setAdapter(adapter);    	    	
    }

	//************************************************************************************************
    // PLAYBACK METHODS
	//************************************************************************************************    
    /*****************************************
    * METHOD TO PASS IMPORTANT INFO TOWARDS THE PLAYER
    * 
    * @param iChannel 		: Integer iChannel - Channel to be selected
    ******************************************/
    public void playerPrepare(Integer iChannel)
    {
    	intSelectedChannelToPlay 						= iChannel;
    	
    	// Offline, any press stops playback and resets the button instead of trying a stream.
    	if(this.isOnline() == false)
    	{    		
    		this.playerStop();
    	}
    	else // Try to Play Stuff
    	{ 
    		// Set URL_STREAM to be played by the player
			switch (intSelectedChannelToPlay) 
			{
			      // Channels outside 1 to 4 keep the previous URL.
			      case CHANNEL_01:
			    	  URL_STREAM_TO_PLAY 			= URL_STREAM_CH01;
			      break;
			    	 
			      case CHANNEL_02:
			    	  URL_STREAM_TO_PLAY 			= URL_STREAM_CH02;
			      break;
			    	 
			      case CHANNEL_03:
			    	  URL_STREAM_TO_PLAY 			= URL_STREAM_CH03;
			      break;
			    	 
			      case CHANNEL_04:
			    	  URL_STREAM_TO_PLAY 			= URL_STREAM_CH04;
			      break;
			}        		
			
    		// Try to PLAY or STOP DJ-mix as required
    		startService(new Intent("com.welsalix.vdjradio.action.PAUSE").setPackage(getPackageName()));    		
    		// Try to determine an empty/null playing channel value and set to 0
    		if (this.intPlayingChannel == null)
    		{
    			// With null, equals below would be false and playback would start. 0 never
    			// matches, since the click listener passes only non-zero channels.
    			this.intPlayingChannel 					= NO_CHANNEL;
    		}
    		
    		// Toggle: pressing play on the channel already playing stops it; any other channel
    		// starts and replaces the current stream.
    		if (this.intSelectedChannelToPlay.equals(this.intPlayingChannel))
    		{
    			// Call the method to stop current DJmix
    	    	this.playerStop();
    		}
    		else
    		{
    			// Call the method to Start Playing the selected DJmix for the current Channel
    	    	this.playerStart();
    		}    		
    	}
    }
    private void playerStart()
    {
        // Apply Intent for Playing selected channel
    	Intent i							   		= new Intent("com.welsalix.vdjradio.action.URL").setPackage(getPackageName());
        Uri uri								   		= Uri.parse(URL_STREAM_TO_PLAY);
        i.setData(uri);
        startService(i);
        
        // Renew Playing Channel with the seleted channel
		intPlayingChannel						   	= intSelectedChannelToPlay;  
				
		// Show Play button according to selected value
		this.UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);
		
		// Save User Selection and/or Current Playing Channel
    	this.savePrefsPlayback();
    	
    	// Update Track Info
    	if(this.isOnline() == true)
    	{
    	    // getChannelsDetails also sets intSelectedChannel to the playing channel and swaps the
    	    // stored list; the ListView is not redrawn here.
    	    this.getChannelsDetails(this.intPlayingChannel); // We start to show data for the channel select to play. 
    	}    	
    }
    private void playerStop()
    {
    	// Apply Intent to Stop Playing current channel
    	Intent i							   		= new Intent("com.welsalix.vdjradio.action.STOP").setPackage(getPackageName());        
        // The playing channel becomes 0 afterwards and matches no channel, so the next play press
        // on any channel starts it.
        startService(i);
        
        // Reset Playing Channel to be able to play again
        intPlayingChannel						   	= NO_CHANNEL; 
				
		// Show Play button according to selected value
        this.UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);

        // Save User Selection and/or Current Playing Channel
    	this.savePrefsPlayback();     	
    }	
    
	//************************************************************************************************
    // GENERIC HELPERS
	//************************************************************************************************
    /*****************************************
    * METHOD TO SAVE THE CURRENT USER SELECTION
    * 
    ******************************************/
    private void savePrefsPlayback()
    {     	
    	// Get an instance of the VirtualDJRadioVars Class
    	VirtualDJRadioVars appvarSaveValues 		= VirtualDJRadioVars.getInstance();
    	
    	// Initialize the the APPVARS with current values
		appvarSaveValues.setCurrentActivity(TAG_CODE);
		// The shared state is tagged with this screen's code so other screens can tell which
		// screen saved it last.
		appvarSaveValues.setCurrentChannel(intSelectedChannel);
		appvarSaveValues.setPlayingChannel(intPlayingChannel); 	   	
    }  
    
    /*****************************************
    * METHOD TO LOAD THE CURRENT USER SELECTION
    * 
    * Public so the states can be refreshed from outside of this class
    ******************************************/
    public void eLoadPrefsPlayback()
    {    	
    	// Get an instance of the VirtualDJRadioVars Class
    	VirtualDJRadioVars appvarLoadValues 		= VirtualDJRadioVars.getInstance();
    	
    	// Initialize the the APPVARS with current values
    	intSelectedChannel 							= appvarLoadValues.getCurrentChannel();
    	// Unlike loadPrefsPlayback, this also redraws the play button, which saves the values
    	// back.
    	intPlayingChannel 							= appvarLoadValues.getPlayingChannel();   	
    	
    	// Try to determine an empty/null playing channel value and set to 0
    	if (intSelectedChannel == null)
    	{
    		intSelectedChannel 						= NO_CHANNEL;
    	}
    	if (intPlayingChannel == null)
    	{
    		intPlayingChannel 						= NO_CHANNEL;
    	}  
    	
		// Show Play button according to selected value
		this.UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);    	
    }
    
	/*****************************************
   	* METHOD TO LOAD THE CURRENT USER SELECTION
   	* 
   	******************************************/
    private void loadPrefsPlayback()
    {    	
    	// Get an instance of the VirtualDJRadioVars Class
    	VirtualDJRadioVars appvarLoadValues 		= VirtualDJRadioVars.getInstance();
    	
    	// Initialize the the APPVARS with current values
    	intSelectedChannel 							= appvarLoadValues.getCurrentChannel();
    	// Null entries, as before anything was saved, become 0, meaning no channel. The switches
    	// and equals calls that follow need non-null values.
    	intPlayingChannel 							= appvarLoadValues.getPlayingChannel();   	
    	
    	// Try to determine an empty/null playing channel value and set to 0
    	if (intSelectedChannel == null)
    	{
    		intSelectedChannel 						= NO_CHANNEL;
    	}
    	if (intPlayingChannel == null)
    	{
    		intPlayingChannel 						= NO_CHANNEL;
    	}    	
    }
    
	//************************************************************************************************
    /*****************************************
    * BROADCAST RECEIVER CALBACK TO CHECK AND UPDATE UI WITH NETWORK STATUS CHANGES DURING RUN-TIME
    *    
    ******************************************/
    BroadcastReceiver networkStateReceiverAppMain 	= new BroadcastReceiver() 
	{
        @Override
        public void onReceive(Context context, Intent intent) 
        {            
        	// Determine lost or found connection
        	Boolean noConnectivity              	= intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        	
        	// Reminder of return value: getBooleanExtra(java.lang.String extraName, 
        	// Returns the value associated with the given key, or defaultValue if no mapping of the desired type exists for the given key.
        	if (noConnectivity == false)
        	{
        		onConnectionFound();
        	}
        	else
        	{
        		onConnectionLost();
        	}        	   	        		
        }
	};	

    /*****************************************
    * METHOD CALLED WHEN CONNECTION IS LOST
    * 
    ******************************************/
    public void onConnectionLost()
    {
    	// Show LED elements img for internet connection check
        ledNetworkStatus.setImageResource(R.drawable.led_circle_gray);      	
        
        // Set Flag values
    	if (isConnectionLost == false)
    	{
        	// The flags make repeated broadcasts of the same state do nothing; the gray LED is
        	// still set every time.
        	isConnectionLost 							= true;    			
    		isConnectionFound 							= false;
    		// Offline, nothing was loaded, so the next found-event reloads.
    		bolResume 									= false;
    	}		
    }
    
    /*****************************************
    * METHOD CALLED WHEN CONNECTION IS RE-ESTABLISHED
    * 
    * - Update the view with the channels information    
    ******************************************/
    public void onConnectionFound()
    {
    	// Only the first found-event after a loss reloads and sets the LED. Later ones, e.g. a
    	// switch from Wi-Fi to mobile, are skipped, so the LED keeps its earlier network icon.
    	if (isConnectionFound == false)
    	{
        	isConnectionFound 							= true;    		
        	isConnectionLost 							= false;

	      	// Show LED elements img for internet connection check
	        ConnectivityManager cMgr				  	= (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	        // Wi-Fi connected or connecting shows the Wi-Fi icon; anything else shows the cellular
	        // icon.
	        // A device without Wi-Fi has no Wi-Fi network info.
	        NetworkInfo wifiInfo               			= cMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        boolean isWiFi               			  	= wifiInfo != null && wifiInfo.isConnectedOrConnecting();
	        if (isWiFi == false)
	        {
	        	ledNetworkStatus.setImageResource(R.drawable.ic_action_network_cell);
	        }
	        else
	        {
	        	ledNetworkStatus.setImageResource(R.drawable.ic_action_network_wifi);
	        }
        	//====================================================================
    		// Try to Reload Information
        	//====================================================================
    		if (bolResume == false)
    		{
    			// DoAsyncInit loads the stored tracks, which an offline resume left unloaded.
    			tryDoAsyncInit();    	
    		} 
    		else
    		{
    			// First found-event after onResume: skip the reload DoAsyncInit already does.
    			bolResume 								= false;
    		}
    	}
    }	

	//************************************************************************************************
    // NETWORK CONNECTIVITY HELPERS
	//************************************************************************************************   
    /*****************************************
    * METHOD TO CHECK THE NETWORK CONNECTION
    * 
    * @param no param
    * @return 		: boolean
    ******************************************/
    private boolean isOnline()
    {
        // Local Connectivity Manager may verify internet connection before submitting
        ConnectivityManager cMgr					= (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo      					= cMgr.getActiveNetworkInfo();
        
        // No active network gives null and counts as offline.
        if (netInfo != null && netInfo.isConnected())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
	   
	//************************************************************************************************
    // EVENT LISTENERS
	//************************************************************************************************
    /*****************************************
    * LISTENER CALBACK TO HANDLE GO-TO CHANNEL BUTTON PRESS
    *     
    ******************************************/
    private View.OnClickListener btnLogoClickListener 	= new View.OnClickListener()
	{
    	@Override
    	public void onClick(View v) 
    	{
    		// Get same user values for the channels and playback state
    		eLoadPrefsPlayback();
    		
    		// Same rule as the player button: reload the shared state, and ignore the press when
    		// no channel is selected.
    		if ((intSelectedChannel != NO_CHANNEL))
		  	{
        		// This is a correct channel selection, pass it to the playback actions
        		new RadioPlaybackActions(TAG_CODE, mContext, intSelectedChannel, intPlayingChannel);
        	}
		}
	};    
    
	//************************************************************************************************
    /*****************************************
    * LISTENER CALBACK TO HANDLE PLAYER BUTTON PRESS
    *     
    ******************************************/    
    private View.OnClickListener btnPlayerClickListener 	= new View.OnClickListener()
	{
    	@Override
    	public void onClick(View v) 
    	{
    		// Get same user values for the channels and playback state
    		eLoadPrefsPlayback();
    		
    		// The shared state is reloaded first so a selection saved by another screen is used. 0
    		// means no channel and the press does nothing.
    		if ((intSelectedChannel != NO_CHANNEL))
		  	{
        		// This is a correct channel selection, play or stop it
        		playerPrepare(intSelectedChannel); 
        	}
		}
	};	
	    
	//************************************************************************************************
    /*****************************************
    * DOASYNCINIT ASYNC TASK
    *   
    * @parameters none
    ******************************************/	    	
    private class DoAsyncInit extends AsyncTask<Void, Void, Void>
    { 	    	
	    /*****************************************
	    * RUNS ON THE UI THREAD BEFORE doInBackground()
	    *   
	    * @parameters none
	    * @return 	none
	    ******************************************/	  
		@Override
		protected void onPreExecute() 
		{
			// Runs on the UI thread, so the stored selection is loaded and the logo drawn before
			// the background step reads intSelectedChannel.
			super.onPreExecute();
			
    		// Get same user values for the channels and playback state
    		loadPrefsPlayback();
    		
    		// Show Channel's Logo
    		UIrefreshSelectedChannelLOGO(intSelectedChannel);		
		}
				
	    /*****************************************
	    * RUNS ON A BACKGROUND THREAD TO LOAD THE CHANNEL DETAILS
	    ******************************************/
		@Override
		protected Void doInBackground(Void... arg0) 
		{			
			// Take the stored playlist of the selected channel
    	  	getChannelsDetails(intSelectedChannel);
    	  	
	        return null;
	    }
		
	    /*****************************************
	    * RUNS ON THE UI THREAD AFTER doInBackground()
	    * @param result - the return value of doInbackground();
	    ******************************************/		
		@Override
		protected void onPostExecute(Void result) 
		{
			// INVISIBLE hides the bar but keeps its layout space. A cancelled task skips this
			// method, so only the last started task draws the screen.
			super.onPostExecute(result);
	        
	        // Hide progress bar
	        pbTrackLoad.setVisibility(View.INVISIBLE);
	        
			// Show UI elements
			setScreenContent();
		}
	}
}
