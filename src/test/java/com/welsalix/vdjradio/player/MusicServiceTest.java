/*
 * Tests MusicService under Robolectric by calling its onStartCommand directly, with intents the
 * test builds or intents the app sent, then idling the main looper so that posted work runs before
 * each assertion. Each test gets a newly created service. The service's private mPlayer is read by
 * reflection, and its shadow's state shows what the commands did; null means no player is held.
 * The tests also cover playing from the main screen, a stream that fails, audio focus, and the
 * media-button receiver.
 */
package com.welsalix.vdjradio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.welsalix.vdjradio.R;
import com.welsalix.vdjradio.Radio;
import com.welsalix.vdjradio.activities.ActivityMain;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Play and stop from the main screen, the music service's commands, audio focus and media buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class MusicServiceTest {

	/**
	 * Registered in setUp with ShadowMediaPlayer as one hour long (3,600,000 ms) with no
	 * preparation delay, so the fake player can prepare and start it at once.
	 */
	private static final String STREAM_2 = "http://virtualdjradio.com:8000/channel2.mp3";
	/**
	 * Commands are this prefix plus a name, for example the prefix followed by PAUSE.
	 */
	private static final String ACTION = "com.welsalix.vdjradio.action.";

	private Application app;
	/**
	 * Only create() is run on it, so every command reaches the service through an explicit
	 * onStartCommand call.
	 */
	private ServiceController<MusicService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM_2), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		service = Robolectric.buildService(MusicService.class).create();
	}

	@After
	public void reset() throws Exception {
		Radio.reset();
	}

	/** Hands the intents that the app sent to the service, as Android would. */
	private void deliverSentIntents() {
		// Drains every intent the app started, and each one must name the app's package
		// explicitly.
		for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
			assertEquals(app.getPackageName(), sent.getPackage());
			service.get().onStartCommand(sent, 0, 1);
		}
		// Idles once all the intents are handed over, so the player's callbacks and any UI updates
		// have run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(String action) {
		service.get().onStartCommand(new Intent(ACTION + action), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MediaPlayer player() throws Exception {
		// Reflection on the field name means that renaming mPlayer in MusicService breaks every
		// test that reads the player.
		Field player = MusicService.class.getDeclaredField("mPlayer");
		player.setAccessible(true);
		return (MediaPlayer) player.get(service.get());
	}

	private State state() throws Exception {
		return shadowOf(player()).getState();
	}

	private void play(String url) throws Exception {
		// The stream to play travels as the intent's data URI under the URL action.
		service.get().onStartCommand(new Intent(ACTION + "URL").setData(Uri.parse(url)), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLongPressOnABannerPlaysItsChannelAndThePlayButtonStopsIt() throws Exception {
		Radio.serve();
		Radio.fourFeeds();
		ActivityMain screen = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ListView list = Radio.loaded(screen);

		// the long press leaves the touch unconsumed, so its release clicks the banner too
		View banner = list.getChildAt(1).findViewById(R.id.channel_banner);
		banner.performLongClick();
		banner.performClick();
		// Both presses have queued intents by now, and they reach the service only here.
		deliverSentIntents();
		assertEquals(DataSource.toDataSource(STREAM_2), shadowOf(player()).getDataSource());
		assertEquals(State.STARTED, state());
		View play = screen.findViewById(R.id.btn_player_play);
		// The icon changes asynchronously, so the test polls until the second channel's pause icon
		// appears.
		Radio.waitUntil(() -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.icon_player_pause_ch02);
		assertEquals(R.drawable.led_circle_cyan, shadowOf(list.getChildAt(1).findViewById(R.id.led_channel_select).getBackground()).getCreatedFromResId());

		play.performClick();
		deliverSentIntents();
		// Stopping drops the player entirely, and the service stops itself as well.
		assertNull(player());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(R.drawable.icon_player_play_ch02, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	@Test
	public void pauseToggleAndPlayActOnTheStream() throws Exception {
		play(STREAM_2);
		assertEquals(State.STARTED, state());
		send("PAUSE");
		assertEquals(State.PAUSED, state());
		send("TOGGLE_PLAYBACK");
		assertEquals(State.STARTED, state());
		send("TOGGLE_PLAYBACK");
		assertEquals(State.PAUSED, state());
		send("PLAY");
		assertEquals(State.STARTED, state());
		// a live stream has no track to skip: the same stream starts again
		MediaPlayer before = player();
		send("SKIP");
		// A new MediaPlayer instance shows that the stream was restarted rather than resumed.
		assertTrue(player() != before);
		assertEquals(DataSource.toDataSource(STREAM_2), shadowOf(player()).getDataSource());
		assertEquals(State.STARTED, state());
	}

	@Test
	public void withNothingLoadedOnlyAUrlActs() throws Exception {
		// With no URL ever sent, none of these commands may create a player.
		send("PLAY");
		send("TOGGLE_PLAYBACK");
		send("SKIP");
		assertNull(player());
	}

	@Test
	public void aStreamThatFailsEndsAsStopDoes() throws Exception {
		String broken = "http://virtualdjradio.com:8000/broken.mp3";
		// Makes the fake player throw this IOException when it is given the broken source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new java.io.IOException("no stream"));
		play(broken);
		// The end state matches the stop at the end of the first test: no player, and the service
		// stopped itself.
		assertNull(player());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void aFocusLossThatMayNotDuckPausesAndTheGainResumes() throws Exception {
		play(STREAM_2);
		// The service requests audio focus when it starts playing, so the last request's listener
		// is the service's own.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		// A transient loss is not the kind that allows ducking, so playback must pause rather than
		// play on at a lower volume.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(State.PAUSED, state());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(State.STARTED, state());
	}

	@Test
	public void aMediaButtonPressSendsOneCommand() {
		MusicIntentReceiver receiver = new MusicIntentReceiver();
		Intent down = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		// Only the key-down turns into a service intent, here a TOGGLE_PLAYBACK sent to the app's
		// package.
		receiver.onReceive(app, down);
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(ACTION + "TOGGLE_PLAYBACK", sent.getAction());
		assertEquals(app.getPackageName(), sent.getPackage());

		Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		// The key-up sends nothing, so one press and release gives exactly one command.
		receiver.onReceive(app, up);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
