/*
 * Checks the static helpers that the game's native code calls on iGame. Each test fakes system
 * state through Robolectric shadows, then calls the helper and compares its result. setUp builds a
 * resumed iGame before each test, and some values only follow faked state after another iGame is
 * built.
 */
package org.lorranor.iGame_360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

/** The static helpers that the game's native code calls on iGame. */
@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {

	private iGame game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(iGame.class).setup().get();
	}

	@Test
	public void deviceIds() throws Exception {
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000002");
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("11:22:33:44:55:66");
		String parts = iGame.getIMEI() + iGame.getUniqueID() + iGame.getAndroidID() + iGame.getWLanMacAddress() + iGame.getBTMacAddress();
		// The expected id is the MD5 of the five parts joined in this order, written as 32
		// uppercase hex digits; %032X keeps leading zeros, so a digest starting 0x0A gives "0A…"
		// rather than "A…".
		String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(parts.getBytes())));
		assertEquals(md5, iGame.getCombinedDeviceID());
		// getMD5DeviceId is checked only on an iGame built after the ids were faked.
		game = Robolectric.buildActivity(iGame.class).setup().get();
		assertEquals(md5, iGame.getMD5DeviceId());
		assertEquals(15, iGame.getUniqueID().length());

		// getDeviceId_2 falls back from the telephony device id to ANDROID_ID, and gives an empty
		// string when both are null.
		assertEquals("860000000000002", iGame.getDeviceId_2());
		shadowOf(tm).setDeviceId(null);
		assertEquals("a1b2c3", iGame.getDeviceId_2());
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertEquals("", iGame.getDeviceId_2());

		WifiInfo info = ShadowWifiInfo.newInstance();
		// With no Wi-Fi MAC, getMacAddress falls back to the Bluetooth address set above.
		shadowOf(info).setMacAddress(null);
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("11:22:33:44:55:66", iGame.getMacAddress());
	}

	@Test
	public void appAndDeviceFacts() {
		// The version name and code come from the manifest that the test runs with.
		assertEquals("1.3", iGame.getVersionName());
		assertEquals(3, iGame.getVersionCode());
		// A known key gives its int value, and an unknown key gives 0 rather than an error.
		assertEquals(255, iGame.getActivityInfo("CURRENT_PATH"));
		assertEquals(0, iGame.getActivityInfo("NO_SUCH_KEY"));
		assertFalse(iGame.isTablet());
		// isTablet turns true only once an iGame is built under the large qualifier.
		RuntimeEnvironment.setQualifiers("large");
		Robolectric.buildActivity(iGame.class).setup();
		assertTrue(iGame.isTablet());

		Locale before = Locale.getDefault();
		// zh_CN counts as Chinese but zh_TW does not, so the check looks past the language code;
		// the default locale is JVM-wide, which is why it is restored.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		assertTrue(iGame.curLanguageIsCN());
		Locale.setDefault(Locale.TAIWAN);
		assertFalse(iGame.curLanguageIsCN());
		Locale.setDefault(before);
	}

	@Test
	public void openURL() {
		iGame.openURL("http://example.com/news");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/news"), view.getData());
	}

	@Test
	public void keepScreenOn() {
		// true acquires a wake lock, and false releases that same lock.
		iGame.keepScreenOn(true);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		iGame.keepScreenOn(false);
		assertFalse(lock.isHeld());
	}

	@Test
	public void networkCheck() {
		// Robolectric starts with an active network, so this passes before the network is removed.
		assertTrue(iGame.isConnectNetwork());
		iGame.showNetWorkTips();
		// This message differs from the login dialog's "请检查网络链接" in UserSystemTest.
		assertEquals("检查网络链接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(iGame.isConnectNetwork());
	}

	@Test
	public void removeDocumentFolder() throws Exception {
		File save = new File(game.getFilesDir(), "save");
		new File(save, "slot/1").mkdirs();
		new File(save, "slot/1/data.bin").createNewFile();
		File other = new File(game.getFilesDir(), "settings.xml");
		other.createNewFile();
		// Only the named folder under getFilesDir goes, along with its nested files; a sibling
		// file stays.
		iGame.removeDocumentFolder("save");
		assertFalse(save.exists());
		assertTrue(other.exists());
	}

	/** The IME is active while the soft input shows: Robolectric binds no IME session. */
	@Implements(InputMethodManager.class)
	public static class ShadowActiveInputMethodManager extends ShadowInputMethodManager {
		@Implementation
		protected boolean isActive() {
			return isSoftInputVisible();
		}
	}

	@Test
	@Config(shadows = ShadowActiveInputMethodManager.class)
	public void closeKeyBoard() {
		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The first call runs with the keyboard hidden, the second after showSoftInput marks it
		// visible; both must leave it hidden.
		game.closeKeyBoard();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		imm.showSoftInput(null, 0);
		game.closeKeyBoard();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
