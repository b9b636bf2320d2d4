/*
 * Holds one process-wide static switch, useTestAds, which starts as false.
 */
package com.ads.game;

public class GameFlags {

	public static boolean useTestAds;
}
