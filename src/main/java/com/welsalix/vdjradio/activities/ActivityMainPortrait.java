/*
 * Drives a portrait screen for four radio channels: it lists one row per channel, fetches each
 * channel's XML feed and asks a service, by intent actions, to play, pause or stop a stream. On
 * resume it reads the selected and playing channel from the VirtualDJRadioVars singleton. It then
 * rebuilds rows from SharedPreferences when the last full fetch is recent, or else chains
 * DoAsyncInit into DoGetChannelsInfoXML to refetch all four channels. Channel numbers run from 0,
 * meaning none, to 4 and index parallel four-slot arrays that updateChannelListInfo turns into
 * rows. A connectivity receiver drives the network LED and reloads after a reconnect.
 */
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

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

public class ActivityMainPortrait extends Activity {

	private static final String TAG = "VDJR_MAIN_PORTRAIT";
	/**
	 * Channel numbers used throughout: 0 means no channel, and 1 to 4 pick a channel whose slot in
	 * every four-entry array is the number minus one.
	 */
	private static final int NO_CHANNEL = 0;
	private static final int CHANNEL_01 = 1;
	private static final int CHANNEL_02 = 2;
	private static final int CHANNEL_03 = 3;
	private static final int CHANNEL_04 = 4;
	/**
	 * Element names read from each channel feed: DJ data sits in current elements, and tracks sit
	 * in currentsong and track elements.
	 */
	private static final String KEY_DJ_CURRENT = "current";
	private static final String KEY_DJ_CURRENT_ID = "DJid";
	private static final String KEY_DJ_CURRENT_NAME = "DJName";
	private static final String KEY_DJ_CURRENT_COUNTRY = "country";
	private static final String KEY_DJ_CURRENT_COMMENT = "Comment";
	private static final String KEY_DJ_CURRENT_MUSICSTYLE = "MusicStyle";
	static final String KEY_TRACK_LIST_ITEM = "track";
	static final String KEY_TRACK_CURRENT = "currentsong";
	static final String KEY_TRACK_SONG_ID = "songid";
	static final String KEY_TRACK_ARTIST = "artist";
	static final String KEY_TRACK_SONG = "song";
	/**
	 * Banner URLs are the banner path, then a DJ id or a replay name, then .jpg. Flag URLs are the
	 * flag path, then a country, then .GIF; for example country FR gives flag path + FR + .GIF.
	 */
	private static final String URL_RADIO_PATH_IMAGES_FLAGS = "http://virtualdjradio.com/images/flags/";
	private static final String URL_RADIO_PATH_IMAGES_BANNER = "http://virtualdjradio.com/dj_banner/";
	private static final String URL_RADIO_PATH_IMAGES_FLAGS_EXTENSION = ".GIF";
	private static final String URL_RADIO_PATH_IMAGES_BANNER_EXTENSION = ".jpg";
	private static final String URL_RADIO_PATH_IMAGES_BANNER_REPLAY_SET = "no_banner";
	private static final String URL_RADIO_PATH_IMAGES_FLAGS_UNKNOWN = "UNKNOWN";
	/**
	 * playerPrepare picks one of these for channels 1 to 4 and hands it to the service as the
	 * intent data.
	 */
	private static final String URL_STREAM_CH01 = "http://virtualdjradio.com:8000/channel1.mp3";
	private static final String URL_STREAM_CH02 = "http://virtualdjradio.com:8000/channel2.mp3";
	private static final String URL_STREAM_CH03 = "http://virtualdjradio.com:8000/channel3.mp3";
	private static final String URL_STREAM_CH04 = "http://virtualdjradio.com:8000/channel4.mp3";
	/**
	 * Recorded in VirtualDJRadioVars as the current activity each time playback state is saved.
	 */
	private static final Integer TAG_CODE = 31;
	/**
	 * One hour, 60 × 60 × 1000 ms, the age limit used by calcRecentData.
	 */
	private static final Long HOUR_IN_MILLIS = 3600000L;
	private static final Integer SHOW_CHANELS = 1;
	private static final Integer SHOW_DETAILS = 2;
	/**
	 * Static, so the chosen drawables are shared by every instance of this class.
	 */
	public static Integer mPlayButtonImage = R.drawable.icon_player_play;
	public static Integer mVolumeThumbImage = R.drawable.fader_volume_thumb;
	public static final Integer ledGray = R.drawable.led_circle_gray;
	public static final Integer ledGreen = R.drawable.led_circle_green;
	public static final Integer ledCyan = R.drawable.led_circle_cyan;
	/**
	 * Each entry is the decimal form of a string resource ID, not the resource text. saveArray and
	 * loadArray use it as the key prefix for a channel's cached fields.
	 */
	public static final String[] channelsNames = { String.valueOf(R.string.ch01_name), String.valueOf(R.string.ch02_name),
																							String.valueOf(R.string.ch03_name), String.valueOf(R.string.ch04_name) };
	public static final Integer[] logo = { R.drawable.logo_ch01_vertical, R.drawable.logo_ch02_vertical,
																				R.drawable.logo_ch03_vertical, R.drawable.logo_ch04_vertical };
	/**
	 * Per-channel LED drawable read by updateChannelListInfo. UIrefreshSelectedChannelLED replaces
	 * the whole array, while setDummyContent greys it in place.
	 */
	public static Integer[] led_select = { R.drawable.led_circle_gray, R.drawable.led_circle_gray,
																				R.drawable.led_circle_gray, R.drawable.led_circle_gray };
	public static final Integer[] banner = { R.drawable.logo_ch01, R.drawable.logo_ch02, R.drawable.logo_ch03, R.drawable.logo_ch04 };
	
