package com.welsalix.vdjradio.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.welsalix.vdjradio.R;
import com.welsalix.vdjradio.VirtualDJRadioVars;
import com.welsalix.vdjradio.adapters.AdapterChannelList;
import com.welsalix.vdjradio.adapters.AdapterTrackList;
import com.welsalix.vdjradio.arrays.ArrayChannelData;
import com.welsalix.vdjradio.arrays.ArrayChannelList;
import com.welsalix.vdjradio.arrays.ArrayTrackList;
import com.welsalix.vdjradio.tools.VerticalSeekBar;
import com.welsalix.vdjradio.tools.XMLParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * << VirtualDJRadio for Android >>
 * 
 * This is the MAIN screen, where the channel-list and currently selected channel's details (tracklist) are shown.
 * 
 */

public class ActivityMain extends Activity {

	// Channel selections (constants)
	private static final int NO_CHANNEL							=	0;
	/**
	 * Channel numbers 1–4 index the per-channel arrays at the number minus one; CHANNEL_03 uses
	 * logo[2] and banner[2]. NO_CHANNEL - 1 (-1) marks a missing song id.
	 */
	private static final int CHANNEL_01			 				= 	1;
	private static final int CHANNEL_02                         =   2;
	private static final int CHANNEL_03                         =   3;
	private static final int CHANNEL_04 	 					= 	4;

	// XML tags (constants) ***
	private static final String KEY_DJ_CURRENT          		= "current";						// DJ Data:  <current>

	private static final String KEY_DJ_CURRENT_NAME        		= "DJName";							// DJ Data:  <DJName>
	private static final String KEY_DJ_CURRENT_COMMENT   		= "Comment";						// DJ Data:  <Comment>
	private static final String KEY_DJ_CURRENT_MUSICSTYLE		= "MusicStyle";						// DJ Data:  <MusicStyle>
	private static final String KEY_DJ_CURRENT_COUNTRY       	= "country";						// DJ Data:  <country>
	private static final String KEY_DJ_CURRENT_ID 				= "DJid";							// DJ Data:  <DJid>

	static final String KEY_TRACK_LIST_ITEM     		        = "track";
	static final String KEY_TRACK_CURRENT        		        = "currentsong";
	static final String KEY_TRACK_ARTIST                        = "artist";
	static final String KEY_TRACK_SONG                          = "song";
	static final String KEY_TRACK_SONG_ID                       = "songid";

	// XML locations    *** 
	private Integer     XML_CURRENT_SONG_ID;									// Current DJ Data:     		<currentsong> / <track> / <songid>
	private Boolean     XML_SET_LIVE;											// Current DJ Data:     		live set (<MusicStyle> is not the replay marker)
	private Integer 	XML_DJ_CURRENT_ID;										// Current DJ Data:     		<current> / <DJid>

	private String 		XML_CURRENT_ARTIST;										// Current Song Data:   		<currentsong> / <track> / <artist>
	private String 		XML_CURRENT_SONG;										// Current Song Data:   		<currentsong> / <track> / <song>

	private String 		XML_DJ_CURRENT_NAME;									// Current DJ Data:     		<current> / <DJName>
	private String 		XML_DJ_CURRENT_COMMENT;									// Current DJ Data:     		<current> / <Comment> / (set's title)
	private String 		XML_DJ_CURRENT_MUSICSTYLE;								// Current DJ Data:     		<current> / <MusicStyle> / (set's music-style)
	private String 		XML_DJ_CURRENT_COUNTRY;									// Current DJ Data:     		<current> / <country> / (2D country-code)

	// Player's info    ***
	private static final Long HOUR_IN_MILLIS					   	= 	3600000L;		// Constant >> number of milliseconds in an hour

	private static final String TAG                         	= "VDJR_MAIN";
	private static final Integer TAG_CODE                       = 33;

	private static final String URL_STREAM_CH01			   	    = "http://virtualdjradio.com:8000/channel1.mp3";
	private static final String URL_STREAM_CH02			   	    = "http://virtualdjradio.com:8000/channel2.mp3";
	private static final String URL_STREAM_CH03			   	    = "http://virtualdjradio.com:8000/channel3.mp3";
	private static final String URL_STREAM_CH04			   	    = "http://virtualdjradio.com:8000/channel4.mp3";

	public static Integer mPlayButtonImage                    	= R.drawable.icon_player_play;

	private static final String URL_RADIO_PATH_IMAGES_BANNER       = "http://virtualdjradio.com/dj_banner/";
	private static final String URL_RADIO_PATH_IMAGES_BANNER_REPLAY_SET       = "no_banner";
	private static final String URL_RADIO_PATH_IMAGES_BANNER_EXTENSION       = ".jpg";

	private static final String URL_RADIO_PATH_IMAGES_FLAGS        = "http://virtualdjradio.com/images/flags/";
	private static final String URL_RADIO_PATH_IMAGES_FLAGS_EXTENSION        = ".GIF";
	private static final String URL_RADIO_PATH_IMAGES_FLAGS_UNKNOWN        = "UNKNOWN";

	// Dictionary data  ***
	private String      dic_VDJR_NO_DJ; 										// VDJR Info: 		<vdjr_no_dj> in <strings.xml>
	private String      dic_VDJR_NO_CHANNEL; 									// VDJR Info: 		<vdjr_no_channel> in <strings.xml>
	private String      dic_VDJR_NO_SET_NAME; 									// VDJR Info: 		<vdjr_no_session_name> in <strings.xml>
	private String      dic_VDJR_SET_REPLAY; 									// VDJR Info: 		<vdjr_set_replay> in <strings.xml>
	private String 		dic_NO_Artist; 											// Dictionary: 		<dic_no_artist_detail> in <strings.xml>
	private String 		dic_NO_Song; 											// Dictionary:  	<dic_no_song_detail> in <strings.xml>
	private String 		dic_VDJR_TRACK_NO_Artist; 								// VDJR Error:  	<vdjr_wrong_song_info> in <strings.xml>
	private String 		dic_VDJR_TRACK_NO_Song; 								// VDJR Error:  	<vdjr_please_fix_tracks> in <strings.xml>

	private Context mContext;
	
	// LAYOUT OBJECTS
	private Button btnPlayer;
	private ImageView ledNetworkStatus;
	private ImageView logoChannel;
	private ListView  listView;
	private ListView  listViewDetails;
	private RelativeLayout mNotifyLoading;
	private ListView  lstChannelDetailsTracks;
	
	// URL Objects  ***
	private String URL_XML;
	private String 		strCurrentDJcountryURL;
	private String 		strCurrentDJcountryID;
	private String 		strCurrentDJimgURL;
	private String 		strCurrentDJimgID;

	// Instance parameters  ***
	private Integer 	CHANNEL;

	// Channels data (collections) ***
	private List<ArrayChannelList> 	vdjrChannels;
	private List<ArrayChannelData> 	vdjrChannelInfo;
	private List<ArrayTrackList>    vdjrChannelDetails;
	private List<ArrayTrackList>    vdjrChannelDetailsEmpty;

	private String[] 	channel01Data;
	private String[] 	channel02Data;
	private String[] 	channel03Data;
	private String[] 	channel04Data;

	// Current Preferences TO LOAD & SAVE  ***
	private Integer     intSelectedChannel;			// Current selected channel (to show on screen & details)
	private Integer     intPlayingChannel;			// Current playing channel (what is in the <BACKGROUND> service)
	private Integer     intSelectedChannelToPlay;	// Button "Play" selected channel NUMBER (to manage service)

	private static final String KEY_DTM_LAST_INFO				= "DTM_LAST_INFO";
	String 				URL_STREAM_TO_PLAY		            = "http://radio.virtualdj.com/mp3player/stream2.php?foo=bar.mp3";
	private Boolean 	bolResume;
	private Boolean 	bolHasRecentData;					// Was channel info loaded within the current hour?
	private Boolean 	isConnectionLost;
	private Boolean 	isConnectionFound;
	
	private String  	URL_XML_CH01							= "http://";
	private String  	URL_XML_CH02							= "http://";
	private String  	URL_XML_CH03							= "http://";
	private String  	URL_XML_CH04							= "http://";

