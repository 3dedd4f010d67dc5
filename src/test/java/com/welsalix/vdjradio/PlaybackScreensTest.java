/*
 * Robolectric tests of the playback controls on the portrait and details screens, and of reloading
 * after the network returns. Each test serves the four feeds and sets the selected and playing
 * channels on the VirtualDJRadioVars singleton. The test then presses a button and reads the
 * commands sent to the music service in order. The reconnect tests fake connectivity broadcasts
 * and network info, catch exceptions from background threads and wait for the list or tracks to
 * show.
 */
package com.welsalix.vdjradio;

import static com.welsalix.vdjradio.Radio.column;
import static com.welsalix.vdjradio.Radio.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welsalix.vdjradio.activities.ActivityMain;
import com.welsalix.vdjradio.activities.ActivityMainPortrait;
import com.welsalix.vdjradio.arrays.ArrayTrackList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The portrait play button's long press, the details screen's buttons and the reload on reconnect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackScreensTest {

	/**
	 * The application records started services and activities, and it carries the connectivity
	 * broadcasts.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Radio.serve();
		Radio.fourFeeds();
	}

	@After
	public void reset() throws Exception {
		Radio.reset();
	}

	/**
	 * Drains the started-service queue, so a call also discards older commands; each entry is the
	 * action without its package prefix, plus the data URI when present.
	 */
	private List<String> sentActions() {
		List<String> actions = new ArrayList<String>();
		for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
			actions.add(sent.getAction().replace("com.welsalix.vdjradio.action.", "") + (sent.getData() == null ? "" : " " + sent.getData()));
		}
		return actions;
	}

	private static void playing(int selected, int playing) {
		// A playing channel of 0 stands for none, as the stop tests expect after a STOP.
		VirtualDJRadioVars.getInstance().setCurrentChannel(selected);
		VirtualDJRadioVars.getInstance().setPlayingChannel(playing);
	}

	private static int background(Activity screen, int id) {
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void aLongPressOnThePortraitPlayButtonStopsThePlayingChannel() throws Exception {
		playing(2, 2);
		ActivityMainPortrait screen = Robolectric.buildActivity(ActivityMainPortrait.class).setup().get();
		Radio.loaded(screen);
		// Discards what startup sent, so only the long press's commands remain.
		sentActions();

		screen.findViewById(R.id.btn_player_play).performLongClick();
		assertEquals(List.of("STOP"), sentActions());
		// After the stop, the button shows channel 2's play icon again.
		assertEquals(R.drawable.icon_player_play_ch02, background(screen, R.id.btn_player_play));
	}

	private Intent pressTheLogoButton() {
		Radio.details(3).findViewById(R.id.btn_logo).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityMainPortrait.class.getName(), opened.getComponent().getClassName());
		return opened;
	}

	@Test
	public void theLogoButtonPlaysTheSelectedChannelAndOpensThePortraitScreen() {
		playing(3, 0);
		Intent opened = pressTheLogoButton();
		// The running stream is paused before channel 3's URL is sent.
		assertEquals(List.of("PAUSE", "URL http://radio-stream.example:8000/channel3.mp3"), sentActions());
		assertEquals(3, opened.getExtras().get("channel"));
		assertEquals(Integer.valueOf(3), VirtualDJRadioVars.getInstance().getPlayingChannel());
	}

	@Test
	public void theLogoButtonStopsThePlayingChannelAndOpensThePortraitScreen() {
		playing(3, 3);
		pressTheLogoButton();
		// Pressing the logo on the channel that is already playing stops it and clears the playing
		// channel to 0.
		assertEquals(List.of("PAUSE", "STOP"), sentActions());
		assertEquals(Integer.valueOf(0), VirtualDJRadioVars.getInstance().getPlayingChannel());
	}

	@Test
	public void theDetailsPlayButtonPlaysTheChannelAndAgainStopsIt() {
		playing(1, 0);
		Activity details = Radio.details(1);
		details.findViewById(R.id.btn_player_play).performClick();
		assertEquals(List.of("PAUSE", "URL http://streams.example:8000/channel1.mp3"), sentActions());
		// The first press plays and shows the pause icon; the second press stops and shows the
		// play icon.
		assertEquals(R.drawable.icon_player_pause_ch01, background(details, R.id.btn_player_play));
		details.findViewById(R.id.btn_player_play).performClick();
		assertEquals(List.of("PAUSE", "STOP"), sentActions());
		assertEquals(R.drawable.icon_player_play_ch01, background(details, R.id.btn_player_play));
	}

	@Test
	public void offlineTheDetailsScreenShowsTheEmptyTrackRow() {
		playing(1, 0);
		Radio.offline();
		ListView tracks = Radio.details(1).findViewById(R.id.channel_details_tracks);
		// With no network, the track list holds a single row with an empty artist.
		assertEquals(List.of(""), column(tracks, R.id.track_artist));
	}

	@Test
	@Config(qualifiers = "w960dp-h600dp-land")
	public void aReconnectAfterALossReloadsTheChannels() throws Exception {
		List<Throwable> uncaught = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on background threads are collected so the test can fail on them; the
		// previous handler comes back in the finally block.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			reloadAfterAReconnect(uncaught);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	private void reloadAfterAReconnect(List<Throwable> uncaught) throws Exception {
		// Android hands a new receiver the last connectivity broadcast at once
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ActivityMain screen = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ListView list = Radio.loaded(screen);

		// Channel 1's DJ changes, so a reload after the reconnect shows up in the list.
		Radio.feed(1, "DJ Borealis", "Night Shift", "House", "FR", "1234");
		// EXTRA_NO_CONNECTIVITY set to true reports the loss, and the network LED turns gray.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(screen.getMainLooper()).idle();
		ImageView network = screen.findViewById(R.id.led_network_status);
		assertEquals(R.drawable.led_circle_gray, shadowOf(network.getDrawable()).getCreatedFromResId());
		// The same broadcast without the extra reports a connection again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		// The wait also ends on an uncaught exception, so the next line reports it rather than
		// timing out.
		waitUntil(() -> uncaught.size() > 0 || column(list, R.id.txt_channel_dj).contains("DJ Borealis"));
		assertEquals(List.of(), uncaught);
		assertEquals(R.drawable.ic_action_network_cell, shadowOf(network.getDrawable()).getCreatedFromResId());
		waitUntil(() -> screen.findViewById(R.id.ntf_loading).getVisibility() == View.GONE);
	}

	/** Resumes offline, as Android tells a new receiver, then comes back online on a network without Wi-Fi. */
	private <T extends Activity> T reconnectAfterAnOfflineResume(Supplier<T> open) {
		// The active mobile network is saved before Wi-Fi info is removed, and restored later as
		// the only network.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Radio.offline();
		// Sent sticky so the screen opened next receives the offline state as soon as it
		// registers.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		T screen = open.get();
		shadowOf(connectivity).setActiveNetworkInfo(mobile);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		ImageView network = screen.findViewById(R.id.led_network_status);
		// The LED shows the cell icon because the active network is mobile.
		assertEquals(R.drawable.ic_action_network_cell, shadowOf(network.getDrawable()).getCreatedFromResId());
		return screen;
	}

	@Test
	public void aPhoneWithoutWifiResumedOfflineLoadsTheChannelsOnReconnect() throws Exception {
		Radio.loaded(reconnectAfterAnOfflineResume(() -> Robolectric.buildActivity(ActivityMainPortrait.class).setup().get()));
	}

	@Test
	public void theDetailsScreenResumedOfflineShowsTheTracksOnReconnect() throws Exception {
		playing(1, 0);
		// One track is already held for channel 1, and after the reconnect the details list is
		// expected to show it.
		VirtualDJRadioVars.getInstance().setPlCh01(new ArrayList<ArrayTrackList>(List.of(new ArrayTrackList("Lumen", "Morning Tide", 501))));
		ListView tracks = reconnectAfterAnOfflineResume(() -> Radio.details(1)).findViewById(R.id.channel_details_tracks);
		waitUntil(() -> column(tracks, R.id.track_artist).equals(List.of("Lumen")));
	}
}
