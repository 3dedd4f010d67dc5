/*
 * Robolectric tests of the channel list and a channel's tracks on the landscape and portrait main
 * screens. Before each test, Radio serves four channel feeds from a temporary folder on a local
 * web server, and after each test it resets the shared state. The helpers read row text and wait
 * for the app's background work. To control timing, one pair of helpers queues the AsyncTask work
 * and runs it on demand. Other tests change the feeds, the network state or the stored
 * DTM_LAST_INFO time to exercise reloads, saved data, placeholders and the image cache.
 */
package com.welsalix.vdjradio;

import static com.welsalix.vdjradio.Radio.column;
import static com.welsalix.vdjradio.Radio.loaded;
import static com.welsalix.vdjradio.Radio.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welsalix.vdjradio.activities.ActivityMain;
import com.welsalix.vdjradio.activities.ActivityMainPortrait;
import com.welsalix.vdjradio.activities.ActivityMainPortraitDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The channel list and the tracks of a channel, from the feeds that the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelListTest {

	/**
	 * Resource qualifiers for a wide landscape device, 960 by 600 dp, under which the tests open
	 * ActivityMain.
	 */
	private static final String LANDSCAPE = "w960dp-h600dp-land";

	/**
	 * Each test gets a new folder and fresh feeds before any screen opens.
	 */
	@Before
	public void serveTheFeeds() throws Exception {
		Radio.serve();
		Radio.fourFeeds();
	}

	@After
	public void reset() throws Exception {
		// Stops the servers, destroys the image loader and clears the VirtualDJRadioVars
		// singleton, so nothing carries into the next test in the sandbox.
		Radio.reset();
	}

	private static ListView channels(Activity screen) {
		return screen.findViewById(R.id.main_channels_list);
	}

	private static void assertTheFeedsShow(ListView list) {
		// Expected rows follow fourFeeds; channel 2's empty comment is expected to show the "No
		// set name" text.
		assertEquals(asList("DJ Aurora", "MC Basalt", "Selector Nine", "Vinyl Vera"), column(list, R.id.txt_channel_dj));
		assertEquals(asList("Sunrise Session", "No set name", "Late Night Electro", "Best of Last Week"),
				column(list, R.id.txt_channel_set));
		for (int i = 0; i < 4; i++) {
			View row = list.getChildAt(i);
			TextView set = row.findViewById(R.id.txt_channel_set);
			// Only row 1, the channel shown with placeholder set text, should be italic; a null
			// typeface counts as not italic.
			assertEquals("row " + i + " italic", i == 1, set.getTypeface() != null && set.getTypeface().isItalic());
			// The live mark is expected hidden only on row 3, channel 4, the replay feed.
			assertEquals("row " + i + " live mark", i == 3 ? View.INVISIBLE : View.VISIBLE,
					row.findViewById(R.id.txt_channel_set_live).getVisibility());
		}
	}

	@Test
	@Config(qualifiers = LANDSCAPE)
	public void theLandscapeScreenShowsTheFourChannels() throws Exception {
		// setup runs create, start and resume; loaded then waits for the four rows.
		assertTheFeedsShow(loaded(Robolectric.buildActivity(ActivityMain.class).setup().get()));
	}

	@Test
	public void thePortraitScreenShowsTheFourChannels() throws Exception {
		assertTheFeedsShow(loaded(Robolectric.buildActivity(ActivityMainPortrait.class).setup().get()));
	}

	/**
	 * Joins each row's artist and song as "artist - song", for example "Lumen - Morning Tide".
	 */
	private static List<String> tracks(ListView list) {
		List<String> tracks = column(list, R.id.track_artist);
		List<String> songs = column(list, R.id.track_song);
		for (int i = 0; i < tracks.size(); i++) {
			tracks.set(i, tracks.get(i) + " - " + songs.get(i));
		}
		return tracks;
	}

	/**
	 * Channel 1's feed has three tracks, and the third is expected to show the unknown artist and
	 * song placeholders instead of its feed text.
	 */
	private static final List<String> CHANNEL_1_TRACKS = asList("Lumen - Morning Tide", "Kestrel - Open Water",
			"Unknown artist - Unknown song");

	@Test
	@Config(qualifiers = LANDSCAPE)
	public void selectingAChannelShowsItsTracksBesideTheList() throws Exception {
		ActivityMain screen = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ListView list = loaded(screen);
		list.getChildAt(0).findViewById(R.id.channel_banner).performClick();

		ListView tracks = screen.findViewById(R.id.channel_details_tracks);
		// Tracks load in the background, so the test waits until the list is visible and holds the
		// three rows.
		waitUntil(() -> tracks.getVisibility() == View.VISIBLE && tracks.getChildCount() == 3);
		assertEquals(CHANNEL_1_TRACKS, tracks(tracks));
		// The selected row's LED turns green while other rows stay gray.
		assertEquals(R.drawable.led_circle_green, ledOf(list.getChildAt(0)));
		assertEquals(R.drawable.led_circle_gray, ledOf(list.getChildAt(1)));
		// The logo and the play button take channel 1's drawables after selection.
		assertEquals(R.drawable.logo_ch01, shadowOf(screen.findViewById(R.id.img_logo_channel).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.icon_player_play_ch01, shadowOf(screen.findViewById(R.id.btn_player_play).getBackground()).getCreatedFromResId());
	}

	static int ledOf(View row) {
		// The Robolectric shadow reports the resource ID the drawable was created from.
		return shadowOf(row.findViewById(R.id.led_channel_select).getBackground()).getCreatedFromResId();
	}

	@Test
	public void selectingAChannelInPortraitOpensItsDetails() throws Exception {
		ActivityMainPortrait screen = Robolectric.buildActivity(ActivityMainPortrait.class).setup().get();
		loaded(screen).getChildAt(0).findViewById(R.id.channel_banner).performClick();
		// The details activity starts only after the tap's work finishes, so the test waits for
		// it.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityMainPortraitDetails.class.getName(), details.getComponent().getClassName());
		// The "channel" extra carries the one-based channel number.
		assertEquals(1, details.getExtras().get("channel"));
		Activity detailsScreen = Robolectric.buildActivity(ActivityMainPortraitDetails.class, details).setup().get();
		ListView tracks = detailsScreen.findViewById(R.id.channel_details_tracks);
		waitUntil(() -> tracks.getChildCount() == 3);
		assertEquals(CHANNEL_1_TRACKS, tracks(tracks));
		assertEquals(R.drawable.logo_ch01, shadowOf(detailsScreen.findViewById(R.id.img_logo_channel).getBackground()).getCreatedFromResId());
	}

	/** The app's background work, held until the test runs it. */
	private final List<Runnable> queued = new ArrayList<Runnable>();

	/** Opens a screen and taps channel 3's banner while the channel list still loads, then lets the work run. */
	private <T extends Activity> T tapChannel3WhileTheListLoads(Class<T> type) {
		// AsyncTask work is added to queued instead of running, so the test decides when each job
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		T screen = Robolectric.buildActivity(type).setup().get();
		// Runs only the first queued job and idles the main looper; the loading notice must still
		// show, proving the list has not finished.
		queued.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ntf_loading).getVisibility());
		// Taps row 2, channel 3, before the rest of the loading runs.
		channels(screen).getChildAt(2).findViewById(R.id.channel_banner).performClick();
		// Runs the remaining loading work together with the work the tap queued.
		runQueued();
		return screen;
	}

	private void runQueued() {
		// Running a job and idling the looper can queue more work, so the loop repeats until
		// nothing is left.
		while (!queued.isEmpty()) {
			queued.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	@Config(qualifiers = LANDSCAPE)
	public void aChannelTappedWhileTheListLoadsShowsItsOwnTracks() {
		ActivityMain screen = tapChannel3WhileTheListLoads(ActivityMain.class);
		// Channel 3 has a single track; seeing it proves the tap did not pick up another channel's
		// tracks.
		assertEquals(asList("Neon Harbour - Static"), tracks(screen.findViewById(R.id.channel_details_tracks)));
	}

	@Test
	public void aChannelTappedWhileTheListLoadsOpensWithItsOwnTracks() {
		ActivityMainPortrait screen = tapChannel3WhileTheListLoads(ActivityMainPortrait.class);
		Intent details = shadowOf(screen).getNextStartedActivity();
		Activity detailsScreen = Robolectric.buildActivity(ActivityMainPortraitDetails.class, details).setup().get();
		// The details screen queues its own loading work, which must run before its tracks show.
		runQueued();
		assertEquals(asList("Neon Harbour - Static"), tracks(detailsScreen.findViewById(R.id.channel_details_tracks)));
	}

	@Test
	public void aChannelWhoseFeedFailsLeavesTheOthersUpdated() throws Exception {
		// The controller is kept so the same screen can be paused and resumed later.
		ActivityController<ActivityMainPortrait> controller = Robolectric.buildActivity(ActivityMainPortrait.class).setup();
		loaded(controller.get());
		// With ch02.xml gone, channel 2's next fetch fails.
		Files.delete(Radio.folder.resolve("ch02.xml"));
		Radio.feed(3, "DJ Borealis", "Night Shift", "Electro", "FR", "42");
		// 7,200,000 ms is two hours, so the saved data counts as older than an hour and a resume
		// reloads it.
		PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
				.putLong("DTM_LAST_INFO", System.currentTimeMillis() - 7_200_000).commit();

		controller.pause().resume();
		ListView list = channels(controller.get());
		waitUntil(() -> column(list, R.id.txt_channel_dj).contains("DJ Borealis"));
		// Channel 3 has its new DJ while channel 2 keeps its earlier data despite the failed
		// fetch.
		assertEquals(asList("DJ Aurora", "MC Basalt", "DJ Borealis", "Vinyl Vera"), column(list, R.id.txt_channel_dj));
	}

	@Test
	public void aSecondStartWithinTheHourShowsTheSavedChannelsWithoutNetwork() throws Exception {
		ActivityController<ActivityMainPortrait> first = Robolectric.buildActivity(ActivityMainPortrait.class).setup();
		loaded(first.get());
		first.pause().stop().destroy();
		// With no server, the second screen can only show saved data.
		Radio.stopServing();

		ActivityMainPortrait second = Robolectric.buildActivity(ActivityMainPortrait.class).setup().get();
		ListView list = channels(second);
		waitUntil(() -> column(list, R.id.txt_channel_dj).contains("DJ Aurora"));
		assertTheFeedsShow(list);
		// Saved data shows without the loading notice.
		assertEquals(View.GONE, second.findViewById(R.id.ntf_loading).getVisibility());
	}

	@Test
	public void offlineTheListShowsPlaceholders() throws Exception {
		// The network is gone before the screen opens, so no feed is fetched.
		Radio.offline();
		ActivityMainPortrait screen = Robolectric.buildActivity(ActivityMainPortrait.class).setup().get();
		ListView list = channels(screen);
		waitUntil(() -> list.getChildCount() == 4);
		assertEquals(View.GONE, screen.findViewById(R.id.ntf_loading).getVisibility());
		assertEquals(asList("No DJ on air", "No DJ on air", "No DJ on air", "No DJ on air"), column(list, R.id.txt_channel_dj));
		assertEquals(asList("No set name", "No set name", "No set name", "No set name"), column(list, R.id.txt_channel_set));
	}

	@Test
	public void theImageCacheIsClearedUnlessTheDataIsFromThisHour() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// An empty file in the image loader's own cache directory, named banner, to show whether
		// the cache was cleared.
		File cached = new File(StorageUtils.getOwnCacheDirectory(app, "VirtualDJRadioCache"), "banner");
		Radio.offline();

		// A timestamp of now counts as data from this hour.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("DTM_LAST_INFO", System.currentTimeMillis()).commit();
		assertTrue(cached.createNewFile());
		Robolectric.buildActivity(ActivityMainPortrait.class).setup();
		assertTrue("kept with data from this hour", cached.exists());

		// Two hours back counts as older data, so opening the screen clears the cache.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("DTM_LAST_INFO", System.currentTimeMillis() - 7_200_000).commit();
		Robolectric.buildActivity(ActivityMainPortrait.class).setup();
		assertFalse("cleared with older data", cached.exists());
	}

	private static int centreColour(View row, int id) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
		// The centre pixel is taken, away from any edge of the scaled image.
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	private static boolean near(int colour, int expected) {
		// A tolerance of under 16 per colour channel absorbs the shifts from JPEG compression and
		// scaling.
		return Math.abs(Color.red(colour) - Color.red(expected)) < 16 && Math.abs(Color.green(colour) - Color.green(expected)) < 16
				&& Math.abs(Color.blue(colour) - Color.blue(expected)) < 16;
	}

	@Test
	public void aServedBannerShowsAndAMissingOneShowsTheFailImage() throws Exception {
		// A plain green 120 by 56 image, saved as a JPEG at quality 100, serves as the banner.
		Bitmap banner = Bitmap.createBitmap(120, 56, Bitmap.Config.ARGB_8888);
		banner.eraseColor(Color.GREEN);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		banner.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		// Served as the banner for DJid 1234, channel 1, and as channel 3's replay banner; channel
		// 2's DJid 5678 has no file.
		Radio.write("dj_banner/1234.jpg", jpeg.toByteArray());
		Radio.write("dj_banner/replay_ch3.jpg", jpeg.toByteArray());
		ListView list = loaded(Robolectric.buildActivity(ActivityMainPortrait.class).setup().get());
		// The fail image is sampled at 60, 28, the centre of a 120 by 56 image, to compare against
		// row 1.
		int fail = ((BitmapDrawable) list.getResources().getDrawable(R.drawable.vdjr_banner_fail)).getBitmap().getPixel(60, 28);

		waitUntil(() -> near(centreColour(list.getChildAt(0), R.id.channel_banner), Color.GREEN)
				&& near(centreColour(list.getChildAt(1), R.id.channel_banner), fail));
		// The banner's progress bar hides once the image shows.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.pb_banner).getVisibility());
		// channel 3 has no DJid: its replay banner is asked for, and served
		waitUntil(() -> near(centreColour(list.getChildAt(2), R.id.channel_banner), Color.GREEN));
	}
}