	private Context mContext;
	private ImageView ledNetworkStatus;
	private ImageView logoChannel;
	private RelativeLayout mNotifyLoading;
	/**
	 * Set by calcRecentData; true makes setScreenContent rebuild from preferences instead of
	 * fetching.
	 */
	private Boolean bolHasRecentData;
	/**
	 * True from onResume until the first connection-found event, which then skips its reload.
	 */
	private Boolean bolResume;
	/**
	 * Edge flags, so repeated broadcasts of the same connectivity state act only once.
	 */
	private Boolean isConnectionFound;
	private Boolean isConnectionLost;
	/**
	 * Channel shown and channel streaming, both 0 to 4. loadPrefsPlayback defaults them to 0, so
	 * the equals and switch calls made on them later do not meet null.
	 */
	private Integer intSelectedChannel;
	private Integer intPlayingChannel;
	/**
	 * Target of the latest play request, compared with intPlayingChannel to decide between start
	 * and stop.
	 */
	private Integer intSelectedChannelToPlay;
	private Button btnPlayer;
	/**
	 * Set by playerPrepare for channels 1 to 4 before playerStart parses it.
	 */
	String URL_STREAM_TO_PLAY = "http://radio.virtualdj.com/mp3player/stream2.php?foo=bar.mp3";
	/**
	 * Feed URL for DoGetChannelDataXML, set in its onPreExecute. DoGetChannelsInfoXML keeps its
	 * own field of the same name.
	 */
	private String URL_XML;
	/**
	 * Scratch values for one parsed element, overwritten for each element by the fetch tasks.
	 */
	private String XML_DJ_CURRENT_NAME;
	private String XML_DJ_CURRENT_COMMENT;
	private String XML_DJ_CURRENT_MUSICSTYLE;
	private String XML_DJ_CURRENT_COUNTRY;
	private Integer XML_DJ_CURRENT_ID;
	private String XML_CURRENT_ARTIST;
	private String XML_CURRENT_SONG;
	private Integer XML_CURRENT_SONG_ID;
	private Boolean XML_SET_LIVE;
	private ListView listView;
	private ListView listViewDetails;
	/**
	 * Six slots per channel, in this order: DJ name, set comment, music style, country, DJ id and
	 * live flag as text. They are filled from the feed cache or from preferences.
	 */
	private String[] channel01Data;
	private String[] channel02Data;
	private String[] channel03Data;
	private String[] channel04Data;
	/**
	 * Parallel four-slot arrays indexed by channel minus one and read by updateChannelListInfo.
	 * Every one it reads must be non-null with four entries before it runs.
	 */
	private String[] channelBannerURLs;
	private String[] channelCountryURLs;
	private String[] channelCountries;
	private String[] channelIDs;
	private String[] channelDJs;
	private String[] channelComments;
	private String[] channelMusicStyles;
	private Boolean[] channelSetLive;
	private String strCurrentDJimgURL;
	private String strCurrentDJimgID;
	private String strCurrentDJcountryURL;
	private String strCurrentDJcountryID;
	/**
	 * Per-channel replay banner name chosen inside procChannelBanner.
	 */
	private String URL_RADIO_PATH_IMAGES_BANNER_ACTUAL_SET = URL_RADIO_PATH_IMAGES_BANNER_REPLAY_SET;
	/**
	 * Display texts loaded in onCreate; they serve as fallbacks and are matched against feed
	 * values.
	 */
	private String dic_VDJR_NO_DJ;
	private String dic_VDJR_NO_CHANNEL;
	private String dic_VDJR_NO_SET_NAME;
	private String dic_VDJR_SET_REPLAY;
	private String dic_NO_Artist;
	private String dic_NO_Song;
	private String dic_VDJR_TRACK_NO_Artist;
	private String dic_VDJR_TRACK_NO_Song;
	/**
	 * Channel being fetched in the DoGetChannelsInfoXML loop.
	 */
	private Integer CHANNEL;
	private AudioManager audioManager = null;
	private List<ArrayChannelList> vdjrChannels;
	/**
	 * Two track lists: a one-row blank placeholder, and the fetched or cached list of the chosen
	 * channel.
	 */
	private List<ArrayTrackList> vdjrChannelDetailsEmpty;
	private List<ArrayTrackList> vdjrChannelDetails;
	/**
	 * Parsed entries of the channel the fetch loop is on; getChannelsData later reuses it to read
	 * each channel's cache.
	 */
	private List<ArrayChannelData> vdjrChannelInfo;
	/**
	 * Handles to the latest run of each task, kept so that a new run or onPause can cancel an
	 * unfinished one.
	 */
	private DoAsyncInit doAsyncInit;
	private DoGetChannelDataXML doGetChannelDataXML;
	private DoGetChannelsInfoXML doGetChannelsInfoXML;
	private DoPrefsContent doPrefsContent;
	/**
	 * Replaced in onCreate by URLs taken from string resources.
	 */
	private String URL_XML_CH01 = "http://";
	private String URL_XML_CH02 = "http://";
	private String URL_XML_CH03 = "http://";
	private String URL_XML_CH04 = "http://";

