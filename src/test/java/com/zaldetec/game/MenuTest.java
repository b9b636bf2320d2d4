/*
 * Drives the launcher's menus under Robolectric as a user would, and checks the pages shown, the
 * intents started, the settings saved and the records moved on upgrade. Each test builds
 * GameMenuActivity2, or the older GameMenuActivity, through an ActivityController. It then sends
 * touches, clicks or Back, and calls idle() so posted work and animations finish before anything
 * is asserted. Started activities are only recorded by the shadow, so tests that go on into the
 * tutorial build TrafficCourseActivity themselves from the recorded intent.
 */
package com.zaldetec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The menu jobs, run from the launcher the way a user drives them: button touches, list taps,
 * slider drags and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private ActivityController<GameMenuActivity2> controller;
	private GameMenuActivity2 menu;

	@Before
	public void newProcess() {
		// The menu pages live in statics; a new process starts on the main menu.
		GameMenuActivity2.menuState = 1;
		// The older menu class keeps its own page field, so it is reset as well.
		GameMenuActivity.menuState = 1;
	}

	/**
	 * setup() takes the activity through create, start, resume and visible. The idle then lets the
	 * loading stage end, so the main menu buttons can be touched.
	 */
	private void start() {
		controller = Robolectric.buildActivity(GameMenuActivity2.class).setup();
		menu = controller.get();
		idle();
	}

	/**
	 * Advances the main looper's clock by two seconds and runs every task that falls due, so
	 * delayed posts and animations within that span finish.
	 */
	private static void idle() {
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/**
	 * Builds the event at the current uptime with view-local coordinates, hands it straight to the
	 * view without passing through its parents, and recycles it afterwards.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Sends a DOWN and an UP at 5,5 through the view's own touch handling rather than
	 * performClick, so listeners that watch touch events see them.
	 */
	private static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		touch(view, MotionEvent.ACTION_UP, 5, 5);
		idle();
	}

	/** Drags in small steps, as a finger does, from (x, y) by (dx, dy), then lifts. */
	private static void drag(View view, float x, float y, float dx, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 20; i++) {
			// Twenty MOVE events at equal steps. With x 10 and dx 100 they land at 15, 20 and so
			// on up to 110, and the UP then comes at 110.
			touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20);
		}
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
		idle();
	}

	/**
	 * Checks only the view's own flag, not its parents'. Where a parent may be hidden, the tests
	 * use isShown instead, which also looks at every ancestor.
	 */
	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Searches depth-first, parent before children, and returns the first view of the type, or
	 * null when the tree holds none. The banner is found this way, by its class.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private View banner() {
		return find(menu.getWindow().getDecorView(), AdView.class);
	}

	/**
	 * Takes the oldest intent recorded by startActivity off the shadow's queue, so each call
	 * consumes one. It gives null when none is left.
	 */
	private Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsLoadingThenMainMenuWithBanner() {
		// create() alone runs only onCreate, so the loading icon is showing and the play button is
		// not yet.
		controller = Robolectric.buildActivity(GameMenuActivity2.class).create();
		menu = controller.get();
		assertTrue(shown(menu, R.id.loadingIcon));
		assertFalse(shown(menu, R.id.playBtBg));

		controller.start().resume().visible();
		idle();
		assertEquals(View.GONE, menu.findViewById(R.id.loadingIcon).getVisibility());
		for (int id : new int[] {R.id.logo, R.id.playBtBg, R.id.moregameBtBg, R.id.optionsBtBg, R.id.helpBtBg}) {
			assertTrue(shown(menu, id));
		}
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertTrue(TrafficApp.appTypeface != null);
	}

	@Test
	public void playLeadsThroughDifficultyToStageListThenTutorialThenStage() {
		start();
		// These records are set for stage 802 before the list opens, so its row shows them. The
		// stored time 00000105 appears as 01:05.
		GameSettings.setMove(802, 12);
		GameSettings.setTime(802, "00000105");

		tap(menu.findViewById(R.id.playBtBg));
		for (int id : new int[] {R.id.lowLevel, R.id.lowMiddleLevel, R.id.middleLevel, R.id.highLevel}) {
			assertTrue(shown(menu, id));
		}
		assertEquals("Difficulty", text(menu.getWindow().getDecorView(), R.id.titleText));

		tap(menu.findViewById(R.id.lowMiddleLevel));
		ListView list = (ListView) menu.findViewById(R.id.stageList);
		assertTrue(list.isShown());
		assertEquals(800, list.getAdapter().getCount());
		assertEquals("Casual", text(menu.getWindow().getDecorView(), R.id.titleText));
		// The Casual list starts at 801, as the stage set by the first row's click shows, so child
		// 1 is stage 802.
		View row = list.getChildAt(1);
		assertEquals("Stage  802", text(row, R.id.stageTextView));
		assertEquals("Moves  12", text(row, R.id.moveTextView));
		assertEquals("Time  01:05", text(row, R.id.timeTextView));

		// The very first stage tap opens the tutorial; its SKIP goes on to the stage.
		list.getChildAt(0).performClick();
		Intent intent = nextStarted(menu);
		assertEquals(TrafficCourseActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(801, GameSettings.stage);
		TrafficCourseActivity course = Robolectric.buildActivity(TrafficCourseActivity.class, intent).setup().get();
		assertEquals("SKIP", ((TextView) course.findViewById(R.id.skip)).getText().toString());
		tap(course.findViewById(R.id.skip));
		assertEquals(GameRunActivity.class.getName(), nextStarted(course).getComponent().getClassName());
		assertTrue(course.isFinishing());

		// Back on the menu, the list is shown again and a tap now opens the stage itself.
		controller.pause().stop().restart().start().resume();
		idle();
		list.getChildAt(2).performClick();
		assertEquals(GameRunActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
		assertEquals(803, GameSettings.stage);
	}

	@Test
	public void optionSlidersAreAppliedSavedAndReadOnNextStart() {
		start();
		tap(menu.findViewById(R.id.optionsBtBg));
		assertTrue(shown(menu, R.id.optionSet));

		CircleView music = (CircleView) menu.findViewById(R.id.musicCircle);
		CircleView alarm = (CircleView) menu.findViewById(R.id.alarmCircle);
		float musicStart = GameSettings.musicX;
		// Each drag starts at offsetX + height / 2 across and height / 2 down, which the test
		// takes as the knob's centre, and moves a fifth of the width. musicX follows offsetX /
		// width, so the drag shifts it by about 0.2.
		drag(music, music.offsetX + music.height / 2, music.height / 2, music.width / 5, 0);
		drag(alarm, alarm.offsetX + alarm.height / 2, alarm.height / 2, -alarm.width / 5, 0);
		float musicX = GameSettings.musicX;
		float alarmX = GameSettings.alarmX;
		assertEquals(musicStart + 0.2f, musicX, 0.02f);
		assertEquals(music.offsetX / music.width, musicX, 0.001f);
		assertEquals(alarm.offsetX / alarm.width, alarmX, 0.001f);
		assertTrue(alarmX < 0.3f);

		menu.findViewById(R.id.optionLevelTitleClose).performClick();
		idle();
		assertEquals(View.GONE, menu.findViewById(R.id.optionSet).getVisibility());
		assertTrue(shown(menu, R.id.playBtBg));

		SharedPreferences prefs = menu.getSharedPreferences("settingFile", Context.MODE_PRIVATE);
		assertEquals(musicX, prefs.getFloat("musicX", -1), 0f);
		assertEquals(alarmX, prefs.getFloat("alarmX", -1), 0f);
		// A new process starts with nothing in memory and reads the settings back.
		GameSettings.musicX = 0;
		GameSettings.alarmX = 0;
		// Running the application's onCreate again stands for the new process here. It must fill
		// both fields back from settingFile.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(musicX, GameSettings.musicX, 0f);
		assertEquals(alarmX, GameSettings.alarmX, 0f);
	}

	@Test
	public void helpOpensTutorialThatEndsWhenSolved() {
		start();
		tap(menu.findViewById(R.id.helpBtBg));
		Intent intent = nextStarted(menu);
		assertEquals(TrafficCourseActivity.class.getName(), intent.getComponent().getClassName());
		// endMode 1 is what Help sets. The end of this test shows that this mode finishes the
		// tutorial on the solved board without starting a stage.
		assertEquals(1, TrafficCourseActivity.endMode);

		ActivityController<TrafficCourseActivity> tutorial = Robolectric.buildActivity(TrafficCourseActivity.class, intent).setup();
		TrafficCourseActivity course = tutorial.get();
		idle();
		assertEquals(" END", ((TextView) course.findViewById(R.id.skip)).getText().toString());
		assertTrue(shown(course, R.id.finger));
		GameCourse board = (GameCourse) course.findViewById(R.id.gameCourse);
		// Cell sizes in pixels turn grid moves into drags. colToX and rowToY plus half a cell aim
		// inside a piece's first cell.
		int w = board.cellWidth;
		int h = board.cellHeight;

		// A piece held hides the finger; leaving and coming back restarts the tutorial with it.
		Vehicle held = board.world.pieces.get(3);
		touch(board, MotionEvent.ACTION_DOWN, board.colToX(held.x1) + w / 2, board.rowToY(held.y1) + h / 2);
		idle();
		assertFalse(shown(course, R.id.finger));
		tutorial.pause().resume();
		idle();
		assertTrue(shown(course, R.id.finger));

		// The four moves the finger leads: piece 3 up, 2 left, 1 down, then the red car out.
		int[][] moves = {{3, 0, -3}, {2, -3, 0}, {1, 0, 3}, {0, -4, 0}};
		for (int[] move : moves) {
			assertEquals(move[0], board.currentIndex);
			Vehicle piece = board.world.pieces.get(move[0]);
			drag(board, board.colToX(piece.x1) + w / 2, board.rowToY(piece.y1) + h / 2, move[1] * w, move[2] * h);
			// The finger must come back after every guided move except the last, which ends the
			// tutorial.
			if (move[0] > 0) {
				assertTrue(shown(course, R.id.finger));
			}
		}
		// The red car ends at x1 0, y1 2, the cell LevelHelperTest keeps free of every other car.
		Vehicle red = board.world.pieces.get(0);
		assertEquals(0, red.x1);
		assertEquals(2, red.y1);
		assertTrue(course.isFinishing());
		assertNull(nextStarted(course));
		assertEquals(1, GameMenuActivity2.menuState);
	}

	@Test
	public void moreGamesOpensStorePage() {
		start();
		tap(menu.findViewById(R.id.moregameBtBg));
		Intent intent = nextStarted(menu);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// By default Robolectric does not check that anything handles the intent, so the market
		// intent is simply recorded.
		assertEquals("market", intent.getData().getScheme());
		// The main menu slides back in behind the store page.
		assertTrue(shown(menu, R.id.playBtBg));
		assertTrue(GameMenuActivity2.mainMenuActive);
	}

	@Test
	public void moreGamesFallsBackToWebPageWithoutStoreApp() {
		start();
		Application app = RuntimeEnvironment.getApplication();
		// With checking on, starting an intent that no activity resolves throws
		// ActivityNotFoundException. Only this browser is registered, for https views, so the
		// market intent fails and the test expects the web page instead.
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);

		tap(menu.findViewById(R.id.moregameBtBg));
		Uri page = nextStarted(menu).getData();
		assertEquals("https", page.getScheme());
		assertEquals("play.google.com", page.getHost());
	}

	@Test
	public void backReturnsPageByPageAndFinishesFromMainMenu() {
		start();
		tap(menu.findViewById(R.id.playBtBg));
		tap(menu.findViewById(R.id.highLevel));
		ListView list = (ListView) menu.findViewById(R.id.stageList);
		// The highLevel list holds 600 stages starting at 2401, so it ends at 3000, the last stage
		// LevelHelperTest checks.
		assertEquals(600, list.getAdapter().getCount());
		assertEquals("Stage  2401", text(list.getChildAt(0), R.id.stageTextView));
		// The list is clear of the banner, over a backdrop that has faded in to dark.
		assertEquals(View.GONE, banner().getVisibility());
		Animation fade = menu.findViewById(R.id.black_bg).getAnimation();
		Transformation end = new Transformation();
		// Evaluating the animation at its start time plus its duration gives its final state,
		// which must be fully opaque.
		fade.getTransformation(fade.getStartTime() + fade.getDuration(), end);
		assertEquals(1f, end.getAlpha(), 0f);

		// Back is called directly rather than sent as a key event. Each press closes one page: the
		// stage list, then the difficulty page, then the main menu.
		menu.onBackPressed();
		idle();
		assertFalse(list.isShown());
		assertTrue(shown(menu, R.id.highLevel));
		menu.onBackPressed();
		idle();
		assertTrue(shown(menu, R.id.playBtBg));
		assertFalse(shown(menu, R.id.highLevel));
		assertEquals(View.VISIBLE, banner().getVisibility());

		tap(menu.findViewById(R.id.optionsBtBg));
		assertTrue(shown(menu, R.id.optionSet));
		menu.onBackPressed();
		idle();
		assertFalse(shown(menu, R.id.optionSet));
		assertTrue(shown(menu, R.id.playBtBg));

		// onDestroy would end the process after this Back, so the activity is left undestroyed.
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
		assertFalse(menu.isDestroyed());
	}

	@Test
	public void olderMenuStillOpensAndItsPlayHelpAndMoreGamesWork() {
		GameMenuActivity old = Robolectric.buildActivity(GameMenuActivity.class).setup().get();
		idle();
		assertEquals("Play", ((TextView) old.findViewById(R.id.playBt)).getText().toString());

		tap(old.findViewById(R.id.playBtBg));
		assertTrue(shown(old, R.id.lowLevel));
		tap(old.findViewById(R.id.lowLevel));
		ListView list = (ListView) old.findViewById(R.id.stageList);
		assertEquals(800, list.getAdapter().getCount());
		assertEquals("Easy", ((TextView) old.findViewById(R.id.title)).getText().toString());
		// Child 4 of the Easy list, which starts at stage 1, is stage 5.
		list.getChildAt(4).performClick();
		assertEquals(TrafficCourseActivity.class.getName(), nextStarted(old).getComponent().getClassName());
		assertEquals(5, GameSettings.stage);

		// Two Backs, then one idle: the stage list and then the difficulty page close before the
		// main menu is checked.
		old.onBackPressed();
		old.onBackPressed();
		idle();
		assertTrue(shown(old, R.id.moregameBtBg));
		tap(old.findViewById(R.id.moregameBtBg));
		assertEquals("market", nextStarted(old).getData().getScheme());
		tap(old.findViewById(R.id.helpBtBg));
		assertEquals(TrafficCourseActivity.class.getName(), nextStarted(old).getComponent().getClassName());
		assertEquals(1, TrafficCourseActivity.endMode);
	}

	@Test
	public void upgradeFromAnOlderVersionMovesRecordsUpOneBand() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settingFile", Context.MODE_PRIVATE);
		prefs.edit().putInt("versionCode", 3).putBoolean("isFirstPlay", false).putInt("display", 2)
				.putInt("move10", 5).putInt("move1000", 7).putString("time1000", "00000105")
				.putInt("move1800", 9).putBoolean("ts1800", true).commit();
		GameSettings.init(RuntimeEnvironment.getApplication());

		assertEquals(5, GameSettings.getMove(10));
		assertEquals(7, GameSettings.getMove(1800));
		assertEquals("00000105", GameSettings.getTime(1800));
		assertEquals(9, GameSettings.getMove(2600));
		assertTrue(GameSettings.isStarHintGiven(2600));
		assertFalse(GameSettings.isStarHintGiven(1800));
		assertEquals(-1, GameSettings.getMove(1000));
		assertEquals(5, GameSettings.getVersionCode());

		// Stored once, the version no longer differs, so a second start moves nothing.
		GameSettings.init(RuntimeEnvironment.getApplication());
		assertEquals(7, GameSettings.getMove(1800));
	}

	@Test
	public void upgradeWithNoSavedPageMovesOldBandsToTheirNewPlace() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settingFile", Context.MODE_PRIVATE);
		prefs.edit().putInt("versionCode", 3).putBoolean("isFirstPlay", false)
				.putInt("move300", 4).putInt("move500", 6).putInt("move900", 8).commit();
		GameSettings.init(RuntimeEnvironment.getApplication());

		assertEquals(4, GameSettings.getMove(300));
		assertEquals(6, GameSettings.getMove(1700));
		assertEquals(8, GameSettings.getMove(2500));
		assertEquals(-1, GameSettings.getMove(500));
		assertEquals(-1, GameSettings.getMove(900));
	}
}
