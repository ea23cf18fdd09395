/*
 * Stand-in for the Cocos2d-x engine's helper: the engine's audio is not rebuilt, so there is no
 * sound to stop.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public static void stopAllEffects() {
	}

	public static void stopBackgroundMusic() {
	}
}