	private View.OnClickListener btnPlayerClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A tap plays or stops the selected channel through playerPrepare's toggle. Nothing
			// happens when no channel is selected.
			if (intSelectedChannel != NO_CHANNEL) {
				playerPrepare(intSelectedChannel);
			}
		};
	};

	private View.OnLongClickListener btnPlayerClickLongListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			// A long press only stops. Returning true consumes the event, so no click follows it.
			if (intPlayingChannel != NO_CHANNEL) {
				playerStop();
			}
			return true;
		};
	};

	BroadcastReceiver networkStateReceiverAppMain = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// EXTRA_NO_CONNECTIVITY defaults to false, so a broadcast without it counts as
			// connected.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (!noConnectivity) {
				onConnectionFound();
			} else {
				onConnectionLost();
			}
		}
	};

	// --------------- ON CREATE / ON (RE)START ---------------------------------------------
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portrait_main);
		// Hardware volume keys adjust the music stream while this screen is shown, the same stream
		// the seek bar controls.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		dic_VDJR_NO_DJ = getResources().getString(R.string.vdjr_no_dj);
		dic_VDJR_NO_CHANNEL = getResources().getString(R.string.vdjr_no_channel);
		dic_VDJR_NO_SET_NAME = getResources().getString(R.string.vdjr_no_session_name);
		dic_VDJR_SET_REPLAY = getResources().getString(R.string.vdjr_set_replay);
		dic_NO_Artist = getResources().getString(R.string.dic_no_artist_detail);
		dic_NO_Song = getResources().getString(R.string.dic_no_song_detail);
		dic_VDJR_TRACK_NO_Artist = getResources().getString(R.string.vdjr_wrong_song_info);
		dic_VDJR_TRACK_NO_Song = getResources().getString(R.string.vdjr_please_fix_tracks);
		// String.format with no arguments returns the text as it is, unless the text holds %
		// sequences, which would be parsed as format specifiers.
		URL_XML_CH01 = String.format(getResources().getString(R.string.url_xml_ch01));
		URL_XML_CH02 = String.format(getResources().getString(R.string.url_xml_ch02));
		URL_XML_CH03 = String.format(getResources().getString(R.string.url_xml_ch03));
		URL_XML_CH04 = String.format(getResources().getString(R.string.url_xml_ch04));
	}

	public void onResume() {
		super.onResume();
		// The layout is inflated again and every view reference is looked up anew on each resume.
		setContentView(R.layout.activity_portrait_main);
		mContext = getApplicationContext();
		// Set before the receiver is registered, so a connection-found event arriving right after
		// registration skips the reload that setScreenContent below already does.
		bolResume = true;
		bolHasRecentData = false;
		isConnectionLost = false;
		isConnectionFound = false;
		btnPlayer = (Button) findViewById(R.id.btn_player_play);
		ledNetworkStatus = (ImageView) findViewById(R.id.led_network_status);
		logoChannel = (ImageView) findViewById(R.id.img_logo_channel);
		mNotifyLoading = (RelativeLayout) findViewById(R.id.ntf_loading);
		btnPlayer.setOnClickListener(btnPlayerClickListener);
		btnPlayer.setOnLongClickListener(btnPlayerClickLongListener);
		// The thumb follows the playing channel that loadPrefsPlayback reads.
		loadPrefsPlayback();
		initControls();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiverAppMain, filter);
		// Runs last, after views and channel numbers are set, since it fills the list and sets the
		// play button.
		setScreenContent();
	}

	protected void onPause() {
		super.onPause();
		// A null value would throw when unboxed by the comparison below, so it is defaulted first.
		if (intPlayingChannel == null) {
			intPlayingChannel = NO_CHANNEL;
		}
		// The receiver stays registered while a channel plays and is otherwise dropped here.
		// onDestroy drops it in every case.
		if (intPlayingChannel < 1) {
			unregisterReceiverNetworkState();
		}
		savePrefsPlayback();

		// Unfinished tasks are cancelled here; a cancelled AsyncTask skips onPostExecute, so their
		// list and button updates do not run on a paused screen.
		if (doAsyncInit != null && doAsyncInit.getStatus() != AsyncTask.Status.FINISHED) {
			doAsyncInit.cancel(true);
		}
		if (doGetChannelsInfoXML != null && doGetChannelsInfoXML.getStatus() != AsyncTask.Status.FINISHED) {
			doGetChannelsInfoXML.cancel(true);
		}
		if (doGetChannelDataXML != null && doGetChannelDataXML.getStatus() != AsyncTask.Status.FINISHED) {
			doGetChannelDataXML.cancel(true);
		}
		if (doPrefsContent != null && doPrefsContent.getStatus() != AsyncTask.Status.FINISHED) {
			doPrefsContent.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		// The helper swallows the error raised when onPause has already unregistered the receiver.
		unregisterReceiverNetworkState();
		savePrefsPlayback();
		super.onDestroy();
	}

	private void initControls() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The thumb drawable follows the playing channel: 0 or null keeps the plain thumb, and 1
		// to 4 pick that channel's own drawable.
		mVolumeThumbImage = R.drawable.fader_volume_thumb;
		if (intPlayingChannel != null) {
			switch (intPlayingChannel) {
				case NO_CHANNEL:
					mVolumeThumbImage = R.drawable.fader_volume_thumb;
					break;
				case CHANNEL_01:
					mVolumeThumbImage = R.drawable.fader_volume_thumb_ch01;
					break;
				case CHANNEL_02:
					mVolumeThumbImage = R.drawable.fader_volume_thumb_ch02;
					break;
				case CHANNEL_03:
					mVolumeThumbImage = R.drawable.fader_volume_thumb_ch03;
					break;
				case CHANNEL_04:
					mVolumeThumbImage = R.drawable.fader_volume_thumb_ch04;
					break;
			}
		} else {
			mVolumeThumbImage = R.drawable.fader_volume_thumb;
		}
		VerticalSeekBar volumeControl = (VerticalSeekBar) findViewById(R.id.sek_volume);
		// The bar spans the device's music stream range and starts at its current level.
		volumeControl.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeControl.setProgress(index);
		volumeControl.setThumb(getResources().getDrawable(mVolumeThumbImage));
		try {
			// The listener is attached after setProgress, so the starting position is not written
			// back to the stream.
			volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar arg0) {
				}

				public void onStartTrackingTouch(SeekBar arg0) {
				}

				public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
					// Flags 0 change the volume without showing the system volume UI.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterReceiverNetworkState() {
		try {
			// unregisterReceiver throws when the receiver is not registered. The catch absorbs
			// that, so calls from both onPause and onDestroy go through.
			unregisterReceiver(networkStateReceiverAppMain);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Startup chain used when no recent cache exists: placeholder rows first, then the feed fetch
	 * task.
	 */
	private class DoAsyncInit extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setDummyContent();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The nested task starts on the UI thread, since its onPreExecute touches views. Its
			// execute() returns at once. The onPostExecute below therefore runs before the channel
			// XML has been read, and the nested task's own onPostExecute refreshes the list
			// afterwards.
			runOnUiThread(new Runnable() { public void run() { tryDoGetChannelsInfoXML(); } });
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Rebuilds rows from the placeholder arrays and sets the play button for the restored
			// channels.
			updateChannelListInfo();
			UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);
		}
	}

	/**
	 * Fetches all four channel feeds in one background pass and turns the first DJ entry of each
	 * channel into row data.
	 */
	private class DoGetChannelsInfoXML extends AsyncTask<Void, Void, Void> {
		// The loop's own URL, so a track fetch chosen meanwhile keeps the screen's URL_XML.
		private String URL_XML;
		// Cleared by a channel whose fetch failed, so the timestamp is left as it was.
		private boolean bolAllLoaded = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading overlay stays up until onPostExecute hides it.
			mNotifyLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The channels are fetched one after another, in order 1 to 4, through the shared
			// field CHANNEL and the task's URL_XML. Each channel gets a new list, so a failed fetch stores
			// an empty list for that channel.
			for (int c = 0; c < 4; c++) {
				CHANNEL = c + 1;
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
				vdjrChannelInfo = new ArrayList<ArrayChannelData>();
				try {
					XMLParser parser = new XMLParser();
					String xml = parser.getXmlFromUrl(URL_XML);
					Document doc = parser.getDomElement(xml);
					NodeList nl = doc.getElementsByTagName(KEY_DJ_CURRENT);
					// Each current element becomes one ArrayChannelData. Each field has its own
					// try, so a missing value takes its fallback without losing the other fields.
					for (int i = 0; i < nl.getLength(); i++) {
						Element e = (Element) nl.item(i);
						try {
							XML_DJ_CURRENT_NAME = parser.getValue(e, KEY_DJ_CURRENT_NAME);
						} catch (Exception ex) {
							XML_DJ_CURRENT_NAME = dic_VDJR_NO_DJ;
							ex.printStackTrace();
						}
						try {
							XML_DJ_CURRENT_COMMENT = parser.getValue(e, KEY_DJ_CURRENT_COMMENT);
						} catch (Exception ex) {
							XML_DJ_CURRENT_COMMENT = dic_VDJR_NO_SET_NAME;
							ex.printStackTrace();
						}
						// A comment that is null or empty also shows the no-set-name text.
						if (XML_DJ_CURRENT_COMMENT == null || XML_DJ_CURRENT_COMMENT.equals("")) {
							XML_DJ_CURRENT_COMMENT = dic_VDJR_NO_SET_NAME;
						}
						// A set counts as live when its style text differs from the replay text,
						// so a style of House gives true and the replay text gives false. A style
						// that fails to read stores the no-DJ text and leaves live false.
						XML_SET_LIVE = false;
						try {
							XML_DJ_CURRENT_MUSICSTYLE = parser.getValue(e, KEY_DJ_CURRENT_MUSICSTYLE);
							if (!XML_DJ_CURRENT_MUSICSTYLE.equals(dic_VDJR_SET_REPLAY)) {
								XML_SET_LIVE = true;
							}
						} catch (Exception ex) {
							XML_DJ_CURRENT_MUSICSTYLE = dic_VDJR_NO_DJ;
							ex.printStackTrace();
						}
						try {
							XML_DJ_CURRENT_COUNTRY = parser.getValue(e, KEY_DJ_CURRENT_COUNTRY);
						} catch (Exception ex) {
							XML_DJ_CURRENT_COUNTRY = dic_VDJR_NO_CHANNEL;
							ex.printStackTrace();
						}
						try {
							// A missing or non-numeric id becomes 0, which procChannelBanner later
							// maps to the channel's replay banner.
							XML_DJ_CURRENT_ID = Integer.valueOf(parser.getValue(e, KEY_DJ_CURRENT_ID));
						} catch (Exception ex) {
							XML_DJ_CURRENT_ID = 0;
							ex.printStackTrace();
						}
						ArrayChannelData item = new ArrayChannelData(XML_DJ_CURRENT_NAME, XML_DJ_CURRENT_COMMENT,
																							XML_DJ_CURRENT_MUSICSTYLE, XML_DJ_CURRENT_COUNTRY,
																							XML_DJ_CURRENT_ID,
																							XML_SET_LIVE);
						vdjrChannelInfo.add(item);
					}
				} catch (Throwable x) {
				}

				VirtualDJRadioVars appvarSaveValues = VirtualDJRadioVars.getInstance();
				// The current-channel slot is overwritten on every pass, so after the loop it
				// holds channel 4.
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
				}
				// Errors above are swallowed; the timestamp is stamped after channel 4, only when
				// all four channels loaded.
				if (vdjrChannelInfo.isEmpty()) {
					bolAllLoaded = false;
				}
				if (bolAllLoaded && CHANNEL == CHANNEL_04) {
					savePrefsLastInfo();
				}
			}
			// Runs on the worker thread after all four passes. It reads back the per-channel lists
			// just stored and writes them to preferences.
			getChannelsData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Rebuilds rows from the arrays getChannelsData derived, then hides the overlay.
			updateChannelListInfo();
			mNotifyLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches one channel's feed for its track list, caches the list in the singleton and opens
	 * the details screen.
	 */
	private class DoGetChannelDataXML extends AsyncTask<Void, Void, Void> {
		Integer intCurrentSongID = -1;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the fetch: it refreshes LEDs and logo, shows a blank
			// track row and picks the selected channel's feed URL. With no channel selected,
			// URL_XML keeps its earlier value.
			UIrefreshSelectedChannel(intSelectedChannel, intPlayingChannel);
			updateChannelDetailsInfoEMPTY();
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
			// Each run starts a new list and downloads the same feed twice, first for currentsong
			// elements and then for track elements, so a current song comes before the rest.
			vdjrChannelDetails = new ArrayList<ArrayTrackList>();
			try {
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(URL_XML);
				Document doc = parser.getDomElement(xml);
				NodeList nl = doc.getElementsByTagName(KEY_TRACK_CURRENT);
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					try {
						XML_CURRENT_ARTIST = parser.getValue(e, KEY_TRACK_ARTIST);
					} catch (Exception ex) {
						XML_CURRENT_ARTIST = dic_NO_Artist;
						ex.printStackTrace();
					}
					try {
						XML_CURRENT_SONG = parser.getValue(e, KEY_TRACK_SONG);
					} catch (Exception ex) {
						XML_CURRENT_SONG = dic_NO_Song;
						ex.printStackTrace();
					}
					try {
						XML_CURRENT_SONG_ID = Integer.valueOf(parser.getValue(e, KEY_TRACK_SONG_ID));
					} catch (Exception ex) {
						XML_CURRENT_SONG_ID = 0;
						ex.printStackTrace();
					}
					// Replaces null and placeholder texts before the row is stored.
					checkNulls();
					ArrayTrackList item = new ArrayTrackList(XML_CURRENT_ARTIST, XML_CURRENT_SONG, XML_CURRENT_SONG_ID);
					vdjrChannelDetails.add(item);
				}
			} catch (Throwable x) {
			}
			// Second download of the same URL. A failure here keeps the rows the first pass
			// already added.
			try {
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(URL_XML);
				Document doc = parser.getDomElement(xml);
				NodeList nl = doc.getElementsByTagName(KEY_TRACK_LIST_ITEM);
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					try {
						XML_CURRENT_ARTIST = parser.getValue(e, KEY_TRACK_ARTIST);
					} catch (Exception ex) {
						XML_CURRENT_ARTIST = dic_NO_Artist;
						ex.printStackTrace();
					}
					try {
						XML_CURRENT_SONG = parser.getValue(e, KEY_TRACK_SONG);
					} catch (Exception ex) {
						XML_CURRENT_SONG = dic_NO_Song;
						ex.printStackTrace();
					}
					try {
						XML_CURRENT_SONG_ID = Integer.valueOf(parser.getValue(e, KEY_TRACK_SONG_ID));
					} catch (Exception ex) {
						XML_CURRENT_SONG_ID = 0;
						ex.printStackTrace();
					}
					checkNulls();
					ArrayTrackList item = new ArrayTrackList(XML_CURRENT_ARTIST, XML_CURRENT_SONG, XML_CURRENT_SONG_ID);
					vdjrChannelDetails.add(item);
				}
			} catch (Throwable x) {
			}

			VirtualDJRadioVars appvarSaveValues = VirtualDJRadioVars.getInstance();
			// Stored both as the current playlist and in the channel's own slot; channel 0 updates
			// only the current one.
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
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Sets the button, then opens the details activity for the selected channel.
			UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);
			updateChannelDetailsInfo(intSelectedChannel);
		}
	}

	/**
	 * Path taken for recent data: it rebuilds rows from values cached in preferences and uses no
	 * network.
	 */
	private class DoPrefsContent extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setDummyContent();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Loads the six-field arrays, derives banner and flag URLs, then takes the selected
			// channel's cached playlist from the singleton.
			getChannelsDataFromPrefs();
			getChannelsDetails(intSelectedChannel);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updateChannelListInfo();
		}
	}

	private void tryDoAsyncInit() {
		// An AsyncTask runs only once, so each attempt cancels any unfinished run and builds a new
		// task.
		if (doAsyncInit != null && doAsyncInit.getStatus() != AsyncTask.Status.FINISHED) {
			doAsyncInit.cancel(true);
		}
		if (isOnline()) {
			doAsyncInit = new DoAsyncInit();
			doAsyncInit.execute();
		} else {
			// Offline, the rows show placeholders. After a connection-lost event has cleared
			// bolResume, the next connection-found event retries through setScreenContent.
			setDummyContent();
		}
	}

	private void tryDoGetChannelsInfoXML() {
		if (doGetChannelsInfoXML != null && doGetChannelsInfoXML.getStatus() != AsyncTask.Status.FINISHED) {
			doGetChannelsInfoXML.cancel(true);
		}
		// Offline, nothing starts, though the previous run is still cancelled.
		if (isOnline()) {
			doGetChannelsInfoXML = new DoGetChannelsInfoXML();
			doGetChannelsInfoXML.execute();
		}
	}

	private void tryDoGetChannelDataXML() {
		if (doGetChannelDataXML != null && doGetChannelDataXML.getStatus() != AsyncTask.Status.FINISHED) {
			doGetChannelDataXML.cancel(true);
		}
		if (isOnline()) {
			doGetChannelDataXML = new DoGetChannelDataXML();
			doGetChannelDataXML.execute();
		}
	}

	private void setScreenContent() {
		// Uses cached rows when the last full fetch is recent and a network fetch otherwise; the
		// play button is refreshed either way.
		if (bolHasRecentData) {
			setPrefsContent();
		} else {
			tryDoAsyncInit();
		}
		UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);
	}

	private void setDummyContent() {
		// Every channel gets the replay banner (banner path + no_banner + .jpg) and the UNKNOWN
		// flag.
		String URL_BANNER_DUMMY = URL_RADIO_PATH_IMAGES_BANNER + URL_RADIO_PATH_IMAGES_BANNER_REPLAY_SET + URL_RADIO_PATH_IMAGES_BANNER_EXTENSION;
		String URL_FLAGS_DUMMY = URL_RADIO_PATH_IMAGES_FLAGS + URL_RADIO_PATH_IMAGES_FLAGS_UNKNOWN + URL_RADIO_PATH_IMAGES_FLAGS_EXTENSION;
		channelBannerURLs = new String[4];
		channelCountryURLs = new String[4];
		channelDJs = new String[4];
		channelComments = new String[4];
		channelMusicStyles = new String[4];
		channelSetLive = new Boolean[4];
		// All four slots are filled, so updateChannelListInfo finds each array it reads populated.
		// The LEDs are greyed in the shared static array.
		for (int i = 0; i < 4; i++) {
			led_select[i] = ledGray;
			channelBannerURLs[i] = URL_BANNER_DUMMY;
			channelCountryURLs[i] = URL_FLAGS_DUMMY;
			channelDJs[i] = dic_VDJR_NO_DJ;
			channelComments[i] = dic_VDJR_NO_SET_NAME;
			channelMusicStyles[i] = dic_VDJR_SET_REPLAY;
			channelSetLive[i] = false;
		}
		updateChannelListInfo();
	}

	private void setPrefsContent() {
		// Same cancel-and-recreate pattern as the fetch tasks, but with no online check, since it
		// reads only preferences and the singleton.
		if (doPrefsContent != null && doPrefsContent.getStatus() != AsyncTask.Status.FINISHED) {
			doPrefsContent.cancel(true);
		}
		doPrefsContent = new DoPrefsContent();
		doPrefsContent.execute();
	}

	// --------------- XML ------------------------------------------------------------------
	private void xmlLoad(Integer iChannelS, Integer iChannelP) {
		intSelectedChannel = iChannelS;
		intPlayingChannel = iChannelP;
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

	// ---------------------------------------------------------------------------------------------------------------------

	public void getChannelsData() {
		// Copies the first cached entry of each channel into that channel's six-field array, saves
		// it to preferences and finally derives the display arrays.
		ArrayChannelData mChannelList;
		int i;
		int tChannel;

		for (i = 0; i < 4; i++) {
			tChannel = i + 1;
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
			}
			try {
				// Only the first <current> element of each channel is used. An empty list throws
				// here, and the continue below goes on to the next channel, so this one keeps its
				// previous data.
				mChannelList = vdjrChannelInfo.get(0);
				switch (tChannel) {
					case CHANNEL_01:
						// dj_id and set_live are stored as text, for example 0 and false.
						// procChannelBanner and procXMLdataChannels parse them back.
						channel01Data = new String[] { mChannelList.dj_name, mChannelList.set_comment, mChannelList.set_style, mChannelList.dj_country, String.valueOf(mChannelList.dj_id), String.valueOf(mChannelList.set_live) };
						saveArray(channel01Data, channelsNames[i]);
						break;
					case CHANNEL_02:
						channel02Data = new String[] { mChannelList.dj_name, mChannelList.set_comment, mChannelList.set_style, mChannelList.dj_country, String.valueOf(mChannelList.dj_id), String.valueOf(mChannelList.set_live) };
						saveArray(channel02Data, channelsNames[i]);
						break;
					case CHANNEL_03:
						channel03Data = new String[] { mChannelList.dj_name, mChannelList.set_comment, mChannelList.set_style, mChannelList.dj_country, String.valueOf(mChannelList.dj_id), String.valueOf(mChannelList.set_live) };
						saveArray(channel03Data, channelsNames[i]);
						break;
					case CHANNEL_04:
						channel04Data = new String[] { mChannelList.dj_name, mChannelList.set_comment, mChannelList.set_style, mChannelList.dj_country, String.valueOf(mChannelList.dj_id), String.valueOf(mChannelList.set_live) };
						saveArray(channel04Data, channelsNames[i]);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
		}
		procXMLdataChannels();
	}

	/**
	 * Keys never saved give a size of 0 and an empty array. Indexing that array then fails in
	 * procXMLdataChannels, so the previous display arrays stay.
	 */
	private void getChannelsDataFromPrefs() {
		for (int i = 0; i < 4; i++) {
			int tChannel = i + 1;
			switch (tChannel) {
				case CHANNEL_01:
					channel01Data = loadArray(channelsNames[i]);
					break;
				case CHANNEL_02:
					channel02Data = loadArray(channelsNames[i]);
					break;
				case CHANNEL_03:
					channel03Data = loadArray(channelsNames[i]);
					break;
				case CHANNEL_04:
					channel04Data = loadArray(channelsNames[i]);
					break;
			}
		}
		procXMLdataChannels();
	}

	/**
	 * Also makes iChannel the selected channel, so the call from playerStart moves the selection
	 * to the playing channel. Only channels 1 to 4 swap in a cached playlist; other values keep
	 * the current list.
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
		}
	}

	/**
	 * Each field has its own try. If any channel array is null or too short, that field keeps its
	 * previous four-slot array while the others still update.
	 */
	private void procXMLdataChannels() {
		try {
			channelDJs = new String[] { channel01Data[0], channel02Data[0], channel03Data[0], channel04Data[0] };
		} catch (Exception e) {
		}
		try {
			channelComments = new String[] { channel01Data[1], channel02Data[1], channel03Data[1], channel04Data[1] };
		} catch (Exception e) {
		}
		try {
			channelMusicStyles = new String[] { channel01Data[2], channel02Data[2], channel03Data[2], channel04Data[2] };
		} catch (Exception e) {
		}
		try {
			channelCountries = new String[] { channel01Data[3], channel02Data[3], channel03Data[3], channel04Data[3] };
		} catch (Exception e) {
		}
		try {
			channelIDs = new String[] { channel01Data[4], channel02Data[4], channel03Data[4], channel04Data[4] };
		} catch (Exception e) {
		}
		try {
			// Boolean.valueOf gives true only for the text true, in any case; null or any other
			// text gives false.
			channelSetLive = new Boolean[] { Boolean.valueOf(channel01Data[5]), Boolean.valueOf(channel02Data[5]), Boolean.valueOf(channel03Data[5]), Boolean.valueOf(channel04Data[5]) };
		} catch (Exception e) {
		}
		procChannelBanner();
		procDJCountryFlag();
	}

	private void procChannelBanner() {
		Integer intCurrentDJimg;
		channelBannerURLs = new String[4];
		for (int i = 0; i < 4; i++) {
			int tChannel = i + 1;
			try {
				// A null channelIDs throws here, and the channel takes id 0.
				strCurrentDJimgID = channelIDs[i];
			} catch (Exception e) {
				strCurrentDJimgID = "0";
				e.printStackTrace();
			}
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
			intCurrentDJimg = 0;
			try {
				intCurrentDJimg = Integer.parseInt(strCurrentDJimgID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An id that is 0, null or not a number falls back to replay_chN. For example, channel
			// 2 with id 0 gives banner path + replay_ch2 + .jpg, while id 1234 gives banner path +
			// 1234 + .jpg.
			if (intCurrentDJimg == 0) {
				strCurrentDJimgID = URL_RADIO_PATH_IMAGES_BANNER_ACTUAL_SET;
			}
			strCurrentDJimgURL = URL_RADIO_PATH_IMAGES_BANNER + strCurrentDJimgID +
					URL_RADIO_PATH_IMAGES_BANNER_EXTENSION;
			channelBannerURLs[i] = strCurrentDJimgURL;
		}
	}

	private void procDJCountryFlag() {
		channelCountryURLs = new String[4];
		// Local copy of the same no-channel text the field holds.
		String dic_VDJR_NO_CHANNEL = getString(R.string.vdjr_no_channel);
		for (int i = 0; i < 4; i++) {
			try {
				// A missing countries array counts as no channel.
				strCurrentDJcountryID = channelCountries[i];
			} catch (Exception e) {
				strCurrentDJcountryID = dic_VDJR_NO_CHANNEL;
				e.printStackTrace();
			}
			// The text null, an empty string or the no-channel text all map to the UNKNOWN flag.
			if (strCurrentDJcountryID.equals("null") || strCurrentDJcountryID.isEmpty() || strCurrentDJcountryID
					.equals(dic_VDJR_NO_CHANNEL)) {
				strCurrentDJcountryID = URL_RADIO_PATH_IMAGES_FLAGS_UNKNOWN;
			}
			strCurrentDJcountryURL = URL_RADIO_PATH_IMAGES_FLAGS + strCurrentDJcountryID + URL_RADIO_PATH_IMAGES_FLAGS_EXTENSION;
			channelCountryURLs[i] = strCurrentDJcountryURL;
		}
	}

	// --------------- UI RELATED METHODS ---------------------------------------------
	private void UIrefreshPlayButton(Integer iChannelS, Integer iChannelP) {
		intSelectedChannel = iChannelS;
		intPlayingChannel = iChannelP;
		savePrefsPlayback();
		// Reset first, so channel 0, which no switch case matches, shows the plain play icon.
		mPlayButtonImage = R.drawable.icon_player_play;
		// A pause icon shows when the selected channel is the one playing, and a play icon
		// otherwise. For example, selected 2 with playing 2 gives pause_ch02, and selected 3 with
		// playing 2 gives play_ch03.
		if (intSelectedChannel.equals(intPlayingChannel)) {
			UIrefreshPlayButtonPauseMe(intPlayingChannel);
		} else {
			UIrefreshPlayButtonPlayMe(intSelectedChannel);
		}
	}

	private void UIrefreshPlayButtonPauseMe(Integer iChannel) {
		intPlayingChannel = iChannel;
		if (intPlayingChannel != null) {
			switch (intPlayingChannel) {
				case CHANNEL_01:
					mPlayButtonImage = R.drawable.icon_player_pause_ch01;
					break;
				case CHANNEL_02:
					mPlayButtonImage = R.drawable.icon_player_pause_ch02;
					break;
				case CHANNEL_03:
					mPlayButtonImage = R.drawable.icon_player_pause_ch03;
					break;
				case CHANNEL_04:
					mPlayButtonImage = R.drawable.icon_player_pause_ch04;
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
					mPlayButtonImage = R.drawable.icon_player_play_ch01;
					break;
				case CHANNEL_02:
					mPlayButtonImage = R.drawable.icon_player_play_ch02;
					break;
				case CHANNEL_03:
					mPlayButtonImage = R.drawable.icon_player_play_ch03;
					break;
				case CHANNEL_04:
					mPlayButtonImage = R.drawable.icon_player_play_ch04;
					break;
			}
		}
		btnPlayer.setBackgroundResource(mPlayButtonImage);
	}

	private void UIrefreshSelectedChannel(Integer iChannelS, Integer iChannelP) {
		intSelectedChannel = iChannelS;
		intPlayingChannel = iChannelP;
		savePrefsPlayback();
		UIrefreshSelectedChannelLED(intSelectedChannel, intPlayingChannel);
		UIrefreshSelectedChannelLOGO(intSelectedChannel);
	}

	private void UIrefreshSelectedChannelLED(Integer iChannelS, Integer iChannelP) {
		intSelectedChannel = iChannelS;
		intPlayingChannel = iChannelP;
		// All LEDs start grey, the selected channel turns green, then the playing channel turns
		// cyan, which wins when the two match. For example, selected 1 with playing 3 gives green,
		// grey, cyan, grey.
		int led_ch_01 = ledGray;
		int led_ch_02 = ledGray;
		int led_ch_03 = ledGray;
		int led_ch_04 = ledGray;
		switch (intSelectedChannel) {
			case CHANNEL_01:
				led_ch_01 = ledGreen;
				break;
			case CHANNEL_02:
				led_ch_02 = ledGreen;
				break;
			case CHANNEL_03:
				led_ch_03 = ledGreen;
				break;
			case CHANNEL_04:
				led_ch_04 = ledGreen;
				break;
		}
		switch (intPlayingChannel) {
			case CHANNEL_01:
				led_ch_01 = ledCyan;
				break;
			case CHANNEL_02:
				led_ch_02 = ledCyan;
				break;
			case CHANNEL_03:
				led_ch_03 = ledCyan;
				break;
			case CHANNEL_04:
				led_ch_04 = ledCyan;
				break;
		}
		// A new array replaces the static one, and the rows are rebuilt to show it.
		led_select = new Integer[] { led_ch_01, led_ch_02, led_ch_03, led_ch_04 };
		updateChannelListInfo();
	}

	private void UIrefreshSelectedChannelLOGO(Integer iChannel) {
		intSelectedChannel = iChannel;
		// Channel 0 shows the generic logo; channels 1 to 4 show their banner drawable.
		Integer mLogoChannelImage = R.drawable.logo_vdjr;
		switch (intSelectedChannel) {
			case CHANNEL_01:
				mLogoChannelImage = banner[0];
				break;
			case CHANNEL_02:
				mLogoChannelImage = banner[1];
				break;
			case CHANNEL_03:
				mLogoChannelImage = banner[2];
				break;
			case CHANNEL_04:
				mLogoChannelImage = banner[3];
				break;
		}
		logoChannel.setBackgroundResource(mLogoChannelImage);
	}

	public void updateChannelListInfo() {
		// Builds one row per channel name, four in all, taking index i from each parallel array; a
		// null or shorter array throws here. A new adapter replaces the old one on every call.
		vdjrChannels = new ArrayList<ArrayChannelList>();
		for (int i = 0; i < channelsNames.length; i++) {
			ArrayChannelList item = new ArrayChannelList(logo[i], led_select[i], banner[i], channelBannerURLs[i], 0, channelCountryURLs[i], channelDJs[i], channelComments[i],
																						channelMusicStyles[i], channelSetLive[i]);
			vdjrChannels.add(item);
		}
		listView = (ListView) findViewById(R.id.main_channels_list);
		AdapterChannelList adapter = new AdapterChannelList(this, this, R.layout.list_channel_row, vdjrChannels);
		listView.setAdapter(adapter);
	}

	private void updateChannelDetailsInfo(Integer iChannel) {
		intSelectedChannel = iChannel;
		Intent intent = new Intent();
		intent.setClass(this, ActivityMainPortraitDetails.class);
		// Only the channel number travels in the intent, under the key channel.
		intent.putExtra("channel", intSelectedChannel);
		startActivity(intent);
	}

	private void updateChannelDetailsInfoFILL(Integer iChannel) {
		intSelectedChannel = iChannel;
		listViewDetails = (ListView) findViewById(R.id.channel_details_tracks);
		AdapterTrackList adapter = new AdapterTrackList(this, this, R.layout.list_track_row, vdjrChannelDetails);
		listViewDetails.setAdapter(adapter);
	}

	private void updateChannelDetailsInfoEMPTY() {
		vdjrChannelDetailsEmpty = new ArrayList<ArrayTrackList>();
		// A single blank row with song id -1 clears the track list while the fetch runs.
		ArrayTrackList itemEmpty = new ArrayTrackList("", "", -1);
		vdjrChannelDetailsEmpty.add(itemEmpty);
		listViewDetails = (ListView) findViewById(R.id.channel_details_tracks);
		AdapterTrackList adapter = new AdapterTrackList(this, this, R.layout.list_track_row, vdjrChannelDetailsEmpty);
		listViewDetails.setAdapter(adapter);
	}

	private void updateScreen(Integer iShow) {
	}

	// --------------- ON CHANNEL SELECTED --------------------------------------------------
	public void channelToShow(Integer iChannel) {
		// Selecting a channel saves it and fetches its tracks. Offline, nothing is fetched and the
		// details screen does not open.
		intSelectedChannel = iChannel;
		savePrefsPlayback();
		tryDoGetChannelDataXML();
	}

	// --------------- PLAYER METHODS -------------------------------------------------
	public void channelToPlay(Integer iChannel) {
		intSelectedChannelToPlay = iChannel;
		// The loading icon stays until playerStart or playerStop sets the play button again.
		mPlayButtonImage = R.drawable.icon_player_loading;
		btnPlayer.setBackgroundResource(mPlayButtonImage);
		playerPrepare(intSelectedChannelToPlay);
	}

	public void playerPrepare(Integer iChannel) {
		intSelectedChannelToPlay = iChannel;
		// Offline, a play request stops playback instead.
		if (!isOnline()) {
			playerStop();
		} else {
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
			}
			// PAUSE is sent first, whichever way the toggle below goes.
			startService(new Intent("com.welsalix.vdjradio.action.PAUSE").setPackage(getPackageName()));
			if (intPlayingChannel == null) {
				intPlayingChannel = NO_CHANNEL;
			}
			// Asking for the channel already playing stops it, and any other channel starts. For
			// example, with 3 playing, a request for 3 stops and a request for 1 starts channel 1.
			if (intSelectedChannelToPlay.equals(intPlayingChannel)) {
				playerStop();
			} else {
				playerStart();
			}
		}
	}

	private void playerStart() {
		// The stream URL travels as the intent data of the URL action.
		Intent i = new Intent("com.welsalix.vdjradio.action.URL").setPackage(getPackageName());
		Uri uri = Uri.parse(URL_STREAM_TO_PLAY);
		i.setData(uri);
		startService(i);
		// The channel counts as playing as soon as the request is sent.
		intPlayingChannel = intSelectedChannelToPlay;
		UIrefreshSelectedChannel(intSelectedChannel, intPlayingChannel);
		UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);
		savePrefsPlayback();
		if (isOnline()) {
			// Loads the new channel's cached playlist, which also makes it the selected channel.
			getChannelsDetails(intPlayingChannel);
		}
	}

	private void playerStop() {
		startService(new Intent("com.welsalix.vdjradio.action.STOP").setPackage(getPackageName()));
		// Channel 0 clears the cyan LED and returns the button to the selected channel's play
		// icon.
		intPlayingChannel = NO_CHANNEL;
		UIrefreshSelectedChannel(intSelectedChannel, intPlayingChannel);
		UIrefreshPlayButton(intSelectedChannel, intPlayingChannel);
		savePrefsPlayback();
	}

	private void checkNulls() {
		// Null fields, or the placeholder texts held in dic_VDJR_TRACK_NO_Artist and
		// dic_VDJR_TRACK_NO_Song, become the local no-artist and no-song texts. A null id becomes
		// 0.
		if (XML_CURRENT_ARTIST != null) {
			if (XML_CURRENT_ARTIST.equals(dic_VDJR_TRACK_NO_Artist)) {
				XML_CURRENT_ARTIST = dic_NO_Artist;
			}
		} else {
			XML_CURRENT_ARTIST = dic_NO_Artist;
		}
		if (XML_CURRENT_SONG != null) {
			if (XML_CURRENT_SONG.equals(dic_VDJR_TRACK_NO_Song)) {
				XML_CURRENT_SONG = dic_NO_Song;
			}
		} else {
			XML_CURRENT_SONG = dic_NO_Song;
		}
		if (XML_CURRENT_SONG_ID == null) {
			XML_CURRENT_SONG_ID = 0;
		}
	}

	// --------------- TIME METHODS ---------------------------------------------------
	private void calcRecentData(Long dtmLastInfo) {
		// Data counts as recent when it is under an hour old and falls in the same clock hour. A
		// last fetch at 10:50 checked at 11:10 is 20 minutes old but the hours differ, so it is
		// not recent; 10:05 checked at 10:55 is recent. A stored 0 is far older than an hour.
		Long dtmRightNow = System.currentTimeMillis();
		Long dtmDatesDif = dtmRightNow - dtmLastInfo;
		DateFormat formatter = new SimpleDateFormat("HH");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dtmRightNow);
		// Hours are 0 to 23, inside the range Integer.valueOf caches, so the == below finds equal
		// hours to be the same object.
		Integer intHourCurrent = Integer.valueOf(formatter.format(calendar.getTime()));
		calendar.setTimeInMillis(dtmLastInfo);
		Integer intHourLastInfo = Integer.valueOf(formatter.format(calendar.getTime()));
		bolHasRecentData = false;
		if (dtmDatesDif < HOUR_IN_MILLIS && intHourCurrent == intHourLastInfo) {
			bolHasRecentData = true;
		}
	}

	// --------------- PREFERENCES METHODS --------------------------------------------
	private void loadPrefsPlayback() {
		VirtualDJRadioVars appvarLoadValues = VirtualDJRadioVars.getInstance();
		intSelectedChannel = appvarLoadValues.getCurrentChannel();
		intPlayingChannel = appvarLoadValues.getPlayingChannel();
		// DTM_LAST_INFO is written only by savePrefsLastInfo after all four feeds loaded, and
		// reads as 0 when absent.
		Long dtmLastInfo = PreferenceManager.getDefaultSharedPreferences(this).getLong("DTM_LAST_INFO", 0);
		calcRecentData(dtmLastInfo);
		// Null values from the singleton become channel 0.
		if (intSelectedChannel == null) {
			intSelectedChannel = NO_CHANNEL;
		}
		if (intPlayingChannel == null) {
			intPlayingChannel = NO_CHANNEL;
		}
		// Writes the defaulted values back, so the singleton no longer holds null.
		savePrefsPlayback();
	}

	private void savePrefsPlayback() {
		// Playback state is kept in the singleton: this screen's code and both channel numbers.
		VirtualDJRadioVars appvarSaveValues = VirtualDJRadioVars.getInstance();
		appvarSaveValues.setCurrentActivity(TAG_CODE);
		appvarSaveValues.setCurrentChannel(intSelectedChannel);
		appvarSaveValues.setPlayingChannel(intPlayingChannel);
		SharedPreferences prefs_write = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs_write.edit();
		editor.commit();
	}

	// -------------------- Save String[] arrays -------------------
	public boolean saveArray(String[] array, String arrayName) {
		// name_size holds the length, and name_0 onward hold the items. For example, six fields
		// under prefix P give P_size = 6 and P_0 to P_5. commit writes synchronously and returns
		// whether it succeeded.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(arrayName + "_size", array.length);
		for (int i = 0; i < array.length; i++) {
			editor.putString(arrayName + "_" + i, array[i]);
		}
		return editor.commit();
	}

	// -------------------- Load String[] arrays -------------------
	public String[] loadArray(String arrayName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing size gives an empty array, and a missing item gives null.
		int size = prefs.getInt(arrayName + "_size", 0);
		String array[] = new String[size];
		for (int i = 0; i < size; i++) {
			array[i] = prefs.getString(arrayName + "_" + i, null);
		}
		return array;
	}

	private void savePrefsLastInfo() {
		Long dtmRightNow = System.currentTimeMillis();
		SharedPreferences prefs_write = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs_write.edit();
		// Stamps the last full fetch for calcRecentData.
		editor.putLong("DTM_LAST_INFO", dtmRightNow);
		editor.commit();
	}

	// --------------- BROADCAST RECEIVER METHODS -------------------------------------
	public void onConnectionLost() {
		// The LED goes grey on every lost event, while the flags change only on the first lost
		// event in a row.
		ledNetworkStatus.setImageResource(R.drawable.led_circle_gray);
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
			// A device without Wi-Fi has no Wi-Fi network info.
			NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean isWifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
			if (!isWifi) {
				ledNetworkStatus.setImageResource(R.drawable.ic_action_network_cell);
			} else {
				ledNetworkStatus.setImageResource(R.drawable.ic_action_network_wifi);
			}
			// The first connection event after a resume only clears the flag, unless a loss came
			// first. Later reconnects reload the content.
			if (bolResume) {
				bolResume = false;
			} else {
				setScreenContent();
			}
		}
	}

	// --------------- INTERNET CONNECTION --------------------------------------------
	private boolean isOnline() {
		// Check if we have Internet connection or we are offline
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network counts, and it must be connected, not just connecting.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