	private String 		URL_RADIO_PATH_IMAGES_BANNER_ACTUAL_SET	= URL_RADIO_PATH_IMAGES_BANNER_REPLAY_SET;
	// * Images [DJ TEXTVIEWS (Name, Music-Style and Comment)]  ***
	private String[]    channelIDs; 	// Channel-DJ IDs
	private String[]    channelDJs; 	// (current set only) Channel-DJ data:  <DJName>
	private String[]    channelComments; 	// (current set only) Channel-Current-Set data:  <Comment>
	private String[]    channelMusicStyles; // (current set only) Channel-Current-Set data:  <MusicStyle>
	private String[]    channelBannerURLs; 	// (current set only) Channel-DJ banner URL:  <DJid>.jpg
	private String[]    channelCountries; 	// (current set only) Channel-Current-Set data:  <country>
	private String[]    channelCountryURLs; 	// (current set only) Channel-Current-Set data (2D COUNTRY CODE URL):  <country><FLAG/.gif>
	private Boolean[]   channelSetLive; 	// (current set only) Channel-Current-Set data:  is the set live (not a replay)?
	/**
	 * These keys are String.valueOf of resource ids, so each holds the id number as decimal text,
	 * not the channel's name. saveArray and loadArray use them as preference key prefixes, so
	 * saved channel data is found again only while these ids stay the same.
	 */
	public static final String[] channelsNames 					= {String.valueOf(R.string.ch01_name),
																   String.valueOf(R.string.ch02_name),
																   String.valueOf(R.string.ch03_name),
																   String.valueOf(R.string.ch04_name)};
	public static final Integer[] logo 							= 
		{		R.drawable.logo_ch01_vertical,
				R.drawable.logo_ch02_vertical,
				R.drawable.logo_ch03_vertical,
				R.drawable.logo_ch04_vertical};
	public static final Integer ledGray 						= 	R.drawable.led_circle_gray;
	public static final Integer ledGreen 						= 	R.drawable.led_circle_green;
	public static final Integer ledCyan 				 		= 	R.drawable.led_circle_cyan;

