package com.welsalix.vdjradio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.welsalix.vdjradio.activities.ActivityMainPortraitDetails;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.WebServer;

/**
 * What the tests share: the radio's web server stand-in over a folder that the test writes, the
 * feeds it serves, and a wait for the app's background work.
 */
public class Radio {

	private static final List<HttpServer> servers = new ArrayList<HttpServer>();
	public static Path folder;

	/** The stand-in over a new folder, on port 8080 (the feeds) and 80 (banners and flags). */
	public static Path serve() throws Exception {
		folder = Files.createTempDirectory("radio");
		servers.add(WebServer.start(folder, 8080));
		servers.add(WebServer.start(folder, 80));
		return folder;
	}

	public static void stopServing() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}

	/** Ends what outlives a test inside one sandbox. */
	public static void reset() throws Exception {
		stopServing();
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		Field instance = VirtualDJRadioVars.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	public static void write(String path, byte[] content) throws Exception {
		Path file = folder.resolve(path);
		Files.createDirectories(file.getParent());
		Files.write(file, content);
	}

	/**
	 * Writes chNN.xml: null leaves a tag out. Each song is "artist/song/songid", the first the
	 * current song.
	 */
	public static void feed(int channel, String dj, String comment, String style, String country, String djId,
			String... songs) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><channel><current>");
		tag(xml, "DJName", dj);
		tag(xml, "Comment", comment);
		tag(xml, "MusicStyle", style);
		tag(xml, "country", country);
		tag(xml, "DJid", djId);
		xml.append("</current>");
		for (int i = 0; i < songs.length; i++) {
			String[] song = songs[i].split("/");
			String name = i == 0 ? "currentsong" : "track";
			xml.append('<').append(name).append('>');
			tag(xml, "artist", song[0]);
			tag(xml, "song", song[1]);
			tag(xml, "songid", song[2]);
			xml.append("</").append(name).append('>');
		}
		write("ch0" + channel + ".xml", xml.append("</channel>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void tag(StringBuilder xml, String name, String value) {
		if (value != null) {
			xml.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
		}
	}

	/** The four feeds most tests use: channel 2 has no comment, 3 no DJid, 4 is a replay. */
	public static void fourFeeds() throws Exception {
		feed(1, "DJ Aurora", "Sunrise Session", "House", "FR", "1234",
				"Lumen/Morning Tide/501", "Kestrel/Open Water/500", "Wrong song info/Please fix your tracks/499");
		feed(2, "MC Basalt", "", "Drum and Bass", "DE", "5678", "Fault Line/Pressure/77");
		feed(3, "Selector Nine", "Late Night Electro", "Electro", "", null, "Neon Harbour/Static/9");
		feed(4, "Vinyl Vera", "Best of Last Week", "Replay", "ES", "0", "Cobalt/Echoes/31");
	}

	/** Runs the main looper until done holds, while the app's threads work; fails after 20 s. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("the screen did not get there in 20 s");
			}
			Thread.sleep(20);
		}
	}

	/** The channel list of a main screen, once the four feeds show and the Loading notice is hidden. */
	public static ListView loaded(Activity screen) throws InterruptedException {
		ListView list = screen.findViewById(R.id.main_channels_list);
		waitUntil(() -> screen.findViewById(R.id.ntf_loading).getVisibility() == View.GONE
				&& list.getChildCount() == 4 && column(list, R.id.txt_channel_dj).contains("DJ Aurora"));
		return list;
	}

	/** As if the device had no network. */
	public static void offline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	/** The details screen opened for channel, once its main looper has run. */
	public static ActivityMainPortraitDetails details(int channel) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMainPortraitDetails.class)
				.putExtra("channel", channel);
		ActivityMainPortraitDetails screen = Robolectric.buildActivity(ActivityMainPortraitDetails.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The text of view id in each row that the list shows. */
	public static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i), id));
		}
		return texts;
	}
}
