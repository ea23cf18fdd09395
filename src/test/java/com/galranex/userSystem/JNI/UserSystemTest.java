/*
 * Runs the login, payment and quit flows the way the game's native code would, then checks which
 * SDK screen each one started and which callbacks reached the game. The shadow swaps the native
 * callbacks for recorders that append to one static list, and Matrix.setAnswer picks the JSON that
 * each SDK call gets back. Work posted by UserSystemPurchaseUtil only runs once the main looper is
 * idled, so each step reads its started intent through sdkIntent.
 */
package com.galranex.userSystem.JNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorranor.iGame_360.iGame;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Login, payment and quit, from the calls the game's native code makes, through the 360 stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UserSystemTest.ShadowUserSystemCallBack.class)
public class UserSystemTest {

	/** Records the native callbacks into the game. */
	@Implements(UserSystemCallBack.class)
	public static class ShadowUserSystemCallBack {
		/**
		 * Static, since the shadowed methods are static, so it outlives each test; setUp clears
		 * it.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void loginCallBack(String uid, String userName, String token) {
			calls.add("login " + Arrays.asList(uid, userName, token));
		}

		@Implementation
		protected static void paySuccessCallBack() {
			calls.add("pay");
		}
	}

	private final List<String> calls = ShadowUserSystemCallBack.calls;
	private iGame game;

	@Before
	public void setUp() {
		calls.clear();
		game = Robolectric.buildActivity(iGame.class).setup().get();
	}

	@After
	public void tearDown() {
		// Matrix's answer is static, so it returns to not logged in, unpaid and stay; otherwise
		// one test's answer would reach the next.
		Matrix.setAnswer(Matrix.UNPAID);
	}

	/** Runs the messages that UserSystemPurchaseUtil posted, and returns the SDK screen started. */
	private Intent sdkIntent() {
		shadowOf(Looper.getMainLooper()).idle();
		// Null when nothing was started, which the offline login check relies on.
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void login() {
		UserSystemPurchaseUtil.notifyToLogin();
		// The default answer has errno -1, so the login screen opens but no login callback fires.
		assertEquals(257, sdkIntent().getIntExtra("function_code", 0));
		assertTrue(calls.isEmpty());

		// errno 0 with an access_token yields exactly one login callback that carries the token.
		Matrix.setAnswer("{\"errno\":0,\"data\":{\"access_token\":\"tok-1\"}}");
		UserSystemPurchaseUtil.notifyToLogin();
		sdkIntent();
		assertEquals(1, calls.size());
		assertTrue(calls.get(0).contains("tok-1"));

		calls.clear();
		// With no active network the login opens no SDK screen and shows a dialog instead.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UserSystemPurchaseUtil.notifyToLogin();
		assertNull(sdkIntent());
		assertEquals("请检查网络链接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void pay() {
		UserSystemPurchaseUtil.notifyToPay(6, "gold", "order-9", "ext-1", "user-2", "ext-3");
		Intent pay = sdkIntent();
		assertEquals(1025, pay.getIntExtra("function_code", 0));
		// The amount 6 arrives as the string "600", and the order, user and first extra ids pass
		// through unchanged.
		assertEquals("600", pay.getStringExtra("amount"));
		assertEquals("ldt3606", pay.getStringExtra("product_id"));
		assertEquals("order-9", pay.getStringExtra("app_order_id"));
		assertEquals("user-2", pay.getStringExtra("app_user_id"));
		assertEquals("ext-1", pay.getStringExtra("app_ext_1"));
		assertTrue(calls.isEmpty());

		// error_code 0 reports the payment to the game exactly once.
		Matrix.setAnswer("{\"error_code\":0}");
		UserSystemPurchaseUtil.notifyToPay(6, "gold", "order-9", "ext-1", "user-2", "ext-3");
		sdkIntent();
		assertEquals(Arrays.asList("pay"), calls);

		calls.clear();
		// Malformed JSON neither fires the callback nor throws out of notifyToPay.
		Matrix.setAnswer("{error_code");
		UserSystemPurchaseUtil.notifyToPay(6, "gold", "order-9", "ext-1", "user-2", "ext-3");
		sdkIntent();
		assertTrue(calls.isEmpty());
	}

	@Test
	public void quit() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		game.dispatchKeyEvent(back);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A full back press opens the quit screen, and the default which 0 keeps the game running.
		assertEquals(2050, shadowOf(game).getNextStartedActivity().getIntExtra("function_code", 0));
		assertFalse(game.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// which 1 and an answer with no which both finish the game and kill its process; each
		// round resets the kill record and builds a new iGame.
		for (String answer : new String[] {"{\"which\":1}", "{}"}) {
			ShadowProcess.reset();
			game = Robolectric.buildActivity(iGame.class).setup().get();
			Matrix.setAnswer(answer);
			// onKeyDown alone, without dispatchKeyEvent or a key-up, is enough to reach the quit
			// screen.
			game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertTrue(game.isFinishing());
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		}
	}
}