	/**
	 * Static, so shared by every instance of this activity; UIrefreshSelectedChannelLED rebuilds
	 * it.
	 */
	public static Integer[] led_select 	 						= 
		{		R.drawable.led_circle_gray,
				R.drawable.led_circle_gray,
				R.drawable.led_circle_gray,
				R.drawable.led_circle_gray};
	public static final Integer[] banner 				  		= 
	{			R.drawable.logo_ch01,
				R.drawable.logo_ch02,
				R.drawable.logo_ch03,
				R.drawable.logo_ch04};
	public static Integer mVolumeThumbImage	  					= 	R.drawable.fader_volume_thumb;
	private AudioManager audioManager							= 	null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landscape_main);
		// Hardware volume keys then adjust the music stream, the same stream the seek bar sets.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// LOAD DICTIONARY TERMS  ***
		dic_VDJR_NO_DJ            = getResources().getString(R.string.vdjr_no_dj);															// VDJR					<vdjr_no_dj> in <strings.xml>
		// Loaded here because onResume, which always follows, builds placeholders from these
		// texts.
		dic_VDJR_NO_CHANNEL       = getResources().getString(R.string.vdjr_no_channel);														// VDJR					<vdjr_no_channel> in <strings.xml>
		dic_VDJR_NO_SET_NAME      = getResources().getString(R.string.vdjr_no_session_name);												// VDJR					<vdjr_no_session_name> in <strings.xml>
		dic_VDJR_SET_REPLAY       = getResources().getString(R.string.vdjr_set_replay);														// VDJR					<vdjr_set_replay> in <strings.xml>
		dic_NO_Artist             = getResources().getString(R.string.dic_no_artist_detail);													// Dictionary  			<dic_no_artist_detail> in <strings.xml>
		dic_NO_Song               = getResources().getString(R.string.dic_no_song_detail);													// Dictionary           <dic_no_song_detail> in <strings.xml>
		dic_VDJR_TRACK_NO_Artist  = getResources().getString(R.string.vdjr_wrong_song_info);												// VDJR-ERROR       	<vdjr_wrong_song_info> in <strings.xml>
		dic_VDJR_TRACK_NO_Song    = getResources().getString(R.string.vdjr_please_fix_tracks);												// VDJR-ERROR          	<vdjr_please_fix_tracks> in <strings.xml>
		// URL location for XML data
		URL_XML_CH01    		  = String.format(getResources().getString(R.string.url_xml_ch01));											// URL XML Data-CH01    <url_xml_ch01>
		URL_XML_CH02   		 	  = String.format(getResources().getString(R.string.url_xml_ch02));											// URL XML Data-CH02    <url_xml_ch02>
		URL_XML_CH03     		  = String.format(getResources().getString(R.string.url_xml_ch03));											// URL XML Data-CH03    <url_xml_ch03>
		URL_XML_CH04            = String.format(getResources().getString(R.string.url_xml_ch04));											// URL XML Data-CH04    <url_xml_ch04>
	}
	/**
	 * Views are looked up again after setContentView, so every view field is refreshed here.
	 * loadPrefsPlayback must run before setScreenContent, which reads bolHasRecentData and the
	 * channel numbers it sets.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setContentView(R.layout.activity_landscape_main);
		mContext = getApplicationContext();
		// While true, the first connection-found broadcast after resume only clears this flag,
		// because setScreenContent below already loads the content. A lost broadcast clears it too.
		bolResume                                               = true;
		bolHasRecentData										= false;
		isConnectionLost                                        = false;
		isConnectionFound                                       = false;
		ledNetworkStatus										= (ImageView) findViewById(R.id.led_network_status);
		logoChannel												= (ImageView) findViewById(R.id.img_logo_channel);
		btnPlayer												= (Button)findViewById(R.id.btn_player_play);
		mNotifyLoading											= (RelativeLayout) findViewById(R.id.ntf_loading);
		lstChannelDetailsTracks                                 = (ListView) findViewById(R.id.channel_details_tracks);
		btnPlayer                                 				= (Button) findViewById(R.id.btn_player_play);
		btnPlayer.setOnClickListener(btnPlayerClickListener);
		btnPlayer.setOnLongClickListener(btnPlayerClickLongListener);
		// Load Preferences playback data
		loadPrefsPlayback();
		// Initialize volume-slide-bar
		initControls();
		// Register BroadcastReceiver to check network status
	    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	    registerReceiver(networkStateReceiverAppMain, filter);
	    // Populate activity
	    setScreenContent();
	}
	/**
	 * The network receiver stays registered while a channel plays, so connection changes are still
	 * handled; it is dropped only when nothing plays.
	 */
	@Override
	protected void onPause() {
		super.onPause();
    	// A null value would throw when unboxed in the comparison below.
    	if (intPlayingChannel == null) { intPlayingChannel = NO_CHANNEL; }
    	if (intPlayingChannel < 1) {
    		unregisterReceiverNetworkState();
    	}
        savePrefsPlayback();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so these tasks do not
		// redraw views after the pause.
		if (doAsyncInit!=null) {
			if (doAsyncInit.getStatus() != Status.FINISHED){ doAsyncInit.cancel(true); }
		}
		if (doGetChannelsInfoXML!=null) {
			if (doGetChannelsInfoXML.getStatus() != Status.FINISHED){ doGetChannelsInfoXML.cancel(true); }
		}
		if (doGetChannelDataXML!=null) {
			if (doGetChannelDataXML.getStatus() != Status.FINISHED){ doGetChannelDataXML.cancel(true); }
		}
		if (doPrefsContent!=null) {
			if ( doPrefsContent.getStatus() != Status.FINISHED){ doPrefsContent.cancel(true); }
		}
	}
	@Override
	protected void onDestroy() {
		// Unregister BroadcastReceiver to check network status
		unregisterReceiverNetworkState();
        savePrefsPlayback();
		super.onDestroy();
	}
	/**
	 * The thumb colour follows intPlayingChannel, which loadPrefsPlayback reads first. With nothing
	 * playing it is 0, which gives the default thumb.
	 */
	@SuppressWarnings("deprecation")
	private void initControls() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mVolumeThumbImage = R.drawable.fader_volume_thumb;
		if (intPlayingChannel != null) {
			switch (intPlayingChannel) {
				case NO_CHANNEL:
				mVolumeThumbImage		= 	R.drawable.fader_volume_thumb;
				break;

				case CHANNEL_01:
				mVolumeThumbImage		= 	R.drawable.fader_volume_thumb_ch01;
				break;

				case CHANNEL_02:
				mVolumeThumbImage		= 	R.drawable.fader_volume_thumb_ch02;
				break;

				case CHANNEL_03:
				mVolumeThumbImage		= 	R.drawable.fader_volume_thumb_ch03;
				break;

				case CHANNEL_04:
				mVolumeThumbImage		= 	R.drawable.fader_volume_thumb_ch04;
				break;

			default:
				break;
			}
		} else {
			mVolumeThumbImage		= 	R.drawable.fader_volume_thumb;
		}
		VerticalSeekBar volumeControl	= 	(VerticalSeekBar) findViewById(R.id.sek_volume);
		// The seek bar range is the music stream's own 0..max, so each progress value maps to one
		// volume step.
		volumeControl.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeControl.setProgress(index);
		volumeControl.setThumb(getResources().getDrawable(mVolumeThumbImage));
		try {
			// The listener is attached after setProgress, so setting the starting position does
			// not write the volume back.
			volumeControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}
				@Override
				public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
					// Flag 0 shows no system volume panel.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 * The catch makes the calls from both onPause and onDestroy harmless.
	 */
	private void unregisterReceiverNetworkState() {
		try {		
			unregisterReceiver(networkStateReceiverAppMain);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A still-running init task is cancelled before a new one starts. When offline, placeholder
	 * content is shown instead of fetching.
	 */
	private void tryDoAsyncInit() {
		if (doAsyncInit!=null) {
			if (doAsyncInit.getStatus() != Status.FINISHED){ doAsyncInit.cancel(true); }
		}
		if (isOnline()) {
			doAsyncInit = new DoAsyncInit();
			doAsyncInit.execute();
		}
		else {
			setDummyContent();
		}
	}
	/**
	 * Cancels any unfinished fetch before starting a new one. When offline nothing happens, and
	 * the screen keeps what it has.
	 */
	private void tryDoGetChannelsInfoXML() {
		if (doGetChannelsInfoXML!=null) {
			if (doGetChannelsInfoXML.getStatus() != Status.FINISHED){ doGetChannelsInfoXML.cancel(true); }
		}
		if (isOnline()) {
			doGetChannelsInfoXML = new DoGetChannelsInfoXML();
			doGetChannelsInfoXML.execute();
		}
	}
	private void tryDoGetChannelDataXML() {
		if (doGetChannelDataXML!=null) {
			if (doGetChannelDataXML.getStatus() != Status.FINISHED){ doGetChannelDataXML.cancel(true); }
		}
		if (isOnline()) {
			doGetChannelDataXML = new DoGetChannelDataXML();
			doGetChannelDataXML.execute();
		}
	}
	private void setChannelsSelection() {
		UIrefreshSelectedChannel(intSelectedChannel, intPlayingChannel);
		UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);
	}
	/**
	 * Data saved within the same clock hour is shown from preferences without network. Otherwise
	 * everything is fetched again, or placeholders are shown when offline. The selection LEDs,
	 * logo and play button are refreshed in both cases.
	 */
	private void setScreenContent() {
		// Load Preference data (if has values)
		if (bolHasRecentData) {
			setPrefsContent();
		} else {
			// Update Channel-List items (info, images, etc.)
			tryDoAsyncInit();
		}
		// Update Channel-Selections
		setChannelsSelection();
	}
	private void setPrefsContent() {
		if (doPrefsContent!=null) {
			if ( doPrefsContent.getStatus() != Status.FINISHED){ doPrefsContent.cancel(true); }
		}
		doPrefsContent = new DoPrefsContent();
		doPrefsContent.execute();
	}
	/**
	 * Fills all four slots with placeholder texts, the replay banner and the UNKNOWN flag, and
	 * turns every LED gray, so the list can be drawn before any data arrives. channelCountries and
	 * channelIDs are left unchanged.
	 */
	private void setDummyContent() {
		final String URL_BANNER_DUMMY	= URL_RADIO_PATH_IMAGES_BANNER + URL_RADIO_PATH_IMAGES_BANNER_REPLAY_SET + URL_RADIO_PATH_IMAGES_BANNER_EXTENSION;
		final String URL_FLAGS_DUMMY	= URL_RADIO_PATH_IMAGES_FLAGS + URL_RADIO_PATH_IMAGES_FLAGS_UNKNOWN + URL_RADIO_PATH_IMAGES_FLAGS_EXTENSION;

		channelBannerURLs		= new String[4]; 
		channelCountryURLs		= new String[4];
		channelDJs				= new String[4];
		channelComments			= new String[4];
		channelMusicStyles		= new String[4];
		channelSetLive			= new Boolean[4];

		for (int i = 0; i < 4; i++) {
			led_select[i]		= 	R.drawable.led_circle_gray;
			channelBannerURLs[i] 		= 	URL_BANNER_DUMMY;
			channelCountryURLs[i] 		= 	URL_FLAGS_DUMMY;
			channelDJs[i]		 		= 	dic_VDJR_NO_DJ;
			channelComments[i]	 		= 	dic_VDJR_NO_SET_NAME;
			channelMusicStyles[i]		= 	dic_VDJR_SET_REPLAY;
			channelSetLive[i]	 		= 	false;
		}
		updateChannelListInfo();
	}
    private void xmlLoad(Integer iChannelS, Integer iChannelP) {
    	intSelectedChannel = iChannelS;
    	intPlayingChannel  = iChannelP;
    	for (int i = 0; i < 4; i++) {
			Integer tChannel = i + 1;
			switch (tChannel) {
				case CHANNEL_01:
				URL_XML = URL_XML_CH01;
				break;
				case CHANNEL_02:
				URL_XML = URL_XML_CH02;
				break;
				case CHANNEL_03:
				URL_XML = URL_XML_CH03;
				break;
				case CHANNEL_04:
				URL_XML = URL_XML_CH04;
				break;
			default:
				break;
			}
        	xmlLoadChannelsData(tChannel, URL_XML);
    	}
    	if (intSelectedChannel != NO_CHANNEL) {
    	}
    }
    private void xmlLoadChannelsData(Integer iChannel, String sUrlXML) {
	}
	/**
	 * Copies the downloaded channel info from VirtualDJRadioVars into per-channel string arrays,
	 * saves each with saveArray, then derives the display arrays. This runs on
	 * DoGetChannelsInfoXML's background thread.
	 */
	public void getChannelsData() {
		for (int i = 0; i < 4; i++) {
			Integer tChannel = i + 1;
			VirtualDJRadioVars appvarLoadValues = VirtualDJRadioVars.getInstance();
				switch (tChannel) {
					case CHANNEL_01:
						vdjrChannelInfo = appvarLoadValues.getChannelInfoCh01();
						break;
					case CHANNEL_02:
						vdjrChannelInfo = appvarLoadValues.getChannelInfoCh02();
						break;
					case CHANNEL_03:
						vdjrChannelInfo = appvarLoadValues.getChannelInfoCh03();
						break;
					case CHANNEL_04:
						vdjrChannelInfo = appvarLoadValues.getChannelInfoCh04();
						break;
					default:
						break;
				}
			try {
    			// Only the first <current> entry of each channel is used. An empty list throws
    			// here, and the catch then goes on to the next channel, so this channel keeps its
    			// previous array and is not saved.
    			ArrayChannelData mChannelList = vdjrChannelInfo.get(0);
				switch (tChannel) {
					case CHANNEL_01:
						// The slot order must match the indexes read in procXMLdataChannels.
						channel01Data	= new String[] {
								mChannelList.dj_name,
								mChannelList.set_comment,
								mChannelList.set_style,
								mChannelList.dj_country,
								String.valueOf(mChannelList.dj_id),
								String.valueOf(mChannelList.set_live)};
						saveArray(channel01Data, channelsNames[i]);
						break;
					case CHANNEL_02:
						channel02Data	= new String[] {
								mChannelList.dj_name,
								mChannelList.set_comment,
								mChannelList.set_style,
								mChannelList.dj_country,
								String.valueOf(mChannelList.dj_id),
								String.valueOf(mChannelList.set_live)};
						saveArray(channel02Data, channelsNames[i]);
						break;
					case CHANNEL_03:
						channel03Data	= new String[] {
								mChannelList.dj_name,
								mChannelList.set_comment,
								mChannelList.set_style,
								mChannelList.dj_country,
								String.valueOf(mChannelList.dj_id),
								String.valueOf(mChannelList.set_live)};
						saveArray(channel03Data, channelsNames[i]);
						break;
					case CHANNEL_04:
						channel04Data	= new String[] {
								mChannelList.dj_name,
								mChannelList.set_comment,
								mChannelList.set_style,
								mChannelList.dj_country,
								String.valueOf(mChannelList.dj_id),
								String.valueOf(mChannelList.set_live)};
						saveArray(channel04Data, channelsNames[i]);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
		procXMLdataChannels();
	}
	private void getChannelsDataFromPrefs() {
		for (int i = 0; i < 4; i++) {
			Integer tChannel = i + 1;
			switch (tChannel) {
			case CHANNEL_01:
				channel01Data	= loadArray(channelsNames[i]);
				break;
			case CHANNEL_02:
				channel02Data	= loadArray(channelsNames[i]);
				break;
			case CHANNEL_03:
				channel03Data	= loadArray(channelsNames[i]);
				break;
			case CHANNEL_04:
				channel04Data	= loadArray(channelsNames[i]);
				break;
			default:
				break;
			}
		}
		procXMLdataChannels();
	}
	/**
	 * Reads the track list cached in VirtualDJRadioVars and makes no network call. It also makes
	 * iChannel the selected channel, so playerStart leaves the playing channel selected. A value
	 * outside 1–4 leaves vdjrChannelDetails unchanged, and null throws on unboxing.
	 */
	public void getChannelsDetails(Integer iChannel) {
		intSelectedChannel = iChannel;
		VirtualDJRadioVars appvarLoadValues = VirtualDJRadioVars.getInstance();
		switch (intSelectedChannel) {
			case CHANNEL_01:
				vdjrChannelDetails = appvarLoadValues.getPlCh01();
				break;
			case CHANNEL_02:
				vdjrChannelDetails = appvarLoadValues.getPlCh02();
				break;
			case CHANNEL_03:
				vdjrChannelDetails = appvarLoadValues.getPlCh03();
				break;
			case CHANNEL_04:
				vdjrChannelDetails = appvarLoadValues.getPlCh04();
				break;
			default:
				break;
		}
	}
    /**
     * Slot layout of each channelNNData array: 0 DJ name, 1 comment, 2 music style, 3 country, 4
     * DJ id, 5 live flag.
     */
    private void procXMLdataChannels() {
    	// XML Data (channels data) **
    	try { channelDJs 			= new String[] { channel01Data[0],  channel02Data[0],  channel03Data[0],  channel04Data[0]}; } catch (Exception e) {};
    	try { channelComments 		= new String[] { channel01Data[1],  channel02Data[1],  channel03Data[1],  channel04Data[1]}; } catch (Exception e) {};
    	try { channelMusicStyles 	= new String[] { channel01Data[2],  channel02Data[2],  channel03Data[2],  channel04Data[2]}; } catch (Exception e) {};
    	try { channelCountries 		= new String[] { channel01Data[3],  channel02Data[3],  channel03Data[3],  channel04Data[3]}; } catch (Exception e) {};
    	try { channelIDs 			= new String[] { channel01Data[4],  channel02Data[4],  channel03Data[4],  channel04Data[4]}; } catch (Exception e) {};
    	// Boolean.valueOf gives true only for the text "true" in any case; null or any other text
    	// gives false.
    	try { channelSetLive 		= new Boolean[]{Boolean.valueOf(channel01Data[5]),
                                                    Boolean.valueOf(channel02Data[5]),
                                                    Boolean.valueOf(channel03Data[5]),
                                                    Boolean.valueOf(channel04Data[5])}; } catch (Exception e) {};

    	// Banner image
    	procChannelBanner();

    	// Country (flag) images
    	procDJCountryFlag();
    }
	/**
	 * Banner URLs are rebuilt on every call. A DJ id that is 0, missing or not a number selects
	 * the channel's replay banner. Example: channel 2 with id "0" gives the banner path +
	 * "replay_ch2" + ".jpg"; id "57" gives the banner path + "57.jpg".
	 */
	private void procChannelBanner() {
		// New VarURL
		channelBannerURLs 			= new String[4]; 
		// Banner URL is <DJid>.jpg, or the channel's replay banner when there is no DJ id
		for (int i = 0; i < 4; i++) {
			int tChannel = i + 1;
    		try { strCurrentDJimgID 	= channelIDs[i]; } catch (Exception e) { strCurrentDJimgID = String.valueOf(0); e.printStackTrace(); };
    		switch (tChannel) {
				case NO_CHANNEL:
					URL_RADIO_PATH_IMAGES_BANNER_ACTUAL_SET = URL_RADIO_PATH_IMAGES_BANNER_REPLAY_SET;
				break;
				case CHANNEL_01:
					URL_RADIO_PATH_IMAGES_BANNER_ACTUAL_SET = "replay_ch1";
				break;
				case CHANNEL_02:
					URL_RADIO_PATH_IMAGES_BANNER_ACTUAL_SET = "replay_ch2";
				break;
				case CHANNEL_03:
					URL_RADIO_PATH_IMAGES_BANNER_ACTUAL_SET = "replay_ch3";
				break;
				case CHANNEL_04:
					URL_RADIO_PATH_IMAGES_BANNER_ACTUAL_SET = "replay_ch4";
				break;
    		default:
    			URL_RADIO_PATH_IMAGES_BANNER_ACTUAL_SET = URL_RADIO_PATH_IMAGES_BANNER_REPLAY_SET;
    			break;

			}
    		// Stays 0 when parsing fails, so ids that are not numbers also take the replay banner.
    		Integer intCurrentDJimg = 0;
			try { intCurrentDJimg 	= Integer.parseInt(strCurrentDJimgID); } catch (Exception e) { e.printStackTrace(); };
    		if (intCurrentDJimg == 0) {
    			strCurrentDJimgID 	= URL_RADIO_PATH_IMAGES_BANNER_ACTUAL_SET;
        	}
			strCurrentDJimgURL 		= URL_RADIO_PATH_IMAGES_BANNER + strCurrentDJimgID + URL_RADIO_PATH_IMAGES_BANNER_EXTENSION;
			channelBannerURLs[i] 	= strCurrentDJimgURL;
		}
	}
	/**
	 * A country that is the literal text "null", empty, or equal to the no-channel text maps to
	 * the UNKNOWN flag. Example: "FR" gives the flags path + "FR.GIF".
	 */
	private void procDJCountryFlag() {
		// Process Channel-Current-Set data data to manage's DJ <country> code to compose URL
		channelCountryURLs 		= new String[4]; 
		// Reads the same resource as the field of that name, which this local hides.
		String dic_VDJR_NO_CHANNEL	= getString(R.string.vdjr_no_channel);
		for (int i = 0; i < 4; i++) {
			try { strCurrentDJcountryID 	= channelCountries[i]; } catch (Exception e) { strCurrentDJcountryID = dic_VDJR_NO_CHANNEL; e.printStackTrace(); };
			if (		(strCurrentDJcountryID.equals("null"))
					||	(strCurrentDJcountryID.isEmpty())
					||	(strCurrentDJcountryID.equals(dic_VDJR_NO_CHANNEL)) ) {
				strCurrentDJcountryID = URL_RADIO_PATH_IMAGES_FLAGS_UNKNOWN; 	}
			strCurrentDJcountryURL 	= URL_RADIO_PATH_IMAGES_FLAGS + strCurrentDJcountryID + URL_RADIO_PATH_IMAGES_FLAGS_EXTENSION;
			channelCountryURLs[i] 	= strCurrentDJcountryURL;
		}
	}
	/**
	 * Writes both channels back through savePrefsPlayback. When selected and playing are both
	 * NO_CHANNEL they are equal, the pause branch matches no case, and the button keeps the
	 * generic play icon set below.
	 */
	private void UIrefreshPlayButton(Integer iChannelS, Integer iChannelP) {
		intSelectedChannel = iChannelS;
    	intPlayingChannel  = iChannelP;
        savePrefsPlayback();
    	// Reset first, so a channel outside 1–4 in either branch still ends on the generic play
    	// icon.
    	mPlayButtonImage = R.drawable.icon_player_play;
		if (intSelectedChannel.equals(intPlayingChannel)) {
			// SELECTED and PLAYING channels are the SAME, so show me as PAUSE, because I am currently PLAYING
			UIrefreshPlayButtonPauseMe(intPlayingChannel);
		}
		else {
			// SELECTED and PLAYING channels are DIFFERENT, so show me as PLAY
			UIrefreshPlayButtonPlayMe(intSelectedChannel);
		}
	}
	private void UIrefreshPlayButtonPauseMe(Integer iChannel) {
		intPlayingChannel = iChannel;
		if (intPlayingChannel != null) {
			switch (intPlayingChannel) {
				case CHANNEL_01:
				mPlayButtonImage		= 	R.drawable.icon_player_pause_ch01;
				break;
				case CHANNEL_02:
				mPlayButtonImage		= 	R.drawable.icon_player_pause_ch02;
				break;
				case CHANNEL_03:
				mPlayButtonImage		= 	R.drawable.icon_player_pause_ch03;
				break;
				case CHANNEL_04:
				mPlayButtonImage		= 	R.drawable.icon_player_pause_ch04;
				break;
			default:
				break;
			}
		}
		btnPlayer.setBackgroundResource(mPlayButtonImage);
	}
	private void UIrefreshPlayButtonPlayMe(Integer iChannel) {
		intSelectedChannel = iChannel;
		if (intSelectedChannel != null) {
			switch (intSelectedChannel) {
				case CHANNEL_01:
				mPlayButtonImage		= 	R.drawable.icon_player_play_ch01;
				break;
				case CHANNEL_02:
				mPlayButtonImage		= 	R.drawable.icon_player_play_ch02;
				break;
				case CHANNEL_03:
				mPlayButtonImage		= 	R.drawable.icon_player_play_ch03;
				break;
				case CHANNEL_04:
				mPlayButtonImage		= 	R.drawable.icon_player_play_ch04;
				break;
			default:
				break;
			}
		}
		btnPlayer.setBackgroundResource(mPlayButtonImage);
	}
	private void UIrefreshSelectedChannel(Integer iChannelS, Integer iChannelP) {
    	intSelectedChannel = iChannelS;
    	intPlayingChannel  = iChannelP;
        savePrefsPlayback();
    	// Manage led-circle (signal) images
    	UIrefreshSelectedChannelLED(intSelectedChannel, intPlayingChannel);
    	// Manage logo-channel image
    	UIrefreshSelectedChannelLOGO(intSelectedChannel);
	}
    /**
     * Both channels must be non-null, because switching on an Integer unboxes it. The playing
     * switch runs second, so a channel that is both selected and playing shows cyan, not green.
     */
    private void UIrefreshSelectedChannelLED(Integer iChannelS, Integer iChannelP) {
    	intSelectedChannel = iChannelS;
    	intPlayingChannel  = iChannelP;
    	int led_ch_01 		= ledGray;
    	int led_ch_02 		= ledGray;
    	int led_ch_03 		= ledGray;
    	int led_ch_04 		= ledGray;

    	// Adjust team-color for SELECTED channel
		switch (intSelectedChannel) {
			case CHANNEL_01:
			led_ch_01 		= ledGreen;
			break;
			case CHANNEL_02:
			led_ch_02 		= ledGreen;
			break;
			case CHANNEL_03:
			led_ch_03 		= ledGreen;
			break;
			case CHANNEL_04:
			led_ch_04 		= ledGreen;
			break;
		default:
			break;
		}
    	// Adjust team-color for PLAYING channel
		switch (intPlayingChannel) {
			case CHANNEL_01:
			led_ch_01 		= ledCyan;
			break;
			case CHANNEL_02:
			led_ch_02 		= ledCyan;
			break;
			case CHANNEL_03:
			led_ch_03 		= ledCyan;
			break;
			case CHANNEL_04:
			led_ch_04 		= ledCyan;
			break;
		default:
			break;
		}
		// Apply final values to led-array
		led_select			= new Integer[] {
 				    led_ch_01,
 				    led_ch_02,
 				    led_ch_03,
 				    led_ch_04};
    	// Update UI - Channel-LED (signal) images
    	updateChannelListInfo();
    }
	/**
	 * Channel n shows banner[n-1]; NO_CHANNEL or any other value keeps the general logo.
	 */
	private void UIrefreshSelectedChannelLOGO(Integer iChannel) {
		intSelectedChannel = iChannel;
		Integer mLogoChannelImage		= R.drawable.logo_vdjr;
		// Adjust LOGO-BANNER to SELECTED channel
		switch (intSelectedChannel) {
			case CHANNEL_01:
			mLogoChannelImage		= banner[0];
			break;
			case CHANNEL_02:
			mLogoChannelImage		= banner[1];
			break;
			case CHANNEL_03:
			mLogoChannelImage		= banner[2];
			break;
			case CHANNEL_04:
			mLogoChannelImage		= banner[3];
			break;
		default:
			break;
		}
    	// Update UI - Channel-LOGO (banner) image
		logoChannel.setBackgroundResource(mLogoChannelImage);
		
	}
	/**
	 * All parallel arrays (led_select, channelBannerURLs, channelCountryURLs, channelDJs,
	 * channelComments, channelMusicStyles, channelSetLive) must hold at least four entries, and
	 * setDummyContent ensures this. A fresh adapter replaces the old one on each call.
	 */
	public void updateChannelListInfo() {
		vdjrChannels = new ArrayList<ArrayChannelList>();
		for (int i = 0; i < channelsNames.length; i++) {
			ArrayChannelList item =
					new ArrayChannelList(
							logo[i],
							led_select[i],
							banner[i],
							channelBannerURLs[i],
							0,
							channelCountryURLs[i],
							channelDJs[i],
							channelComments[i],
							channelMusicStyles[i],
							channelSetLive[i]);
			vdjrChannels.add(item);
		}
        listView =
                (ListView)findViewById(R.id.main_channels_list);
        AdapterChannelList adapter =
				new AdapterChannelList(this, this, R.layout.list_channel_row, vdjrChannels);
        listView.setAdapter(adapter);
	}
	/**
	 * First shows the single placeholder row, then shows the stored tracks only when there is a
	 * first entry. -1 (NO_CHANNEL - 1) means no usable data; an id of 0 set by checkNulls still
	 * counts as data.
	 */
	private void updateChannelDetailsInfo(Integer iChannel) {
		intSelectedChannel = iChannel;
		updateChannelDetailsInfoEMPTY();
		Integer intCurrentSongID = NO_CHANNEL - 1;
		try {
			// Entry 0 is the current song, because DoGetChannelDataXML adds <currentsong> entries
			// before the <track> entries.
			ArrayTrackList mTrackList = vdjrChannelDetails.get(0);
			intCurrentSongID = mTrackList.songID;
		} catch (Exception e) {
			intCurrentSongID = NO_CHANNEL - 1;
			e.printStackTrace();
		}
		if (intCurrentSongID != (NO_CHANNEL - 1)) {
			updateChannelDetailsInfoFILL(intSelectedChannel);
		}
	}
	private void updateChannelDetailsInfoFILL(Integer iChannel) {
		intSelectedChannel = iChannel;
        listViewDetails =
                (ListView)findViewById(R.id.channel_details_tracks);
        AdapterTrackList adapter =
				new AdapterTrackList(this, this, R.layout.list_track_row, vdjrChannelDetails);
        listViewDetails.setAdapter(adapter);
	}
	/**
	 * One row with empty artist and song and id -1, shown while tracks load or when none were
	 * received.
	 */
	private void updateChannelDetailsInfoEMPTY() {
		vdjrChannelDetailsEmpty = new ArrayList<ArrayTrackList>();
        ArrayTrackList itemEmpty =
                new ArrayTrackList("", "", NO_CHANNEL - 1);
 			vdjrChannelDetailsEmpty.add(itemEmpty);
        listViewDetails =
                (ListView)findViewById(R.id.channel_details_tracks);
        AdapterTrackList adapter =
				new AdapterTrackList(this, this, R.layout.list_track_row, vdjrChannelDetailsEmpty);
        listViewDetails.setAdapter(adapter);
	}
	public void channelToShow(Integer iChannel) {
		/*
		 * Determines which channel's data is SHOWN on screen
		 */
    	intSelectedChannel = iChannel;
        // The LEDs and logo for the new selection are refreshed in
        // DoGetChannelDataXML.onPreExecute.
        savePrefsPlayback();
		// Update Track-Details (for the selected channel)
		tryDoGetChannelDataXML();
	}
	public void channelToPlay(Integer iChannel) {
		/*
		 * Determines which channel to <PLAY>
		 */
		intSelectedChannelToPlay = iChannel;
		// The loading icon stays until playerStart or playerStop sets the play or pause icon.
		mPlayButtonImage = R.drawable.icon_player_loading;
		btnPlayer.setBackgroundResource(mPlayButtonImage);
		playerPrepare(intSelectedChannelToPlay);
	}
	/**
	 * A short press toggles the selected channel's stream through playerPrepare.
	 */
	private OnClickListener btnPlayerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {	
				if (intSelectedChannel != NO_CHANNEL) {
					playerPrepare(intSelectedChannel);
				}
			}
	};
	/**
	 * Returning true consumes the long press, so the short-click handler does not also run.
	 */
	private OnLongClickListener btnPlayerClickLongListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {	
				if (intPlayingChannel != NO_CHANNEL) {
					playerStop();
				}
			return true;
			}
	};
    /**
     * A second press on the playing channel stops it; a press on another channel pauses the
     * service and starts the new stream. When offline it always stops. A channel outside 1–4 keeps
     * the previous URL_STREAM_TO_PLAY.
     */
    public void playerPrepare(Integer iChannel) {
    	/*
    	 * This method is <CALLED> from "btnPlayerClickListener" (short onCLICK) and "channelToPlay"
    	 * Prepares <service> that is in <BACKGROUND> for playing
    	 */
    	intSelectedChannelToPlay = iChannel;
    	// Since the <service> may BE ALREADY RUNNING, we must CHECK PLAYER'S CURRENT STATE
        Log.d(TAG, "playerPrepare PREV |        intPlayingChannel: " + intPlayingChannel);
        Log.d(TAG, "playerPrepare PREV | intSelectedChannelToPlay: " + intSelectedChannelToPlay);
        if (!isOnline()) {
           	playerStop();
        }
    	else {
            switch (intSelectedChannelToPlay) {
                case CHANNEL_01:
                    URL_STREAM_TO_PLAY = URL_STREAM_CH01;
                    break;
                case CHANNEL_02:
                    URL_STREAM_TO_PLAY = URL_STREAM_CH02;
                    break;
                case CHANNEL_03:
                    URL_STREAM_TO_PLAY = URL_STREAM_CH03;
                    break;
                case CHANNEL_04:
                    URL_STREAM_TO_PLAY = URL_STREAM_CH04;
                    break;
                default:
                    break;
            }
    		// PAUSE the service before switching
			startService(new Intent("com.welsalix.vdjradio.action.PAUSE").setPackage(getPackageName()));
			// Keeps the playing channel non-null for the comparison below and for the later
			// switches.
			if (intPlayingChannel == null) { intPlayingChannel = NO_CHANNEL; }
			if (intSelectedChannelToPlay.equals(intPlayingChannel)) {
               	// I am already PLAYING me, stop me
            	playerStop();
			} else {
               	// I am not playing me, Let's start me
            	playerStart();
			}
    	}
    }
    private void playerStart() {
    	/*
		 * This method is <CALLED> from "playerPrepare" method
		 * Starts the player by sending the stream URL to the service
		 */
    	Intent i = new Intent("com.welsalix.vdjradio.action.URL").setPackage(getPackageName());
		// The stream URL goes to the service as the Intent data of the URL action.
		Uri fileUri = Uri.parse(URL_STREAM_TO_PLAY);
		i.setData(fileUri);
		startService(i);
		// Set before the UI refresh below, which reads it.
		intPlayingChannel = intSelectedChannelToPlay;
        // Update UI - Channel-LED (signal) image
		UIrefreshSelectedChannel(intSelectedChannel, intPlayingChannel);
        // Update UI - Channel-Selections
        UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);
        savePrefsPlayback();
		if (isOnline()) {
			// After this call, intSelectedChannel equals the playing channel.
			getChannelsDetails(intPlayingChannel);
		}
    }
    private void playerStop() {
    	/*
		 * This method is <CALLED> from "playerPrepare" and "btnPlayerClickLongListener" (long onCLICK)
		 * Stops the player (by giving the <STOP> command to the service)
		 */
    	startService(new Intent("com.welsalix.vdjradio.action.STOP").setPackage(getPackageName()));
        intPlayingChannel = NO_CHANNEL;
        // Update UI - Channel-LED (signal) image
		UIrefreshSelectedChannel(intSelectedChannel, intPlayingChannel);
        // Update UI - Channel-Selections
        UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);
        savePrefsPlayback();
    }
    /**
     * The server's placeholder texts for artist and song are replaced with the local ones. Null
     * values get the local defaults, and a null song id becomes 0.
     */
    private void checkNulls() {
		//Check Current Track and populate accordingly
    	if (XML_CURRENT_ARTIST != null) {
    		if (XML_CURRENT_ARTIST.equals(dic_VDJR_TRACK_NO_Artist) ) {
				XML_CURRENT_ARTIST 				= dic_NO_Artist;
			}
		}
    	else {
    		XML_CURRENT_ARTIST 					= dic_NO_Artist;
		}
    	if (XML_CURRENT_SONG != null) {
    		if (XML_CURRENT_SONG.equals(dic_VDJR_TRACK_NO_Song) ) {
				XML_CURRENT_SONG 				= dic_NO_Song;
			}
		}
    	else {
    		XML_CURRENT_SONG 					= dic_NO_Song;
		}
		if (XML_CURRENT_SONG_ID == null) {
    		XML_CURRENT_SONG_ID		 			= 0;
		}
    }
    /**
     * Data counts as recent only when it is under one hour old and falls in the same clock hour,
     * as formatted by "HH" in the device's time zone. Example: saved at 10:50 and checked at 11:10
     * gives a gap of 1,200,000 ms, but the hours 10 and 11 differ, so bolHasRecentData stays
     * false. A stored 0 (never saved) gives a gap of decades, so it is also false.
     */
    private void calcRecentData(Long dtmLastInfo) {
    	// Data is recent when it is less than an hour old and from the same clock hour
    	Long dtmRightNow = System.currentTimeMillis();
    	Long dtmDatesDif = dtmRightNow - dtmLastInfo;
    	DateFormat formatter;
    	formatter		 = new SimpleDateFormat("HH");
    	Calendar calendar= Calendar.getInstance();
    	
    	// Get current HOUR
        calendar.setTimeInMillis(dtmRightNow);
    	Integer intHourCurrent	= Integer.valueOf(formatter.format(calendar.getTime()));
    	// Get LAST_INFO HOUR
        calendar.setTimeInMillis(dtmLastInfo);
    	Integer intHourLastInfo	= Integer.valueOf(formatter.format(calendar.getTime()));
    	
    	bolHasRecentData = false;
    	// == compares the Integer objects. Equal hours still match because Integer.valueOf returns
    	// cached instances for 0–23.
    	if (	(dtmDatesDif < HOUR_IN_MILLIS)
    		&&	(intHourCurrent == intHourLastInfo) ) {
    		bolHasRecentData = true;
    	}

    }
    /**
     * Channel numbers come from VirtualDJRadioVars; only the last fetch time comes from
     * SharedPreferences. Missing channels become NO_CHANNEL and are written back, so
     * VirtualDJRadioVars holds no null afterwards.
     */
    private void loadPrefsPlayback() {
        // Get app values (from VirtualDJRadioVars)
        VirtualDJRadioVars appvarLoadValues  = VirtualDJRadioVars.getInstance();
        intSelectedChannel                   = appvarLoadValues.getCurrentChannel();
        intPlayingChannel                    = appvarLoadValues.getPlayingChannel();
                
		// Shared Preferences manager
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// Date/time of LAST SAVE
        Long dtmLastInfo = prefs.getLong(KEY_DTM_LAST_INFO, 0);
        calcRecentData(dtmLastInfo);
    	// Init working vars
    	if (intSelectedChannel              == null) { intSelectedChannel = NO_CHANNEL; }
    	if (intPlayingChannel               == null) { intPlayingChannel  = NO_CHANNEL; }
    	// Update app values (on VirtualDJRadioVars)
        savePrefsPlayback();
    }
    private void savePrefsPlayback() {
    	// Update app values (on VirtualDJRadioVars)
        VirtualDJRadioVars appvarSaveValues  = VirtualDJRadioVars.getInstance();
        appvarSaveValues.setCurrentActivity(TAG_CODE);
        appvarSaveValues.setCurrentChannel(intSelectedChannel);
        appvarSaveValues.setPlayingChannel(intPlayingChannel);
        //** Shared Preferences manager
        SharedPreferences prefs_write;
		prefs_write                			= PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor 	= prefs_write.edit();
		editor.commit();
    }
    /**
     * Stores the array as name_size plus one string per slot. Example: six values under "X" become
     * X_size = 6 and X_0 to X_5. A later, shorter array leaves the old higher slots in place, but
     * loadArray reads only up to the new size.
     */
    public boolean saveArray(String[] array, String arrayName) {
        SharedPreferences prefs_write;
        prefs_write                			= PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor 	= prefs_write.edit();
          editor.putInt(arrayName + "_size", array.length);
        for (int i=0;i<array.length;i++) {
        		editor.putString(arrayName + "_" + i, array[i]);
        }
        return editor.commit();
    }
    /**
     * Returns an empty array when name_size was never written, and null in any slot whose key is
     * missing. An empty result makes procXMLdataChannels skip every field that reads from it.
     */
    public String[] loadArray(String arrayName) {
        SharedPreferences prefs;
        prefs                      		= PreferenceManager.getDefaultSharedPreferences(this);
          int size                  	= prefs.getInt(arrayName + "_size", 0);
          String array[]            	= new String[size];
        for (int i=0;i<size;i++) {
        		array[i]                	= prefs.getString(arrayName + "_" + i, null);
        }
        return array;
    }
    /**
     * Stamped by DoGetChannelsInfoXML once all four channels have loaded, so calcRecentData reads
     * the time of the last full fetch.
     */
    private void savePrefsLastInfo() {
		// Save date/time of LAST SAVE
    	Long dtmRightNow = System.currentTimeMillis();
        SharedPreferences prefs_write;
        prefs_write                			= PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor 	= prefs_write.edit();
        editor.putLong(KEY_DTM_LAST_INFO, dtmRightNow);
		editor.commit();
    }
	//*******************************************
	// Monitor connection (connection lost/found)
	//*******************************************
	public void onConnectionLost() {
		ledNetworkStatus.setImageResource(R.drawable.led_circle_gray);
    	// The two flags turn repeated broadcasts of the same state into no-ops. Only a change of
    	// state runs the found branch again.
    	if (!isConnectionLost) {
    		isConnectionLost = true;
    		isConnectionFound = false;
    		// Offline, nothing was loaded, so the next found event reloads.
    		bolResume = false;
    	}
	}
	public void onConnectionFound() {
    	if (!isConnectionFound) {
    		isConnectionFound = true;
    		isConnectionLost = false;
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// The cell or wifi icon depends on whether the wifi network is connected or
			// connecting. A device without Wi-Fi has no Wi-Fi network info.
			NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean isWifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
			if (!isWifi) {
				ledNetworkStatus.setImageResource(R.drawable.ic_action_network_cell);
			} else {
				ledNetworkStatus.setImageResource(R.drawable.ic_action_network_wifi);
			}
			// After a loss, the next found event reloads the screen content.
			if (!bolResume) {
	    		setScreenContent();
			} else {
	    		bolResume = false;
			}
    	}
	}
    BroadcastReceiver networkStateReceiverAppMain = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           // The extra is absent (false) while some network is available, so such a broadcast
           // counts as found.
           boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
           if (!noConnectivity) {
              onConnectionFound();
           } else {
              onConnectionLost();
           }
        };
    };
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

	private DoAsyncInit 			doAsyncInit;
	private DoGetChannelsInfoXML	doGetChannelsInfoXML;
	private DoGetChannelDataXML		doGetChannelDataXML;
	private DoPrefsContent			doPrefsContent;

	/**
	 * Placeholders are drawn on the UI thread first. The background step reads the saved channel
	 * arrays and the cached track list, and onPostExecute draws them.
	 */
	private class DoPrefsContent extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setDummyContent();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			getChannelsDataFromPrefs();
			getChannelsDetails(intSelectedChannel);
	        return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
	        // Update UI - Channel-List items (info, images, etc.)
			updateChannelListInfo();
			updateChannelDetailsInfo(intSelectedChannel);
		}
	}
	/**
	 * Fetches the selected channel's XML and builds its track list: <currentsong> entries first,
	 * then every <track>. While loading, the list is hidden and shows the placeholder row.
	 */
	private class DoGetChannelDataXML extends AsyncTask<Void, Void, Void>{
		
		Integer	intCurrentSongID = NO_CHANNEL-1;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

        	// Update UI - Channel-Selections
        	UIrefreshSelectedChannel(intSelectedChannel, intPlayingChannel);
        	lstChannelDetailsTracks.setVisibility(View.INVISIBLE);
        	// Update Track-Details (for the selected channel)
        	updateChannelDetailsInfoEMPTY();
        	
			// URL_XML is chosen on the UI thread before the background work starts. A channel
			// outside 1–4 keeps the previous URL.
			switch (intSelectedChannel) {
				case CHANNEL_01:
				URL_XML = URL_XML_CH01;
				break;
				case CHANNEL_02:
				URL_XML = URL_XML_CH02;
				break;
				case CHANNEL_03:
				URL_XML = URL_XML_CH03;
				break;
				case CHANNEL_04:
				URL_XML = URL_XML_CH04;
				break;
			default:
				break;
			}
		}
		@Override
		protected Void doInBackground(Void... arg0) {

			// Build ARRAY FOR "vdjrChannelDetails"
    		vdjrChannelDetails = new ArrayList<ArrayTrackList>();

			// <currentsong> tag
			try {
		        XMLParser parser = new XMLParser();
		        String xml = parser.getXmlFromUrl(URL_XML);
		        Document doc = parser.getDomElement(xml);
		        // <currentsong>
		        NodeList nl = doc.getElementsByTagName(KEY_TRACK_CURRENT);
		        // looping through all <currentsong>'s
		        for (int i = 0; i < nl.getLength(); i++) {
		            Element e = (Element) nl.item(i);
		            // Extract <currentsong> [info]
		            try {
		            	XML_CURRENT_ARTIST 		= parser.getValue(e, KEY_TRACK_ARTIST);
					} catch (Exception ex) {
						XML_CURRENT_ARTIST 		= dic_NO_Artist;
						ex.printStackTrace();
					}
		            try {
		            	XML_CURRENT_SONG 		= parser.getValue(e, KEY_TRACK_SONG);
					} catch (Exception ex) {
						XML_CURRENT_SONG 		= dic_NO_Song;
						ex.printStackTrace();
					}
		            try {
		            	XML_CURRENT_SONG_ID		= Integer.valueOf(parser.getValue(e, KEY_TRACK_SONG_ID));
					} catch (Exception ex) {
						XML_CURRENT_SONG_ID		= 0;
						ex.printStackTrace();
					}

					// Replace missing values
					checkNulls();
					// Build ARRAY FOR <vdjr> Channel Details sub-(data) "vdjrChannelDetails"
					ArrayTrackList item =
							new ArrayTrackList(
									XML_CURRENT_ARTIST, 
									XML_CURRENT_SONG,
									XML_CURRENT_SONG_ID);
					vdjrChannelDetails.add(item);
		        }
			} catch (Throwable t) {}

			// <track> tag
			try {
		        XMLParser parser = new XMLParser();
		        String xml = parser.getXmlFromUrl(URL_XML);
		        Document doc = parser.getDomElement(xml);
		        // <track>
		        NodeList nl = doc.getElementsByTagName(KEY_TRACK_LIST_ITEM);
		        // looping through all <track>'s
		        for (int i = 0; i < nl.getLength(); i++) {
		            Element e = (Element) nl.item(i);
		            // Extract <track> [info]
		            try {
		            	XML_CURRENT_ARTIST 		= parser.getValue(e, KEY_TRACK_ARTIST);
					} catch (Exception ex) {
						XML_CURRENT_ARTIST 		= dic_NO_Artist;
						ex.printStackTrace();
					}
		            try {
		            	XML_CURRENT_SONG 		= parser.getValue(e, KEY_TRACK_SONG);
					} catch (Exception ex) {
						XML_CURRENT_SONG 		= dic_NO_Song;
						ex.printStackTrace();
					}
		            try {
		            	XML_CURRENT_SONG_ID		= Integer.valueOf(parser.getValue(e, KEY_TRACK_SONG_ID));
					} catch (Exception ex) {
						XML_CURRENT_SONG_ID		= 0;
						ex.printStackTrace();
					}

					// Replace missing values
					checkNulls();
					// Build ARRAY FOR <vdjr> Channel Details sub-(data) "vdjrChannelDetails"
					ArrayTrackList item =
							new ArrayTrackList(
									XML_CURRENT_ARTIST, 
									XML_CURRENT_SONG,
									XML_CURRENT_SONG_ID);
					vdjrChannelDetails.add(item);
		        }
			} catch (Throwable t) {}

			// SAVE DATA TO <vdjr> <VirtualDJRadioVars>
			VirtualDJRadioVars appvarSaveValues	=	VirtualDJRadioVars.getInstance();
			// Stored both as the current playlist and in the channel's own slot, which
			// getChannelsDetails reads.
			appvarSaveValues.setPlChannel(vdjrChannelDetails);
			switch (intSelectedChannel) {
			case CHANNEL_01:
				appvarSaveValues.setPlCh01(vdjrChannelDetails);
				break;
			case CHANNEL_02:
				appvarSaveValues.setPlCh02(vdjrChannelDetails);
				break;
			case CHANNEL_03:
				appvarSaveValues.setPlCh03(vdjrChannelDetails);
				break;
			case CHANNEL_04:
				appvarSaveValues.setPlCh04(vdjrChannelDetails);
				break;
			default:
				break;
		}

			// Return void
	        return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
        	// Update UI - Channel-Selections
        	UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);
        	updateChannelDetailsInfo(intSelectedChannel);
        	lstChannelDetailsTracks.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Downloads channels 1 to 4 in order. A channel whose download or parse fails still gets an
	 * empty list saved, which getChannelsData then meets as a failed get(0).
	 */
	private class	DoGetChannelsInfoXML	extends		AsyncTask<Void, Void, Void>{
		// The loop's own URL, so a track fetch chosen meanwhile keeps the screen's URL_XML.
		private String URL_XML;
		// Cleared by a channel whose fetch failed, so the timestamp is left as it was.
		private boolean bolAllLoaded = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mNotifyLoading.setVisibility(View.VISIBLE);
			}
		@Override
		protected Void doInBackground(Void... arg0) {

			for (int c = 0; c < 4; c++) {
				CHANNEL = c + 1;
				// Get URL
				switch (CHANNEL) {
					case CHANNEL_01:
					URL_XML = URL_XML_CH01;
					break;
					case CHANNEL_02:
					URL_XML = URL_XML_CH02;
					break;
					case CHANNEL_03:
					URL_XML = URL_XML_CH03;
					break;
					case CHANNEL_04:
					URL_XML = URL_XML_CH04;
					break;
				default:
					break;
				}
				// Build ARRAY FOR VDJR Channel
				// (data) "vdjrChannelInfo"
				vdjrChannelInfo = new ArrayList<ArrayChannelData>();
				try {
					XMLParser parser = new XMLParser();
					String xml = parser.getXmlFromUrl(URL_XML);
					Document doc = parser.getDomElement(xml);

					// <current>
					NodeList nl = doc.getElementsByTagName(KEY_DJ_CURRENT);

					for (int i = 0; i < nl.getLength(); i++) {
						Element e = (Element) nl.item(i);

						// Extract <current> [info]
						try {
							XML_DJ_CURRENT_NAME  	    = parser.getValue(e, KEY_DJ_CURRENT_NAME);				// a)  <DJName>
						} catch (Exception ex) {
							XML_DJ_CURRENT_NAME  	    = dic_VDJR_NO_DJ;
							ex.printStackTrace();
						}
						try {
							XML_DJ_CURRENT_COMMENT 	    = parser.getValue(e, KEY_DJ_CURRENT_COMMENT);           // b)  <Comment>
						} catch (Exception ex) {
							XML_DJ_CURRENT_COMMENT 	    = dic_VDJR_NO_SET_NAME;
							ex.printStackTrace();
						}
						// An empty or missing comment becomes the no-set-name text.
						if (	(XML_DJ_CURRENT_COMMENT == null)
							 || (XML_DJ_CURRENT_COMMENT.equals("")) ) {
							XML_DJ_CURRENT_COMMENT 	    = dic_VDJR_NO_SET_NAME;
						}
						
						// Live only when <MusicStyle> was read and differs from the replay marker
						// text. When reading fails, the style becomes the no-DJ text and the set
						// counts as a replay.
						XML_SET_LIVE				= false;
						try {
							XML_DJ_CURRENT_MUSICSTYLE	= parser.getValue(e, KEY_DJ_CURRENT_MUSICSTYLE);        // c)  <MusicStyle>
							if (!XML_DJ_CURRENT_MUSICSTYLE.equals(dic_VDJR_SET_REPLAY)) {
								XML_SET_LIVE            = true;
							}
						} catch (Exception ex) {
							XML_DJ_CURRENT_MUSICSTYLE	= dic_VDJR_NO_DJ;
							ex.printStackTrace();
						}
						try {
							XML_DJ_CURRENT_COUNTRY 	    = parser.getValue(e, KEY_DJ_CURRENT_COUNTRY);           // e)  <country>
						} catch (Exception ex) {
							XML_DJ_CURRENT_COUNTRY 	    = dic_VDJR_NO_CHANNEL;
							ex.printStackTrace();
						}
						try {
							// A missing or non-numeric DJid gives 0, which procChannelBanner turns
							// into the replay banner.
							XML_DJ_CURRENT_ID			= Integer.valueOf(parser.getValue(e, KEY_DJ_CURRENT_ID));       // f)  <DJid>
						} catch (Exception ex) {
							XML_DJ_CURRENT_ID			= 0;
							ex.printStackTrace();
						}
						
						// Build ARRAY FOR <vdjr> Channel (data) "vdjrChannelInfo"
						ArrayChannelData mItem =
								new ArrayChannelData(
										XML_DJ_CURRENT_NAME,
										XML_DJ_CURRENT_COMMENT,
										XML_DJ_CURRENT_MUSICSTYLE,
										XML_DJ_CURRENT_COUNTRY,
										XML_DJ_CURRENT_ID,
										XML_SET_LIVE);
						vdjrChannelInfo.add(mItem);
					}
				} catch (	Throwable t) {}

				// Save
				VirtualDJRadioVars appvarSaveValues	= VirtualDJRadioVars.getInstance();
				appvarSaveValues.setChannelInfoCurrent(vdjrChannelInfo);
				switch (CHANNEL) {
					case CHANNEL_01:
						appvarSaveValues.setChannelInfoCh01(vdjrChannelInfo);
						break;
					case CHANNEL_02:
						appvarSaveValues.setChannelInfoCh02(vdjrChannelInfo);
						break;
					case CHANNEL_03:
						appvarSaveValues.setChannelInfoCh03(vdjrChannelInfo);
						break;
					case CHANNEL_04:
						appvarSaveValues.setChannelInfoCh04(vdjrChannelInfo);
						break;
					default:
						break;
				}
				// Stamped after channel 4, only when all four channels loaded.
				if (vdjrChannelInfo.isEmpty()) { bolAllLoaded = false; }
				if (bolAllLoaded && CHANNEL == CHANNEL_04) { savePrefsLastInfo(); }
			}
			// Converts and saves the downloaded data while still on the background thread;
			// onPostExecute redraws the list.
			getChannelsData();
			// Return void
	        return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
	        // Update UI - Channel-List items (info, images, etc.)
			updateChannelListInfo();
			mNotifyLoading.setVisibility(View.GONE);
		}
	}
	/**
	 * onPreExecute draws placeholders. doInBackground only has the UI thread start
	 * DoGetChannelsInfoXML, whose onPreExecute touches views, so onPostExecute here does not wait
	 * for that fetch; the downloaded data is drawn by DoGetChannelsInfoXML.onPostExecute.
	 */
	private class	DoAsyncInit	extends		AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setDummyContent();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			runOnUiThread(new Runnable() { public void run() { tryDoGetChannelsInfoXML(); } });
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updateChannelListInfo();
			if (intSelectedChannel != NO_CHANNEL) {
				updateChannelDetailsInfo(intSelectedChannel);
			}

		}
	}
}
