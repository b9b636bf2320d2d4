/*
 * Loads levels.txt into memory on first use and serves its lines by index. getLevel builds a fresh
 * VehicleList from a line's vehicle fields, and getParMoves reads the number that leads the line.
 * getLevel is zero-based while getParMoves counts stages from 1, so stage 85 is getLevel(84).
 */
package com.zaldetec.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The 3000 stages, read once from levels.txt beside this class. Line n is stage n: its par, then
 * each vehicle as x1,y1,direction,axis,length, all separated by spaces.
 */
public class LevelHelper {
	private static String[] lines;

	private static synchronized String line(int index) {
		// synchronized makes concurrent first calls load the file only once. An IOException
		// becomes an unchecked RuntimeException, and an index past the last line throws
		// ArrayIndexOutOfBoundsException.
		if (lines == null) {
			ArrayList<String> read = new ArrayList<String>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						LevelHelper.class.getResourceAsStream("levels.txt"), "UTF-8"));
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					read.add(s);
				}
				reader.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			lines = read.toArray(new String[read.size()]);
		}
		return lines[index];
	}

	/**
	 * Parses the stage afresh on every call, since Board moves the returned vehicles in place.
	 */
	public static VehicleList getLevel(int zeroBasedIndex) {
		String[] fields = line(zeroBasedIndex).split(" ");
		VehicleList level = new VehicleList();
		for (int i = 1; i < fields.length; i++) {
			// Field 0 is the par and is skipped, so field i becomes vehicle i - 1. A line "7 A B"
			// yields vehicles 0 and 1.
			level.cars.add(VehicleParser.parse(fields[i], (byte) (i - 1)));
		}
		return level;
	}

	/**
	 * The fewest moves that solve the stage (1..3000), as BoardSolver counts them.
	 */
	public static int getParMoves(int stage) {
		String line = line(stage - 1);
		// A line starting "17 " gives 17. A line with no space makes indexOf return -1, and
		// substring then throws.
		return Integer.parseInt(line.substring(0, line.indexOf(' ')));
	}
}
