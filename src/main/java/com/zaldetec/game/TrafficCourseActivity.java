/*
 * Shows a fixed four-vehicle puzzle on a 6x6 grid, with an animated finger and two marks that
 * prompt the player. onCreate builds the board, wires the views and animations, and gives a
 * Handler and the board to GameCourse. GameCourse then posts messages that hide the finger or move
 * it to a snap point. onResume puts the vehicles and finger back to their start each time the
 * screen shows. A tap or message 4 slides the button out, and endMode then decides whether
 * GameRunActivity opens or the menu state is set.
 */
package com.zaldetec.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TrafficCourseActivity extends Activity {
	/**
	 * 0 labels the button SKIP and any other value END. When the slide-out ends, only 1 skips
	 * GameRunActivity and sets the menu state and display instead.
	 */
	public static int endMode = 0;
	private Board world; // the game world field
	private GameCourse course;
	/**
	 * A copy of the finger's params, taken right after layoutViews. onResume uses it to put the
	 * finger back where it started after Handler messages have moved it with layout().
	 */
	private RelativeLayout.LayoutParams fingerStartParams;
	private RelativeLayout.LayoutParams fingerParams;
	private Bitmap backgroundBitmap;
	private TextView title;
	public TextView hint;
	private ThemeView background;
	private RelativeLayout carLayout;
	public RelativeLayout carArea;
	public View finger;
	public View mark1;
	public View mark2;
	public MenuBtView3 skipButton;
	private Typeface typeface;
	private Handler handler;

	private Animation fingerUpAnim;
	private Animation fingerDownAnim;
	private Animation markAnim;
	private Animation fingerHorizontalAnim;
	private Animation slideInAnim;
	private Animation slideOutAnim;
	private int screenWidth;
	private int screenHeight;
	/**
	 * These are the ratios of the screen to a 480x800 reference. scale is the smaller of the two
	 * and keeps text and the hint box in proportion.
	 */
	private float widthScale;
	private float heightScale;
	private float scale;
	/**
	 * The sizes and margins below are in pixels of the 480x800 reference, and layoutViews
	 * multiplies them by a scale factor.
	 */
	private int titleTopMargin = 30;
	private int titleTextSize = 45;
	private int carAreaWidth = 473;
	private int carAreaHeight = 464;
	private int carAreaTopMargin = 105;

	private int mark1Width = 38;
	private int mark1Height = 52;
	private int mark1LeftMargin = 22;
	private int mark1TopMargin = 172;

	private int mark2Width = 38;
	private int mark2Height = 52;
	private int mark2LeftMargin = 45;
	private int mark2TopMargin = 172;

	private int fingerWidth = 205;
	private int fingerHeight = 230;
	private int fingerLeftMargin = 186;
	private int fingerTopMargin = 195;

	private int hintWidth = 312;
	private int hintHeight = 160;
	private int hintTopMargin = 480;
	private int hintPaddingLeft = 20;
	private int hintPaddingTop = 20;
	private int hintTextSize = 28;

	private int extraWidth = 330;
	private int extraHeight = 82;
	private int extraMargin = 690;
	private int extraSize = 84;
	private int extraPadding = 19;

	private int skipTextSize = 30;

	/**
	 * Set when the activity is recreated from saved state without a retained object. No views are
	 * set up then, and onResume finishes at once.
	 */
	private boolean restored = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onRetainNonConfigurationInstance always returns a new object, so a configuration change
		// leaves a non-null last instance and takes the full setup path. Only a restore from saved
		// state without such a change lands here.
		if (savedInstanceState != null && getLastNonConfigurationInstance() == null) {
			restored = true;
		} else {
			initBoard();
			setContentView(R.layout.traffic_course);

			title = (TextView) findViewById(R.id.title);
			carLayout = (RelativeLayout) findViewById(R.id.carArea);
			course = (GameCourse) findViewById(R.id.gameCourse);
			finger = findViewById(R.id.finger);
			mark1 = findViewById(R.id.mark1);
			mark2 = findViewById(R.id.mark2);
			skipButton = (MenuBtView3) findViewById(R.id.skip);
			skipButton.setBitmaps(BitmapFactory.decodeResource(getResources(), R.drawable.theme1_green_button_bg_normal),
					BitmapFactory.decodeResource(getResources(), R.drawable.theme1_green_button_bg_press));
			if (endMode == 0) {
				skipButton.setText("SKIP");
			} else {
				skipButton.setText(" END");
			}
			background = (ThemeView) findViewById(R.id.bg);
			backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.theme1_game_run_bg);
			background.setBitmap(backgroundBitmap);
			hint = (TextView) findViewById(R.id.hint);
			carArea = (RelativeLayout) findViewById(R.id.carArea);

			fingerUpAnim = AnimationUtils.loadAnimation(this, R.anim.finger_up);
			fingerDownAnim = AnimationUtils.loadAnimation(this, R.anim.finger_down);
			fingerHorizontalAnim = AnimationUtils.loadAnimation(this, R.anim.finger_horizontal);
			markAnim = AnimationUtils.loadAnimation(this, R.anim.mark);
			slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			// Keeps the button at its slid-out position after the animation, until the activity
			// finishes.
			slideOutAnim.setFillAfter(true);
			skipButton.setListener(new MenuBtView3.ActionListener() {
				public void onAction() {
					SoundManager.playSound(R.raw.button);
					// The screen ends from slideOutAnim's listener, not here, so the slide-out
					// plays fully first.
					skipButton.startAnimation(slideOutAnim);
				}
			});
			slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					hideFinger();
					carArea.setVisibility(View.INVISIBLE);
					hint.setVisibility(View.INVISIBLE);
					if (endMode == 1) {
						GameMenuActivity2.menuState = 1;
						// Stores display 1, which GameSettings.init later reads to choose the
						// 800-step record shift.
						GameSettings.setDisplay(1);
					} else {
						Intent intent = new Intent(TrafficCourseActivity.this, GameRunActivity.class);
						startActivity(intent);
					}
					finish();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			// get typeface
			try {
				typeface = Typeface.createFromAsset(getAssets(), "impact.ttf");
			} catch (Exception e) {
				typeface = Typeface.DEFAULT_BOLD;
			}
			hint.setTypeface(typeface);

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Message codes: 1 hides the finger; 2 and 3 move it to the snap point, with 3
					// using the horizontal animation; 4 slides the button out as a tap would.
					if (msg.what == 1) {
						hideFinger();
					} else if (msg.what == 3) {
						// Puts the finger's bottom-left corner at GameCourse's snap point, offset
						// by the car area's left and top. layout() places it only until the next
						// layout pass re-applies the params.
						int left = (int) (course.snapX + carArea.getLeft());
						int top = (int) (course.snapY - finger.getHeight() + carArea.getTop());
						int right = left + finger.getWidth();
						int bottom = top + finger.getHeight();
						finger.layout(left, top, right, bottom);
						showFinger(course.currentIndex, 1);
					} else if (msg.what == 2) {
						int left = (int) (course.snapX + carArea.getLeft());
						int top = (int) (course.snapY - finger.getHeight() + carArea.getTop());
						int right = left + finger.getWidth();
						int bottom = top + finger.getHeight();
						finger.layout(left, top, right, bottom);
						showFinger(course.currentIndex, 0);
					} else if (msg.what == 4) {
						skipButton.startAnimation(slideOutAnim);
					}
				}
			};
			// GameCourse gets the same Board instance, so the changes resetBoard makes show on its
			// next invalidate.
			course.setHandler(handler);
			course.setWorld(world);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// Both the stored flag and the static copy are cleared, since GameSettings.init reads
			// the stored value only at startup.
			GameSettings.setFirstPlay(false);
			GameSettings.firstPlay = false;
			layoutViews();
			fingerParams = (RelativeLayout.LayoutParams) finger.getLayoutParams();
			fingerStartParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) fingerParams);
		}
	}

	public Object onRetainNonConfigurationInstance() {
		return new Object();
	}

	protected void onResume() {
		super.onResume();
		// A restored instance skipped setup, so its views and board are null; it finishes before
		// touching them.
		if (restored) {
			finish();
		} else {
			// Every resume starts again from the same state: vehicles back in place, the finger
			// back at its start params, and the entry animations replayed.
			resetBoard();
			course.invalidate();
			finger.setLayoutParams(fingerStartParams);
			finger.setVisibility(View.VISIBLE);
			finger.startAnimation(fingerUpAnim);
			mark1.startAnimation(markAnim);
			mark2.startAnimation(markAnim);
			skipButton.startAnimation(slideInAnim);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void resetBoard() {
		// The grid is indexed [y][x]. The first vehicle covers x 4..5 on row 2, so grid[2][4] and
		// grid[2][5] hold its id 0; -1 marks an empty cell.
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				world.grid[i][j] = -1;
			}
		}

		// Reuses the four Vehicle objects that initBoard made, keeping their bitmaps, so initBoard
		// must have run and pieces must hold at least four entries.
		Vehicle first = world.pieces.get(0);
		first.id = 0;
		first.axis = 1;
		first.length = 2;
		first.direction = 1;
		first.x1 = 4;
		first.x2 = 5;
		first.y1 = 2;
		first.y2 = 2;
		world.grid[2][4] = 0;
		world.grid[2][5] = 0;

		Vehicle second = world.pieces.get(1);
		second.id = 1;
		second.axis = 0;
		second.length = 3;
		second.direction = 0;
		second.x1 = 3;
		second.x2 = 3;
		second.y1 = 0;
		second.y2 = 2;
		world.grid[0][3] = 1;
		world.grid[1][3] = 1;
		world.grid[2][3] = 1;

		Vehicle third = world.pieces.get(2);
		third.id = 2;
		third.axis = 0;
		third.length = 3;
		third.direction = 1;
		third.x1 = 3;
		third.x2 = 5;
		third.y1 = 3;
		third.y2 = 3;
		world.grid[3][3] = 2;
		world.grid[3][4] = 2;
		world.grid[3][5] = 2;

		Vehicle four = world.pieces.get(3);
		four.id = 3;
		four.axis = 0;
		four.length = 2;
		four.direction = 0;
		four.x1 = 2;
		four.x2 = 2;
		four.y1 = 3;
		four.y2 = 4;
		world.grid[3][2] = 3;
		world.grid[4][2] = 3;
		// With currentIndex 3, showFinger picks the upward animation for message 2.
		course.currentIndex = 3;
	}

	public void initBoard() {
		// Builds the same layout as resetBoard, but with new Vehicle objects and freshly decoded
		// bitmaps, which onDestroy recycles.
		world = new Board();
		world.clearGrid();

		Vehicle player = new Vehicle();
		// Direction 1 lays a vehicle along x from x1 to x2, and direction 0 along y from y1 to y2.
		// Each cell it covers is also written into grid with its id.
		player.id = 0;
		player.axis = 1;
		player.length = 2;
		player.direction = 1;
		player.x1 = 4;
		player.x2 = 5;
		player.y1 = 2;
		player.y2 = 2;
		player.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.theme1_car_play);
		world.pieces.add(player);
		world.grid[2][4] = 0;
		world.grid[2][5] = 0;

		Vehicle second = new Vehicle();
		second.id = 1;
		second.axis = 0;
		second.length = 3;
		second.direction = 0;
		second.x1 = 3;
		second.x2 = 3;
		second.y1 = 0;
		second.y2 = 2;
		second.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.theme1_car5);
		world.pieces.add(second);
		world.grid[0][3] = 1;
		world.grid[1][3] = 1;
		world.grid[2][3] = 1;

		Vehicle third = new Vehicle();
		third.id = 2;
		third.axis = 0;
		third.length = 3;
		third.direction = 1;
		third.x1 = 3;
		third.x2 = 5;
		third.y1 = 3;
		third.y2 = 3;
		third.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.theme1_car3);
		world.pieces.add(third);
		world.grid[3][3] = 2;
		world.grid[3][4] = 2;
		world.grid[3][5] = 2;

		Vehicle four = new Vehicle();
		four.id = 3;
		four.axis = 0;
		four.length = 2;
		four.direction = 0;
		four.x1 = 2;
		four.x2 = 2;
		four.y1 = 3;
		four.y2 = 4;
		four.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.theme1_car4);
		world.pieces.add(four);
		world.grid[3][2] = 3;
		world.grid[4][2] = 3;
	}

	public void hideFinger() {
		finger.clearAnimation();
		finger.setVisibility(View.INVISIBLE);
	}

	public void showFinger(int index, int frame) {
		finger.setVisibility(View.VISIBLE);
		// frame 1 always uses the horizontal animation; otherwise index 3 gets the upward one and
		// any other index the downward one.
		if (frame == 1) {
			finger.startAnimation(fingerHorizontalAnim);
		} else if (index == 3) {
			finger.startAnimation(fingerUpAnim);
		} else {
			finger.startAnimation(fingerDownAnim);
		}
	}

	protected void onPause() {
		super.onPause();
		// Persists the shared music, alarm, hint and theme values from GameSettings, which needs
		// GameSettings.init to have run.
		GameSettings.saveSettings();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
		// The null checks cover a restored instance, whose board and background were never
		// created.
		if (world != null) {
			if (world.pieces != null) {
				for (int i = 0; i < world.pieces.size(); i++) {
					Vehicle vehicle = world.pieces.get(i);
					if (vehicle.bitmap != null && !vehicle.bitmap.isRecycled()) {
						vehicle.bitmap.recycle();
						vehicle.bitmap = null;
					}
				}
				world.pieces.clear();
			}
		}
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		System.gc();
	}

	public void readScreenMetrics() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// Example: 720x1280 gives widthScale 1.5 and heightScale 1.6, so scale is 1.5.
		widthScale = (float) screenWidth / 480;
		heightScale = (float) screenHeight / 800;
		scale = widthScale;
		if (scale > heightScale) {
			scale = heightScale;
		}
	}

	public void layoutViews() {
		readScreenMetrics();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
		// Vertical values use heightScale and horizontal ones widthScale, so the layout stretches
		// with the screen's shape.
		params.topMargin = (int) (titleTopMargin * heightScale);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize * scale);

		params = (RelativeLayout.LayoutParams) carLayout.getLayoutParams();
		// At 720x1280 the car area becomes 709 by 742 pixels (473 * 1.5 and 464 * 1.6, truncated).
		params.width = (int) (carAreaWidth * widthScale);
		params.height = (int) (carAreaHeight * heightScale);
		params.topMargin = (int) (carAreaTopMargin * heightScale);

		params = (RelativeLayout.LayoutParams) mark1.getLayoutParams();
		params.width = (int) (mark1Width * widthScale);
		params.height = (int) (mark1Height * heightScale);
		params.leftMargin = (int) (mark1LeftMargin * widthScale);
		params.topMargin = (int) (mark1TopMargin * heightScale);

		params = (RelativeLayout.LayoutParams) mark2.getLayoutParams();
		params.width = (int) (mark2Width * widthScale);
		params.height = (int) (mark2Height * heightScale);
		params.leftMargin = (int) (mark2LeftMargin * widthScale);
		params.topMargin = (int) (mark2TopMargin * heightScale);

		params = (RelativeLayout.LayoutParams) finger.getLayoutParams();
		params.width = (int) (fingerWidth * widthScale);
		params.height = (int) (fingerHeight * heightScale);
		params.leftMargin = (int) (fingerLeftMargin * widthScale);
		params.topMargin = (int) (fingerTopMargin * heightScale);

		params = (RelativeLayout.LayoutParams) hint.getLayoutParams();
		// The hint box and its text use the single scale, so they keep their proportions: 312x160
		// becomes 468x240 at scale 1.5.
		params.width = (int) (hintWidth * scale);
		params.height = (int) (hintHeight * scale);
		params.topMargin = (int) (hintTopMargin * heightScale);
		hint.setPadding((int) (hintPaddingLeft * scale), (int) (hintPaddingTop * scale), 0, 0);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize * scale);

		params = (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
		params.width = (int) (256 * widthScale);
		params.height = (int) (89 * heightScale);
		skipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, skipTextSize * scale);
	}
}
