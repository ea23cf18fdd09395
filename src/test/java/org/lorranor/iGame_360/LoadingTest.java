/*
 * Starts the app the way the launcher does and follows the loading screen until it hands over to
 * iGame. It also checks that the back key on that screen asks before leaving. await is shared with
 * IntroAndUpdateTest for work that background threads post.
 */
package org.lorranor.iGame_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The loading screen: the program's start, run as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	/** Idles the main looper until done, for work that background threads post to it. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so
		// posted runnables run; the final assert fails the test on timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher activity is resolved from the manifest rather than named, so this follows
		// whichever activity the manifest marks as launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity loading = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals("载入中", ((TextView) loading.findViewById(R.id.loading_txt)).getText().toString());

		await(loading::isFinishing);
		Intent game = shadowOf(loading).getNextStartedActivity();
		assertEquals(iGame.class.getName(), game.getComponent().getClassName());
		Robolectric.buildActivity(iGame.class, game).setup();
		// Once the game is built, its MD5 device id is 32 uppercase hex digits.
		assertTrue(iGame.getMD5DeviceId().matches("[0-9A-F]{32}"));
	}

	@Test
	public void backKeyAsksToLeave() {
		Activity loading = Robolectric.buildActivity(UpdateSoActivity.class).setup().get();
		// true means the back press is consumed and a confirm dialog opens instead of leaving.
		assertTrue(loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否退出游戏？", shadowOf(dialog).getMessage().toString());
	}
}
