/*
 * A VideoView that layouts can inflate through its (Context, AttributeSet) constructor, with a
 * static native hook that can only be called once the game's native library is loaded.
 */
package org.lorranor.VideoPlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The intro's video view (layout media_play).
 */
public class MediaView extends VideoView {

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Tells the game's native code that the intro has ended.
	 */
	public static native void videoPlayFinish();
}
