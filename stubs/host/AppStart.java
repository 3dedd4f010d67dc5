/*
 * The start: does the host's part that Android would, on Robolectric. It serves stubs/sample with
 * the web server stand-in (feeds on port 8080, banners and flags on port 80), sends the sticky
 * connectivity broadcast that tells each new receiver the network is up, launches VirtualDJRadioApp
 * on a phone or a tablet, starts each activity that the app asks for, lets the app's background
 * tasks and main looper run, hands the service intents that the app sends to its music service
 * (streams play on Robolectric's media player), then prints what the screen shows and writes a
 * picture of it to target/start-phone.png or target/start-tablet.png. It asserts nothing.
 *
 *   mvn -q test -Dtest=AppStart              both screens
 *   mvn -q test -Dtest=AppStart#tablet       one of them
 *   -Dchannel=N                              long-presses and taps channel N's banner first, as a
 *                                            user picks and plays a channel
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.welsalix.vdjradio.R;
import com.welsalix.vdjradio.VirtualDJRadioApp;
import com.welsalix.vdjradio.VirtualDJRadioVars;
import com.welsalix.vdjradio.player.MusicService;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private ServiceController<MusicService> music;

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-mdpi")
	public void phone() throws Exception {
		start("phone");
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
	public void tablet() throws Exception {
		start("tablet");
	}

	private void start(String device) throws Exception {
		HttpServer feeds = WebServer.start(Paths.get("stubs/sample"), 8080);
		HttpServer images = WebServer.start(Paths.get("stubs/sample"), 80);
		ShadowMediaPlayer.setMediaInfoProvider(stream -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		try {
			// Android hands a new receiver the last connectivity broadcast at once
			RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			Activity screen = Robolectric.buildActivity(VirtualDJRadioApp.class).setup().get();
			screen = follow(screen);
			String channel = System.getProperty("channel");
			if (channel != null) {
				View banner = ((ListView) screen.findViewById(R.id.main_channels_list)).getChildAt(Integer.parseInt(channel) - 1)
						.findViewById(R.id.channel_banner);
				banner.performLongClick();
				banner.performClick();
				screen = follow(screen);
			}
			print(device, screen);
		} finally {
			feeds.stop(0);
			images.stop(0);
			// what a new process of the app would not keep
			ImageLoader.getInstance().destroy();
			Field vars = VirtualDJRadioVars.class.getDeclaredField("INSTANCE");
			vars.setAccessible(true);
			vars.set(null, null);
		}
	}

	/** Runs the app until it settles, then starts the activity it asked for, if any, and so on. */
	private Activity follow(Activity screen) throws Exception {
		while (true) {
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				deliverServiceIntents();
				Thread.sleep(30);
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next == null) {
				return screen;
			}
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
	}

	private void deliverServiceIntents() {
		for (Intent sent; (sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (music == null) {
				music = Robolectric.buildService(MusicService.class).create();
			}
			System.out.println("music service <- " + sent.getAction() + (sent.getData() == null ? "" : " " + sent.getData()));
			music.get().onStartCommand(sent, 0, 1);
		}
	}

	private static String image(Drawable drawable) {
		int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
		return drawable == null ? "none" : id > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) : "image";
	}

	private static String text(View row, int id) {
		TextView view = row.findViewById(id);
		boolean italic = view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.ITALIC) != 0;
		return italic ? "_" + view.getText() + "_" : view.getText().toString();
	}

	private void print(String device, Activity screen) throws Exception {
		System.out.println("== " + device + ": " + screen.getClass().getSimpleName());
		View logo = screen.findViewById(R.id.img_logo_channel);
		System.out.println("logo: " + image(logo.getBackground()) + ", play button: "
				+ image(screen.findViewById(R.id.btn_player_play).getBackground()) + ", network: "
				+ image(((ImageView) screen.findViewById(R.id.led_network_status)).getDrawable()));
		ListView channels = screen.findViewById(R.id.main_channels_list);
		for (int i = 0; channels != null && i < channels.getChildCount(); i++) {
			View row = channels.getChildAt(i);
			System.out.println("channel " + (i + 1) + ": [LED " + image(row.findViewById(R.id.led_channel_select).getBackground())
					+ "] " + text(row, R.id.txt_channel_dj) + " | " + text(row, R.id.txt_channel_set)
					+ (row.findViewById(R.id.txt_channel_set_live).getVisibility() == View.VISIBLE ? " | LIVE" : ""));
		}
		ListView tracks = screen.findViewById(R.id.channel_details_tracks);
		for (int i = 0; tracks.getVisibility() == View.VISIBLE && i < tracks.getChildCount(); i++) {
			View row = tracks.getChildAt(i);
			System.out.println("track " + (i + 1) + ": " + text(row, R.id.track_artist) + " - " + text(row, R.id.track_song));
		}
		if (music != null) {
			System.out.println("music service playing: " + music.get().isPlaying());
		}
		View root = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		String file = "target/start-" + device + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file);
	}
}
