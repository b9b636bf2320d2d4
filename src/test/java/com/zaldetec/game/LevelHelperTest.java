/*
 * Checks the stage data in two ways. Reloading stage 1 on a Board must undo a move. Each of the
 * 3000 LevelHelper stages must place its cars without overlap on the 6 by 6 grid, have exactly one
 * goal car, repeat no other stage's layout and keep a par that never falls. Sampled stages are
 * also solved, with the board set in GameSettings.world before solve() is called.
 */
package com.zaldetec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.TreeSet;

import org.junit.Test;

public class LevelHelperTest {

	private static String positions(Board board) {
		StringBuilder s = new StringBuilder();
		for (Vehicle v : board.pieces) {
			s.append(v.x1).append(',').append(v.y1).append(' ');
		}
		return s.toString();
	}

	@Test
	public void reloadingAStageUndoesMovesMadeOnIt() {
		Board board = new Board();
		board.loadLevel(1);
		String start = positions(board);
		Vehicle goal = board.pieces.get(0);
		assertTrue(board.canMove(goal, 4));
		board.movePiece(goal, 4);
		assertNotEquals(start, positions(board));

		board.loadLevel(1);
		assertEquals(start, positions(board));
	}

	@Test
	public void everyStageKeepsTheRulesAndItsPar() {
		HashSet<String> stages = new HashSet<String>();
		int lastPar = 1;
		for (int stage = 1; stage <= 3000; stage++) {
			// getLevel counts from 0, while getParMoves and loadLevel count from 1, so stage 1 is
			// getLevel(0).
			VehicleList level = LevelHelper.getLevel(stage - 1);
			int par = LevelHelper.getParMoves(stage);
			assertTrue("stage " + stage, par >= lastPar && level.cars.size() <= 24);
			lastPar = par;
			// One flag per cell, at index y * 6 + x. Cell x 3, y 2 is index 15, and a second car
			// landing on it fails the stage.
			boolean[] used = new boolean[36];
			TreeSet<String> cars = new TreeSet<String>();
			Vehicle goal = null;
			for (int i = 0; i < level.cars.size(); i++) {
				Vehicle v = level.cars.get(i);
				assertEquals(i, v.id);
				for (int x = v.x1; x <= v.x2; x++) {
					for (int y = v.y1; y <= v.y2; y++) {
						assertFalse("stage " + stage, used[y * 6 + x]);
						used[y * 6 + x] = true;
					}
				}
				if (v.axis == 1) {
					assertTrue("stage " + stage, goal == null && v.direction == 1 && v.length == 2 && v.y1 == 2 && v.x1 > 0);
					goal = v;
				}
				// The key joins x1, y1, direction and length. Because the set is sorted, the stage
				// key does not depend on car order, so stages.add rejects a repeated layout.
				cars.add("" + v.x1 + v.y1 + v.direction + v.length);
			}
			assertTrue("stage " + stage, goal != null && stages.add(cars.toString()));
			// Only the goal car may ever stand at x1 0, y1 2: no vertical car in column 0, and
			// any other car on row 2 sits behind the goal car.
			for (Vehicle v : level.cars) {
				assertTrue("stage " + stage, v == goal || (v.direction == 1 ? v.y1 != 2 || v.x1 > goal.x1 : v.x1 != 0));
			}
			// This solves 21 stages: 150, 300 and so on up to 3000, plus 2401.
			if (stage % 150 == 0 || stage == 2401) {
				Board board = new Board();
				board.loadLevel(stage);
				GameSettings.world = board;
				BoardSolver.cancelled = false;
				assertEquals("stage " + stage, par, BoardSolver.solve());
			}
		}
	}
}
