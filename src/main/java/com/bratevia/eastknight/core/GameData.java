package com.bratevia.eastknight.core;

import java.util.HashMap;

/**
 * Central cache for various many-purpose variables.
 */
public final class GameData {

	/* general stuff */
	
	/** current screen stage */
	public static int stage = 0;
	/** current screen progress */
	public static int progress = 0;
	/** is pause currently active */
	public static boolean isPaused = false;
	/** are sound effects currently muted? */
	public static boolean isMuted = false;

	/** general use pending message */
	public static String pendingMessage = null;
	/** boolean settings, looked up by string keys */
	public static HashMap settings = new HashMap();

	/** is debugging active */
	public static boolean isDebug = false;
	/** is game over */
	public static boolean isGameOver = false;
	/** game variant */
	public static int variant = 1;
	/** is music playback currently enabled */
	public static boolean musicEnabled = false;
	/** is sound effect playback currently enabled */
	public static boolean soundEnabled = false;
	
}
