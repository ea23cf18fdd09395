/*
 * Drives the intro video screen that iGame.playVideo opens and the update download that
 * iGame.update opens. The shadow replaces MediaView's native end-of-intro call with a counter.
 * Each way of ending the intro is then checked for one call to the game, a finishing activity and
 * the static isPlayFinish flag. The update test serves bytes from a local JDK HttpServer and waits
 * on DownloadActivity's worker thread through LoadingTest.await.
 */
package org.lorranor.iGame_360;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorranor.VideoPlay.MediaView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The intro video and the update download, opened by iGame's helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IntroAndUpdateTest.ShadowMediaView.class)
public class IntroAndUpdateTest {

	/** Counts the native calls that tell the game the intro ended. */
	@Implements(MediaView.class)
	public static class ShadowMediaView extends ShadowVideoView {
		/**
		 * Never reset, so tests compare it with a value read before the intro ends.
		 */
		static int finished;

		@Implementation
		protected static void videoPlayFinish() {
			finished++;
		}
	}

	/** Opens the intro from the game, as playVideo does, with the flag of a previous intro cleared. */
	private static VideoPlayActivity playVideo() throws Exception {
		Activity game = Robolectric.buildActivity(iGame.class).setup().get();
		// isPlayFinish is static and stays true after an intro ends, so it is cleared through
		// reflection before each new intro.
		Field played = VideoPlayActivity.class.getDeclaredField("isPlayFinish");
		played.setAccessible(true);
		played.setBoolean(null, false);
		iGame.playVideo();
		Intent intro = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(VideoPlayActivity.class, intro).setup().get();
	}

	private static ShadowVideoView video(Activity intro) {
		return shadowOf((MediaView) intro.findViewById(R.id.mediaplay));
	}

	@Test
	public void introOnPhone() throws Exception {
		VideoPlayActivity intro = playVideo();
		// On a phone the video URI ends with the id of raw/sd_intro.
		assertTrue(video(intro).getVideoURIString().endsWith("/" + R.raw.sd_intro));

		Consumer<VideoPlayActivity> complete = a -> video(a).getOnCompletionListener().onCompletion(null);
		Consumer<VideoPlayActivity> error = a -> video(a).getOnErrorListener().onError(null, 1, 0);
		Consumer<VideoPlayActivity> home = a -> {
			// The home key arrives as a system-dialogs broadcast with reason homekey, and idling
			// delivers it.
			a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
			shadowOf(Looper.getMainLooper()).idle();
		};
		int finished = ShadowMediaView.finished;
		for (Consumer<VideoPlayActivity> end : Arrays.asList(home, complete, error)) {
			assertFalse(VideoPlayActivity.isPlayFinish());
			end.accept(intro);
			assertTrue(intro.isFinishing());
			assertTrue(VideoPlayActivity.isPlayFinish());
			assertEquals(++finished, ShadowMediaView.finished);
			// A new intro for the next way of ending; the last one is left open for
			// removeVideoPlay.
			intro = playVideo();
		}
		VideoPlayActivity.removeVideoPlay();
		assertTrue(intro.isFinishing());
	}

	@Test
	@Config(qualifiers = "large")
	public void introOnTablet() throws Exception {
		assertTrue(video(playVideo()).getVideoURIString().endsWith("/" + R.raw.hd_intro));
	}

	@Test
	public void update() throws Exception {
		byte[] apk = "new version".getBytes();
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			// Sending the length lets DownloadActivity report progress.
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Activity game = Robolectric.buildActivity(iGame.class).setup().get();
			iGame.update(base + "/game.apk");
			assertTrue(iGame.isDownload());
			assertEquals(base + "/game.apk", iGame.getDownloadUrl());
			Activity download = Robolectric.buildActivity(DownloadActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
			// The download runs on its own thread; await idles the main looper so the posted
			// install step and finish can run.
			LoadingTest.await(download::isFinishing);
			Intent install = shadowOf(download).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installer's file URI points at a file that holds exactly the served bytes.
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			assertFalse(iGame.isDownload());

			// No context serves this path, so the server answers 404 and the input stream throws;
			// the failure toast shows and the flag is cleared.
			iGame.update(base + "/missing.apk");
			download = Robolectric.buildActivity(DownloadActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
			LoadingTest.await(download::isFinishing);
			assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
			assertFalse(iGame.isDownload());
		} finally {
			server.stop(0);
		}
	}
}
