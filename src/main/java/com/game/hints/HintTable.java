package com.game.hints;

public class HintTable {

	/**
	 * Counts pair by index with hintNames, so both arrays must keep the same length and order.
	 */
	public static final int hintCounts[] = { 6, 18, 40, 88, 240, 500 };
	public static final String hintNames[] = { "hint6", "hint18", "hint40", "hint88",
			"hint240", "hint500" };
}
