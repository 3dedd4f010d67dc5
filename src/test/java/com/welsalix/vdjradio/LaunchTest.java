/*
 * Checks which main screen the launch activity starts: the portrait screen by default, and
 * ActivityMain when the smallest width is at least 600 dp.
 */
package com.welsalix.vdjradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welsalix.vdjradio.activities.ActivityMain;
import com.welsalix.vdjradio.activities.ActivityMainPortrait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private String startedScreen() {
		// setup runs the activity through create, start and resume; the test then reads the screen
		// it asked to start from the shadow.
		VirtualDJRadioApp app = Robolectric.buildActivity(VirtualDJRadioApp.class).setup().get();
		Intent next = shadowOf(app).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void aPhoneOpensThePortraitScreen() {
		assertEquals(ActivityMainPortrait.class.getName(), startedScreen());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void aLargeScreenOpensTheLandscapeScreen() {
		assertEquals(ActivityMain.class.getName(), startedScreen());
	}
}
