/*
 * Plays GameRunActivity under Robolectric as a user would, through taps and drags sent with
 * dispatchTouchEvent. Results are read from views and from the static state on GameSettings,
 * GameRunActivity and BoardSolver. Reference moves come from BoardSolver and reference boards from
 * LevelHelper, so each check compares the screen with the data the game loads. The main looper is
 * advanced after each step so posted work finishes. Only the clock and the solver run on real
 * threads, and those are awaited with sleeps.
 */
package com.zaldetec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.game.hints.HintTable;
import com.ixtebex.mobile.platform.fullscreen.FullScreenHolder;
import com.ixtebex.mobile.platform.store.BillingHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The game screen's jobs, each driven through the views' own touches and handler codes on a
 * GameRunActivity started the way the menu starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GameRunTest {
	private ActivityController<GameRunActivity> controller;
	private GameRunActivity game;

	/** As the menu does: ads set up, GameSettings.stage chosen, then a plain Intent. */
	private void start(int theme, int stage) {
		// Theme and stage are statics the activity reads while setting up, so they are assigned
		// before buildActivity.
		com.ads.AdManager.instance.init(RuntimeEnvironment.getApplication());
		GameSettings.themeId = theme;
		GameSettings.stage = stage;
		controller = Robolectric.buildActivity(GameRunActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GameRunActivity.class)).setup();
		game = controller.get();
		// 500 ms of looper time lets work posted during setup run before the test looks.
		idle(500);
	}

	@After
	public void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
			// Nulling the controller lets a test that already closed skip a second teardown here.
			controller = null;
		}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and meta state are 0. The event is recycled after dispatch because obtain
		// takes it from a pool.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Press and release at (x, y), then let posted work and animations run. */
	private static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		idle(1000);
	}

	private static void tap(View view) {
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** Theme 1 has ImageView buttons; themes 2 to 4 have ThemeClickViews. */
	private void press(int imageId, int themeButtonId) {
		// In theme 1 the theme button id finds nothing, so the image button is tapped instead.
		View button = game.findViewById(themeButtonId);
		tap(button != null ? button : game.findViewById(imageId));
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private static Rect onScreen(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	private List<Vehicle> pieces() {
		// The board model's live list, so positions read here change as drags move the cars.
		return game.carPositionView.model.pieces;
	}

	private void assertBoardAtStart(int stage) {
		// getLevel parses afresh, giving an untouched starting layout to compare with. Every piece
		// must also have been given a bitmap.
		List<Vehicle> level = LevelHelper.getLevel(stage - 1).cars;
		assertEquals(level.size(), pieces().size());
		for (int i = 0; i < level.size(); i++) {
			assertEquals(level.get(i).x1, pieces().get(i).x1);
			assertEquals(level.get(i).y1, pieces().get(i).y1);
			assertNotNull(pieces().get(i).bitmap);
		}
	}

	/** The solver's moves, first one first: car * 100 + direction * 10 + cells. */
	private List<Short> solution() {
		BoardSolver.solve();
		// moveList is read last move first, hence the copy and reverse. The copy leaves the
		// solver's list intact.
		List<Short> moves = new ArrayList<Short>(BoardSolver.moveList);
		java.util.Collections.reverse(moves);
		return moves;
	}

	/** Drags a car a quarter cell per move event until it has slid the cells of the move. */
	private void drag(int move) {
		CarPositionView board = game.carPositionView;
		Vehicle car = pieces().get(move / 100);
		// Move 213 means car 2, direction 1 (up, dy -1), 3 cells, so the end row is y1 - 3.
		// Directions 2, 3 and 4 are down, right and left.
		int direction = move / 10 % 10;
		int dx = direction == 3 ? 1 : direction == 4 ? -1 : 0;
		int dy = direction == 2 ? 1 : direction == 1 ? -1 : 0;
		int endX = car.x1 + dx * (move % 10);
		int endY = car.y1 + dy * (move % 10);
		// The press lands in the middle of the car's first cell.
		float x = board.columnToX(car.x1) + board.cellWidth / 2f;
		float y = board.rowToY(car.y1) + board.cellHeight / 2f;
		touch(board, MotionEvent.ACTION_DOWN, x, y);
		// 40 quarter-cell steps cover at most 10 cells. The loop stops as soon as the car reaches
		// its end cell, so no overshooting events are sent.
		for (int i = 0; i < 40 && (car.x1 != endX || car.y1 != endY); i++) {
			x += dx * board.cellWidth / 4f;
			y += dy * board.cellHeight / 4f;
			touch(board, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(board, MotionEvent.ACTION_UP, x, y);
		idle(100);
		// A drag that snaps to the wrong cell fails here at once rather than later in the solve.
		assertEquals(endX, car.x1);
		assertEquals(endY, car.y1);
	}

	private void solveByDrags() {
		for (short move : solution()) {
			drag(move);
		}
		idle(1000);
	}

	/** The clock's thread ticks once a second of real time. */
	private void waitForFirstTick() throws InterruptedException {
		// Up to 50 sleeps of 100 ms, about five seconds. The idle then delivers the tick to the
		// time label.
		for (int i = 0; i < 50 && GameTimer.seconds == 0; i++) {
			Thread.sleep(100);
		}
		idle(10);
	}

	private static int interstitialShows() {
		int shows = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
			// Each "show" message under the InterstitialAd tag counts as one shown interstitial.
			shows += item.msg.startsWith("show") ? 1 : 0;
		}
		return shows;
	}

	@Test
	public void playsAStageByDraggingCarsCellByCellToTheExit() throws Exception {
		start(1, 120);
		assertBoardAtStart(120);
		assertEquals("120", text(R.id.stage));
		assertEquals("0", text(R.id.moves));

		waitForFirstTick();
		// After at least one tick and under ten seconds, the clock reads 00:01 to 00:09.
		assertTrue(text(R.id.time).matches("00:0[1-9]"));

		List<Short> moves = solution();
		drag(moves.get(0));
		assertEquals("1", text(R.id.moves));
		for (short move : moves.subList(1, moves.size())) {
			drag(move);
		}
		idle(1000);

		// The player car at column 0 and state 4 mark a solved stage. The success panel's move
		// count equals the solution's length.
		assertEquals(0, pieces().get(GameRunActivity.playerCarIndex).x1);
		assertEquals(4, GameRunActivity.state);
		assertEquals(View.VISIBLE, game.findViewById(R.id.sucAnimView).getVisibility());
		assertEquals("" + moves.size(), text(R.id.sucMovesNum));
	}

	@Test
	public void undoRestartAndStageStepsWorkInEveryTheme() {
		for (int theme = 1; theme <= 4; theme++) {
			start(theme, 90);
			View help = game.findViewById(game.findViewById(R.id.helpBt) != null ? R.id.helpBt : R.id.helpBtBg);
			// In every theme, whichever of helpBt or helpBtBg exists must not overlap the reward
			// video icon.
			assertFalse(Rect.intersects(onScreen(help), onScreen(game.findViewById(R.id.main_reward_video_icon))));
			short first = solution().get(0);
			drag(first);
			// Undo after one drag returns to the starting layout with zero moves and one
			// withdrawal. Restart then clears the withdrawal count too.
			press(R.id.backBt, R.id.backBtBg);
			assertBoardAtStart(90);
			assertEquals("0", text(R.id.moves));
			assertEquals(1, GameSettings.withdrawCount);

			drag(first);
			press(R.id.restartBt, R.id.restartBtBg);
			assertBoardAtStart(90);
			assertEquals(0, GameSettings.withdrawCount);

			// Two steps up and one down give 90 + 2 - 1 = 91, and the board must be stage 91's.
			tap(game.findViewById(R.id.stageAdd));
			tap(game.findViewById(R.id.stageAdd));
			tap(game.findViewById(R.id.stageReduce));
			assertEquals("91", text(R.id.stage));
			assertBoardAtStart(91);
			// Pausing saves the stage, which getStage then reads back.
			controller.pause();
			assertEquals(91, GameSettings.getStage());
			// Closed inside the loop because start builds a new controller for the next theme.
			close();
		}
	}

	@Test
	public void pauseMenuResumesOpensOptionsAndLeavesForTheStageListOrTheMenu() {
		start(4, 1700);
		press(R.id.parseBt, R.id.parseBtBg);
		// State 2 is the pause menu, 3 the options screen and 1 play, as the asserts here fix
		// them.
		assertEquals(2, GameRunActivity.state);
		assertEquals(View.VISIBLE, game.findViewById(R.id.theme4PausePop).getVisibility());
		tap(game.findViewById(R.id.resume));
		assertEquals(1, GameRunActivity.state);
		assertEquals(View.GONE, game.findViewById(R.id.theme4PausePop).getVisibility());
		// After resume the board view must sit back inside surfaceviewRl.
		assertSame(game.findViewById(R.id.surfaceviewRl), game.carPositionView.getParent());

		press(R.id.parseBt, R.id.parseBtBg);
		tap(game.findViewById(R.id.options));
		assertEquals(3, GameRunActivity.state);
		assertEquals(View.VISIBLE, game.findViewById(R.id.optionSet).getVisibility());
		tap(game.findViewById(R.id.optionLevelTitleClose));
		assertEquals(1, GameRunActivity.state);

		press(R.id.parseBt, R.id.parseBtBg);
		// Leaving for the stage list finishes the activity with menuState 3 and, for stage 1700,
		// difficulty 2.
		tap(game.findViewById(R.id.stageSelect));
		assertTrue(game.isFinishing());
		assertEquals(3, GameMenuActivity2.menuState);
		assertEquals(2, GameSettings.difficulty);
		close();

		start(1, 1);
		int shows = interstitialShows();
		press(R.id.parseBt, R.id.parseBtBg);
		// Exit goes to the main menu with menuState 1, sets display 1 and shows exactly one more
		// interstitial.
		tap(game.findViewById(R.id.exit));
		assertTrue(game.isFinishing());
		assertEquals(1, GameMenuActivity2.menuState);
		assertEquals(1, GameSettings.getDisplay());
		assertEquals(shows + 1, interstitialShows());
	}

	@Test
	public void optionsSlidersAreSavedAndAThemePickRebuildsTheScreen() {
		start(1, 1000);
		press(R.id.parseBt, R.id.parseBtBg);
		tap(game.findViewById(R.id.options));

		CircleView music = (CircleView) game.findViewById(R.id.musicCircle);
		// The knob's centre starts at offsetX plus half the height. On a 300 px wide slider, a 60
		// px drag right moves musicX from 0.4 to 0.6.
		float x = music.offsetX + music.height / 2f;
		touch(music, MotionEvent.ACTION_DOWN, x, music.height / 2f);
		touch(music, MotionEvent.ACTION_MOVE, x + 30, music.height / 2f);
		touch(music, MotionEvent.ACTION_MOVE, x + 60, music.height / 2f);
		touch(music, MotionEvent.ACTION_UP, x + 60, music.height / 2f);
		assertEquals(0.4f + 60f / music.width, GameSettings.musicX, 0.01f);
		CircleView alarm = (CircleView) game.findViewById(R.id.alarmCircle);
		x = alarm.offsetX + alarm.height / 2f;
		touch(alarm, MotionEvent.ACTION_DOWN, x, alarm.height / 2f);
		touch(alarm, MotionEvent.ACTION_MOVE, x - 30, alarm.height / 2f);
		touch(alarm, MotionEvent.ACTION_MOVE, x - 60, alarm.height / 2f);
		// The alarm slider is dragged 60 px left and must already have dropped by 60 / width
		// without an UP event.
		assertEquals(0.4f - 60f / alarm.width, GameSettings.alarmX, 0.01f);

		// Picking theme 3 moves the border to its icon. Closing options then rebuilds the screen
		// with ThemeClickViews and theme 3 car bitmaps.
		tap(game.findViewById(R.id.theme3icon));
		assertEquals(View.VISIBLE, game.findViewById(R.id.theme3boder).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.theme1boder).getVisibility());
		tap(game.findViewById(R.id.optionLevelTitleClose));

		assertEquals(1, GameRunActivity.state);
		assertTrue(game.findViewById(R.id.parseBtBg) instanceof ThemeClickView);
		List<Object> theme3Cars = Arrays.<Object>asList(game.theme3CarPlayBitmap,
				game.theme3Car2Bitmap, game.theme3Car3Bitmap);
		for (Vehicle car : pieces()) {
			assertTrue(theme3Cars.contains(car.bitmap));
		}
		assertEquals(3, GameSettings.getThemeId());
		// The stored slider values must equal the in-memory ones.
		assertEquals(GameSettings.musicX, GameSettings.getMusicX(), 0f);
		assertEquals(GameSettings.alarmX, GameSettings.getAlarmX(), 0f);
	}

	@Test
	public void hintShowsTheNextMoveAndTapsOnTheTipPlayItToTheEnd() throws Exception {
		start(3, 400);
		int hints = GameSettings.hintNum;
		press(R.id.helpBt, R.id.helpBtBg);
		// Waits up to about five seconds for the solver to finish and play to resume.
		for (int i = 0; i < 500 && !GameRunActivity.canPlay; i++) {
			Thread.sleep(10);
			idle(10);
		}
		assertEquals(hints - 1, GameSettings.getHintNum());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.black).getVisibility());

		int par = BoardSolver.moveList.size();
		// moveList holds the last move at index 0, so the first move is at par - 1.
		short first = BoardSolver.moveList.get(par - 1);
		Vehicle car = pieces().get(first / 100);
		View tip = game.findViewById(R.id.tip);
		// The tip covers the moving car, with left and top at its first cell. Its long side is the
		// car's length times the cell width for direction 1, or the cell height otherwise.
		assertEquals(game.carPositionView.columnToX(car.x1), tip.getLeft());
		assertEquals(game.carPositionView.rowToY(car.y1), tip.getTop());
		assertEquals(car.length * (car.direction == 1 ? game.carPositionView.cellWidth
				: game.carPositionView.cellHeight), Math.max(tip.getWidth(), tip.getHeight()));

		// Each tap on the tip plays one move, so par taps solve the stage.
		for (int i = 0; i < par; i++) {
			tap(tip, 1, 1);
		}
		assertEquals(0, pieces().get(GameRunActivity.playerCarIndex).x1);
		assertEquals(4, GameRunActivity.state);
		assertEquals("" + par, text(R.id.sucMovesNum));
		// Played by hint taps, a stage at par keeps two stars and grants no hint.
		assertEquals(View.VISIBLE, game.findViewById(R.id.star2).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.star3).getVisibility());
		assertEquals("", text(R.id.sucHintNum));
		assertEquals(hints - 1, GameSettings.hintNum);

		// Theme 1's hint button answers while the solver runs: closing the hint gives play back.
		close();
		start(1, 3000);
		// The solver thread clears this flag as it starts, so the second press lands mid-solve.
		BoardSolver.cancelled = true;
		// The first click starts the solve. The loop waits, up to about a second, until the solver
		// has cleared the flag.
		game.findViewById(R.id.helpBt).performClick();
		idle(10);
		for (int i = 0; i < 1000 && BoardSolver.cancelled; i++) {
			Thread.sleep(1);
		}
		// This press lands while the solver runs and must close the hint, giving play back within
		// about five seconds.
		game.findViewById(R.id.helpBt).performClick();
		for (int i = 0; i < 500 && !GameRunActivity.canPlay; i++) {
			Thread.sleep(10);
			idle(10);
		}
		assertTrue(GameRunActivity.canPlay);
	}

	@Test
	public void storeAsksTheBillingStandInAndCreditsPaidHintsAndTheRewardVideo() {
		final int[] answersToLastScreen = {0};
		FullScreenHolder.dataListener = (helper, item, listener) -> answersToLastScreen[0]++;
		start(1, 1);
		// Starting a stage must not call dataListener.
		assertEquals(0, answersToLastScreen[0]);
		GameSettings.hintNum = 0;
		// With no hints left, the help button opens the store (state 5) instead of a hint.
		press(R.id.helpBt, R.id.helpBtBg);
		HintPayView store = (HintPayView) game.findViewById(R.id.hintPayView);
		assertEquals(5, GameRunActivity.state);
		assertEquals(View.VISIBLE, store.getVisibility());

		// item 1 is the middle of the top row, in the 480x800 design
		float x = 240 * GameRunActivity.screenWidth / 480f;
		// On a 960 by 1600 screen the tap lands at (480, 650).
		float y = 325 * GameRunActivity.screenHeight / 800f;
		tap(store, x, y);
		// The first purchase is refused: no hints are added and nothing is marked purchased. After
		// succeedNextPurchaseForTest the same tap credits hintCounts[1] in memory and in storage.
		assertEquals(0, GameSettings.hintNum);
		assertFalse(GameSettings.isPurchased());
		BillingHelper.succeedNextPurchaseForTest();
		tap(store, x, y);
		assertEquals(HintTable.hintCounts[1], GameSettings.hintNum);
		assertEquals(HintTable.hintCounts[1], GameSettings.getHintNum());
		assertTrue(GameSettings.isPurchased());

		// The reward video adds one hint. Back then closes the store and returns to play.
		tap(game.findViewById(R.id.hint_pay_reward_video_icon));
		assertEquals(HintTable.hintCounts[1] + 1, GameSettings.getHintNum());
		game.onBackPressed();
		assertEquals(View.GONE, store.getVisibility());
		assertEquals(1, GameRunActivity.state);

		// Once paid, a success ends without an interstitial.
		int shows = interstitialShows();
		solveByDrags();
		assertEquals(4, GameRunActivity.state);
		assertEquals(shows, interstitialShows());
	}

	@Test
	public void successPanelSavesTheRecordRatesOnceAndItsButtonsReplayGoOnOrLeave() throws Exception {
		start(2, 85);
		int par = LevelHelper.getParMoves(85);
		int hints = GameSettings.hintNum;
		int shows = interstitialShows();
		waitForFirstTick();
		// One drag undone by back resets the moves, so the solution afterwards totals exactly par
		// and the withdrawal count reads 1.
		drag(solution().get(0));
		press(R.id.backBt, R.id.backBtBg);
		solveByDrags();

		assertEquals(4, GameRunActivity.state);
		assertEquals("" + par, text(R.id.sucMovesNum));
		assertTrue(text(R.id.sucTimeStr).matches("00:0[1-9]"));
		assertEquals("1", text(R.id.sucWithdrawNum));
		// At par the stage earns three stars and one hint. The move record is saved, the rating
		// dialog shows once and one interstitial runs.
		assertEquals(View.VISIBLE, game.findViewById(R.id.star3).getVisibility());
		assertEquals("+1", text(R.id.sucHintNum));
		assertEquals(hints + 1, GameSettings.hintNum);
		assertEquals(par, GameSettings.getMove(85));
		assertNotEquals("-1", GameSettings.getTime(85));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(GameSettings.isRated());
		assertEquals(shows + 1, interstitialShows());

		// A replay at the same par grants no further hint and shows no second rating dialog.
		tap(game.findViewById(R.id.restarBt));
		assertEquals(1, GameRunActivity.state);
		assertBoardAtStart(85);
		solveByDrags();
		assertEquals("", text(R.id.sucHintNum));
		assertEquals(hints + 1, GameSettings.hintNum);
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// Next moves on to stage 86. The menu button then finishes the activity with menuState 1.
		tap(game.findViewById(R.id.nextBt));
		assertEquals("86", text(R.id.stage));
		assertBoardAtStart(86);
		solveByDrags();
		tap(game.findViewById(R.id.menuBt));
		assertTrue(game.isFinishing());
		assertEquals(1, GameMenuActivity2.menuState);
	}

	@Test
	public void starsDropToTwoAboveParAndToOneBeyondHalfAgainThePar() {
		start(1, 1000);
		int par = LevelHelper.getParMoves(1000);
		// With par 15, 15 * 1.5f truncates to 22 and still earns two stars, while 23 drops to one.
		GameSettings.moveCount = (int) (par * 1.5f);
		game.updateStars();
		assertEquals(View.VISIBLE, game.findViewById(R.id.star2).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.star3).getVisibility());
		GameSettings.moveCount = (int) (par * 1.5f) + 1;
		game.updateStars();
		assertEquals(View.VISIBLE, game.findViewById(R.id.star1).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.star2).getVisibility());
	}
}
