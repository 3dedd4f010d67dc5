/*
 * Checks, under Robolectric on a landscape screen, that the main screen's volume SeekBar mirrors
 * the music stream's volume and that touching the bar writes back into that volume, and that the
 * details screen consumes the volume keys. Before each test, setUp fixes the music volume at 5 and
 * calls the Radio helpers, and reset calls Radio.reset after each test.
 */
package com.welsalix.vdjradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.welsalix.vdjradio.activities.ActivityMain;
import com.welsalix.vdjradio.activities.ActivityMainPortraitDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The volume bar on the main screens and the details screen's volume keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class VolumeTest {

	private AudioManager audio;

	@Before
	public void setUp() throws Exception {
		audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// A known starting volume lets the test assert the bar's first progress exactly; flag 0
		// asks for no volume UI.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		Radio.serve();
		Radio.fourFeeds();
	}

	@After
	public void reset() throws Exception {
		Radio.reset();
	}

	/**
	 * Sends a down and an up at the same point, at the bar's horizontal centre and at the given
	 * vertical offset, so the bar takes it as a tap rather than a drag.
	 */
	private static void touch(SeekBar bar, float height) {
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, height, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, height, 0));
	}

	@Test
	public void theBarStartsAtTheVolumeAndATouchSetsIt() throws Exception {
		ActivityMain screen = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Radio.loaded(screen);
		SeekBar bar = screen.findViewById(R.id.sek_volume);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(max, bar.getMax());
		assertEquals(5, bar.getProgress());

		// A tap at 2% of the height from the top must give the top volume or one step below it,
		// which allows for rounding to whole steps; with a max of 15, the volume must be at least
		// 14.
		touch(bar, bar.getHeight() * 0.02f);
		assertTrue("near the top", audio.getStreamVolume(AudioManager.STREAM_MUSIC) >= max - 1);
		touch(bar, bar.getHeight() * 0.98f);
		assertTrue("near the bottom", audio.getStreamVolume(AudioManager.STREAM_MUSIC) <= 1);
		// After the taps, the bar's progress must match the stream volume it set.
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), bar.getProgress());
	}

	@Test
	public void theDetailsScreenSwallowsTheVolumeKeys() {
		ActivityMainPortraitDetails screen = Radio.details(1);
		// A true return from onKeyDown means the screen consumed the key, so the default volume
		// handling never sees it.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
	}
}
