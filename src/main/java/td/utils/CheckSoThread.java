/*
 * Loads libgame once, sleeping in 100 ms steps while paused; on success the loading screen shows
 * 100% and enters the game, and on failure only a log entry is written. running must be true
 * before start(), or nothing runs.
 */
package td.utils;

import android.util.Log;

import org.lorranor.iGame_360.UpdateSoActivity;

/**
 * Checks that the game's native library loads, then lets the loading screen in Constants.context
 * open the game. Waits while isPause; stops once running is false.
 */
public class CheckSoThread extends Thread {

	public volatile boolean running;
	public volatile boolean isPause;

	@Override
	public void run() {
		while (running) {
			if (isPause) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			try {
				System.loadLibrary("game");
				// Throws ClassCastException, which is not caught here, unless Constants.context is
				// an UpdateSoActivity.
				UpdateSoActivity activity = (UpdateSoActivity) Constants.context;
				activity.setDownProgress(100);
				activity.enterGame();
			} catch (UnsatisfiedLinkError e) {
				// The loading screen stays up: the game cannot start without its library.
				Log.e("CheckSoThread", "libgame.so", e);
			}
			// Cleared after the first attempt, so a failed load is never retried.
			running = false;
		}
	}
}
