/*
 * Shares the loading screen's Context between that activity and CheckSoThread through a static
 * field.
 */
package td.utils;

import android.content.Context;

public class Constants {
	/**
	 * The loading screen, set in its onCreate before CheckSoThread starts.
	 */
	public static Context context;
}
