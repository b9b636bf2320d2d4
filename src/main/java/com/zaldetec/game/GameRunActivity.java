/*
 * Runs one stage of a sliding-car puzzle: it decodes the art for the chosen theme, sizes the views
 * from a 480 by 800 design, loads the stage into the shared Board and lets CarPositionView draw
 * and move the pieces. Buttons, overlays, the timers and the solver thread post numbered messages
 * to one Handler made in onCreate, which runs them on the UI thread in turn, so board and screen
 * changes happen one at a time. The static field state names the layer that is up: 1 playing, 2
 * pause menu, 3 options, 4 success screen, 5 hint purchase, 6 rebuilt by the system. Overlays
 * pause the game loop and take the board view off the screen, and the paths back to play restore
 * both; overlay bitmaps are decoded when a layer opens and recycled when it closes. Hints come
 * from BoardSolver on a background thread and play back one move per message, while purchases,
 * rewarded videos and first three-star clears add to GameSettings.hintNum.
 */
package com.zaldetec.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.AdManager;
import com.game.hints.HintTable;
import com.ixtebex.mobile.platform.BillingManager;
import com.ixtebex.mobile.platform.Product;
import com.ixtebex.mobile.platform.fullscreen.FullScreenHolder;
import com.ixtebex.mobile.platform.store.BillingHelper;
import com.ixtebex.mobile.platform.store.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class GameRunActivity extends AdActivity implements RewardedVideoAdListener {
	/**
	 * Screen size in pixels, filled by computeScale from the display metrics; showHintPay passes
	 * both to the purchase overlay.
	 */
	public static int screenHeight;
	public static int screenWidth;
	/**
	 * Read when the success screen finishes sliding out: 1 returns to the menu and closes this
	 * screen, 2 or 3 reset the board and resume play, and any other value leaves the screen as it
	 * is.
	 */
	public static int exitAction;
	/**
	 * Index in gameData.pieces of the player's car, written by assignCarBitmaps each time bitmaps
	 * are handed to the pieces.
	 */
	public static int playerCarIndex;

	// theme 1 cars
	public static Bitmap car2Bitmap;
	/**
	 * These theme 1 car bitmaps are static, unlike the other theme bitmaps, so recycleThemeBitmaps
	 * nulls them for every instance that reads them.
	 */
	public static Bitmap car3Bitmap;
	public static Bitmap car4Bitmap;
	public static Bitmap car5Bitmap;

	/**
	 * Current layer: 1 playing, 2 pause menu, 3 options, 4 success screen, 5 hint purchase, 6
	 * rebuilt by the system. onBackPressed and onWindowFocusChanged branch on it, and onResume
	 * resumes the game loop only in 1.
	 */
	public static int state = 1;
	/**
	 * True while a hint frame is on the board; the hint button toggles it, and pause, restart,
	 * undo, back and onPause clear it and call hideHint first.
	 */
	public static boolean tipShowing = false;
	/**
	 * Volatile because the solver thread writes it at the start of its run while the UI thread
	 * reads and writes it; false blocks play while an overlay is up or a hint is being computed.
	 */
	public static volatile boolean canPlay = true;
	/**
	 * Reset to true each time the success screen opens.
	 */
	public static volatile boolean successButtonsEnabled = true;
	/**
	 * Reset to zero in onCreate and raised by one for each success screen shown.
	 */
	private static int adShownCount = 0;

	/**
	 * Created in onCreate on the UI thread, so every message from views, timers and the solver
	 * thread is handled there; every view that reports taps gets this handler.
	 */
	public Handler handler;

	/**
	 * Gesture detectors for the two option sliders, rebuilt each time the options open.
	 */
	private GestureDetector musicGesture;
	private GestureDetector alarmGesture;

	/**
	 * Background thread that runs BoardSolver.solve; useHint starts a new one only when none is
	 * alive, and back presses are ignored while it runs.
	 */
	private Thread solverThread;

	/**
	 * Game loop timer started with the handler; its paused flag is set by every overlay and
	 * cleared on the paths back to play, and resetGame calls its reset for a new stage.
	 */
	private GameTimer runLoop;
	/**
	 * Second timer started with the handler; unlike runLoop it is paused only in onPause and
	 * resumed in every state in onResume.
	 */
	private Ticker rewardTicker;

	/**
	 * Shared board from GameSettings.world; resetGame loads the current stage into it, and
	 * onDestroy drops the reference.
	 */
	private Board gameData;

	/**
	 * Pause menu art, decoded in showPauseMenu for the current theme and freed by
	 * recyclePauseBitmaps when the menu closes; only themes 1 and 2 fill their A and B pair.
	 */
	private Bitmap pauseBtBitmap;
	private Bitmap pauseBtShineBitmap;
	private Bitmap pauseTheme1BitmapA;
	private Bitmap pauseTheme1BitmapB;
	private Bitmap pauseTheme2BitmapA;
	private Bitmap pauseTheme2BitmapB;

	// options
	private Bitmap circleBitmap;
	/**
	 * Options layer art, decoded by loadOptionBitmaps and recycled by recycleOptionBitmaps when
	 * the options close or the screen is destroyed.
	 */
	private Bitmap theme1Bitmap;
	private Bitmap theme2Bitmap;
	private Bitmap theme3Bitmap;
	private Bitmap theme4Bitmap;
	private Bitmap themeBorderBitmap;
	private Bitmap alarmBitmap;
	private Bitmap musicBitmap;
	private Bitmap lineBitmap;
	private Bitmap themeBitmap;

	/**
	 * Success screen art, decoded by loadSuccessBitmaps and recycled when the screen slides out.
	 */
	private Bitmap successBitmap;
	private Bitmap starBitmap;
	private Bitmap star1Bitmap;

	private Bitmap successBtBitmap;
	private Bitmap successBtShineBitmap;

	/**
	 * Slide animations for the success panel, loaded each time it opens; the listener on the slide
	 * out decides what follows from exitAction.
	 */
	Animation slideInDownAnim;
	Animation slideOutUpAnim;

	// theme 1
	public Bitmap carPlayBitmap;
	/**
	 * Bitmaps of one theme; loadThemeBitmaps fills only the set matching themeId, so the other
	 * sets stay null.
	 */
	public Bitmap stageReduceBitmap;
	public Bitmap stageReduceShineBitmap;
	public Bitmap gameRunTitleBitmap;
	public Bitmap carAreaBitmap;
	public Bitmap bottomBitmap;
	public Bitmap btBitmap;
	public Bitmap btShineBitmap;
	public Bitmap bgBitmap;

	// theme 2
	public Bitmap theme2CarPlayBitmap;
	/**
	 * Themes 2 and 3 have just two car sizes, one for length 2 and one for any other length, with
	 * no direction split.
	 */
	public Bitmap theme2Car2Bitmap;
	public Bitmap theme2Car3Bitmap;
	public Bitmap theme2StageReduceBitmap;
	public Bitmap theme2StageReduceShineBitmap;
	public Bitmap theme2GameRunTitleBitmap;
	public Bitmap theme2CarAreaBitmap;
	public Bitmap theme2BottomBitmap;
	public Bitmap theme2ParseBitmap;
	public Bitmap theme2ParseShineBitmap;
	public Bitmap theme2RestartBitmap;
	public Bitmap theme2RestartShineBitmap;
	public Bitmap theme2HelpBitmap;
	public Bitmap theme2HelpShineBitmap;
	public Bitmap theme2BackBitmap;
	public Bitmap theme2BackShineBitmap;
	public Bitmap theme2BgBitmap;

	// theme 3
	public Bitmap theme3CarPlayBitmap;
	public Bitmap theme3Car2Bitmap;
	public Bitmap theme3Car3Bitmap;
	public Bitmap theme3StageReduceBitmap;
	public Bitmap theme3StageReduceShineBitmap;
	public Bitmap theme3GameRunTitleBitmap;
	public Bitmap theme3CarAreaBitmap;
	public Bitmap theme3BottomBitmap;
	public Bitmap theme3BtBitmap;
	public Bitmap theme3BtShineBitmap;
	public Bitmap theme3BgBitmap;

	// theme 4
	public Bitmap theme4CarPlayBitmap;
	/**
	 * Theme 4, like theme 1, has separate car art for horizontal and vertical pieces of each
	 * length.
	 */
	public Bitmap theme4Car2Bitmap;
	public Bitmap theme4Car3Bitmap;
	public Bitmap theme4Car4Bitmap;
	public Bitmap theme4Car5Bitmap;
	public Bitmap theme4StageReduceBitmap;
	public Bitmap theme4StageReduceShineBitmap;
	public Bitmap theme4GameRunTitleBitmap;
	public Bitmap theme4CarAreaBitmap;
	public Bitmap theme4BottomBitmap;
	public Bitmap theme4BtBitmap;
	public Bitmap theme4BtShineBitmap;
	public Bitmap theme4BgBitmap;

	/**
	 * Row animations of the pause menu, reloaded on each opening so their start offsets and fill
	 * settings match the current theme.
	 */
	private Animation pauseInA;
	private Animation pauseInB;
	private Animation pauseInC;
	private Animation pauseInD;

	/**
	 * pauseOutD carries the listener that runs the chosen pause action once the rows have left.
	 */
	private Animation pauseOutA;
	private Animation pauseOutB;
	private Animation pauseOutC;
	private Animation pauseOutD;

	/**
	 * Position in the solved move list of the hint being shown; useHint resets it to zero and
	 * message 2 advances it by one.
	 */
	public int hintCount = 0;
	/**
	 * Theme this screen was built with; it may differ from GameSettings.themeId while the options
	 * are open, and onBackPressed compares the two to rebuild the screen.
	 */
	private int themeId = 0;
	/**
	 * Set when the success flow starts and cleared when the success panel slides out, so a second
	 * finish message in between does not open the panel twice.
	 */
	public boolean dialogShowing = false;

	/**
	 * Animation played on the help view when the pause menu closes; themes 3 and 4 delay it by 300
	 * ms to match their last row.
	 */
	private Animation helpAnim;

	/**
	 * The first focus gain arrives as the screen opens, so it must not be taken as a return to the
	 * game and open the pause menu.
	 */
	private boolean firstFocus = true;

	/**
	 * True when the system rebuilt this screen; no views, timers or bitmaps were made, so later
	 * callbacks skip view work and onResume closes the screen.
	 */
	private boolean restoredState = false;

	private Resources resources;
	/**
	 * Decoding options shared by the opaque art; RGB_565 stores two bytes per pixel instead of
	 * four and has no alpha channel.
	 */
	private BitmapFactory.Options bitmapOptions;

	/**
	 * Ratios of the real screen to the 480 by 800 design; x sizes use scaleX, y sizes use scaleY,
	 * and items that must keep their shape use scaleMin, the smaller of the two.
	 */
	private float scaleX;
	private float scaleY;
	private float scaleMin;

	/**
	 * Interstitial created on devices newer than Froyo and reloaded after each close; the success
	 * screen shows its interstitial through AdManager instead.
	 */
	private InterstitialAd interstitialAd;

	// Purchase manager
	private BillingManager licenseChecker = new BillingManager("YOUR_BASE64_PUBLIC_KEY",
			new Product(HintTable.hintNames[0]) {}, new Product(HintTable.hintNames[1]) {},
			new Product(HintTable.hintNames[2]) {}, new Product(HintTable.hintNames[3]) {},
			new Product(HintTable.hintNames[4]) {}, new Product(HintTable.hintNames[5]) {});
	/**
	 * Field initializers run in declaration order, so licenseChecker already exists when its
	 * handler is taken here.
	 */
	public final Handler billingHandler = licenseChecker.getHandler();

	/**
	 * Shows the interstitial held by AdManager, not the one in the interstitialAd field.
	 */
	private void showInterstitial() {
		AdManager.instance.showInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returning a non-null object here makes getLastNonConfigurationInstance non-null after a
	 * configuration change, which is how onCreate tells that case from a rebuild by the system.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return new Object();
	}

	/**
	 * Only the theme is saved; the stage and counters are kept by GameSettings, which onPause
	 * saves.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("themeId", themeId);
	}

	/**
	 * Returning false keeps the options menu from ever showing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Builds the whole screen unless the system rebuilt it; the order matters: scale factors
	 * before layout, shine animation and handler before views that send messages, theme and views
	 * before resetGame, which writes to the move and stage texts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved bundle with no retained object means the system destroyed the screen, not a
		// configuration change; only the theme is restored, nothing is built, and onResume then
		// closes the screen.
		if (savedInstanceState != null && getLastNonConfigurationInstance() == null) {
			// screen destroyed by OS
			this.themeId = savedInstanceState.getInt("themeId");
			// State 6 makes onBackPressed ignore the back key until the screen closes.
			state = 6;
			restoredState = true;
		} else {
			state = 1;
			canPlay = true;

			// Used for the opaque art; decodes without these options keep the default config.
			bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

			resources = getResources();

			// A paid purchase of hintNames[i] adds hintCounts[i] hints. The inventory query
			// reports each product, with null for those not owned, so the listener is set before
			// setup starts that query.
			FullScreenHolder.dataListener = new FullScreenHolder.OnDataListener() {
				public void onPurchase(BillingHelper helper, Purchase item,
						BillingHelper.CompletionListener listener) {
					// The item null check in the loop condition skips products that are not owned;
					// the loop keeps going after a match, so each name equal to the SKU adds its
					// count, for example a match on hintNames[2] adds hintCounts[2] hints and
					// saves the new total.
					for (int i = 0; item != null && i < HintTable.hintNames.length; i++) {
						if (HintTable.hintNames[i].equals(item.getSku())) {
							GameSettings.hintNum += HintTable.hintCounts[i];
							GameSettings.saveHintNum();
							// The purchased flag is set in memory and stored; when it is set, the
							// success screen skips its interstitial.
							GameSettings.purchased = true;
							GameSettings.setPurchased(true);
							if (hintNumView != null) {
								hintNumView.invalidate();
							}
						}
					}
				}
			};
			// Starts the billing setup with this screen, after the listener above is in place.
			licenseChecker.setup(this);
			// Must run before setupTheme, whose layoutViews multiplies every design size by the
			// scale factors computed here.
			computeScale();

			gameData = GameSettings.world;
			// Clears the grid before resetGame loads the stage into it.
			gameData.clearGrid();

			// Loaded before the handler exists because messages 3 and 9 restart it on the hint
			// frame.
			shineAnim = AnimationUtils.loadAnimation(this, R.anim.shine);

			// Both timers are created before the handler but started only after it, since start
			// receives the handler.
			runLoop = new GameTimer();
			rewardTicker = new Ticker();

			// Every message code is handled in this one switch, so views and threads never touch
			// the board or the screen directly.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Messages 1 and 5 both run the success flow, guarded by dialogShowing.
					if (msg.what == 1) {
						showRateDialogIfNeeded();
					} else if (msg.what == 2) {
						// Message 2 advances the hint playback by one: showMove applies the move
						// that was framed and frames the next one.
						hintCount++;
						showMove(hintCount);
					} else if (msg.what == 3) {
						// Restarts the shine on the hint frame and calls showMove with the
						// unchanged count.
						tipView.startAnimation(shineAnim);
						showMove(hintCount);
					} else if (msg.what == 4) {
						// Past 999 moves the count text shrinks to three quarters of its layout
						// size, for example 40 px becomes 30 px at 1000 moves; undo restores it
						// when the count drops back to 999.
						if (GameSettings.moveCount > 999) {
							movesText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									movesTextSize * 0.75f);
						}
						movesText.setText("" + GameSettings.moveCount);
					} else if (msg.what == 5) {
						// Same as message 1.
						showRateDialogIfNeeded();
					} else if (msg.what == 6) {
						// Message 6 reloads the current stage.
						resetGame();
					} else if (msg.what == 7) {
						// Message 7 takes a shown hint off the board.
						if (tipShowing) {
							tipShowing = !tipShowing;
							hideHint();
						}
					} else if (msg.what == 8) {
						// Message 8 copies the timer text, showing 00:00 before the timer has
						// produced any text; the null check covers the text view not yet being
						// found.
						if (timeText != null) {
							if (GameTimer.timeText == null) {
								timeText.setText("00:00");
							} else {
								timeText.setText(GameTimer.timeText);
							}
						}

					} else if (msg.what == 69910) {
						// Update reward icons if needed
						updateRewardIcons();
					} else if (msg.what == 9) {
						// Message 9 is posted by the solver thread when solve returns. If the hint
						// was not cancelled it hides the progress overlay, shines the frame and
						// frames the first move (hintCount is 0, so nothing is applied yet), then
						// lets play resume.
						if (!BoardSolver.cancelled) {
							blackView.setVisibility(View.INVISIBLE);
							progressView.setVisibility(View.INVISIBLE);
							tipView.startAnimation(shineAnim);
							showMove(hintCount);
							canPlay = true;
						} else if (state == 1) {
							// The hint was closed, or the stage restarted, while the solver ran.
							canPlay = true;
						}
					} else if (msg.what == 16) {
						// Message 16, the pause button: any hint is closed first, then the pause
						// menu opens.
						canPlay = false;
						if (tipShowing) {
							tipShowing = !tipShowing;
							hideHint();
						}
						pauseGame();
					} else if (msg.what == 17) {
						// Message 17, the restart button: any hint is closed, then the stage is
						// reloaded.
						if (tipShowing) {
							tipShowing = !tipShowing;
							hideHint();
						}
						resetGame();
					} else if (msg.what == 18) {
						// Message 18, the hint button: it closes an open hint, or spends a hint
						// when the count is above zero, or opens the purchase overlay when none
						// are left.
						if (tipShowing) {
							tipShowing = false;
							hideHint();
						} else {
							if (GameSettings.hintNum > 0) {
								tipShowing = true;
								useHint();
							} else {
								showHintPay();
							}
						}
					} else if (msg.what == 19) {
						// Message 19, the undo button: any hint is closed, then the last move is
						// taken back.
						if (tipShowing) {
							tipShowing = !tipShowing;
							hideHint();
						}
						// The count drops only when the board actually undid a move and the count
						// is at least one; going from 1000 to 999 restores the full text size that
						// message 4 shrank.
						if (gameData.undoMove()) {
							if (GameSettings.moveCount >= 1) {
								GameSettings.moveCount--;
								if (GameSettings.moveCount == 999) {
									movesText.setTextSize(
											TypedValue.COMPLEX_UNIT_PX,
											movesTextSize);
								}
								movesText.setText("" + GameSettings.moveCount);
							}
						}
						// Redrawn even when nothing was undone, so a closed hint frame disappears.
						carPositionView.redraw();
					} else if (msg.what == 20) {
						// Message 20 is sent 300 ms after the board view is put back on the
						// screen; it asks for a collection and redraws the board view, which may
						// be null before onResume creates it.
						System.gc();
						if (carPositionView != null) {
							carPositionView.redraw();
							carPositionView.redraw();
						}
					} else if (msg.what == 273) {
						// Messages 273 to 276 come from the four pause rows bound in
						// bindPauseButtons; each stores its action, which closePauseMenu runs once
						// the rows have slid out.
						pauseAction = 1;
						closePauseMenu();
					} else if (msg.what == 274) {
						// Stage select: the menu is told to open its stage list and the difficulty
						// is taken from the stage in bands of 800, so stage 800 gives 0, stage 801
						// gives 1 and stage 2401 gives 3; the screen then closes.
						pauseAction = 2;
						closePauseMenu();
						GameMenuActivity2.menuState = 3;
						GameSettings.setDisplay(3);
						if (GameSettings.stage <= 16 * 50) {
							GameSettings.difficulty = 0;
						} else if (GameSettings.stage <= 16 * 50 * 2) {
							GameSettings.difficulty = 1;
						} else if (GameSettings.stage <= 16 * 50 * 3) {
							GameSettings.difficulty = 2;
						} else {
							GameSettings.difficulty = 3;
						}
					} else if (msg.what == 275) {
						// Options: the options layer opens after the pause rows leave.
						pauseAction = 3;
						closePauseMenu();
					} else if (msg.what == 276) {
						// Exit: the menu is set to its first screen, the interstitial is shown and
						// the screen closes after the rows leave.
						pauseAction = 4;
						closePauseMenu();
						GameMenuActivity2.menuState = 1;
						GameSettings.setDisplay(1);
						AdManager.instance.showInterstitial();
					} else if (msg.what == 0x2222 && sucAnimView != null) {
						// Starts the success panel slide out; sucAnimView is null until the
						// success screen has been shown once.
						sucAnimView.startAnimation(slideOutUpAnim);
					}
				}
			};

			// The timers get the handler so their updates reach the UI thread.
			runLoop.start(handler);
			rewardTicker.start(handler);
			// Cleared so the first hint of this screen is not treated as cancelled.
			BoardSolver.cancelled = false;

			// The screen is built in the theme stored in settings.
			themeId = GameSettings.themeId;

			// Needs resources and bitmapOptions set above; it loads the theme bitmaps and then
			// builds the views that use them.
			setupTheme();

			// Loads the stage after the views exist, since it writes to the move and stage texts;
			// the board view does not exist yet and is created in onResume.
			resetGame();

			// Makes the volume keys adjust the music stream while this screen is up.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			adShownCount = 0;

			// The interstitial is only created on devices newer than Froyo.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

				final AdRequest request = new AdRequest.Builder().build();
				interstitialAd.loadAd(request);
				// Loading again on each close keeps an ad ready for the next showing.
				interstitialAd.setAdListener(new AdListener() {
					public void onAdClosed() {
						interstitialAd.loadAd(request);
					}
				});
			}

			// Sets up the fallback banner through the AdActivity base class.
			createBackupBanner("YOUR_BANNER_AD_UNIT_ID");

			// The rewarded video is loaded here and again on every onResume; its callbacks update
			// the reward icons and grant hints.
			rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
			rewardedVideoAd.setRewardedVideoAdListener(this);
			AdRequest adRequest = new AdRequest.Builder().build();
			rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", adRequest);
		}
	}

	RewardsVideoIconView hintPayRewardIcon;
	RewardsVideoIconView mainRewardIcon;
	Bitmap greenRewardBitmap;
	Bitmap greyRewardBitmap;

	/**
	 * Highlights both reward icons when a rewarded video is loaded and clears them otherwise; it
	 * does nothing until initGameViews has found both icons, and the ad callbacks call it whenever
	 * the load state may have changed.
	 */
	public void updateRewardIcons() {
		if (hintPayRewardIcon != null && mainRewardIcon != null) {
			if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
				hintPayRewardIcon.setHighlighted(true);
				mainRewardIcon.setHighlighted(true);
			} else {
				hintPayRewardIcon.setHighlighted(false);
				mainRewardIcon.setHighlighted(false);
			}
			hintPayRewardIcon.invalidate();
			mainRewardIcon.invalidate();
		}
	}

	public RewardedVideoAd rewardedVideoAd;

	@Override
	public void onRewardedVideoAdLoaded() {
		// Log tag only; the loaded video turns the icons on.
		Log.i("UnityDebug", "unity ad is ready: ");
		updateRewardIcons();
	}

	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {
		Log.i("UnityDebug", "unity ad is starting: ");
		updateRewardIcons();
	}

	@Override
	public void onRewardedVideoAdClosed() {
		updateRewardIcons();
	}

	/**
	 * A finished video grants exactly one hint, saves the count and redraws the hint counter when
	 * it exists.
	 */
	@Override
	public void onRewarded(RewardItem rewardItem) {
		Log.i("UnityDebug", "unity ad is finish: ");
		updateRewardIcons();
		GameSettings.hintNum++;
		GameSettings.saveHintNum();
		if (hintNumView != null) {
			hintNumView.invalidate();
		}
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	/**
	 * A failed load turns the icons off again.
	 */
	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		updateRewardIcons();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored after a rebuild by the system and while the solver thread is still
		// running, so the board is never changed under a running solve.
		if (state != 6 && (solverThread == null || !solverThread.isAlive())) {
			// Play is blocked first; each branch that returns to the board sets it back, and in
			// state 4 back leaves the success screen as it is.
			canPlay = false;
			if (tipShowing) {
				tipShowing = !tipShowing;
				hideHint();
			}
			if (state == 1) {
				// While playing, back opens the pause menu.
				pauseGame();
			} else if (state == 3) {
				// Leaving the options frees their bitmaps, hides the layer and saves the settings.
				recycleOptionBitmaps();
				// reload the views when another theme was chosen in the options
				if (themeId != GameSettings.themeId) {
					recycleThemeBitmaps();
					themeId = GameSettings.themeId;
					setupTheme();
					assignCarBitmaps();
				}
				// Stops the music that showOptionMenu started.
				SoundManager.pauseMusic(GameSettings.themeId);
				state = 1;
				canPlay = true;
				runLoop.paused = false;
				// The rebuilt or restored game root gets the board view back, then message 20
				// redraws it 300 ms later.
				gameRoot.addView(carPositionView);
				handler.sendEmptyMessageDelayed(20, 300);
			} else if (state == 2) {
				// In the pause menu, back acts like the Resume row.
				pauseAction = 1;
				closePauseMenu();
			} else if (state == 5) {
				// In the hint purchase layer, back hides it and returns to the board.
				hideHintPay();
				runLoop.paused = false;
				state = 1;
				canPlay = true;
				gameRoot.addView(carPositionView);
				handler.sendEmptyMessageDelayed(20, 300);
			}
		}
	}

	// theme
	public void setupTheme() {
		// load bitmaps before initing views
		loadThemeBitmaps();

		// Views are built after the bitmaps they receive are decoded.
		initGameViews();
	}

	public void loadThemeBitmaps() {
		// Decodes only the set for themeId and assigns it to that theme's fields; any other value
		// decodes no theme art.
		if (themeId == 1) {
			carPlayBitmap = BitmapFactory.decodeResource(resources, R.drawable.theme1_car_play);
			car2Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme1_car2);
			car3Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme1_car3);
			car4Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme1_car4);
			car5Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme1_car5);
			stageReduceBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme1_stage_reduce);
			stageReduceShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme1_stage_reduce_shine);
			gameRunTitleBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme1_game_run_title);
			carAreaBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme1_game_run_car_area);
			bottomBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme1_game_run_bottom, bitmapOptions);
			btBitmap = BitmapFactory.decodeResource(resources, R.drawable.theme1_game_run_bt,
					bitmapOptions);
			btShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme1_game_run_bt_shine, bitmapOptions);
			bgBitmap = BitmapFactory.decodeResource(resources, R.drawable.theme1_game_run_bg,
					bitmapOptions);
		} else if (themeId == 2) {
			// Theme 2 has separate pause, restart, help and back button art with pressed versions,
			// where themes 3 and 4 share one button image.
			theme2CarPlayBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_car_play);
			theme2Car2Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme2_car2);
			theme2Car3Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme2_car3);
			theme2StageReduceBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_stage_reduce);
			theme2StageReduceShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_stage_reduce_shine);
			theme2GameRunTitleBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_game_run_title);
			theme2CarAreaBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_game_run_car_area);
			theme2BottomBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_game_run_bottom, bitmapOptions);
			theme2ParseBitmap = BitmapFactory.decodeResource(resources, R.drawable.theme2_parse,
					bitmapOptions);
			theme2ParseShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_parse_shine, bitmapOptions);
			theme2RestartBitmap = BitmapFactory.decodeResource(resources, R.drawable.theme2_restart,
					bitmapOptions);
			theme2RestartShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_restart_shine, bitmapOptions);
			theme2HelpBitmap = BitmapFactory
					.decodeResource(resources, R.drawable.theme2_help, bitmapOptions);
			theme2HelpShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_help_shine, bitmapOptions);
			theme2BackBitmap = BitmapFactory
					.decodeResource(resources, R.drawable.theme2_back, bitmapOptions);
			theme2BackShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_back_shine, bitmapOptions);
			theme2BgBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_game_run_bg, bitmapOptions);
		} else if (themeId == 3) {
			theme3CarPlayBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme3_car_play);
			theme3Car2Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme3_car2);
			theme3Car3Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme3_car3);
			theme3StageReduceBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme3_stage_reduce);
			theme3StageReduceShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme3_stage_reduce_shine);
			theme3GameRunTitleBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme3_game_run_title);
			theme3CarAreaBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme3_game_run_car_area);
			theme3BottomBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme3_game_run_bottom);
			theme3BtBitmap = BitmapFactory.decodeResource(resources, R.drawable.theme3_game_run_bt,
					bitmapOptions);
			theme3BtShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme3_game_run_bt_shine, bitmapOptions);
			theme3BgBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme3_game_run_bg, bitmapOptions);
		} else if (themeId == 4) {
			theme4CarPlayBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme4_car_play);
			theme4Car2Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme4_car2);
			theme4Car3Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme4_car3);
			theme4Car4Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme4_car4);
			theme4Car5Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme4_car5);
			theme4StageReduceBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme4_stage_reduce);
			theme4StageReduceShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme4_stage_reduce_shine);
			theme4GameRunTitleBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme4_game_run_title, bitmapOptions);
			theme4CarAreaBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme4_game_run_car_area);
			theme4BottomBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme4_game_run_bottom, bitmapOptions);
			theme4BtBitmap = BitmapFactory.decodeResource(resources, R.drawable.theme4_game_run_bt,
					bitmapOptions);
			theme4BtShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme4_game_run_bt_shine, bitmapOptions);
			theme4BgBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme4_game_run_bg, bitmapOptions);
		}
		// The two reward icon bitmaps are decoded only when missing or recycled, so repeated calls
		// do not replace live ones.
		if (greenRewardBitmap == null || greenRewardBitmap.isRecycled()) {
			greenRewardBitmap = BitmapFactory.decodeResource(resources, R.drawable.reward_video_icon_green, bitmapOptions);
		}
		if (greyRewardBitmap == null || greyRewardBitmap.isRecycled()) {
			greyRewardBitmap = BitmapFactory.decodeResource(resources, R.drawable.reward_video_icon_grey, bitmapOptions);
		}
	}

	public void recycleThemeBitmaps() {
		// Recycles only the set named by themeId, so it must run before themeId changes; each
		// bitmap is recycled and nulled only if it is still live, so calling it twice is harmless.
		if (themeId == 1) {
			if (carPlayBitmap != null && !carPlayBitmap.isRecycled()) {
				carPlayBitmap.recycle();
				carPlayBitmap = null;
			}
			if (car2Bitmap != null && !car2Bitmap.isRecycled()) {
				car2Bitmap.recycle();
				car2Bitmap = null;
			}
			if (car3Bitmap != null && !car3Bitmap.isRecycled()) {
				car3Bitmap.recycle();
				car3Bitmap = null;
			}
			if (car4Bitmap != null && !car4Bitmap.isRecycled()) {
				car4Bitmap.recycle();
				car4Bitmap = null;
			}
			if (car5Bitmap != null && !car5Bitmap.isRecycled()) {
				car5Bitmap.recycle();
				car5Bitmap = null;
			}
			if (stageReduceBitmap != null && !stageReduceBitmap.isRecycled()) {
				stageReduceBitmap.recycle();
				stageReduceBitmap = null;
			}
			if (stageReduceShineBitmap != null && !stageReduceShineBitmap.isRecycled()) {
				stageReduceShineBitmap.recycle();
				stageReduceShineBitmap = null;
			}
			if (gameRunTitleBitmap != null && !gameRunTitleBitmap.isRecycled()) {
				gameRunTitleBitmap.recycle();
				gameRunTitleBitmap = null;
			}
			if (carAreaBitmap != null && !carAreaBitmap.isRecycled()) {
				carAreaBitmap.recycle();
				carAreaBitmap = null;
			}
			if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
				bottomBitmap.recycle();
				bottomBitmap = null;
			}
			if (btBitmap != null && !btBitmap.isRecycled()) {
				btBitmap.recycle();
				btBitmap = null;
			}
			if (btShineBitmap != null && !btShineBitmap.isRecycled()) {
				btShineBitmap.recycle();
				btShineBitmap = null;
			}
			if (bgBitmap != null && !bgBitmap.isRecycled()) {
				bgBitmap.recycle();
				bgBitmap = null;
			}
		} else if (themeId == 2) {
			if (theme2CarPlayBitmap != null && !theme2CarPlayBitmap.isRecycled()) {
				theme2CarPlayBitmap.recycle();
				theme2CarPlayBitmap = null;
			}
			if (theme2Car2Bitmap != null && !theme2Car2Bitmap.isRecycled()) {
				theme2Car2Bitmap.recycle();
				theme2Car2Bitmap = null;
			}
			if (theme2Car3Bitmap != null && !theme2Car3Bitmap.isRecycled()) {
				theme2Car3Bitmap.recycle();
				theme2Car3Bitmap = null;
			}
			if (theme2StageReduceBitmap != null && !theme2StageReduceBitmap.isRecycled()) {
				theme2StageReduceBitmap.recycle();
				theme2StageReduceBitmap = null;
			}
			if (theme2StageReduceShineBitmap != null && !theme2StageReduceShineBitmap.isRecycled()) {
				theme2StageReduceShineBitmap.recycle();
				theme2StageReduceShineBitmap = null;
			}
			if (theme2GameRunTitleBitmap != null && !theme2GameRunTitleBitmap.isRecycled()) {
				theme2GameRunTitleBitmap.recycle();
				theme2GameRunTitleBitmap = null;
			}
			if (theme2CarAreaBitmap != null && !theme2CarAreaBitmap.isRecycled()) {
				theme2CarAreaBitmap.recycle();
				theme2CarAreaBitmap = null;
			}
			if (theme2BottomBitmap != null && !theme2BottomBitmap.isRecycled()) {
				theme2BottomBitmap.recycle();
				theme2BottomBitmap = null;
			}
			if (theme2ParseBitmap != null && !theme2ParseBitmap.isRecycled()) {
				theme2ParseBitmap.recycle();
				theme2ParseBitmap = null;
			}
			if (theme2ParseShineBitmap != null && !theme2ParseShineBitmap.isRecycled()) {
				theme2ParseShineBitmap.recycle();
				theme2ParseShineBitmap = null;
			}
			if (theme2RestartBitmap != null && !theme2RestartBitmap.isRecycled()) {
				theme2RestartBitmap.recycle();
				theme2RestartBitmap = null;
			}
			if (theme2RestartShineBitmap != null && !theme2RestartShineBitmap.isRecycled()) {
				theme2RestartShineBitmap.recycle();
				theme2RestartShineBitmap = null;
			}
			if (theme2HelpBitmap != null && !theme2HelpBitmap.isRecycled()) {
				theme2HelpBitmap.recycle();
				theme2HelpBitmap = null;
			}
			if (theme2HelpShineBitmap != null && !theme2HelpShineBitmap.isRecycled()) {
				theme2HelpShineBitmap.recycle();
				theme2HelpShineBitmap = null;
			}
			if (theme2BackBitmap != null && !theme2BackBitmap.isRecycled()) {
				theme2BackBitmap.recycle();
				theme2BackBitmap = null;
			}
			if (theme2BackShineBitmap != null && !theme2BackShineBitmap.isRecycled()) {
				theme2BackShineBitmap.recycle();
				theme2BackShineBitmap = null;
			}
			if (theme2BgBitmap != null && !theme2BgBitmap.isRecycled()) {
				theme2BgBitmap.recycle();
				theme2BgBitmap = null;
			}
		} else if (themeId == 3) {
			if (theme3CarPlayBitmap != null && !theme3CarPlayBitmap.isRecycled()) {
				theme3CarPlayBitmap.recycle();
				theme3CarPlayBitmap = null;
			}
			if (theme3Car2Bitmap != null && !theme3Car2Bitmap.isRecycled()) {
				theme3Car2Bitmap.recycle();
				theme3Car2Bitmap = null;
			}
			if (theme3Car3Bitmap != null && !theme3Car3Bitmap.isRecycled()) {
				theme3Car3Bitmap.recycle();
				theme3Car3Bitmap = null;
			}
			if (theme3StageReduceBitmap != null && !theme3StageReduceBitmap.isRecycled()) {
				theme3StageReduceBitmap.recycle();
				theme3StageReduceBitmap = null;
			}
			if (theme3StageReduceShineBitmap != null && !theme3StageReduceShineBitmap.isRecycled()) {
				theme3StageReduceShineBitmap.recycle();
				theme3StageReduceShineBitmap = null;
			}
			if (theme3GameRunTitleBitmap != null && !theme3GameRunTitleBitmap.isRecycled()) {
				theme3GameRunTitleBitmap.recycle();
				theme3GameRunTitleBitmap = null;
			}
			if (theme3CarAreaBitmap != null && !theme3CarAreaBitmap.isRecycled()) {
				theme3CarAreaBitmap.recycle();
				theme3CarAreaBitmap = null;
			}
			if (theme3BottomBitmap != null && !theme3BottomBitmap.isRecycled()) {
				theme3BottomBitmap.recycle();
				theme3BottomBitmap = null;
			}
			if (theme3BtBitmap != null && !theme3BtBitmap.isRecycled()) {
				theme3BtBitmap.recycle();
				theme3BtBitmap = null;
			}
			if (theme3BtShineBitmap != null && !theme3BtShineBitmap.isRecycled()) {
				theme3BtShineBitmap.recycle();
				theme3BtShineBitmap = null;
			}
			if (theme3BgBitmap != null && !theme3BgBitmap.isRecycled()) {
				theme3BgBitmap.recycle();
				theme3BgBitmap = null;
			}
		} else if (themeId == 4) {
			if (theme4CarPlayBitmap != null && !theme4CarPlayBitmap.isRecycled()) {
				theme4CarPlayBitmap.recycle();
				theme4CarPlayBitmap = null;
			}
			if (theme4Car2Bitmap != null && !theme4Car2Bitmap.isRecycled()) {
				theme4Car2Bitmap.recycle();
				theme4Car2Bitmap = null;
			}
			if (theme4Car3Bitmap != null && !theme4Car3Bitmap.isRecycled()) {
				theme4Car3Bitmap.recycle();
				theme4Car3Bitmap = null;
			}
			if (theme4Car4Bitmap != null && !theme4Car4Bitmap.isRecycled()) {
				theme4Car4Bitmap.recycle();
				theme4Car4Bitmap = null;
			}
			if (theme4Car5Bitmap != null && !theme4Car5Bitmap.isRecycled()) {
				theme4Car5Bitmap.recycle();
				theme4Car5Bitmap = null;
			}
			if (theme4StageReduceBitmap != null && !theme4StageReduceBitmap.isRecycled()) {
				theme4StageReduceBitmap.recycle();
				theme4StageReduceBitmap = null;
			}
			if (theme4StageReduceShineBitmap != null && !theme4StageReduceShineBitmap.isRecycled()) {
				theme4StageReduceShineBitmap.recycle();
				theme4StageReduceShineBitmap = null;
			}
			if (theme4GameRunTitleBitmap != null && !theme4GameRunTitleBitmap.isRecycled()) {
				theme4GameRunTitleBitmap.recycle();
				theme4GameRunTitleBitmap = null;
			}
			if (theme4CarAreaBitmap != null && !theme4CarAreaBitmap.isRecycled()) {
				theme4CarAreaBitmap.recycle();
				theme4CarAreaBitmap = null;
			}
			if (theme4BottomBitmap != null && !theme4BottomBitmap.isRecycled()) {
				theme4BottomBitmap.recycle();
				theme4BottomBitmap = null;
			}
			if (theme4BtBitmap != null && !theme4BtBitmap.isRecycled()) {
				theme4BtBitmap.recycle();
				theme4BtBitmap = null;
			}
			if (theme4BtShineBitmap != null && !theme4BtShineBitmap.isRecycled()) {
				theme4BtShineBitmap.recycle();
				theme4BtShineBitmap = null;
			}
			if (theme4BgBitmap != null && !theme4BgBitmap.isRecycled()) {
				theme4BgBitmap.recycle();
				theme4BgBitmap = null;
			}
		}
		// The reward icon bitmaps are freed with every theme and decoded again by the next
		// loadThemeBitmaps.
		if (greenRewardBitmap != null && !greenRewardBitmap.isRecycled()) {
			greenRewardBitmap.recycle();
			greenRewardBitmap = null;
		}
		if (greyRewardBitmap != null && !greyRewardBitmap.isRecycled()) {
			greyRewardBitmap.recycle();
			greyRewardBitmap = null;
		}
		// Asks for a collection after the bulk recycle.
		System.gc();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Settings and the stage are saved on every pause, including after a rebuild by the
		// system.
		GameSettings.saveSettings();
		GameSettings.saveStage();

		// After a rebuild there are no views or timers, so only the save above runs.
		if (!restoredState) {
			if (tipShowing) {
				tipShowing = false;
				hideHint();
			}
			// Both timers stop while the screen is in the background; onResume resumes them.
			runLoop.paused = true;
			rewardTicker.paused = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Every bitmap group is freed before super.onDestroy, and hideHintPay recycles the
		// purchase layer's bitmaps.
		recycleThemeBitmaps();
		recycleOptionBitmaps();
		recyclePauseBitmaps();
		hideHintPay();
		recycleSuccessBitmaps();
		super.onDestroy();
		// The board and its view drop their links to the shared board, which stays in
		// GameSettings.
		gameData = null;
		if (carPositionView != null) {
			carPositionView.model = null;
		}

		// Releases the billing helper set up in onCreate.
		licenseChecker.dispose();

		// Marks any solve in progress as cancelled, so a late message 9 does not show its result.
		BoardSolver.cancelled = true;

		// Both timers are stopped and dropped; the null checks cover a rebuild by the system,
		// where none were created.
		if (runLoop != null) {
			runLoop.stop();
			runLoop = null;
		}

		if (rewardTicker != null) {
			rewardTicker.stop();
			rewardTicker = null;
		}

		solverThread = null;

		// The listener is removed so the shared rewarded video object stops calling back into this
		// closed screen.
		if (rewardedVideoAd != null) {
			rewardedVideoAd.setRewardedVideoAdListener(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A billing result is handled by the billing helper; anything else goes to the superclass.
		if (!licenseChecker.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The rewarded video listener is set again and a new load starts on every resume.
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
		rewardedVideoAd.setRewardedVideoAdListener(this);
		AdRequest adRequest = new AdRequest.Builder().build();
		rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", adRequest);
		// A rebuilt screen frees the overlay bitmaps and closes itself at once.
		if (restoredState) {
			recycleOptionBitmaps();
			recyclePauseBitmaps();
			recycleSuccessBitmaps();
			finish();
		} else {
			// The board view is created on the first resume, after onCreate has built the layout,
			// and is handed the handler so its moves reach the message switch.
			if (carPositionView == null) {
				carPositionView = new CarPositionView(this);
				carPositionView.setHandler(handler);
				gameRoot.addView(carPositionView);
				// Message 20 redraws the board 300 ms after it is added.
				handler.sendEmptyMessageDelayed(20, 300);
			}
			// The game loop resumes only in state 1, so overlays keep it paused. The reward ticker
			// resumes in every state.
			if (state == 1 && runLoop != null) {
				runLoop.paused = false;
			}
			if (rewardTicker != null) {
				rewardTicker.paused = false;
			}
		}
	}

	public void initGameViews() {
		// Each theme has its own layout; any id other than 1 to 3 gets the theme 4 layout.
		if (themeId == 1) {
			setContentView(R.layout.new_theme_game_run);
		} else if (themeId == 2) {
			setContentView(R.layout.theme2_game_run);
		} else if (themeId == 3) {
			setContentView(R.layout.theme3_game_run);
		} else {
			setContentView(R.layout.theme4_game_run);
		}

		bgTheme = (ThemeView) findViewById(R.id.bg);
		titleTheme = (ThemeView) findViewById(R.id.title);
		carAreaImage = (ImageView) findViewById(R.id.carArea);
		// The theme 1 car area is as wide as the display with the design ratio 430 to 480, for
		// example 720 px wide gives 720 * 430 / 480 = 645 px high.
		carAreaImage.getLayoutParams().width = getWindowManager().getDefaultDisplay()
				.getWidth();
		carAreaImage.getLayoutParams().height = getWindowManager().getDefaultDisplay()
				.getWidth() * 430 / 480;

		// The root the board view is added to and removed from as overlays open and close.
		gameRoot = (RelativeLayout) findViewById(R.id.surfaceviewRl);

		movesText = (TextView) findViewById(R.id.moves);
		stageText = (TextView) findViewById(R.id.stage);
		timeText = (TextView) findViewById(R.id.time);

		// The app typeface is applied to the three counters in every theme.
		movesText.setTypeface(TrafficApp.appTypeface);
		stageText.setTypeface(TrafficApp.appTypeface);
		timeText.setTypeface(TrafficApp.appTypeface);

		optionTitleLayout = findViewById(R.id.optionTitleLayout);
		optionTitleClose = (ImageView) findViewById(R.id.optionLevelTitleClose);
		optionTitleIcon = (ImageView) findViewById(R.id.optionLevelTitle);
		optionTitleText = (TextView) findViewById(R.id.optionTitleText);

		// The close icon in the options title acts like the back key.
		optionTitleClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Counters are filled from GameSettings and the timer so a rebuild after a theme change
		// shows the current values.
		movesText.setText("" + GameSettings.moveCount);
		stageText.setText("" + GameSettings.stage);
		if (GameTimer.timeText == null) {
			timeText.setText("00:00");
		} else {
			timeText.setText(GameTimer.timeText);
		}

		// The hint frame, stage arrows, progress overlay and help view are looked up again because
		// setContentView replaced the whole view tree.
		tipView = (TipView) findViewById(R.id.tip);
		stageAddView = (StageTextureView) findViewById(R.id.stageAdd);
		stageReduceView = (StageTextureView) findViewById(R.id.stageReduce);
		blackView = findViewById(R.id.black);
		progressView = findViewById(R.id.progressBar);
		animHelpView = findViewById(R.id.animhelp);
		// Reloaded with each layout; showPauseMenu may later give it a start offset.
		helpAnim = AnimationUtils.loadAnimation(this, R.anim.animhelp);

		//Init hint pay reward icon
		hintPayRewardIcon = (RewardsVideoIconView) findViewById(R.id.hint_pay_reward_video_icon);
		// Both reward icons get the grey and green bitmaps, then updateRewardIcons sets their
		// highlight from the video's load state.
		hintPayRewardIcon.setBitmaps(greyRewardBitmap, greenRewardBitmap);
		mainRewardIcon = (RewardsVideoIconView) findViewById(R.id.main_reward_video_icon);
		mainRewardIcon.setBitmaps(greyRewardBitmap, greenRewardBitmap);
		updateRewardIcons();

		// Themes 2 to 4 show the car area art on carArearl, the size of the board, and send the
		// button codes from their ThemeClickViews.
		View bottomView = findViewById(R.id.gameRunBottom);
		// Theme 1 sets the car area art on its ImageView; themes 2 to 4 set it on carArearl
		// instead.
		if (themeId == 1) {
			// Both stage arrows use the same pair of bitmaps in every theme.
			bgTheme.setBitmap(bgBitmap);
			titleTheme.setBitmap(gameRunTitleBitmap);
			carAreaImage.setImageBitmap(carAreaBitmap);
			bottomView.setBackgroundDrawable(new BitmapDrawable(resources, bottomBitmap));
			stageAddView.setBitmaps(stageReduceBitmap, stageReduceShineBitmap);
			stageReduceView.setBitmaps(stageReduceBitmap, stageReduceShineBitmap);
		} else if (themeId == 2) {
			bgTheme.setBitmap(theme2BgBitmap);
			titleTheme.setBitmap(theme2GameRunTitleBitmap);
			findViewById(R.id.carArearl).setBackgroundDrawable(
					new BitmapDrawable(resources, theme2CarAreaBitmap));
			bottomView.setBackgroundDrawable(new BitmapDrawable(resources, theme2BottomBitmap));
			stageAddView.setBitmaps(theme2StageReduceBitmap, theme2StageReduceShineBitmap);
			stageReduceView.setBitmaps(theme2StageReduceBitmap, theme2StageReduceShineBitmap);
			// In theme 2 each of the four buttons has its own art pair.
			bindThemeButton(R.id.parseBtBg, theme2ParseBitmap, theme2ParseShineBitmap);
			bindThemeButton(R.id.restartBtBg, theme2RestartBitmap, theme2RestartShineBitmap);
			bindThemeButton(R.id.helpBtBg, theme2HelpBitmap, theme2HelpShineBitmap);
			bindThemeButton(R.id.backBtBg, theme2BackBitmap, theme2BackShineBitmap);
		} else if (themeId == 3) {
			bgTheme.setBitmap(theme3BgBitmap);
			titleTheme.setBitmap(theme3GameRunTitleBitmap);
			findViewById(R.id.carArearl).setBackgroundDrawable(
					new BitmapDrawable(resources, theme3CarAreaBitmap));
			bottomView.setBackgroundDrawable(new BitmapDrawable(resources, theme3BottomBitmap));
			stageAddView.setBitmaps(theme3StageReduceBitmap, theme3StageReduceShineBitmap);
			stageReduceView.setBitmaps(theme3StageReduceBitmap, theme3StageReduceShineBitmap);
			// Themes 3 and 4 give the four buttons one shared background pair.
			bindThemeButton(R.id.parseBtBg, theme3BtBitmap, theme3BtShineBitmap);
			bindThemeButton(R.id.restartBtBg, theme3BtBitmap, theme3BtShineBitmap);
			bindThemeButton(R.id.helpBtBg, theme3BtBitmap, theme3BtShineBitmap);
			bindThemeButton(R.id.backBtBg, theme3BtBitmap, theme3BtShineBitmap);
		} else if (themeId == 4) {
			bgTheme.setBitmap(theme4BgBitmap);
			titleTheme.setBitmap(theme4GameRunTitleBitmap);
			findViewById(R.id.carArearl).setBackgroundDrawable(
					new BitmapDrawable(resources, theme4CarAreaBitmap));
			bottomView.setBackgroundDrawable(new BitmapDrawable(resources, theme4BottomBitmap));
			stageAddView.setBitmaps(theme4StageReduceBitmap, theme4StageReduceShineBitmap);
			stageReduceView.setBitmaps(theme4StageReduceBitmap, theme4StageReduceShineBitmap);
			bindThemeButton(R.id.parseBtBg, theme4BtBitmap, theme4BtShineBitmap);
			bindThemeButton(R.id.restartBtBg, theme4BtBitmap, theme4BtShineBitmap);
			bindThemeButton(R.id.helpBtBg, theme4BtBitmap, theme4BtShineBitmap);
			bindThemeButton(R.id.backBtBg, theme4BtBitmap, theme4BtShineBitmap);
		}

		// The hint frame and the stage arrows report to the same handler as the buttons.
		tipView.setHandler(handler);
		stageAddView.setHandler(handler);
		stageReduceView.setHandler(handler);

		// hintNumView must be found before layoutViews, which sizes it.
		hintNumView = findViewById(R.id.hintNumView);

		// Sizes and places the views last, once every view has its bitmaps.
		layoutViews();
	}

	public void bindThemeButton(int id, Bitmap normalBitmap, Bitmap pressedBitmap) {
		// Binds one of the theme 2 to 4 buttons: the view sends its message to the handler and
		// shows the normal or pressed bitmap.
		ThemeClickView button = (ThemeClickView) findViewById(id);
		button.setHandler(handler);
		button.setBitmaps(normalBitmap, pressedBitmap);
	}

	public void resetGame() {
		// The stage number from settings chooses the level loaded into the board.
		gameData.loadLevel(GameSettings.stage);
		// The undo history belongs to the previous attempt and is cleared with the new level.
		gameData.moveHistory.clear();

		// Restarts the stage timer.
		runLoop.reset();

		// Moves, hint taps and undo counters start at zero for each attempt; updateStars reads the
		// moves and hint taps.
		GameSettings.moveCount = 0;
		GameSettings.tipTapCount = 0;
		GameSettings.withdrawCount = 0;

		// The new pieces from loadLevel need bitmaps before the board is drawn.
		assignCarBitmaps();
		// The board view is null on the call from onCreate, since onResume creates it.
		if (carPositionView != null) {
			carPositionView.redraw();
		}
		// Restores the full text size saved by layoutViews, undoing the shrink past 999 moves.
		movesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, movesTextSize);
		movesText.setText("" + GameSettings.moveCount);
		stageText.setText("" + GameSettings.stage);
	}

	public void assignCarBitmaps() {
		// Walks every piece once, so a stage without an axis 1 piece leaves playerCarIndex
		// unchanged.
		int n = gameData.pieces.size();
		Vehicle p;
		for (int i = 0; i < n; i++) {
			p = gameData.pieces.get(i);
			// The piece with axis 1 is the player's car, and its index goes to playerCarIndex; if
			// several pieces have axis 1, the last one wins. Other pieces get a bitmap by length
			// and, in themes 1 and 4, direction, where direction 1 is horizontal as in showMove.
			if (p.axis == 1) {
				// The player's car uses the current theme's play bitmap; a themeId outside 1 to 4
				// leaves its bitmap unchanged.
				if (themeId == 1) {
					p.bitmap = carPlayBitmap;
				} else if (themeId == 2) {
					p.bitmap = theme2CarPlayBitmap;
				} else if (themeId == 3) {
					p.bitmap = theme3CarPlayBitmap;
				} else if (themeId == 4) {
					p.bitmap = theme4CarPlayBitmap;
				}
				playerCarIndex = i;
			} else if (themeId == 2) {
				// Themes 2 and 3 choose only by length: length 2 gets the short car and any other
				// length the long one, for example length 3 gets Car3.
				p.bitmap = p.length == 2 ? theme2Car2Bitmap : theme2Car3Bitmap;
			} else if (themeId == 3) {
				p.bitmap = p.length == 2 ? theme3Car2Bitmap : theme3Car3Bitmap;
			} else if (themeId == 4 && p.length == 2) {
				// Theme 4 length 2: direction 1 uses Car2, any other direction Car4; longer pieces
				// use Car3 or Car5 the same way.
				p.bitmap = p.direction == 1 ? theme4Car2Bitmap : theme4Car4Bitmap;
			} else if (themeId == 4) {
				p.bitmap = p.direction == 1 ? theme4Car3Bitmap : theme4Car5Bitmap;
			} else if (p.length == 2) {
				p.bitmap = p.direction == 1 ? car2Bitmap : car4Bitmap;
			} else {
				p.bitmap = p.direction == 1 ? car3Bitmap : car5Bitmap;
			}
		}
	}

	public void useHint() {
		// A hint is spent and saved before the solve starts, so a later cancel does not give it
		// back.
		GameSettings.hintNum--;
		GameSettings.saveHintNum();
		// Playback starts from the first move of the solution.
		hintCount = 0;
		// Board touches are off until hideHint turns them back on.
		carPositionView.enabled = false;
		// A solver thread still running from an earlier hint is left to finish, and message 9 from
		// it will show the result.
		if (solverThread == null || !solverThread.isAlive()) {
			solverThread = new Thread(new Runnable() {
				public void run() {
					// The thread clears the cancel flag before solving; its message 9 is handled
					// on the UI thread, which checks the flag again.
					canPlay = false;
					BoardSolver.cancelled = false;
					BoardSolver.solve();
					handler.sendEmptyMessage(9);
				}
			});

			// canPlay is also cleared here so play is blocked before the thread gets to run.
			solverThread.start();
			canPlay = false;
		}
		// The dark overlay and progress bar stay up until message 9 or hideHint removes them.
		blackView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.VISIBLE);
		hintNumView.invalidate();
	}

	public void hideHint() {
		// Marks the solve as cancelled so a message 9 still to come does not show its result.
		BoardSolver.cancelled = true;
		carPositionView.enabled = true;
		tipView.clearAnimation();
		// Collapsing the frame to zero size hides it without removing the view.
		tipView.layout(0, 0, 0, 0);
		// The solver lists are cleared only when the solver thread has finished, so a running
		// solve keeps the lists it is filling.
		if (solverThread != null && !solverThread.isAlive()) {
			BoardSolver.statesList.clear();
			BoardSolver.moveList.clear();
			BoardSolver.visitedSet.clear();
			BoardSolver.moveMap.clear();
		}
		blackView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.INVISIBLE);
	}

	public void showMove(int hintCount) {
		// Cell sizes come from the board view, so it must exist before a hint is shown.
		int cellWidth = carPositionView.cellWidth;
		int cellHeight = carPositionView.cellHeight;
		Vehicle car;
		int left = 0;
		int top = 0;
		Short moveCode = 0;
		int carId = 0;
		int moveDirection = 0;
		int moveDistance = 0;
		// Once every move is used the frame collapses to a zero-size box at the origin.
		if (hintCount >= BoardSolver.moveList.size()) {
			tipView.layout(left, top, left, top);
		}
		// Frames the move at position hintCount. With three moves stored last to first, hintCount
		// 0 frames index 2, hintCount 1 frames index 1 and hintCount 2 frames index 0.
		if (hintCount < BoardSolver.moveList.size()) {
			// moves are stored in reverse order, encoded as carId * 100 + direction * 10 + distance
			int index = BoardSolver.moveList.size() - 1 - hintCount;
			moveCode = BoardSolver.moveList.get(index);
			// A missing entry leaves the frame unchanged and returns before any move is applied.
			if (moveCode == null) {
				return;
			}
			// One code holds car, direction and distance, for example 312 gives car 3, direction 1,
			// distance 2; this only holds while direction and distance stay below 10.
			carId = moveCode.shortValue() / 100;
			// Worked through for 312: 312 / 100 = 3, 312 % 100 / 10 = 1, 312 % 10 = 2.
			moveDirection = (moveCode.shortValue() % 100 / 10);
			moveDistance = (moveCode.shortValue() % 10);
			car = gameData.pieces.get(carId);
			// The frame takes the orientation and length of the car it marks.
			tipView.setStyle(car.direction, car.length);

			// The frame starts at the car's first cell in board pixels.
			left = carPositionView.columnToX(car.x1);
			top = carPositionView.rowToY(car.y1);

			if (car.direction == 1) {
				// A horizontal car of length 2 with 60 px cells gives a 120 by 60 px frame; a
				// vertical car swaps the two sides.
				int width = car.length * cellWidth;
				tipView.layout(left, top, left + width, top + cellHeight);
			} else {
				int height = car.length * cellHeight;
				tipView.layout(left, top, left + cellWidth, top + height);
			}
		}
		// From the second call on, the move framed on the previous call is applied. With three
		// moves, hintCount 1 applies index 2, hintCount 2 index 1 and hintCount 3 index 0.
		if (hintCount > 0 && hintCount <= BoardSolver.moveList.size()) {
			int index = BoardSolver.moveList.size() - hintCount;
			moveCode = BoardSolver.moveList.get(index);

			carId = moveCode.shortValue() / 100;
			moveDirection = (moveCode.shortValue() % 100 / 10);
			moveDistance = (moveCode.shortValue() % 10);

			// A copy of the car is saved to the undo history before it moves, so undo can restore
			// its old position.
			car = new Vehicle(gameData.pieces.get(carId));

			gameData.moveHistory.add(car);

			// The direction and distance come from the code decoded just above.
			gameData.slidePiece(gameData.pieces.get(carId), moveDirection, moveDistance);

			// Hint moves count as player moves, with the same text shrink past 999.
			GameSettings.moveCount++;
			carPositionView.redraw();
			if (GameSettings.moveCount > 999) {
				movesText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						movesTextSize * 0.75f);
			}
			movesText.setText("" + GameSettings.moveCount);
		}
		// When the last move has been applied, the hint is closed, the game loop stops and message
		// 1 starts the success flow.
		if (hintCount == BoardSolver.moveList.size()) {
			tipShowing = !tipShowing;
			hideHint();
			runLoop.paused = true;
			handler.sendEmptyMessage(1);
		}
	}

	public void showRateDialogIfNeeded() {
		// dialogShowing blocks a second success screen until the panel slides out.
		if (!dialogShowing) {
			dialogShowing = true;
			// The rate dialog is shown once ever; the flag is kept in memory and stored at once.
			if (!GameSettings.rated) {
				showDialog(1);
				GameSettings.rated = true;
				GameSettings.setRated(true);
			}
			// The success screen opens whether or not the rate dialog was shown.
			showSuccessScreen();
			adShownCount++;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog 1 is the rate prompt; its positive button opens the store listing and its
		// negative one dismisses it.
		if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.rate_msg).setCancelable(true)
					.setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							openMarket();
						}
					})
					.setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dismissDialog(1);
						}
					});
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	public void openMarket() {
		// Opens the store page for this app's own package; any failure, such as no app to handle
		// the link, shows a short toast and prints the trace instead of crashing.
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception exception) {
			Toast.makeText(this, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
			exception.printStackTrace();
		}
	}

	// scales relative to a 480x800 design
	public void computeScale() {
		// Reads the full display size, then scales against the design. For 720 by 1280: scaleX
		// 1.5, scaleY 1.6, scaleMin 1.5.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		scaleX = screenWidth / 480.0f;
		scaleY = screenHeight / 800.0f;
		// scaleMin keeps the smaller ratio so square items fit both directions.
		scaleMin = scaleX;
		if (scaleX > scaleY) {
			scaleMin = scaleY;
		}
		Log.i("DemoLog", "minScale : " + scaleMin);
	}

	/**
	 * Root layout that holds the board view while playing.
	 */
	private RelativeLayout gameRoot;
	private TipView tipView;
	private StageTextureView stageAddView;
	private StageTextureView stageReduceView;

	private View blackView;
	private View progressView;
	private View animHelpView;

	public TextView movesText;
	public TextView stageText;
	public TextView timeText;

	/**
	 * Count text size in pixels as set by layoutViews; resetGame and undo restore it, and it is
	 * shrunk to 0.75 times past 999 moves.
	 */
	private float movesTextSize;

	private View hintNumView;

	// theme 1
	private RelativeLayout gameRunBottom;

	private ThemeView bgTheme;
	private ThemeView titleTheme;

	private RelativeLayout titleLayout;
	private ImageView carAreaImage;

	private ImageView parseIcon;
	private ImageView restartIcon;

	private RewardsVideoIconView rewardIcon;

	private ImageView helpIcon;
	private ImageView backIcon;

	/**
	 * Draws the board and sends its moves to the handler; created in onResume and re-added to
	 * gameRoot each time play resumes.
	 */
	public CarPositionView carPositionView;

	/**
	 * Pause layer of the current theme, looked up on each opening and hidden by
	 * recyclePauseBitmaps.
	 */
	private RelativeLayout pausePop;

	private FancyTextView resumeText;
	private FancyTextView stageSelectText;

	// options
	private View optionTitleLayout;
	private ImageView optionTitleClose;
	private ImageView optionTitleIcon;
	private TextView optionTitleText;

	private OptionItemView theme1Icon;
	private OptionItemView theme2Icon;
	private OptionItemView theme3Icon;
	private OptionItemView theme4Icon;

	private OptionItemView theme1Border;
	private OptionItemView theme2Border;
	private OptionItemView theme3Border;
	private OptionItemView theme4Border;

	private OptionItemView musicIcon;
	private OptionItemView alarmIcon;

	private OptionItemView musicLine;
	private OptionItemView alarmLine;

	private RelativeLayout optionSetView;

	private CircleView musicCircle;
	private CircleView alarmCircle;

	private FancyTextView optionsText;
	private FancyTextView exitText;

	// success
	private View halfTransView;

	private RelativeLayout sucAnimView;
	private SucItemView successView;

	private TextView sucMovesText;
	private TextView sucTimeText;
	private TextView sucWithdrawText;

	private TextView sucMovesNumText;
	private TextView sucTimeStrText;
	private TextView sucWithdrawNumText;
	private TextView sucHintNumText;

	private SucItemView star1View;
	private SucItemView star2View;
	private SucItemView star3View;

	private SucItemView star11View;
	private SucItemView star21View;
	private SucItemView star31View;

	private RelativeLayout starLayout;

	private SucItemBtView menuButton;
	private SucItemBtView restartButton;
	private SucItemBtView nextButton;

	public Animation shineAnim;

	private RelativeLayout musicRectLayout;
	private RelativeLayout alarmRectLayout;

	private RelativeLayout carAreaLayout;

	/**
	 * Row chosen in the pause menu: 1 resume, 2 stage select, 3 options, 4 exit.
	 */
	private int pauseAction;

	/**
	 * Option slider sizes in design pixels, shared by all themes; layoutViews multiplies widths
	 * and left margins by scaleX and heights and top margins by scaleY.
	 */
	private int musicIconWidth = 66;
	private int musicIconHeight = 66;
	private int musicIconLeftMargin = 65;
	private int musicIconTopMargin = 126;

	/**
	 * The music track is as wide as its line art, 297 design pixels.
	 */
	private int musicRectWidth = 297;
	private int musicRectHeight = 66;
	private int musicRectTopMargin = 126;

	private int musicLineWidth = 297;
	private int musicLineHeight = 18;

	/**
	 * The alarm row uses the same sizes as the music row with a 50 px top margin.
	 */
	private int alarmIconWidth = 66;
	private int alarmIconHeight = 66;
	private int alarmIconTopMargin = 50;

	private int alarmRectWidth = 297;
	private int alarmRectHeight = 66;
	private int alarmRectTopMargin = 50;

	private int alarmLineWidth = 297;
	private int alarmLineHeight = 18;

	// theme 1
	private int progressTopMargin1 = 40;

	/**
	 * Theme 1 pause text sizes, multiplied by scaleMin in layoutViews.
	 */
	private int resumeTextSize1 = 40;
	private int stageSelectTextSize1 = 40;
	private int optionsTextSize1 = 40;
	private int exitTextSize1 = 40;

	/**
	 * Theme 1 success panel in design pixels, for example 433 * 1.5 = 649 px wide on a 720 px
	 * screen.
	 */
	private int successWidth1 = 433;
	private int successHeight1 = 491;
	private int successTopMargin1 = 200;

	/**
	 * Success panel labels and values for theme 1; the value column is placed by a right margin,
	 * the label column by a left margin.
	 */
	private int sucMovesWidth1 = 180;
	private int sucMovesHeight1 = 45;
	private int sucMovesLeftMargin1 = 60;
	private int sucMovesTopMargin1 = 94;
	private int sucMovesTextSize1 = 36;

	private int sucMovesNumWidth1 = 180;
	private int sucMovesNumHeight1 = 45;
	private int sucMovesNumRightMargin1 = 60;
	private int sucMovesNumTextSize1 = 38;

	private int sucTimeWidth1 = 180;
	private int sucTimeHeight1 = 45;
	private int sucTimeTopMargin1 = 30;
	private int sucTimeTextSize1 = 36;

	private int sucTimeStrWidth1 = 180;
	private int sucTimeStrHeight1 = 45;
	private int sucTimeStrTopMargin1 = 30;
	private int sucTimeStrTextSize1 = 38;

	private int sucWithdrawWidth1 = 180;
	private int sucWithdrawHeight1 = 45;
	private int sucWithdrawTopMargin1 = 30;
	private int sucWithdrawTextSize1 = 36;

	private int sucWithdrawNumWidth1 = 180;
	private int sucWithdrawNumHeight1 = 45;
	private int sucWithdrawNumTopMargin1 = 30;
	private int sucWithdrawNumTextSize1 = 38;

	private int sucHintNumWidth1 = 180;
	private int sucHintNumHeight1 = 60;
	private int sucHintNumTopMargin1 = 30;

	/**
	 * Star row for theme 1; stars use scaleMin so they keep their shape, and the second and third
	 * get a 10 px left gap.
	 */
	private int starLayoutWidth1 = 233;
	private int starLayoutHeight1 = 60;
	private int starLayoutTopMargin1 = 30;

	private int starWidth1 = 71;
	private int starHeight1 = 67;

	private int starBigWidth1 = 71;
	private int starBigHeight1 = 67;

	/**
	 * Theme 1 success buttons, laid out by width and height with margins written in layoutViews.
	 */
	private int menuButtonWidth1 = 111;
	private int menuButtonHeight1 = 57;
	private int menuButtonTextSize1 = 25;

	private int restartButtonWidth1 = 111;
	private int restartButtonHeight1 = 57;
	private int restartButtonTextSize1 = 25;

	private int nextButtonWidth1 = 111;
	private int nextButtonHeight1 = 57;
	private int nextButtonTextSize1 = 25;

	// theme 2
	private int movesWidth2 = 85;
	/**
	 * Theme 2 counter boxes and text sizes in design pixels, used only when themeId is 2.
	 */
	private int movesHeight2 = 38;
	private int movesLeftMargin2 = 34;
	private int movesTopMargin2 = 71;
	private int movesTextSize2 = 38;

	private int timeWidth2 = 72;
	private int timeHeight2 = 29;
	private int timeLeftMargin2 = 96;
	private int timeTopMargin2 = 148;
	private int timeTextSize2 = 23;

	private int stageWidth2 = 100;
	private int stageHeight2 = 45;
	private int stageRightMargin2 = 105;
	private int stageTopMargin2 = 90;
	private int stageTextSize2 = 38;

	/**
	 * Stage arrow boxes for theme 2; the reduce arrow is placed from the left, the add arrow from
	 * the right.
	 */
	private int stageReduceWidth2 = 52;
	private int stageReduceHeight2 = 78;
	private int stageReduceLeftMargin2 = 192;
	private int stageReduceTopMargin2 = 60;

	private int stageAddWidth2 = 52;
	private int stageAddHeight2 = 78;
	private int stageAddRightMargin2 = 48;
	private int stageAddTopMargin2 = 60;

	private int hintNumWidth2 = 111;
	private int hintNumHeight2 = 64;

	private int carAreaWidth2 = 470;
	private int carAreaHeight2 = 460;
	private int carAreaTopMargin2 = 233;

	private int progressTopMargin2 = 30;

	/**
	 * Theme 2 pause rows are scaled by scaleMin and padded inside so the text sits on the row art;
	 * their tops step by about 119 design pixels.
	 */
	private int resumeWidth2 = 385;
	private int resumeHeight2 = 123;
	private int resumeLeftMargin2 = 0;
	private int resumeTopMargin2 = 160;
	/**
	 * Padding moves the text within the row: 185 by 23 design pixels at scaleMin.
	 */
	private int resumePadLeft2 = 185;
	private int resumePadTop2 = 23;
	private int resumeTextSize2 = 30;

	private int stageSelectWidth2 = 385;
	private int stageSelectHeight2 = 123;
	private int stageSelectTopMargin2 = 279;
	private int stageSelectPadLeft2 = 48;
	private int stageSelectPadTop2 = 23;
	private int stageSelectTextSize2 = 30;

	private int optionsWidth2 = 386;
	private int optionsHeight2 = 123;
	private int optionsLeftMargin2 = 0;
	private int optionsTopMargin2 = 398;
	private int optionsPadLeft2 = 180;
	private int optionsPadTop2 = 23;
	private int optionsTextSize2 = 30;

	private int exitWidth2 = 386;
	private int exitHeight2 = 123;
	private int exitTopMargin2 = 516;
	private int exitPadLeft2 = 103;
	private int exitPadTop2 = 23;
	private int exitTextSize2 = 30;

	/**
	 * Themes 2 to 4 use a full-width 480 by 600 success panel 75 pixels from the top.
	 */
	private int successWidth2 = 480;
	private int successHeight2 = 600;
	private int successTopMargin2 = 75;

	private int sucMovesWidth2 = 180;
	private int sucMovesHeight2 = 45;
	private int sucMovesLeftMargin2 = 60;
	private int sucMovesTopMargin2 = 157;
	private int sucMovesTextSize2 = 30;

	private int sucMovesNumWidth2 = 180;
	private int sucMovesNumHeight2 = 45;
	private int sucMovesNumRightMargin2 = 60;
	private int sucMovesNumTextSize2 = 38;

	private int sucTimeWidth2 = 180;
	private int sucTimeHeight2 = 45;
	private int sucTimeTopMargin2 = 30;
	private int sucTimeTextSize2 = 30;

	private int sucTimeStrWidth2 = 180;
	private int sucTimeStrHeight2 = 45;
	private int sucTimeStrTopMargin2 = 30;
	private int sucTimeStrTextSize2 = 38;

	private int sucWithdrawWidth2 = 180;
	private int sucWithdrawHeight2 = 45;
	private int sucWithdrawTopMargin2 = 30;
	private int sucWithdrawTextSize2 = 30;

	private int sucWithdrawNumWidth2 = 180;
	private int sucWithdrawNumHeight2 = 45;
	private int sucWithdrawNumTopMargin2 = 30;
	private int sucWithdrawNumTextSize2 = 38;

	private int sucHintNumWidth2 = 150;
	private int sucHintNumHeight2 = 60;
	private int sucHintNumTopMargin2 = 30;

	private int starLayoutWidth2 = 180;
	private int starLayoutHeight2 = 60;
	private int starLayoutTopMargin2 = 30;

	private int starWidth2 = 60;
	private int starHeight2 = 60;

	/**
	 * Success buttons for theme 2, with the menu and next buttons spaced 8 pixels from the middle
	 * one.
	 */
	private int menuButtonWidth2 = 143;
	private int menuButtonHeight2 = 65;
	private int menuButtonRightMargin2 = 8;
	private int menuButtonTextSize2 = 30;

	private int restartButtonWidth2 = 143;
	private int restartButtonHeight2 = 65;
	private int restartButtonBottomMargin2 = 32;
	private int restartButtonTextSize2 = 30;

	private int nextButtonWidth2 = 143;
	private int nextButtonHeight2 = 65;
	private int nextButtonLeftMargin2 = 8;
	private int nextButtonTextSize2 = 30;

	// theme 3
	private int movesWidth3 = 115;
	/**
	 * Theme 3 counter, stage, arrow and button boxes in design pixels.
	 */
	private int movesHeight3 = 38;
	private int movesLeftMargin3 = 35;
	private int movesTopMargin3 = 90;
	private int movesTextSize3 = 38;

	private int timeWidth3 = 98;
	private int timeHeight3 = 32;
	private int timeRightMargin3 = 41;
	private int timeTopMargin3 = 18;
	private int timeTextSize3 = 30;

	private int stageWidth3 = 100;
	private int stageHeight3 = 45;
	private int stageRightMargin3 = 87;
	private int stageTopMargin3 = 123;
	private int stageTextSize3 = 38;

	private int stageReduceWidth3 = 48;
	private int stageReduceHeight3 = 65;
	private int stageReduceLeftMargin3 = 225;
	private int stageReduceTopMargin3 = 99;

	private int stageAddWidth3 = 48;
	private int stageAddHeight3 = 65;
	private int stageAddRightMargin3 = 42;
	private int stageAddTopMargin3 = 99;

	/**
	 * Small icons on the theme 3 bottom bar, placed from the bottom left.
	 */
	private int parseWidth3 = 32;
	private int parseHeight3 = 32;
	private int parseBottomMargin3 = 18;
	private int parseLeftMargin3 = 42;

	private int restartWidth3 = 40;
	private int restartHeight3 = 36;
	private int restartBottomMargin3 = 15;
	private int restartLeftMargin3 = 37;

	private int helpWidth3 = 38;
	private int helpHeight3 = 38;
	private int helpBottomMargin3 = 15;
	private int helpLeftMargin3 = 39;

	private int backWidth3 = 33;
	private int backHeight3 = 33;
	private int backBottomMargin3 = 18;
	private int backLeftMargin3 = 40;

	private int hintNumWidth3 = 108;
	private int hintNumHeight3 = 68;

	private int carAreaWidth3 = 480;
	private int carAreaHeight3 = 480;
	private int carAreaTopMargin3 = 215;

	private int progressTopMargin3 = 30;

	/**
	 * Theme 3 pause rows are 470 by 122 design pixels with left padding for the text.
	 */
	private int resumeWidth3 = 470;
	private int resumeHeight3 = 122;
	private int resumeLeftMargin3 = 0;
	private int resumeTopMargin3 = 145;
	private int resumePadLeft3 = 260;
	private int resumeTextSize3 = 30;

	private int stageSelectWidth3 = 470;
	private int stageSelectHeight3 = 122;
	/**
	 * Negative left margins move each row 45 design pixels further left: 0, -45, -90, -135; at
	 * scaleX 1.5 that is 0, -67, -135 and -202 px.
	 */
	private int stageSelectLeftMargin3 = -45;
	private int stageSelectTopMargin3 = 275;
	private int stageSelectPadLeft3 = 220;
	private int stageSelectTextSize3 = 30;

	private int optionsWidth3 = 470;
	private int optionsHeight3 = 122;
	private int optionsLeftMargin3 = -90;
	private int optionsTopMargin3 = 404;
	private int optionsPadLeft3 = 252;
	private int optionsTextSize3 = 30;

	private int exitWidth3 = 470;
	private int exitHeight3 = 122;
	private int exitLeftMargin3 = -135;
	private int exitTopMargin3 = 533;
	private int exitPadLeft3 = 278;
	private int exitTextSize3 = 30;

	private int successWidth3 = 480;
	private int successHeight3 = 600;
	private int successTopMargin3 = 75;

	private int sucMovesWidth3 = 180;
	private int sucMovesHeight3 = 45;
	private int sucMovesLeftMargin3 = 60;
	private int sucMovesTopMargin3 = 157;
	private int sucMovesTextSize3 = 30;

	private int sucMovesNumWidth3 = 180;
	private int sucMovesNumHeight3 = 45;
	private int sucMovesNumRightMargin3 = 60;
	private int sucMovesNumTextSize3 = 38;

	private int sucTimeWidth3 = 180;
	private int sucTimeHeight3 = 45;
	private int sucTimeTopMargin3 = 30;
	private int sucTimeTextSize3 = 30;

	private int sucTimeStrWidth3 = 180;
	private int sucTimeStrHeight3 = 45;
	private int sucTimeStrTopMargin3 = 30;
	private int sucTimeStrTextSize3 = 38;

	private int sucWithdrawWidth3 = 180;
	private int sucWithdrawHeight3 = 45;
	private int sucWithdrawTopMargin3 = 30;
	private int sucWithdrawTextSize3 = 30;

	private int sucWithdrawNumWidth3 = 180;
	private int sucWithdrawNumHeight3 = 45;
	private int sucWithdrawNumTopMargin3 = 30;
	private int sucWithdrawNumTextSize3 = 38;

	private int sucHintNumWidth3 = 180;
	private int sucHintNumHeight3 = 60;
	private int sucHintNumTopMargin3 = 30;
	private int sucHintNumTextSize3 = 38;

	private int starLayoutWidth3 = 180;
	private int starLayoutHeight3 = 60;
	private int starLayoutTopMargin3 = 30;

	private int starWidth3 = 60;
	private int starHeight3 = 60;

	/**
	 * Theme 3 success buttons, scaled by scaleMin and padded so the label sits on the art.
	 */
	private int menuButtonWidth3 = 152;
	private int menuButtonHeight3 = 74;
	private int menuButtonRightMargin3 = 5;
	private int menuButtonPadLeft3 = 45;
	private int menuButtonPadTop3 = 20;
	private int menuButtonTextSize3 = 26;

	private int restartButtonWidth3 = 152;
	private int restartButtonHeight3 = 74;
	private int restartButtonBottomMargin3 = 35;
	private int restartButtonPadLeft3 = 27;
	private int restartButtonPadTop3 = 20;
	private int restartButtonTextSize3 = 26;

	private int nextButtonWidth3 = 152;
	private int nextButtonHeight3 = 74;
	private int nextButtonLeftMargin3 = 5;
	private int nextButtonPadLeft3 = 47;
	private int nextButtonPadTop3 = 20;
	private int nextButtonTextSize3 = 26;

	// theme 4
	private int movesWidth4 = 89;
	/**
	 * Theme 4 counters, stage text and arrows in design pixels.
	 */
	private int movesHeight4 = 37;
	private int movesLeftMargin4 = 55;
	private int movesTopMargin4 = 120;
	private int movesTextSize4 = 35;

	private int timeWidth4 = 86;
	private int timeHeight4 = 27;
	private int timeLeftMargin4 = 68;
	private int timeTopMargin4 = 22;
	private int timeTextSize4 = 26;

	private int stageWidth4 = 100;
	private int stageHeight4 = 45;
	private int stageRightMargin4 = 123;
	private int stageTopMargin4 = 90;
	private int stageTextSize4 = 38;

	/**
	 * Theme 4 arrows are 46 by 80 design pixels.
	 */
	private int stageReduceWidth4 = 46;
	private int stageReduceHeight4 = 80;
	private int stageReduceLeftMargin4 = 202;
	private int stageReduceTopMargin4 = 72;

	private int stageAddWidth4 = 46;
	private int stageAddHeight4 = 80;
	private int stageAddRightMargin4 = 68;
	private int stageAddTopMargin4 = 72;

	private int parseWidth4 = 35;
	private int parseHeight4 = 36;
	private int parseBottomMargin4 = 21;
	private int parseLeftMargin4 = 50;

	private int restartWidth4 = 42;
	private int restartHeight4 = 39;
	private int restartBottomMargin4 = 20;
	private int restartLeftMargin4 = 50;

	private int helpWidth4 = 40;
	private int helpHeight4 = 40;
	private int helpBottomMargin4 = 20;
	private int helpLeftMargin4 = 50;

	private int backWidth4 = 44;
	private int backHeight4 = 47;
	private int backBottomMargin4 = 15;
	private int backLeftMargin4 = 50;

	private int carAreaWidth4 = 473;
	private int carAreaHeight4 = 467;
	private int carAreaTopMargin4 = 233;

	private int progressTopMargin4 = 30;

	/**
	 * Theme 4 pause rows are 410 by 91 and step left by about 37 design pixels each: 0, -37, -75,
	 * -112.
	 */
	private int resumeWidth4 = 410;
	private int resumeHeight4 = 91;
	private int resumeLeftMargin4 = 0;
	private int resumeTopMargin4 = 195;
	private int resumePadLeft4 = 207;
	private int resumeTextSize4 = 30;

	private int stageSelectWidth4 = 410;
	private int stageSelectHeight4 = 91;
	private int stageSelectTopMargin4 = 301;
	private int stageSelectLeftMargin4 = -37;
	private int stageSelectPadLeft4 = 165;
	private int stageSelectTextSize4 = 30;

	private int optionsWidth4 = 410;
	private int optionsHeight4 = 91;
	private int optionsLeftMargin4 = -75;
	private int optionsTopMargin4 = 408;
	private int optionsPadLeft4 = 195;
	private int optionsTextSize4 = 30;

	private int exitWidth4 = 410;
	private int exitHeight4 = 91;
	private int exitTopMargin4 = 515;
	private int exitLeftMargin4 = -112;
	private int exitPadLeft4 = 225;
	private int exitTextSize4 = 30;

	private int successWidth4 = 480;
	private int successHeight4 = 600;
	private int successTopMargin4 = 75;

	private int sucMovesWidth4 = 180;
	private int sucMovesHeight4 = 45;
	private int sucMovesLeftMargin4 = 60;
	private int sucMovesTopMargin4 = 157;
	private int sucMovesTextSize4 = 30;

	private int sucMovesNumWidth4 = 180;
	private int sucMovesNumHeight4 = 45;
	private int sucMovesNumRightMargin4 = 60;
	private int sucMovesNumTextSize4 = 38;

	private int sucTimeWidth4 = 180;
	private int sucTimeHeight4 = 45;
	private int sucTimeTopMargin4 = 30;
	private int sucTimeTextSize4 = 30;

	private int sucTimeStrWidth4 = 180;
	private int sucTimeStrHeight4 = 45;
	private int sucTimeStrTopMargin4 = 30;
	private int sucTimeStrTextSize4 = 38;

	private int sucWithdrawWidth4 = 180;
	private int sucWithdrawHeight4 = 45;
	private int sucWithdrawTopMargin4 = 30;
	private int sucWithdrawTextSize4 = 30;

	private int sucWithdrawNumWidth4 = 180;
	private int sucWithdrawNumHeight4 = 45;
	private int sucWithdrawNumTopMargin4 = 30;
	private int sucWithdrawNumTextSize4 = 38;

	private int sucHintNumWidth4 = 180;
	private int sucHintNumHeight4 = 60;
	private int sucHintNumTopMargin4 = 30;
	private int sucHintNumTextSize4 = 38;

	private int starLayoutWidth4 = 180;
	private int starLayoutHeight4 = 60;
	private int starLayoutTopMargin4 = 30;

	private int starWidth4 = 60;
	private int starHeight4 = 60;

	/**
	 * Theme 4 success buttons, with the restart button placed 154 pixels from the left.
	 */
	private int menuButtonWidth4 = 166;
	private int menuButtonHeight4 = 69;
	private int menuButtonLeftMargin4 = 0;
	private int menuButtonBottomMargin4 = 15;
	private int menuButtonTextSize4 = 30;

	private int restartButtonWidth4 = 166;
	private int restartButtonHeight4 = 69;
	private int restartButtonLeftMargin4 = 154;
	private int restartButtonTextSize4 = 30;

	private int nextButtonWidth4 = 166;
	private int nextButtonHeight4 = 69;
	private int nextButtonRightMargin4 = 4;
	private int nextButtonTextSize4 = 30;

	public void layoutViews() {

		// The local width shadows the static screenWidth; both come from the display, by different
		// calls.
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();

		// Theme icons and borders of the options layer are found here and filled by
		// showOptionMenu.
		theme1Icon = (OptionItemView) findViewById(R.id.theme1icon);
		theme2Icon = (OptionItemView) findViewById(R.id.theme2icon);
		theme3Icon = (OptionItemView) findViewById(R.id.theme3icon);
		theme4Icon = (OptionItemView) findViewById(R.id.theme4icon);

		theme1Border = (OptionItemView) findViewById(R.id.theme1boder);
		theme2Border = (OptionItemView) findViewById(R.id.theme2boder);
		theme3Border = (OptionItemView) findViewById(R.id.theme3boder);
		theme4Border = (OptionItemView) findViewById(R.id.theme4boder);

		// The pause rows are found here for sizing, and bindPauseButtons finds them again on each
		// opening.
		resumeText = (FancyTextView) findViewById(R.id.resume);
		stageSelectText = (FancyTextView) findViewById(R.id.stageSelect);
		optionsText = (FancyTextView) findViewById(R.id.options);
		exitText = (FancyTextView) findViewById(R.id.exit);

		// The option slider rows are sized the same way in every theme before the theme branches.
		musicIcon = (OptionItemView) findViewById(R.id.musicIcon);
		LayoutParams musicIconParams = musicIcon.getLayoutParams();
		// Width with scaleX, height with scaleY: a 66 by 66 icon becomes 99 by 105 px at scales
		// 1.5 and 1.6.
		musicIconParams.width = (int) (musicIconWidth * scaleX);
		musicIconParams.height = (int) (musicIconHeight * scaleY);
		((MarginLayoutParams) musicIconParams).leftMargin = (int) (musicIconLeftMargin * scaleX);
		((MarginLayoutParams) musicIconParams).topMargin = (int) (musicIconTopMargin * scaleY);
		// The icons are brought to the front so the slider rows do not cover them.
		musicIcon.bringToFront();

		musicRectLayout = (RelativeLayout) findViewById(R.id.musicRect);
		LayoutParams musicRectLp = musicRectLayout.getLayoutParams();
		musicRectLp.width = (int) (musicRectWidth * scaleX);
		musicRectLp.height = (int) (musicRectHeight * scaleY);
		((MarginLayoutParams) musicRectLp).topMargin = (int) (musicRectTopMargin * scaleY);

		musicLine = (OptionItemView) findViewById(R.id.musicLine);
		LayoutParams musicLineParams = musicLine.getLayoutParams();
		// Both line art views are shifted 7 design pixels to the left.
		musicLineParams.width = (int) (musicLineWidth * scaleX);
		musicLineParams.height = (int) (musicLineHeight * scaleY);
		((MarginLayoutParams) musicLineParams).leftMargin = (int) (-7 * scaleX);

		alarmIcon = (OptionItemView) findViewById(R.id.alarmIcon);
		LayoutParams alarmIconParams = alarmIcon.getLayoutParams();
		alarmIconParams.width = (int) (alarmIconWidth * scaleX);
		alarmIconParams.height = (int) (alarmIconHeight * scaleY);
		((MarginLayoutParams) alarmIconParams).topMargin = (int) (alarmIconTopMargin * scaleY);
		alarmIcon.bringToFront();

		alarmRectLayout = (RelativeLayout) findViewById(R.id.alarmRect);
		LayoutParams alarmRectLp = alarmRectLayout.getLayoutParams();
		alarmRectLp.width = (int) (alarmRectWidth * scaleX);
		alarmRectLp.height = (int) (alarmRectHeight * scaleY);
		((MarginLayoutParams) alarmRectLp).topMargin = (int) (alarmRectTopMargin * scaleY);

		alarmLine = (OptionItemView) findViewById(R.id.alarmLine);
		LayoutParams alarmLineParams = alarmLine.getLayoutParams();
		alarmLineParams.width = (int) (alarmLineWidth * scaleX);
		alarmLineParams.height = (int) (alarmLineHeight * scaleY);
		((MarginLayoutParams) alarmLineParams).leftMargin = (int) (-7 * scaleX);

		// Theme 1 uses the scale helpers, whose arguments come as height, width, then margins.
		if (themeId == 1) {

			titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
			LayoutParams titleLayoutLp = titleLayout.getLayoutParams();
			// Height 120, width 442, top 40, left 19 in design pixels; right and bottom margins
			// stay unchanged.
			scaleLayoutMargins((RelativeLayout.LayoutParams) titleLayoutLp, 120, 442, 40, 19);

			LayoutParams moveIdLp = ((TextView) findViewById(R.id.move_id)).getLayoutParams();
			// scaleLayoutAll sets all four margins; here top 20 and left 6 for the moves label.
			scaleLayoutAll((RelativeLayout.LayoutParams) moveIdLp, 32, 102, 20, 6, 0, 0);
			((TextView) findViewById(R.id.move_id)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					24 * scaleMin);

			LayoutParams movesLp = movesText.getLayoutParams();
			scaleLayoutAll((RelativeLayout.LayoutParams) movesLp, 48, 102, 0, 6, 0, 0);

			LayoutParams stageIdLp = ((TextView) findViewById(R.id.stage_id)).getLayoutParams();
			scaleLayoutAll((RelativeLayout.LayoutParams) stageIdLp, 47, 202, 5, 6, 0, 0);
			((TextView) findViewById(R.id.stage_id)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					36 * scaleMin);

			LayoutParams stageLp1 = stageText.getLayoutParams();
			scaleLayoutAll((RelativeLayout.LayoutParams) stageLp1, 48, 106, 0, 0, 0, 0);

			// Both arrows are 35 by 35 design pixels and keep the margins from the layout.
			scaleLayoutSize((RelativeLayout.LayoutParams) stageReduceView.getLayoutParams(), 35, 35);
			scaleLayoutSize((RelativeLayout.LayoutParams) stageAddView.getLayoutParams(), 35, 35);

			scaleLayoutMargins((RelativeLayout.LayoutParams) optionTitleIcon.getLayoutParams(), 84,
					480, 0, 0);
			scaleLayoutMargins((RelativeLayout.LayoutParams) optionTitleClose.getLayoutParams(), 64,
					64, 5, 5);
			scaleLayoutSize((RelativeLayout.LayoutParams) optionTitleText.getLayoutParams(), 74,
					480);
			// This setTextSize call takes scaled pixels, so the pixel size 40 * scaleMin is
			// divided by scaledDensity to get the same pixels on screen.
			optionTitleText.setTextSize(40 * scaleMin
					/ getResources().getDisplayMetrics().scaledDensity);

			LayoutParams timeIdLp = ((TextView) findViewById(R.id.time_id)).getLayoutParams();
			scaleLayoutAll((RelativeLayout.LayoutParams) timeIdLp, 32, 102, 20, 0, 6, 0);
			((TextView) findViewById(R.id.time_id)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
					24 * scaleMin);

			LayoutParams timeLp1 = timeText.getLayoutParams();
			scaleLayoutAll((RelativeLayout.LayoutParams) timeLp1, 48, 102, 0, 0, 6, 0);

			// Counter text sizes in pixels: 30 for moves and time, 42 for the stage.
			movesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scaleMin);
			timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scaleMin);
			stageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42 * scaleMin);

			gameRunBottom = (RelativeLayout) findViewById(R.id.gameRunBottom);
			parseIcon = (ImageView) findViewById(R.id.parseBt);
			LayoutParams parseBtLp = parseIcon.getLayoutParams();
			// Theme 1 bottom buttons sit 23 pixels from the top and 89 apart from the left: 25,
			// 114, 203, 292, 381 design pixels, with the reward icon in the third slot.
			scaleLayoutMargins((RelativeLayout.LayoutParams) parseBtLp, 74, 74, 23, 25);
			restartIcon = (ImageView) findViewById(R.id.restartBt);
			LayoutParams restartBtLp = restartIcon.getLayoutParams();
			scaleLayoutMargins((RelativeLayout.LayoutParams) restartBtLp, 74, 74, 23, 114);

			rewardIcon = (RewardsVideoIconView) findViewById(R.id.main_reward_video_icon);
			LayoutParams rewardIconLp = rewardIcon.getLayoutParams();
			scaleLayoutMargins((RelativeLayout.LayoutParams) rewardIconLp, 74, 74, 23, 203);

			helpIcon = (ImageView) findViewById(R.id.helpBt);
			LayoutParams helpBtLp = helpIcon.getLayoutParams();
			scaleLayoutMargins((RelativeLayout.LayoutParams) helpBtLp, 74, 74, 23, 292);
			LayoutParams hintNumViewLp = hintNumView.getLayoutParams();
			// Hint counter badge of 40 by 40 design pixels.
			hintNumViewLp.width = (int) (40 * scaleX);
			hintNumViewLp.height = (int) (40 * scaleY);

			backIcon = (ImageView) findViewById(R.id.backBt);
			LayoutParams backBtLp = backIcon.getLayoutParams();
			scaleLayoutMargins((RelativeLayout.LayoutParams) backBtLp, 74, 74, 23, 381);

			// Theme 1 buttons send the same codes as the theme 2 to 4 buttons: 16 pause, 17
			// restart, 18 hint, 19 undo.
			parseIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handler.sendEmptyMessage(16);
				}
			});

			restartIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handler.sendEmptyMessage(17);
				}
			});

			helpIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(GameRunActivity.this);
					if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
						rewardedVideoAd.show();
					} else {
						Toast.makeText(GameRunActivity.this, GameRunActivity.this.getString(R.string.new_no_ready), Toast.LENGTH_LONG).show();
					}
				}
			});

			// The help button sends message 18, which closes, spends or buys a hint.
			helpIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handler.sendEmptyMessage(18);
				}
			});

			backIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handler.sendEmptyMessage(19);
				}
			});

			// Theme 1 car area is as wide as the screen with the 430 to 480 ratio, and its top
			// margin is scaled by scaleX, for example 26 * 1.5 = 39 px.
			carAreaLayout = (RelativeLayout) findViewById(R.id.carArearl);
			LayoutParams carAreaLayoutLp = carAreaLayout.getLayoutParams();
			carAreaLayoutLp.width = screenWidth;
			carAreaLayoutLp.height = screenWidth * 430 / 480;
			((MarginLayoutParams) carAreaLayoutLp).topMargin = (int) (26 * scaleX);

			// Moves the progress bar down by the theme's design value.
			LayoutParams progressLp = progressView.getLayoutParams();
			((MarginLayoutParams) progressLp).topMargin = (int) (progressTopMargin1 * scaleY);

			LayoutParams resumeLp = resumeText.getLayoutParams();
			// Theme 1 pause rows are 294 by 69 with tops 98 pixels apart: 220, 318, 416 and 514.
			scaleLayoutMargins((RelativeLayout.LayoutParams) resumeLp, 69, 294, 220, 93);
			resumeText.setTypeface(TrafficApp.appTypeface);
			resumeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resumeTextSize1 * scaleMin);

			LayoutParams stageSelectLp = stageSelectText.getLayoutParams();
			scaleLayoutMargins((RelativeLayout.LayoutParams) stageSelectLp, 69, 294, 318, 93);
			stageSelectText.setTypeface(TrafficApp.appTypeface);
			stageSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stageSelectTextSize1
					* scaleMin);

			LayoutParams optionsLp = optionsText.getLayoutParams();
			scaleLayoutMargins((RelativeLayout.LayoutParams) optionsLp, 69, 294, 416, 93);
			optionsText.setTypeface(TrafficApp.appTypeface);
			optionsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionsTextSize1 * scaleMin);

			LayoutParams exitLp = exitText.getLayoutParams();
			scaleLayoutMargins((RelativeLayout.LayoutParams) exitLp, 69, 294, 514, 93);
			exitText.setTypeface(TrafficApp.appTypeface);
			exitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, exitTextSize1 * scaleMin);

			// Only theme 1 sets the sizes of the success panel from its own fields here;
			// showSuccessScreen later gives it a bitmap.
			successView = (SucItemView) findViewById(R.id.success);
			LayoutParams successLp = successView.getLayoutParams();
			successLp.width = (int) (successWidth1 * scaleX);
			successLp.height = (int) (successHeight1 * scaleY);
			((MarginLayoutParams) successLp).topMargin = (int) (successTopMargin1 * scaleY);

			sucMovesText = (TextView) findViewById(R.id.sucMoves);
			LayoutParams sucMovesLp = sucMovesText.getLayoutParams();
			// Labels are scaled as boxes with scaleX and scaleY, and their text with scaleMin.
			sucMovesLp.width = (int) (sucMovesWidth1 * scaleX);
			sucMovesLp.height = (int) (sucMovesHeight1 * scaleY);
			((MarginLayoutParams) sucMovesLp).leftMargin = (int) (sucMovesLeftMargin1 * scaleX);
			((MarginLayoutParams) sucMovesLp).topMargin = (int) (sucMovesTopMargin1 * scaleY);
			sucMovesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucMovesTextSize1 * scaleMin);

			sucMovesNumText = (TextView) findViewById(R.id.sucMovesNum);
			LayoutParams sucMovesNumLp = sucMovesNumText.getLayoutParams();
			sucMovesNumLp.width = (int) (sucMovesNumWidth1 * scaleX);
			sucMovesNumLp.height = (int) (sucMovesNumHeight1 * scaleY);
			((MarginLayoutParams) sucMovesNumLp).rightMargin = (int) (sucMovesNumRightMargin1 * scaleX);
			sucMovesNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					sucMovesNumTextSize1 * scaleMin);

			sucTimeText = (TextView) findViewById(R.id.sucTime);
			LayoutParams sucTimeTextLp = sucTimeText.getLayoutParams();
			sucTimeTextLp.width = (int) (sucTimeWidth1 * scaleX);
			sucTimeTextLp.height = (int) (sucTimeHeight1 * scaleY);
			((MarginLayoutParams) sucTimeTextLp).topMargin = (int) (sucTimeTopMargin1 * scaleY);
			sucTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucTimeTextSize1 * scaleMin);

			sucTimeStrText = (TextView) findViewById(R.id.sucTimeStr);
			LayoutParams sucTimeStrLp = sucTimeStrText.getLayoutParams();
			sucTimeStrLp.width = (int) (sucTimeStrWidth1 * scaleX);
			sucTimeStrLp.height = (int) (sucTimeStrHeight1 * scaleY);
			((MarginLayoutParams) sucTimeStrLp).topMargin = (int) (sucTimeStrTopMargin1 * scaleY);
			sucTimeStrText
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucTimeStrTextSize1 * scaleMin);

			sucWithdrawText = (TextView) findViewById(R.id.sucWithdraw);
			LayoutParams sucWithdrawLp = sucWithdrawText.getLayoutParams();
			sucWithdrawLp.width = (int) (sucWithdrawWidth1 * scaleX);
			sucWithdrawLp.height = (int) (sucWithdrawHeight1 * scaleY);
			((MarginLayoutParams) sucWithdrawLp).topMargin = (int) (sucWithdrawTopMargin1 * scaleY);
			sucWithdrawText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucWithdrawTextSize1
					* scaleMin);

			sucWithdrawNumText = (TextView) findViewById(R.id.sucWithdrawNum);
			LayoutParams sucWithdrawNumLp = sucWithdrawNumText.getLayoutParams();
			sucWithdrawNumLp.width = (int) (sucWithdrawNumWidth1 * scaleX);
			sucWithdrawNumLp.height = (int) (sucWithdrawNumHeight1 * scaleY);
			((MarginLayoutParams) sucWithdrawNumLp).topMargin = (int) (sucWithdrawNumTopMargin1 * scaleY);
			sucWithdrawNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucWithdrawNumTextSize1
					* scaleMin);

			sucHintNumText = (TextView) findViewById(R.id.sucHintNum);
			LayoutParams sucHintNumLp = sucHintNumText.getLayoutParams();
			sucHintNumLp.width = (int) (sucHintNumWidth1 * scaleX);
			sucHintNumLp.height = (int) (sucHintNumHeight1 * scaleY);
			((MarginLayoutParams) sucHintNumLp).topMargin = (int) (sucHintNumTopMargin1 * scaleY);

			starLayout = (RelativeLayout) findViewById(R.id.starrl);
			LayoutParams starLayoutLp = starLayout.getLayoutParams();
			starLayoutLp.width = (int) (starLayoutWidth1 * scaleX);
			starLayoutLp.height = (int) (starLayoutHeight1 * scaleY);
			((MarginLayoutParams) starLayoutLp).topMargin = (int) (starLayoutTopMargin1 * scaleY);

			// Stars use scaleMin on both sides, so they keep their design shape on any screen.
			star1View = (SucItemView) findViewById(R.id.star1);
			LayoutParams star1ViewLp = star1View.getLayoutParams();
			star1ViewLp.width = (int) (starWidth1 * scaleMin);
			star1ViewLp.height = (int) (starHeight1 * scaleMin);

			star2View = (SucItemView) findViewById(R.id.star2);
			LayoutParams star2ViewLp = star2View.getLayoutParams();
			star2ViewLp.width = (int) (starWidth1 * scaleMin);
			star2ViewLp.height = (int) (starHeight1 * scaleMin);
			((MarginLayoutParams) star2ViewLp).leftMargin = (int) (10 * scaleX);

			star3View = (SucItemView) findViewById(R.id.star3);
			LayoutParams star3ViewLp = star3View.getLayoutParams();
			star3ViewLp.width = (int) (starWidth1 * scaleMin);
			star3ViewLp.height = (int) (starHeight1 * scaleMin);
			((MarginLayoutParams) star3ViewLp).leftMargin = (int) (10 * scaleX);

			star11View = (SucItemView) findViewById(R.id.star11);
			LayoutParams star11ViewLp = star11View.getLayoutParams();
			star11ViewLp.width = (int) (starBigWidth1 * scaleMin);
			star11ViewLp.height = (int) (starBigHeight1 * scaleMin);

			star21View = (SucItemView) findViewById(R.id.star21);
			LayoutParams star21ViewLp = star21View.getLayoutParams();
			star21ViewLp.width = (int) (starBigWidth1 * scaleMin);
			star21ViewLp.height = (int) (starBigHeight1 * scaleMin);
			((MarginLayoutParams) star21ViewLp).leftMargin = (int) (10 * scaleX);

			star31View = (SucItemView) findViewById(R.id.star31);
			LayoutParams star31ViewLp = star31View.getLayoutParams();
			star31ViewLp.width = (int) (starBigWidth1 * scaleMin);
			star31ViewLp.height = (int) (starBigHeight1 * scaleMin);
			((MarginLayoutParams) star31ViewLp).leftMargin = (int) (10 * scaleX);

			menuButton = (SucItemBtView) findViewById(R.id.menuBt);
			LayoutParams menuButtonLp = menuButton.getLayoutParams();
			// Theme 1 success buttons: the menu button sits 57 from the left and 46 from the
			// bottom, the others 15 from their neighbour.
			menuButtonLp.width = (int) (menuButtonWidth1 * scaleX);
			menuButtonLp.height = (int) (menuButtonHeight1 * scaleY);
			((MarginLayoutParams) menuButtonLp).leftMargin = (int) (57 * scaleX);
			((MarginLayoutParams) menuButtonLp).bottomMargin = (int) (46 * scaleY);
			menuButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuButtonTextSize1 * scaleMin);

			restartButton = (SucItemBtView) findViewById(R.id.restarBt);
			LayoutParams restartButtonLp = restartButton.getLayoutParams();
			restartButtonLp.width = (int) (restartButtonWidth1 * scaleX);
			restartButtonLp.height = (int) (restartButtonHeight1 * scaleY);
			((MarginLayoutParams) restartButtonLp).leftMargin = (int) (15 * scaleX);
			restartButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, restartButtonTextSize1 * scaleMin);

			nextButton = (SucItemBtView) findViewById(R.id.nextBt);
			LayoutParams nextButtonLp = nextButton.getLayoutParams();
			nextButtonLp.width = (int) (nextButtonWidth1 * scaleX);
			nextButtonLp.height = (int) (nextButtonHeight1 * scaleY);
			((MarginLayoutParams) nextButtonLp).leftMargin = (int) (15 * scaleX);
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextButtonTextSize1 * scaleMin);
		} else if (themeId == 2) {
			LayoutParams movesLp = movesText.getLayoutParams();
			// Theme 2 counters are placed by fields instead of the helper methods, with the same x
			// and y scaling.
			movesLp.width = (int) (movesWidth2 * scaleX);
			movesLp.height = (int) (movesHeight2 * scaleY);
			((MarginLayoutParams) movesLp).leftMargin = (int) (movesLeftMargin2 * scaleX);
			((MarginLayoutParams) movesLp).topMargin = (int) (movesTopMargin2 * scaleY);
			movesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, movesTextSize2 * scaleMin);

			LayoutParams timeLp = timeText.getLayoutParams();
			timeLp.width = (int) (timeWidth2 * scaleX);
			timeLp.height = (int) (timeHeight2 * scaleY);
			((MarginLayoutParams) timeLp).leftMargin = (int) (timeLeftMargin2 * scaleX);
			((MarginLayoutParams) timeLp).topMargin = (int) (timeTopMargin2 * scaleY);

			timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize2 * scaleMin);

			LayoutParams stageLp = stageText.getLayoutParams();
			stageLp.width = (int) (stageWidth2 * scaleX);
			stageLp.height = (int) (stageHeight2 * scaleY);
			((MarginLayoutParams) stageLp).rightMargin = (int) (stageRightMargin2 * scaleX);
			((MarginLayoutParams) stageLp).topMargin = (int) (stageTopMargin2 * scaleY);

			stageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stageTextSize2 * scaleMin);

			LayoutParams stageReduceLp = stageReduceView.getLayoutParams();
			stageReduceLp.width = (int) (stageReduceWidth2 * scaleX);
			stageReduceLp.height = (int) (stageReduceHeight2 * scaleY);
			((MarginLayoutParams) stageReduceLp).leftMargin = (int) (stageReduceLeftMargin2 * scaleX);
			((MarginLayoutParams) stageReduceLp).topMargin = (int) (stageReduceTopMargin2 * scaleY);

			LayoutParams stageAddLp = stageAddView.getLayoutParams();
			stageAddLp.width = (int) (stageAddWidth2 * scaleX);
			stageAddLp.height = (int) (stageAddHeight2 * scaleY);
			((MarginLayoutParams) stageAddLp).rightMargin = (int) (stageAddRightMargin2 * scaleX);
			((MarginLayoutParams) stageAddLp).topMargin = (int) (stageAddTopMargin2 * scaleY);

			LayoutParams hintNumViewLp = hintNumView.getLayoutParams();
			hintNumViewLp.width = (int) (hintNumWidth2 * scaleX);
			hintNumViewLp.height = (int) (hintNumHeight2 * scaleY);

			carAreaLayout = (RelativeLayout) findViewById(R.id.carArearl);
			LayoutParams carAreaLayoutLp = carAreaLayout.getLayoutParams();
			// Themes 2 to 4 scale the car area by scaleMin, so its design ratio holds on any
			// screen shape.
			carAreaLayoutLp.width = (int) (carAreaWidth2 * scaleMin);
			carAreaLayoutLp.height = (int) (carAreaHeight2 * scaleMin);
			((MarginLayoutParams) carAreaLayoutLp).topMargin = (int) (carAreaTopMargin2 * scaleY);

			LayoutParams progressLp = progressView.getLayoutParams();
			((MarginLayoutParams) progressLp).topMargin = (int) (progressTopMargin2 * scaleY);

			LayoutParams resumeLp = resumeText.getLayoutParams();
			// Pause rows for themes 2 to 4 scale size and padding with scaleMin and margins with
			// scaleX and scaleY.
			resumeLp.width = (int) (resumeWidth2 * scaleMin);
			resumeLp.height = (int) (resumeHeight2 * scaleMin);
			((MarginLayoutParams) resumeLp).leftMargin = (int) (resumeLeftMargin2 * scaleX);
			((MarginLayoutParams) resumeLp).topMargin = (int) (resumeTopMargin2 * scaleY);

			// Padding places the label inside the row art; theme 2 also pads from the top.
			resumeText.setPadding((int) (resumePadLeft2 * scaleMin),
					(int) (resumePadTop2 * scaleMin), 0, 0);
			resumeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resumeTextSize2 * scaleMin);

			LayoutParams stageSelectLp = stageSelectText.getLayoutParams();
			stageSelectLp.width = (int) (stageSelectWidth2 * scaleMin);
			stageSelectLp.height = (int) (stageSelectHeight2 * scaleMin);
			((MarginLayoutParams) stageSelectLp).topMargin = (int) (stageSelectTopMargin2 * scaleY);

			stageSelectText.setPadding((int) (stageSelectPadLeft2 * scaleMin),
					(int) (stageSelectPadTop2 * scaleMin), 0, 0);
			stageSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stageSelectTextSize2
					* scaleMin);

			LayoutParams optionsLp = optionsText.getLayoutParams();
			optionsLp.width = (int) (optionsWidth2 * scaleMin);
			optionsLp.height = (int) (optionsHeight2 * scaleMin);
			((MarginLayoutParams) optionsLp).leftMargin = (int) (optionsLeftMargin2 * scaleX);
			((MarginLayoutParams) optionsLp).topMargin = (int) (optionsTopMargin2 * scaleY);

			optionsText.setPadding((int) (optionsPadLeft2 * scaleMin),
					(int) (optionsPadTop2 * scaleMin), 0, 0);
			optionsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionsTextSize2 * scaleMin);

			LayoutParams exitLp = exitText.getLayoutParams();
			exitLp.width = (int) (exitWidth2 * scaleMin);
			exitLp.height = (int) (exitHeight2 * scaleMin);
			((MarginLayoutParams) exitLp).topMargin = (int) (exitTopMargin2 * scaleY);

			exitText.setPadding((int) (exitPadLeft2 * scaleMin),
					(int) (exitPadTop2 * scaleMin), 0, 0);
			exitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, exitTextSize2 * scaleMin);

			// Success panel of theme 2, 480 by 600 design pixels, 75 from the top.
			successView = (SucItemView) findViewById(R.id.success);
			LayoutParams successLp = successView.getLayoutParams();
			successLp.width = (int) (successWidth2 * scaleX);
			successLp.height = (int) (successHeight2 * scaleY);
			((MarginLayoutParams) successLp).topMargin = (int) (successTopMargin2 * scaleY);

			sucMovesText = (TextView) findViewById(R.id.sucMoves);
			LayoutParams sucMovesLp = sucMovesText.getLayoutParams();
			sucMovesLp.width = (int) (sucMovesWidth2 * scaleX);
			sucMovesLp.height = (int) (sucMovesHeight2 * scaleY);
			((MarginLayoutParams) sucMovesLp).leftMargin = (int) (sucMovesLeftMargin2 * scaleX);
			((MarginLayoutParams) sucMovesLp).topMargin = (int) (sucMovesTopMargin2 * scaleY);
			sucMovesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucMovesTextSize2 * scaleMin);

			sucMovesNumText = (TextView) findViewById(R.id.sucMovesNum);
			LayoutParams sucMovesNumLp = sucMovesNumText.getLayoutParams();
			sucMovesNumLp.width = (int) (sucMovesNumWidth2 * scaleX);
			sucMovesNumLp.height = (int) (sucMovesNumHeight2 * scaleY);
			((MarginLayoutParams) sucMovesNumLp).rightMargin = (int) (sucMovesNumRightMargin2 * scaleX);
			sucMovesNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					sucMovesNumTextSize2 * scaleMin);

			sucTimeText = (TextView) findViewById(R.id.sucTime);
			LayoutParams sucTimeTextLp = sucTimeText.getLayoutParams();
			sucTimeTextLp.width = (int) (sucTimeWidth2 * scaleX);
			sucTimeTextLp.height = (int) (sucTimeHeight2 * scaleY);
			((MarginLayoutParams) sucTimeTextLp).topMargin = (int) (sucTimeTopMargin2 * scaleY);
			sucTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucTimeTextSize2 * scaleMin);

			sucTimeStrText = (TextView) findViewById(R.id.sucTimeStr);
			LayoutParams sucTimeStrLp = sucTimeStrText.getLayoutParams();
			sucTimeStrLp.width = (int) (sucTimeStrWidth2 * scaleX);
			sucTimeStrLp.height = (int) (sucTimeStrHeight2 * scaleY);
			((MarginLayoutParams) sucTimeStrLp).topMargin = (int) (sucTimeStrTopMargin2 * scaleY);
			sucTimeStrText
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucTimeStrTextSize2 * scaleMin);

			sucWithdrawText = (TextView) findViewById(R.id.sucWithdraw);
			LayoutParams sucWithdrawLp = sucWithdrawText.getLayoutParams();
			sucWithdrawLp.width = (int) (sucWithdrawWidth2 * scaleX);
			sucWithdrawLp.height = (int) (sucWithdrawHeight2 * scaleY);
			((MarginLayoutParams) sucWithdrawLp).topMargin = (int) (sucWithdrawTopMargin2 * scaleY);
			sucWithdrawText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucWithdrawTextSize2
					* scaleMin);

			sucWithdrawNumText = (TextView) findViewById(R.id.sucWithdrawNum);
			LayoutParams sucWithdrawNumLp = sucWithdrawNumText.getLayoutParams();
			sucWithdrawNumLp.width = (int) (sucWithdrawNumWidth2 * scaleX);
			sucWithdrawNumLp.height = (int) (sucWithdrawNumHeight2 * scaleY);
			((MarginLayoutParams) sucWithdrawNumLp).topMargin = (int) (sucWithdrawNumTopMargin2 * scaleY);
			sucWithdrawNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucWithdrawNumTextSize2
					* scaleMin);

			sucHintNumText = (TextView) findViewById(R.id.sucHintNum);
			LayoutParams sucHintNumLp = sucHintNumText.getLayoutParams();
			sucHintNumLp.width = (int) (sucHintNumWidth2 * scaleX);
			sucHintNumLp.height = (int) (sucHintNumHeight2 * scaleY);
			((MarginLayoutParams) sucHintNumLp).topMargin = (int) (sucHintNumTopMargin2 * scaleY);

			starLayout = (RelativeLayout) findViewById(R.id.starrl);
			LayoutParams starLayoutLp = starLayout.getLayoutParams();
			starLayoutLp.width = (int) (starLayoutWidth2 * scaleX);
			starLayoutLp.height = (int) (starLayoutHeight2 * scaleY);
			((MarginLayoutParams) starLayoutLp).topMargin = (int) (starLayoutTopMargin2 * scaleY);

			star1View = (SucItemView) findViewById(R.id.star1);
			LayoutParams star1ViewLp = star1View.getLayoutParams();
			// Themes 2 to 4 scale stars with scaleX and scaleY separately, so they stretch with
			// the screen shape.
			star1ViewLp.width = (int) (starWidth2 * scaleX);
			star1ViewLp.height = (int) (starHeight2 * scaleY);

			star2View = (SucItemView) findViewById(R.id.star2);
			LayoutParams star2ViewLp = star2View.getLayoutParams();
			star2ViewLp.width = (int) (starWidth2 * scaleX);
			star2ViewLp.height = (int) (starHeight2 * scaleY);

			star3View = (SucItemView) findViewById(R.id.star3);
			LayoutParams star3ViewLp = star3View.getLayoutParams();
			star3ViewLp.width = (int) (starWidth2 * scaleX);
			star3ViewLp.height = (int) (starHeight2 * scaleY);

			star11View = (SucItemView) findViewById(R.id.star11);
			LayoutParams star11ViewLp = star11View.getLayoutParams();
			star11ViewLp.width = (int) (starWidth2 * scaleX);
			star11ViewLp.height = (int) (starHeight2 * scaleY);

			star21View = (SucItemView) findViewById(R.id.star21);
			LayoutParams star21ViewLp = star21View.getLayoutParams();
			star21ViewLp.width = (int) (starWidth2 * scaleX);
			star21ViewLp.height = (int) (starHeight2 * scaleY);

			star31View = (SucItemView) findViewById(R.id.star31);
			LayoutParams star31ViewLp = star31View.getLayoutParams();
			star31ViewLp.width = (int) (starWidth2 * scaleX);
			star31ViewLp.height = (int) (starHeight2 * scaleY);

			menuButton = (SucItemBtView) findViewById(R.id.menuBt);
			LayoutParams menuButtonLp = menuButton.getLayoutParams();
			menuButtonLp.width = (int) (menuButtonWidth2 * scaleX);
			menuButtonLp.height = (int) (menuButtonHeight2 * scaleY);
			((MarginLayoutParams) menuButtonLp).rightMargin = (int) (menuButtonRightMargin2 * scaleX);
			menuButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuButtonTextSize2 * scaleMin);

			restartButton = (SucItemBtView) findViewById(R.id.restarBt);
			LayoutParams restartButtonLp = restartButton.getLayoutParams();
			restartButtonLp.width = (int) (restartButtonWidth2 * scaleX);
			restartButtonLp.height = (int) (restartButtonHeight2 * scaleY);
			((MarginLayoutParams) restartButtonLp).bottomMargin = (int) (restartButtonBottomMargin2 * scaleY);
			restartButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, restartButtonTextSize2 * scaleMin);

			nextButton = (SucItemBtView) findViewById(R.id.nextBt);
			LayoutParams nextButtonLp = nextButton.getLayoutParams();
			nextButtonLp.width = (int) (nextButtonWidth2 * scaleX);
			nextButtonLp.height = (int) (nextButtonHeight2 * scaleY);
			((MarginLayoutParams) nextButtonLp).leftMargin = (int) (nextButtonLeftMargin2 * scaleX);
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextButtonTextSize2 * scaleMin);
		} else if (themeId == 3) {
			// Theme 3 uses its own fields with the same scaling rules as theme 2.
			LayoutParams movesLp = movesText.getLayoutParams();
			movesLp.width = (int) (movesWidth3 * scaleX);
			movesLp.height = (int) (movesHeight3 * scaleY);
			((MarginLayoutParams) movesLp).leftMargin = (int) (movesLeftMargin3 * scaleX);
			((MarginLayoutParams) movesLp).topMargin = (int) (movesTopMargin3 * scaleY);
			movesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, movesTextSize3 * scaleMin);

			LayoutParams timeLp = timeText.getLayoutParams();
			timeLp.width = (int) (timeWidth3 * scaleX);
			timeLp.height = (int) (timeHeight3 * scaleY);
			((MarginLayoutParams) timeLp).rightMargin = (int) (timeRightMargin3 * scaleX);
			((MarginLayoutParams) timeLp).topMargin = (int) (timeTopMargin3 * scaleY);
			timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize3 * scaleMin);

			LayoutParams stageLp = stageText.getLayoutParams();
			stageLp.width = (int) (stageWidth3 * scaleX);
			stageLp.height = (int) (stageHeight3 * scaleY);
			((MarginLayoutParams) stageLp).rightMargin = (int) (stageRightMargin3 * scaleX);
			((MarginLayoutParams) stageLp).topMargin = (int) (stageTopMargin3 * scaleY);
			stageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stageTextSize3 * scaleMin);

			LayoutParams stageReduceLp = stageReduceView.getLayoutParams();
			stageReduceLp.width = (int) (stageReduceWidth3 * scaleX);
			stageReduceLp.height = (int) (stageReduceHeight3 * scaleY);
			((MarginLayoutParams) stageReduceLp).leftMargin = (int) (stageReduceLeftMargin3 * scaleX);
			((MarginLayoutParams) stageReduceLp).topMargin = (int) (stageReduceTopMargin3 * scaleY);

			LayoutParams stageAddLp = stageAddView.getLayoutParams();
			stageAddLp.width = (int) (stageAddWidth3 * scaleX);
			stageAddLp.height = (int) (stageAddHeight3 * scaleY);
			((MarginLayoutParams) stageAddLp).rightMargin = (int) (stageAddRightMargin3 * scaleX);
			((MarginLayoutParams) stageAddLp).topMargin = (int) (stageAddTopMargin3 * scaleY);

			// Themes 3 and 4 place their bottom icons from the bottom left.
			parseIcon = (ImageView) findViewById(R.id.parseBt);
			LayoutParams parseBtLp = parseIcon.getLayoutParams();
			parseBtLp.width = (int) (parseWidth3 * scaleX);
			parseBtLp.height = (int) (parseHeight3 * scaleY);
			((MarginLayoutParams) parseBtLp).bottomMargin = (int) (parseBottomMargin3 * scaleY);
			((MarginLayoutParams) parseBtLp).leftMargin = (int) (parseLeftMargin3 * scaleX);

			restartIcon = (ImageView) findViewById(R.id.restartBt);
			LayoutParams restartBtLp = restartIcon.getLayoutParams();
			restartBtLp.width = (int) (restartWidth3 * scaleX);
			restartBtLp.height = (int) (restartHeight3 * scaleY);
			((MarginLayoutParams) restartBtLp).bottomMargin = (int) (restartBottomMargin3 * scaleY);
			((MarginLayoutParams) restartBtLp).leftMargin = (int) (restartLeftMargin3 * scaleX);

			helpIcon = (ImageView) findViewById(R.id.helpBt);
			LayoutParams helpBtLp = helpIcon.getLayoutParams();
			helpBtLp.width = (int) (helpWidth3 * scaleX);
			helpBtLp.height = (int) (helpHeight3 * scaleY);
			((MarginLayoutParams) helpBtLp).bottomMargin = (int) (helpBottomMargin3 * scaleY);
			((MarginLayoutParams) helpBtLp).leftMargin = (int) (helpLeftMargin3 * scaleX);

			backIcon = (ImageView) findViewById(R.id.backBt);
			LayoutParams backBtLp = backIcon.getLayoutParams();
			backBtLp.width = (int) (backWidth3 * scaleX);
			backBtLp.height = (int) (backHeight3 * scaleY);
			((MarginLayoutParams) backBtLp).bottomMargin = (int) (backBottomMargin3 * scaleY);
			((MarginLayoutParams) backBtLp).leftMargin = (int) (backLeftMargin3 * scaleX);

			LayoutParams hintNumViewLp = hintNumView.getLayoutParams();
			hintNumViewLp.width = (int) (hintNumWidth3 * scaleX);
			hintNumViewLp.height = (int) (hintNumHeight3 * scaleY);

			carAreaLayout = (RelativeLayout) findViewById(R.id.carArearl);
			LayoutParams carAreaLayoutLp = carAreaLayout.getLayoutParams();
			// Theme 3 car area is 480 by 480 design pixels at scaleMin, so it stays square.
			carAreaLayoutLp.width = (int) (carAreaWidth3 * scaleMin);
			carAreaLayoutLp.height = (int) (carAreaHeight3 * scaleMin);
			((MarginLayoutParams) carAreaLayoutLp).topMargin = (int) (carAreaTopMargin3 * scaleY);

			LayoutParams progressLp = progressView.getLayoutParams();
			((MarginLayoutParams) progressLp).topMargin = (int) (progressTopMargin3 * scaleY);

			LayoutParams resumeLp = resumeText.getLayoutParams();
			resumeLp.width = (int) (resumeWidth3 * scaleMin);
			resumeLp.height = (int) (resumeHeight3 * scaleMin);
			((MarginLayoutParams) resumeLp).leftMargin = (int) (resumeLeftMargin3 * scaleX);
			((MarginLayoutParams) resumeLp).topMargin = (int) (resumeTopMargin3 * scaleY);

			// Theme 3 rows pad only from the left.
			resumeText.setPadding((int) (resumePadLeft3 * scaleMin), 0, 0, 0);
			resumeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resumeTextSize3 * scaleMin);

			LayoutParams stageSelectLp = stageSelectText.getLayoutParams();
			stageSelectLp.width = (int) (stageSelectWidth3 * scaleMin);
			stageSelectLp.height = (int) (stageSelectHeight3 * scaleMin);
			((MarginLayoutParams) stageSelectLp).leftMargin = (int) (stageSelectLeftMargin3 * scaleX);
			((MarginLayoutParams) stageSelectLp).topMargin = (int) (stageSelectTopMargin3 * scaleY);

			stageSelectText.setPadding((int) (stageSelectPadLeft3 * scaleMin), 0, 0, 0);
			stageSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stageSelectTextSize3
					* scaleMin);

			LayoutParams optionsLp = optionsText.getLayoutParams();
			optionsLp.width = (int) (optionsWidth3 * scaleMin);
			optionsLp.height = (int) (optionsHeight3 * scaleMin);
			((MarginLayoutParams) optionsLp).leftMargin = (int) (optionsLeftMargin3 * scaleX);
			((MarginLayoutParams) optionsLp).topMargin = (int) (optionsTopMargin3 * scaleY);

			optionsText.setPadding((int) (optionsPadLeft3 * scaleMin), 0, 0, 0);
			optionsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionsTextSize3 * scaleMin);

			LayoutParams exitLp = exitText.getLayoutParams();
			exitLp.width = (int) (exitWidth3 * scaleMin);
			exitLp.height = (int) (exitHeight3 * scaleMin);
			((MarginLayoutParams) exitLp).leftMargin = (int) (exitLeftMargin3 * scaleX);
			((MarginLayoutParams) exitLp).topMargin = (int) (exitTopMargin3 * scaleY);
			exitText.setPadding((int) (exitPadLeft3 * scaleMin), 0, 0, 0);
			exitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, exitTextSize3 * scaleMin);

			successView = (SucItemView) findViewById(R.id.success);
			LayoutParams successLp = successView.getLayoutParams();
			successLp.width = (int) (successWidth3 * scaleX);
			successLp.height = (int) (successHeight3 * scaleY);
			((MarginLayoutParams) successLp).topMargin = (int) (successTopMargin3 * scaleY);

			sucMovesText = (TextView) findViewById(R.id.sucMoves);
			LayoutParams sucMovesLp = sucMovesText.getLayoutParams();
			sucMovesLp.width = (int) (sucMovesWidth3 * scaleX);
			sucMovesLp.height = (int) (sucMovesHeight3 * scaleY);
			((MarginLayoutParams) sucMovesLp).leftMargin = (int) (sucMovesLeftMargin3 * scaleX);
			((MarginLayoutParams) sucMovesLp).topMargin = (int) (sucMovesTopMargin3 * scaleY);
			sucMovesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucMovesTextSize3 * scaleMin);

			sucMovesNumText = (TextView) findViewById(R.id.sucMovesNum);
			LayoutParams sucMovesNumLp = sucMovesNumText.getLayoutParams();
			sucMovesNumLp.width = (int) (sucMovesNumWidth3 * scaleX);
			sucMovesNumLp.height = (int) (sucMovesNumHeight3 * scaleY);
			((MarginLayoutParams) sucMovesNumLp).rightMargin = (int) (sucMovesNumRightMargin3 * scaleX);
			sucMovesNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					sucMovesNumTextSize3 * scaleMin);

			sucTimeText = (TextView) findViewById(R.id.sucTime);
			LayoutParams sucTimeTextLp = sucTimeText.getLayoutParams();
			sucTimeTextLp.width = (int) (sucTimeWidth3 * scaleX);
			sucTimeTextLp.height = (int) (sucTimeHeight3 * scaleY);
			((MarginLayoutParams) sucTimeTextLp).topMargin = (int) (sucTimeTopMargin3 * scaleY);
			sucTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucTimeTextSize3 * scaleMin);

			sucTimeStrText = (TextView) findViewById(R.id.sucTimeStr);
			LayoutParams sucTimeStrLp = sucTimeStrText.getLayoutParams();
			sucTimeStrLp.width = (int) (sucTimeStrWidth3 * scaleX);
			sucTimeStrLp.height = (int) (sucTimeStrHeight3 * scaleY);
			((MarginLayoutParams) sucTimeStrLp).topMargin = (int) (sucTimeStrTopMargin3 * scaleY);
			sucTimeStrText
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucTimeStrTextSize3 * scaleMin);

			sucWithdrawText = (TextView) findViewById(R.id.sucWithdraw);
			LayoutParams sucWithdrawLp = sucWithdrawText.getLayoutParams();
			sucWithdrawLp.width = (int) (sucWithdrawWidth3 * scaleX);
			sucWithdrawLp.height = (int) (sucWithdrawHeight3 * scaleY);
			((MarginLayoutParams) sucWithdrawLp).topMargin = (int) (sucWithdrawTopMargin3 * scaleY);
			sucWithdrawText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucWithdrawTextSize3
					* scaleMin);

			sucWithdrawNumText = (TextView) findViewById(R.id.sucWithdrawNum);
			LayoutParams sucWithdrawNumLp = sucWithdrawNumText.getLayoutParams();
			sucWithdrawNumLp.width = (int) (sucWithdrawNumWidth3 * scaleX);
			sucWithdrawNumLp.height = (int) (sucWithdrawNumHeight3 * scaleY);
			((MarginLayoutParams) sucWithdrawNumLp).topMargin = (int) (sucWithdrawNumTopMargin3 * scaleY);
			sucWithdrawNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucWithdrawNumTextSize3
					* scaleMin);

			sucHintNumText = (TextView) findViewById(R.id.sucHintNum);
			LayoutParams sucHintNumLp = sucHintNumText.getLayoutParams();
			sucHintNumLp.width = (int) (sucHintNumWidth3 * scaleX);
			sucHintNumLp.height = (int) (sucHintNumHeight3 * scaleY);
			((MarginLayoutParams) sucHintNumLp).topMargin = (int) (sucHintNumTopMargin3 * scaleY);
			sucHintNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucHintNumTextSize3 * scaleMin);

			starLayout = (RelativeLayout) findViewById(R.id.starrl);
			LayoutParams starLayoutLp = starLayout.getLayoutParams();
			starLayoutLp.width = (int) (starLayoutWidth3 * scaleX);
			starLayoutLp.height = (int) (starLayoutHeight3 * scaleY);
			((MarginLayoutParams) starLayoutLp).topMargin = (int) (starLayoutTopMargin3 * scaleY);

			star1View = (SucItemView) findViewById(R.id.star1);
			LayoutParams star1ViewLp = star1View.getLayoutParams();
			star1ViewLp.width = (int) (starWidth3 * scaleX);
			star1ViewLp.height = (int) (starHeight3 * scaleY);

			star2View = (SucItemView) findViewById(R.id.star2);
			LayoutParams star2ViewLp = star2View.getLayoutParams();
			star2ViewLp.width = (int) (starWidth3 * scaleX);
			star2ViewLp.height = (int) (starHeight3 * scaleY);

			star3View = (SucItemView) findViewById(R.id.star3);
			LayoutParams star3ViewLp = star3View.getLayoutParams();
			star3ViewLp.width = (int) (starWidth3 * scaleX);
			star3ViewLp.height = (int) (starHeight3 * scaleY);

			star11View = (SucItemView) findViewById(R.id.star11);
			LayoutParams star11ViewLp = star11View.getLayoutParams();
			star11ViewLp.width = (int) (starWidth3 * scaleX);
			star11ViewLp.height = (int) (starHeight3 * scaleY);

			star21View = (SucItemView) findViewById(R.id.star21);
			LayoutParams star21ViewLp = star21View.getLayoutParams();
			star21ViewLp.width = (int) (starWidth3 * scaleX);
			star21ViewLp.height = (int) (starHeight3 * scaleY);

			star31View = (SucItemView) findViewById(R.id.star31);
			LayoutParams star31ViewLp = star31View.getLayoutParams();
			star31ViewLp.width = (int) (starWidth3 * scaleX);
			star31ViewLp.height = (int) (starHeight3 * scaleY);

			menuButton = (SucItemBtView) findViewById(R.id.menuBt);
			LayoutParams menuButtonLp = menuButton.getLayoutParams();
			// Theme 3 success buttons scale both sides with scaleMin and pad the label onto the
			// art.
			menuButtonLp.width = (int) (menuButtonWidth3 * scaleMin);
			menuButtonLp.height = (int) (menuButtonHeight3 * scaleMin);
			((MarginLayoutParams) menuButtonLp).rightMargin = (int) (menuButtonRightMargin3 * scaleX);
			// Padding moves the label right and down within the button art.
			menuButton.setPadding((int) (menuButtonPadLeft3 * scaleMin),
					(int) (menuButtonPadTop3 * scaleMin), 0, 0);
			menuButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuButtonTextSize3 * scaleMin);

			restartButton = (SucItemBtView) findViewById(R.id.restarBt);
			LayoutParams restartButtonLp = restartButton.getLayoutParams();
			restartButtonLp.width = (int) (restartButtonWidth3 * scaleMin);
			restartButtonLp.height = (int) (restartButtonHeight3 * scaleMin);
			((MarginLayoutParams) restartButtonLp).bottomMargin = (int) (restartButtonBottomMargin3 * scaleY);
			restartButton.setPadding((int) (restartButtonPadLeft3 * scaleMin),
					(int) (restartButtonPadTop3 * scaleMin), 0, 0);
			restartButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, restartButtonTextSize3
					* scaleMin);

			nextButton = (SucItemBtView) findViewById(R.id.nextBt);
			LayoutParams nextButtonLp = nextButton.getLayoutParams();
			nextButtonLp.width = (int) (nextButtonWidth3 * scaleMin);
			nextButtonLp.height = (int) (nextButtonHeight3 * scaleMin);
			((MarginLayoutParams) nextButtonLp).leftMargin = (int) (nextButtonLeftMargin3 * scaleX);
			nextButton.setPadding((int) (nextButtonPadLeft3 * scaleMin),
					(int) (nextButtonPadTop3 * scaleMin), 0, 0);
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextButtonTextSize3 * scaleMin);
		} else if (themeId == 4) {
			// Theme 4 uses its own fields with the same scaling rules.
			LayoutParams movesLp = movesText.getLayoutParams();
			movesLp.width = (int) (movesWidth4 * scaleX);
			movesLp.height = (int) (movesHeight4 * scaleY);
			((MarginLayoutParams) movesLp).leftMargin = (int) (movesLeftMargin4 * scaleX);
			((MarginLayoutParams) movesLp).topMargin = (int) (movesTopMargin4 * scaleY);
			movesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, movesTextSize4 * scaleMin);

			LayoutParams timeLp = timeText.getLayoutParams();
			timeLp.width = (int) (timeWidth4 * scaleX);
			timeLp.height = (int) (timeHeight4 * scaleY);
			((MarginLayoutParams) timeLp).leftMargin = (int) (timeLeftMargin4 * scaleX);
			((MarginLayoutParams) timeLp).topMargin = (int) (timeTopMargin4 * scaleY);
			timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize4 * scaleMin);

			LayoutParams stageLp = stageText.getLayoutParams();
			stageLp.width = (int) (stageWidth4 * scaleX);
			stageLp.height = (int) (stageHeight4 * scaleY);
			((MarginLayoutParams) stageLp).rightMargin = (int) (stageRightMargin4 * scaleX);
			((MarginLayoutParams) stageLp).topMargin = (int) (stageTopMargin4 * scaleY);
			stageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stageTextSize4 * scaleMin);

			LayoutParams stageReduceLp = stageReduceView.getLayoutParams();
			stageReduceLp.width = (int) (stageReduceWidth4 * scaleX);
			stageReduceLp.height = (int) (stageReduceHeight4 * scaleY);
			((MarginLayoutParams) stageReduceLp).leftMargin = (int) (stageReduceLeftMargin4 * scaleX);
			((MarginLayoutParams) stageReduceLp).topMargin = (int) (stageReduceTopMargin4 * scaleY);

			LayoutParams stageAddLp = stageAddView.getLayoutParams();
			stageAddLp.width = (int) (stageAddWidth4 * scaleX);
			stageAddLp.height = (int) (stageAddHeight4 * scaleY);
			((MarginLayoutParams) stageAddLp).rightMargin = (int) (stageAddRightMargin4 * scaleX);
			((MarginLayoutParams) stageAddLp).topMargin = (int) (stageAddTopMargin4 * scaleY);

			// Theme 4 bottom icons are placed 50 design pixels from the left.
			parseIcon = (ImageView) findViewById(R.id.parseBt);
			LayoutParams parseBtLp = parseIcon.getLayoutParams();
			parseBtLp.width = (int) (parseWidth4 * scaleX);
			parseBtLp.height = (int) (parseHeight4 * scaleY);
			((MarginLayoutParams) parseBtLp).bottomMargin = (int) (parseBottomMargin4 * scaleY);
			((MarginLayoutParams) parseBtLp).leftMargin = (int) (parseLeftMargin4 * scaleX);

			restartIcon = (ImageView) findViewById(R.id.restartBt);
			LayoutParams restartBtLp = restartIcon.getLayoutParams();
			restartBtLp.width = (int) (restartWidth4 * scaleX);
			restartBtLp.height = (int) (restartHeight4 * scaleY);
			((MarginLayoutParams) restartBtLp).bottomMargin = (int) (restartBottomMargin4 * scaleY);
			((MarginLayoutParams) restartBtLp).leftMargin = (int) (restartLeftMargin4 * scaleX);

			helpIcon = (ImageView) findViewById(R.id.helpBt);
			LayoutParams helpBtLp = helpIcon.getLayoutParams();
			helpBtLp.width = (int) (helpWidth4 * scaleX);
			helpBtLp.height = (int) (helpHeight4 * scaleY);
			((MarginLayoutParams) helpBtLp).bottomMargin = (int) (helpBottomMargin4 * scaleY);
			((MarginLayoutParams) helpBtLp).leftMargin = (int) (helpLeftMargin4 * scaleX);

			backIcon = (ImageView) findViewById(R.id.backBt);
			LayoutParams backBtLp = backIcon.getLayoutParams();
			backBtLp.width = (int) (backWidth4 * scaleX);
			backBtLp.height = (int) (backHeight4 * scaleY);
			((MarginLayoutParams) backBtLp).bottomMargin = (int) (backBottomMargin4 * scaleY);
			((MarginLayoutParams) backBtLp).leftMargin = (int) (backLeftMargin4 * scaleX);

			carAreaLayout = (RelativeLayout) findViewById(R.id.carArearl);
			LayoutParams carAreaLayoutLp = carAreaLayout.getLayoutParams();
			// Theme 4 car area is 473 by 467 design pixels at scaleMin.
			carAreaLayoutLp.width = (int) (carAreaWidth4 * scaleMin);
			carAreaLayoutLp.height = (int) (carAreaHeight4 * scaleMin);
			((MarginLayoutParams) carAreaLayoutLp).topMargin = (int) (carAreaTopMargin4 * scaleY);

			LayoutParams progressLp = progressView.getLayoutParams();
			((MarginLayoutParams) progressLp).topMargin = (int) (progressTopMargin4 * scaleY);

			// Theme 4 pause rows, with negative left margins stepping each row further left.
			LayoutParams resumeLp = resumeText.getLayoutParams();
			resumeLp.width = (int) (resumeWidth4 * scaleMin);
			resumeLp.height = (int) (resumeHeight4 * scaleMin);
			((MarginLayoutParams) resumeLp).leftMargin = (int) (resumeLeftMargin4 * scaleX);
			((MarginLayoutParams) resumeLp).topMargin = (int) (resumeTopMargin4 * scaleY);

			resumeText.setPadding((int) (resumePadLeft4 * scaleMin), 0, 0, 0);
			resumeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resumeTextSize4 * scaleMin);

			LayoutParams stageSelectLp = stageSelectText.getLayoutParams();
			stageSelectLp.width = (int) (stageSelectWidth4 * scaleMin);
			stageSelectLp.height = (int) (stageSelectHeight4 * scaleMin);
			((MarginLayoutParams) stageSelectLp).topMargin = (int) (stageSelectTopMargin4 * scaleY);
			((MarginLayoutParams) stageSelectLp).leftMargin = (int) (stageSelectLeftMargin4 * scaleX);

			stageSelectText.setPadding((int) (stageSelectPadLeft4 * scaleMin), 0, 0, 0);
			stageSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stageSelectTextSize4
					* scaleMin);

			LayoutParams optionsLp = optionsText.getLayoutParams();
			optionsLp.width = (int) (optionsWidth4 * scaleMin);
			optionsLp.height = (int) (optionsHeight4 * scaleMin);
			((MarginLayoutParams) optionsLp).leftMargin = (int) (optionsLeftMargin4 * scaleX);
			((MarginLayoutParams) optionsLp).topMargin = (int) (optionsTopMargin4 * scaleY);

			optionsText.setPadding((int) (optionsPadLeft4 * scaleMin), 0, 0, 0);
			optionsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionsTextSize4 * scaleMin);

			LayoutParams exitLp = exitText.getLayoutParams();
			exitLp.width = (int) (exitWidth4 * scaleMin);
			exitLp.height = (int) (exitHeight4 * scaleMin);
			((MarginLayoutParams) exitLp).topMargin = (int) (exitTopMargin4 * scaleY);
			((MarginLayoutParams) exitLp).leftMargin = (int) (exitLeftMargin4 * scaleX);

			exitText.setPadding((int) (exitPadLeft4 * scaleMin), 0, 0, 0);
			exitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, exitTextSize4 * scaleMin);

			// Theme 4 success panel, same size as themes 2 and 3.
			successView = (SucItemView) findViewById(R.id.success);
			LayoutParams successLp = successView.getLayoutParams();
			successLp.width = (int) (successWidth4 * scaleX);
			successLp.height = (int) (successHeight4 * scaleY);
			((MarginLayoutParams) successLp).topMargin = (int) (successTopMargin4 * scaleY);

			sucMovesText = (TextView) findViewById(R.id.sucMoves);
			LayoutParams sucMovesLp = sucMovesText.getLayoutParams();
			sucMovesLp.width = (int) (sucMovesWidth4 * scaleX);
			sucMovesLp.height = (int) (sucMovesHeight4 * scaleY);
			((MarginLayoutParams) sucMovesLp).leftMargin = (int) (sucMovesLeftMargin4 * scaleX);
			((MarginLayoutParams) sucMovesLp).topMargin = (int) (sucMovesTopMargin4 * scaleY);
			sucMovesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucMovesTextSize4 * scaleMin);

			sucMovesNumText = (TextView) findViewById(R.id.sucMovesNum);
			LayoutParams sucMovesNumLp = sucMovesNumText.getLayoutParams();
			sucMovesNumLp.width = (int) (sucMovesNumWidth4 * scaleX);
			sucMovesNumLp.height = (int) (sucMovesNumHeight4 * scaleY);
			((MarginLayoutParams) sucMovesNumLp).rightMargin = (int) (sucMovesNumRightMargin4 * scaleX);
			sucMovesNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					sucMovesNumTextSize4 * scaleMin);

			sucTimeText = (TextView) findViewById(R.id.sucTime);
			LayoutParams sucTimeTextLp = sucTimeText.getLayoutParams();
			sucTimeTextLp.width = (int) (sucTimeWidth4 * scaleX);
			sucTimeTextLp.height = (int) (sucTimeHeight4 * scaleY);
			((MarginLayoutParams) sucTimeTextLp).topMargin = (int) (sucTimeTopMargin4 * scaleY);
			sucTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucTimeTextSize4 * scaleMin);

			sucTimeStrText = (TextView) findViewById(R.id.sucTimeStr);
			LayoutParams sucTimeStrLp = sucTimeStrText.getLayoutParams();
			sucTimeStrLp.width = (int) (sucTimeStrWidth4 * scaleX);
			sucTimeStrLp.height = (int) (sucTimeStrHeight4 * scaleY);
			((MarginLayoutParams) sucTimeStrLp).topMargin = (int) (sucTimeStrTopMargin4 * scaleY);
			sucTimeStrText
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucTimeStrTextSize4 * scaleMin);

			sucWithdrawText = (TextView) findViewById(R.id.sucWithdraw);
			LayoutParams sucWithdrawLp = sucWithdrawText.getLayoutParams();
			sucWithdrawLp.width = (int) (sucWithdrawWidth4 * scaleX);
			sucWithdrawLp.height = (int) (sucWithdrawHeight4 * scaleY);
			((MarginLayoutParams) sucWithdrawLp).topMargin = (int) (sucWithdrawTopMargin4 * scaleY);
			sucWithdrawText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucWithdrawTextSize4
					* scaleMin);

			sucWithdrawNumText = (TextView) findViewById(R.id.sucWithdrawNum);
			LayoutParams sucWithdrawNumLp = sucWithdrawNumText.getLayoutParams();
			sucWithdrawNumLp.width = (int) (sucWithdrawNumWidth4 * scaleX);
			sucWithdrawNumLp.height = (int) (sucWithdrawNumHeight4 * scaleY);
			((MarginLayoutParams) sucWithdrawNumLp).topMargin = (int) (sucWithdrawNumTopMargin4 * scaleY);
			sucWithdrawNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucWithdrawNumTextSize4
					* scaleMin);

			sucHintNumText = (TextView) findViewById(R.id.sucHintNum);
			LayoutParams sucHintNumLp = sucHintNumText.getLayoutParams();
			sucHintNumLp.width = (int) (sucHintNumWidth4 * scaleX);
			sucHintNumLp.height = (int) (sucHintNumHeight4 * scaleY);
			((MarginLayoutParams) sucHintNumLp).topMargin = (int) (sucHintNumTopMargin4 * scaleY);
			sucHintNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sucHintNumTextSize4 * scaleMin);

			starLayout = (RelativeLayout) findViewById(R.id.starrl);
			LayoutParams starLayoutLp = starLayout.getLayoutParams();
			starLayoutLp.width = (int) (starLayoutWidth4 * scaleX);
			starLayoutLp.height = (int) (starLayoutHeight4 * scaleY);
			((MarginLayoutParams) starLayoutLp).topMargin = (int) (starLayoutTopMargin4 * scaleY);

			star1View = (SucItemView) findViewById(R.id.star1);
			LayoutParams star1ViewLp = star1View.getLayoutParams();
			star1ViewLp.width = (int) (starWidth4 * scaleX);
			star1ViewLp.height = (int) (starHeight4 * scaleY);

			star2View = (SucItemView) findViewById(R.id.star2);
			LayoutParams star2ViewLp = star2View.getLayoutParams();
			star2ViewLp.width = (int) (starWidth4 * scaleX);
			star2ViewLp.height = (int) (starHeight4 * scaleY);

			star3View = (SucItemView) findViewById(R.id.star3);
			LayoutParams star3ViewLp = star3View.getLayoutParams();
			star3ViewLp.width = (int) (starWidth4 * scaleX);
			star3ViewLp.height = (int) (starHeight4 * scaleY);

			star11View = (SucItemView) findViewById(R.id.star11);
			LayoutParams star11ViewLp = star11View.getLayoutParams();
			star11ViewLp.width = (int) (starWidth4 * scaleX);
			star11ViewLp.height = (int) (starHeight4 * scaleY);

			star21View = (SucItemView) findViewById(R.id.star21);
			LayoutParams star21ViewLp = star21View.getLayoutParams();
			star21ViewLp.width = (int) (starWidth4 * scaleX);
			star21ViewLp.height = (int) (starHeight4 * scaleY);

			star31View = (SucItemView) findViewById(R.id.star31);
			LayoutParams star31ViewLp = star31View.getLayoutParams();
			star31ViewLp.width = (int) (starWidth4 * scaleX);
			star31ViewLp.height = (int) (starHeight4 * scaleY);

			menuButton = (SucItemBtView) findViewById(R.id.menuBt);
			LayoutParams menuButtonLp = menuButton.getLayoutParams();
			// Theme 4 success buttons, the menu button 15 from the bottom.
			menuButtonLp.width = (int) (menuButtonWidth4 * scaleX);
			menuButtonLp.height = (int) (menuButtonHeight4 * scaleY);
			((MarginLayoutParams) menuButtonLp).leftMargin = (int) (menuButtonLeftMargin4 * scaleX);
			((MarginLayoutParams) menuButtonLp).bottomMargin = (int) (menuButtonBottomMargin4 * scaleY);
			menuButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuButtonTextSize4 * scaleMin);

			restartButton = (SucItemBtView) findViewById(R.id.restarBt);
			LayoutParams restartButtonLp = restartButton.getLayoutParams();
			restartButtonLp.width = (int) (restartButtonWidth4 * scaleX);
			restartButtonLp.height = (int) (restartButtonHeight4 * scaleY);
			((MarginLayoutParams) restartButtonLp).leftMargin = (int) (restartButtonLeftMargin4 * scaleX);
			restartButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, restartButtonTextSize4
					* scaleMin);

			nextButton = (SucItemBtView) findViewById(R.id.nextBt);
			LayoutParams nextButtonLp = nextButton.getLayoutParams();
			nextButtonLp.width = (int) (nextButtonWidth4 * scaleX);
			nextButtonLp.height = (int) (nextButtonHeight4 * scaleY);
			((MarginLayoutParams) nextButtonLp).rightMargin = (int) (nextButtonRightMargin4 * scaleX);
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextButtonTextSize4 * scaleMin);
		}

		// Saved after the theme branch has set the count text size, so resetGame and undo return
		// to this size.
		movesTextSize = movesText.getTextSize();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Regaining focus while playing opens the pause menu, except on the first focus after the
		// screen opens; losing focus takes the board view off the screen.
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// A return to the running game goes through the pause menu instead of resuming at
			// once.
			if (state == 1 && !firstFocus) {
				pauseGame();
			} else if (state != 2 && state != 4) {
				// Options start their music again on focus; the purchase layer redraws its hint
				// count.
				if (state == 3) {
					SoundManager.playMusic(themeId);
				} else if (state == 5) {
					hintNumView.invalidate();
				}
			}
			// From the second focus on, a return while playing opens the pause menu.
			if (firstFocus) {
				firstFocus = false;
			}
		} else {
			// The options music is paused while the window is unfocused.
			if (state == 3) {
				SoundManager.pauseMusic(themeId);
			}
			// The board view is re-added by whichever path next returns to play.
			gameRoot.removeView(carPositionView);
		}
	}

	public void pauseGame() {
		// The pause button, back key and focus return all open the menu with the row animation.
		showPauseMenu(true);
	}

	public void showPauseMenu(boolean animate) {
		// Pause bitmaps and animations are loaded on every opening and freed when the menu closes.
		// The animate flag only decides whether the rows animate in.
		canPlay = false;
		// The game loop stays paused until a path back to play clears it.
		runLoop.paused = true;
		// Enables touches on the pause rows.
		state = 2;
		FancyTextView.touchEnabled = true;

		// Each theme decodes its own row art, binds the four rows, and loads its in and out
		// animations.
		if (themeId == 1) {
			pauseBtBitmap = BitmapFactory
					.decodeResource(resources, R.drawable.theme1_game_menu_bt);
			pauseBtShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme1_game_menu_bt_shine);
			// Theme 1 alternates two row images: rows one and three use the A and B art, rows two
			// and four the plain button art.
			pauseTheme1BitmapA = BitmapFactory.decodeResource(resources, R.drawable.hrd1_a1);
			pauseTheme1BitmapB = BitmapFactory.decodeResource(resources, R.drawable.hrd1_a2);

			// The rows are bound to messages 273 to 276 before the animations start.
			bindPauseButtons();

			// Theme 1 rows slide in from alternating sides with no delay.
			pauseInA = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			pauseInB = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			pauseInC = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			pauseInD = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);

			pauseOutA = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			pauseOutB = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			pauseOutC = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			pauseOutD = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

			resumeText.setBitmaps(pauseTheme1BitmapA, pauseTheme1BitmapB);
			stageSelectText.setBitmaps(pauseBtBitmap, pauseBtShineBitmap);
			optionsText.setBitmaps(pauseTheme1BitmapA, pauseTheme1BitmapB);
			exitText.setBitmaps(pauseBtBitmap, pauseBtShineBitmap);

			pausePop = (RelativeLayout) findViewById(R.id.theme1PausePop);
		} else if (themeId == 2) {
			pauseBtBitmap = BitmapFactory
					.decodeResource(resources, R.drawable.theme2_game_menu_bt);
			pauseBtShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_game_menu_bt_shine);
			// Theme 2 swaps the theme 1 pattern: rows one and three use the plain art, rows two
			// and four the A and B art.
			pauseTheme2BitmapA = BitmapFactory.decodeResource(resources, R.drawable.hrd2_b1);
			pauseTheme2BitmapB = BitmapFactory.decodeResource(resources, R.drawable.hrd2_b2);

			bindPauseButtons();

			pauseInA = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			pauseInB = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			pauseInC = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			pauseInD = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);

			// In theme 2 the lower two rows start 200 ms after the upper two, both in and out.
			pauseInC.setStartOffset(200);
			pauseInD.setStartOffset(200);

			pauseOutA = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			pauseOutB = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			pauseOutC = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			pauseOutD = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

			pauseOutC.setStartOffset(200);
			pauseOutD.setStartOffset(200);

			// Theme 2 row art pairs alternate between plain and A and B images.
			resumeText.setBitmaps(pauseBtBitmap, pauseBtShineBitmap);
			stageSelectText.setBitmaps(pauseTheme2BitmapA, pauseTheme2BitmapB);
			optionsText.setBitmaps(pauseBtBitmap, pauseBtShineBitmap);
			exitText.setBitmaps(pauseTheme2BitmapA, pauseTheme2BitmapB);

			pausePop = (RelativeLayout) findViewById(R.id.theme2PausePop);
		} else if (themeId == 3) {
			pauseBtBitmap = BitmapFactory
					.decodeResource(resources, R.drawable.theme3_game_menu_bt);
			pauseBtShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme3_game_menu_bt_shine);
			// Themes 3 and 4 use one art pair for all four rows.
			bindPauseButtons();

			// Themes 3 and 4 slide every row from the left, one after another.
			pauseInA = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			pauseInB = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			pauseInC = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			pauseInD = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);

			// Row starts are staggered by 100 ms: 0, 100, 200, 300.
			pauseInB.setStartOffset(100);
			pauseInC.setStartOffset(200);
			pauseInD.setStartOffset(300);

			// The help view animates with the last row when the menu closes.
			helpAnim.setStartOffset(300);

			pauseOutA = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			pauseOutB = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			pauseOutC = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			pauseOutD = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

			pauseOutB.setStartOffset(100);
			pauseOutC.setStartOffset(200);
			pauseOutD.setStartOffset(300);

			// Theme 3 rows all use the same art.
			resumeText.setBitmaps(pauseBtBitmap, pauseBtShineBitmap);
			stageSelectText.setBitmaps(pauseBtBitmap, pauseBtShineBitmap);
			optionsText.setBitmaps(pauseBtBitmap, pauseBtShineBitmap);
			exitText.setBitmaps(pauseBtBitmap, pauseBtShineBitmap);

			pausePop = (RelativeLayout) findViewById(R.id.theme3PausePop);
		} else if (themeId == 4) {
			pauseBtBitmap = BitmapFactory
					.decodeResource(resources, R.drawable.theme4_game_menu_bt);
			pauseBtShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme4_game_menu_bt_shine);
			// Theme 4 repeats the theme 3 setup with its own art.
			bindPauseButtons();

			pauseInA = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			pauseInB = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			pauseInC = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			pauseInD = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);

			pauseInB.setStartOffset(100);
			pauseInC.setStartOffset(200);
			pauseInD.setStartOffset(300);

			pauseOutA = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			pauseOutB = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			pauseOutC = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			pauseOutD = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

			pauseOutB.setStartOffset(100);
			pauseOutC.setStartOffset(200);
			pauseOutD.setStartOffset(300);

			helpAnim.setStartOffset(300);

			resumeText.setBitmaps(pauseBtBitmap, pauseBtShineBitmap);
			stageSelectText.setBitmaps(pauseBtBitmap, pauseBtShineBitmap);
			optionsText.setBitmaps(pauseBtBitmap, pauseBtShineBitmap);
			exitText.setBitmaps(pauseBtBitmap, pauseBtShineBitmap);

			pausePop = (RelativeLayout) findViewById(R.id.theme4PausePop);
		}

		// Filling after keeps each row at its end position once the animation stops.
		pauseInA.setFillAfter(true);
		pauseInB.setFillAfter(true);
		pauseInC.setFillAfter(true);
		pauseInD.setFillAfter(true);

		// Rows stay off screen after sliding out.
		pauseOutA.setFillAfter(true);
		pauseOutB.setFillAfter(true);
		pauseOutC.setFillAfter(true);
		pauseOutD.setFillAfter(true);

		// The board view is taken off the screen while the menu is up.
		gameRoot.removeView(carPositionView);
		pausePop.setVisibility(View.VISIBLE);

		// Without animation the rows appear in their layout positions.
		if (animate) {
			resumeText.startAnimation(pauseInA);
			stageSelectText.startAnimation(pauseInB);
			optionsText.startAnimation(pauseInC);
			exitText.startAnimation(pauseInD);
		}
	}

	public void bindPauseButtons() {
		// Rows are looked up again so the current layout's views get the messages.
		resumeText = (FancyTextView) findViewById(R.id.resume);
		stageSelectText = (FancyTextView) findViewById(R.id.stageSelect);
		optionsText = (FancyTextView) findViewById(R.id.options);
		exitText = (FancyTextView) findViewById(R.id.exit);

		// The four rows send 273 resume, 274 stage select, 275 options, 276 exit.
		resumeText.setMessageTarget(handler, 273);
		stageSelectText.setMessageTarget(handler, 274);
		optionsText.setMessageTarget(handler, 275);
		exitText.setMessageTarget(handler, 276);
	}

	public void recyclePauseBitmaps() {
		// The pause layer is hidden unless the system rebuilt the screen.
		if (!restoredState) {
			if (pausePop != null) {
				pausePop.setVisibility(View.GONE);
			}
		}

		// All six pause bitmaps are checked, whichever theme loaded them; the null and recycled
		// checks make this safe to call again.
		if (pauseBtBitmap != null && !pauseBtBitmap.isRecycled()) {
			pauseBtBitmap.recycle();
			pauseBtBitmap = null;
		}
		if (pauseBtShineBitmap != null && !pauseBtShineBitmap.isRecycled()) {
			pauseBtShineBitmap.recycle();
			pauseBtShineBitmap = null;
		}
		if (pauseTheme1BitmapA != null && !pauseTheme1BitmapA.isRecycled()) {
			pauseTheme1BitmapA.recycle();
			pauseTheme1BitmapA = null;
		}
		if (pauseTheme1BitmapB != null && !pauseTheme1BitmapB.isRecycled()) {
			pauseTheme1BitmapB.recycle();
			pauseTheme1BitmapB = null;
		}
		if (pauseTheme2BitmapA != null && !pauseTheme2BitmapA.isRecycled()) {
			pauseTheme2BitmapA.recycle();
			pauseTheme2BitmapA = null;
		}
		if (pauseTheme2BitmapB != null && !pauseTheme2BitmapB.isRecycled()) {
			pauseTheme2BitmapB.recycle();
			pauseTheme2BitmapB = null;
		}
		// Asks for a collection after freeing the pause art.
		System.gc();
	}

	public void closePauseMenu() {
		// Rows slide out with the offsets set when the menu opened.
		resumeText.startAnimation(pauseOutA);
		stageSelectText.startAnimation(pauseOutB);
		optionsText.startAnimation(pauseOutC);
		exitText.startAnimation(pauseOutD);
		// The help view animates together with the rows.
		animHelpView.startAnimation(helpAnim);
		// The chosen action runs when the fourth row ends; in every theme it starts with or after
		// the other rows.
		pauseOutD.setAnimationListener(new AnimationListener() {
			// Pause bitmaps are freed before the action, so later layers load their own art.
			public void onAnimationEnd(Animation animation) {
				// The popup is hidden and the pause art freed here for every action.
				recyclePauseBitmaps();
				// Resume clears the pause, re-adds the board view and redraws it 300 ms later.
				if (pauseAction == 1) {
					runLoop.paused = false;
					state = 1;
					canPlay = true;
					gameRoot.addView(carPositionView);
					handler.sendEmptyMessageDelayed(20, 300);
				} else if (pauseAction == 2) {
					// Stage select closes the screen after the handler has set the menu state and
					// difficulty.
					finish();
				} else if (pauseAction == 3) {
					// Options open once the pause rows are gone.
					showOptionMenu();
				} else if (pauseAction == 4) {
					// Exit closes the screen after the handler has set the menu state and shown
					// the interstitial.
					finish();
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// The button sound plays as the rows start sliding out.
			public void onAnimationStart(Animation animation) {
				SoundManager.playSound(R.raw.button);
			}
		});
	}

	public void showSuccessScreen() {
		// The game loop stops and play is blocked while the success screen is up.
		runLoop.paused = true;
		canPlay = false;
		// State 4 leaves back without an action on this screen.
		state = 4;
		successButtonsEnabled = true;
		// Animations are loaded on each showing and get new listeners.
		slideInDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);
		slideOutUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
		// Success art is decoded before the views receive it below.
		loadSuccessBitmaps();
		// When the panel has slid in, the interstitial is shown unless a purchase was made.
		slideInDownAnim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (!GameSettings.purchased) {
					showInterstitial();
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});

		// The slide out ends the success screen: art is freed, dialogShowing is cleared, and
		// exitAction chooses between the menu and another attempt.
		slideOutUpAnim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The panel and its dark backdrop are hidden and the success art freed.
				recycleSuccessBitmaps();
				dialogShowing = false;
				// Exit action 1 sets the menu to its first screen and closes this screen.
				if (exitAction == 1) {
					GameMenuActivity2.menuState = 1;
					GameSettings.setDisplay(1);
					finish();
				} else if (exitAction == 2 || exitAction == 3) {
					// Actions 2 and 3 reload the stage from settings, refresh the hint count and
					// return to play.
					state = 1;
					resetGame();
					hintNumView.invalidate();
					canPlay = true;
					runLoop.paused = false;
					gameRoot.addView(carPositionView);
					handler.sendEmptyMessageDelayed(20, 300);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});

		// The half-transparent backdrop covers the board behind the panel.
		halfTransView = findViewById(R.id.halfTrans);
		halfTransView.setVisibility(View.VISIBLE);
		sucAnimView = (RelativeLayout) findViewById(R.id.sucAnimView);
		successView = (SucItemView) findViewById(R.id.success);
		// The panel and its buttons receive the freshly decoded art.
		successView.setBitmap(successBitmap);

		menuButton = (SucItemBtView) findViewById(R.id.menuBt);
		restartButton = (SucItemBtView) findViewById(R.id.restarBt);
		nextButton = (SucItemBtView) findViewById(R.id.nextBt);
		menuButton.setTypeface(TrafficApp.appTypeface);
		restartButton.setTypeface(TrafficApp.appTypeface);
		nextButton.setTypeface(TrafficApp.appTypeface);
		// All three buttons share one art pair and report to the handler.
		menuButton.setBitmaps(successBtBitmap, successBtShineBitmap);
		restartButton.setBitmaps(successBtBitmap, successBtShineBitmap);
		nextButton.setBitmaps(successBtBitmap, successBtShineBitmap);
		menuButton.setHandler(handler);
		restartButton.setHandler(handler);
		nextButton.setHandler(handler);

		sucMovesNumText = (TextView) findViewById(R.id.sucMovesNum);
		sucTimeStrText = (TextView) findViewById(R.id.sucTimeStr);
		sucWithdrawNumText = (TextView) findViewById(R.id.sucWithdrawNum);
		sucHintNumText = (TextView) findViewById(R.id.sucHintNum);

		star1View = (SucItemView) findViewById(R.id.star1);
		star2View = (SucItemView) findViewById(R.id.star2);
		star3View = (SucItemView) findViewById(R.id.star3);

		star11View = (SucItemView) findViewById(R.id.star11);
		star21View = (SucItemView) findViewById(R.id.star21);
		star31View = (SucItemView) findViewById(R.id.star31);

		// Small stars use one bitmap and the second row of stars another.
		star1View.setBitmap(starBitmap);
		star2View.setBitmap(starBitmap);
		star3View.setBitmap(starBitmap);

		star11View.setBitmap(star1Bitmap);
		star21View.setBitmap(star1Bitmap);
		star31View.setBitmap(star1Bitmap);

		// Chooses how many stars show and may grant a hint, before the counts are written.
		updateStars();

		sucMovesNumText.setTypeface(TrafficApp.appTypeface);
		sucTimeStrText.setTypeface(TrafficApp.appTypeface);
		sucWithdrawNumText.setTypeface(TrafficApp.appTypeface);
		sucHintNumText.setTypeface(TrafficApp.appTypeface);

		((TextView) findViewById(R.id.sucMoves)).setTypeface(TrafficApp.appTypeface);
		((TextView) findViewById(R.id.sucTime)).setTypeface(TrafficApp.appTypeface);
		((TextView) findViewById(R.id.sucWithdraw)).setTypeface(TrafficApp.appTypeface);

		// Final moves, time text and undo count of this attempt.
		sucMovesNumText.setText("" + GameSettings.moveCount);
		sucTimeStrText.setText(GameTimer.timeText);
		sucWithdrawNumText.setText("" + GameSettings.withdrawCount);

		// The board view leaves the screen while the panel is up.
		gameRoot.removeView(carPositionView);
		sucAnimView.setVisibility(View.VISIBLE);
		// The stage record is saved as soon as the screen opens.
		GameSettings.saveRecord();
		SoundManager.playSound(R.raw.suc1);
		// The panel slides down into view.
		sucAnimView.startAnimation(slideInDownAnim);
	}

	public void updateStars() {
		// Par for the current stage is the reference for every band below.
		int par = LevelHelper.getParMoves(GameSettings.stage);
		// Stars come from the move count against the stage's par. At or under par gives three, up
		// to 1.5 times par gives two, and beyond that gives one. A non-zero tipTapCount takes one
		// star away in the first two bands. Example with par 10: 10 moves gives three, 15 gives
		// two, 16 gives one.
		if (GameSettings.moveCount <= par) {
			// A tipTapCount above zero drops the third star.
			if (GameSettings.tipTapCount == 0) {
				star1View.setVisibility(View.VISIBLE);
				star2View.setVisibility(View.VISIBLE);
				star3View.setVisibility(View.VISIBLE);
				// The first three-star clear of a stage grants one hint. setStarHintGiven marks the
				// stage, so replaying it never grants another.
				if (!GameSettings.isStarHintGiven(GameSettings.stage)) {
					// The hint is added to the in-memory count and marked on the screen.
					GameSettings.hintNum++;
					sucHintNumText.setText(R.string.hint_plus);
					GameSettings.setStarHintGiven(GameSettings.stage, true);
				} else {
					// The hint line is cleared for a three-star replay with no hint.
					sucHintNumText.setText("");
				}
			} else {
				// Par met with hint taps gives two stars.
				star1View.setVisibility(View.VISIBLE);
				star2View.setVisibility(View.VISIBLE);
				star3View.setVisibility(View.INVISIBLE);
				sucHintNumText.setText("");
			}
		} else if (par * 1.5f >= GameSettings.moveCount) {
			// Par times 1.5 is compared as a float, so par 7 allows up to 10 moves for two stars
			// and 11 gives one.
			if (GameSettings.tipTapCount == 0) {
				star1View.setVisibility(View.VISIBLE);
				star2View.setVisibility(View.VISIBLE);
				star3View.setVisibility(View.INVISIBLE);
				sucHintNumText.setText("");
			} else {
				star1View.setVisibility(View.VISIBLE);
				star2View.setVisibility(View.INVISIBLE);
				star3View.setVisibility(View.INVISIBLE);
				sucHintNumText.setText("");
			}
		} else {
			// Beyond 1.5 times par, one star is shown whatever the hint taps.
			star1View.setVisibility(View.VISIBLE);
			star2View.setVisibility(View.INVISIBLE);
			star3View.setVisibility(View.INVISIBLE);
			sucHintNumText.setText("");
		}
	}

	public void recycleSuccessBitmaps() {
		// The panel and its backdrop are hidden unless the system rebuilt the screen.
		if (!restoredState) {
			if (halfTransView != null) {
				halfTransView.setVisibility(View.GONE);
			}
			if (sucAnimView != null) {
				sucAnimView.setVisibility(View.GONE);
			}
		}

		// Each success bitmap is freed once, so repeated calls are harmless.
		if (starBitmap != null && !starBitmap.isRecycled()) {
			starBitmap.recycle();
			starBitmap = null;
		}
		if (star1Bitmap != null && !star1Bitmap.isRecycled()) {
			star1Bitmap.recycle();
			star1Bitmap = null;
		}
		if (successBitmap != null && !successBitmap.isRecycled()) {
			successBitmap.recycle();
			successBitmap = null;
		}
		if (successBtBitmap != null && !successBtBitmap.isRecycled()) {
			successBtBitmap.recycle();
			successBtBitmap = null;
		}
		if (successBtShineBitmap != null && !successBtShineBitmap.isRecycled()) {
			successBtShineBitmap.recycle();
			successBtShineBitmap = null;
		}
		System.gc();
	}

	public void loadSuccessBitmaps() {
		// Both star bitmaps are the same for every theme.
		starBitmap = BitmapFactory.decodeResource(resources, R.drawable.star, bitmapOptions);
		star1Bitmap = BitmapFactory.decodeResource(resources, R.drawable.star1, bitmapOptions);

		// The panel and its button art depend on themeId; ids other than 1 to 3 use the theme 4
		// art.
		if (themeId == 1) {
			successBitmap = BitmapFactory
					.decodeResource(resources, R.drawable.theme1_success);
			successBtBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme1_game_run_bt, bitmapOptions);
			successBtShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme1_game_run_bt_shine, bitmapOptions);
		} else if (themeId == 2) {
			successBitmap = BitmapFactory
					.decodeResource(resources, R.drawable.theme2_success);
			successBtBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_game_run_bt, bitmapOptions);
			successBtShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme2_game_run_bt_shine, bitmapOptions);
		} else if (themeId == 3) {
			successBitmap = BitmapFactory
					.decodeResource(resources, R.drawable.theme3_success);
			successBtBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme3_game_run_bt, bitmapOptions);
			successBtShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme3_game_run_bt_shine, bitmapOptions);
		} else {
			successBitmap = BitmapFactory
					.decodeResource(resources, R.drawable.theme4_success);
			successBtBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme4_game_run_bt, bitmapOptions);
			successBtShineBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.theme4_game_run_bt_shine, bitmapOptions);
		}
	}

	public void showOptionMenu() {
		// The game loop stays paused while the options are up.
		canPlay = false;
		runLoop.paused = true;
		// State 3 makes back close the options and rebuild the screen if the theme changed.
		state = 3;
		// Option art is decoded before the views receive it below.
		loadOptionBitmaps();

		// Slider icons and lines are looked up again and given their art.
		musicIcon = (OptionItemView) findViewById(R.id.musicIcon);
		alarmIcon = (OptionItemView) findViewById(R.id.alarmIcon);

		musicLine = (OptionItemView) findViewById(R.id.musicLine);
		alarmLine = (OptionItemView) findViewById(R.id.alarmLine);

		// Both icons use their own art; both lines share one bitmap.
		musicIcon.setBitmap(musicBitmap);
		alarmIcon.setBitmap(alarmBitmap);

		musicLine.setBitmap(lineBitmap);
		alarmLine.setBitmap(lineBitmap);

		// Both knobs share one circle bitmap.
		musicCircle = (CircleView) findViewById(R.id.musicCircle);
		alarmCircle = (CircleView) findViewById(R.id.alarmCircle);

		musicCircle.setBitmap(circleBitmap);
		alarmCircle.setBitmap(circleBitmap);

		// As in the menu's options: a tap on a theme icon frames it and stores the theme; leaving
		// the options (onBackPressed) rebuilds the screen in it.
		theme1Icon.setBitmap(theme1Bitmap);
		theme2Icon.setBitmap(theme2Bitmap);
		theme3Icon.setBitmap(theme3Bitmap);
		theme4Icon.setBitmap(theme4Bitmap);
		theme1Border.setBitmap(themeBorderBitmap);
		theme2Border.setBitmap(themeBorderBitmap);
		theme3Border.setBitmap(themeBorderBitmap);
		theme4Border.setBitmap(themeBorderBitmap);
		// One listener serves all four icons: the icon tapped picks 1, 2 or 3, and any other view
		// picks 4.
		OnClickListener themeListener = new OnClickListener() {
			public void onClick(View v) {
				// Only the stored theme changes here; this screen keeps its theme until back is
				// pressed.
				GameSettings.themeId = v == theme1Icon ? 1 : v == theme2Icon ? 2
						: v == theme3Icon ? 3 : 4;
				showThemeBorder();
				SoundManager.playSound(R.raw.button);
			}
		};
		theme1Icon.setOnClickListener(themeListener);
		theme2Icon.setOnClickListener(themeListener);
		theme3Icon.setOnClickListener(themeListener);
		theme4Icon.setOnClickListener(themeListener);
		// Shows the border of the theme stored in settings when the options open.
		showThemeBorder();

		// The music knob follows horizontal drags; vertical movement is ignored.
		musicGesture = new GestureDetector(new GestureDetector.OnGestureListener() {
			public boolean onDown(MotionEvent e) {
				return false;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			public void onLongPress(MotionEvent e) {
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				// distanceX is the last x minus the new x, so its negation is how far the finger
				// moved right.
				float dx = -distanceX;
				// As in the menu: the knob offset stays between -height/4 and width - height/4 -
				// height/2, and the stored ratio is offsetX / width. Example with width 300 and
				// height 60: offsetX runs from -15 to 255, so the ratio runs from -0.05 to 0.85.
				if (musicCircle.offsetX + dx >= -(musicCircle.height / 4)
						&& musicCircle.offsetX + musicCircle.height / 2 + dx <= musicCircle.width
								- musicCircle.height / 4) {
					// The move is applied only if it keeps the knob in range; a drag past the edge
					// is dropped instead of being clamped.
					musicCircle.offsetX += dx;
					// The stored ratio is the knob offset over the track width; a 300 px track
					// with the knob at 150 stores 0.5.
					GameSettings.musicX = musicCircle.offsetX / musicCircle.width;
					musicCircle.ratio = GameSettings.musicX;
					// Music volume follows the knob at once.
					SoundManager.applyVolume();
					musicCircle.invalidate();
				}
				// Returning false still lets the detector see later moves, because the view is
				// long clickable.
				return false;
			}

			public void onShowPress(MotionEvent e) {

			}

			public boolean onSingleTapUp(MotionEvent e) {

				return false;
			}
		});

		// Every touch on the knob goes to the detector.
		musicCircle.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				return musicGesture.onTouchEvent(event);
			}
		});
		// Making the view long clickable keeps the full drag reaching the touch listener.
		musicCircle.setLongClickable(true);

		// The alarm knob stores its ratio the same way, without applying any volume.
		alarmGesture = new GestureDetector(new GestureDetector.OnGestureListener() {
			public boolean onDown(MotionEvent e) {
				return false;
			}

			public void onShowPress(MotionEvent e) {
			}

			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				// Same sign flip as the music knob.
				float dx = -distanceX;
				if (alarmCircle.offsetX + dx >= -(alarmCircle.height / 4)
						&& alarmCircle.offsetX + alarmCircle.height / 2 + dx <= alarmCircle.width
								- musicCircle.height / 4) {
					alarmCircle.offsetX += dx;
					GameSettings.alarmX = alarmCircle.offsetX / alarmCircle.width;
					alarmCircle.ratio = GameSettings.alarmX;
					alarmCircle.invalidate();
				}
				// This detector reports every gesture as used.
				return true;
			}

			public void onLongPress(MotionEvent e) {
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return true;
			}
		});

		// Every touch on the alarm knob goes to its detector.
		alarmCircle.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return alarmGesture.onTouchEvent(event);
			}
		});
		// Long clickable for the same reason as the music knob.
		alarmCircle.setLongClickable(true);

		// The options layer appears once every view has its art and listeners.
		optionSetView = (RelativeLayout) findViewById(R.id.optionSet);
		optionSetView.setVisibility(View.VISIBLE);

		// Music for this screen's theme plays while the options are up.
		SoundManager.playMusic(themeId);
	}

	public void showThemeBorder() {
		// Exactly one border shows when the stored theme is 1 to 4, and none otherwise.
		theme1Border.setVisibility(GameSettings.themeId == 1 ? View.VISIBLE : View.INVISIBLE);
		theme2Border.setVisibility(GameSettings.themeId == 2 ? View.VISIBLE : View.INVISIBLE);
		theme3Border.setVisibility(GameSettings.themeId == 3 ? View.VISIBLE : View.INVISIBLE);
		theme4Border.setVisibility(GameSettings.themeId == 4 ? View.VISIBLE : View.INVISIBLE);
	}

	public void loadOptionBitmaps() {
		// The circle, border, icons and line use RGB_565; the four theme previews and the theme
		// title use the default config.
		circleBitmap = BitmapFactory.decodeResource(resources, R.drawable.circle, bitmapOptions);
		theme1Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme1);
		theme2Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme2);
		theme3Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme3);
		theme4Bitmap = BitmapFactory.decodeResource(resources, R.drawable.theme4);
		themeBorderBitmap = BitmapFactory.decodeResource(resources, R.drawable.theme_boder,
				bitmapOptions);
		alarmBitmap = BitmapFactory.decodeResource(resources, R.drawable.alarm, bitmapOptions);
		musicBitmap = BitmapFactory.decodeResource(resources, R.drawable.music, bitmapOptions);
		lineBitmap = BitmapFactory.decodeResource(resources, R.drawable.line, bitmapOptions);
		themeBitmap = BitmapFactory.decodeResource(resources, R.drawable.theme);
	}

	public void recycleOptionBitmaps() {
		// Settings, including the slider ratios and theme, are saved and the layer hidden unless
		// the system rebuilt the screen.
		if (!restoredState) {
			GameSettings.saveSettings();
			if (optionSetView != null) {
				optionSetView.setVisibility(View.GONE);
			}
		}

		// Each option bitmap is freed and nulled once, so a second call does nothing.
		if (circleBitmap != null && !circleBitmap.isRecycled()) {
			circleBitmap.recycle();
			circleBitmap = null;
		}

		if (theme1Bitmap != null && !theme1Bitmap.isRecycled()) {
			theme1Bitmap.recycle();
			theme1Bitmap = null;
		}
		if (theme2Bitmap != null && !theme2Bitmap.isRecycled()) {
			theme2Bitmap.recycle();
			theme2Bitmap = null;
		}
		if (theme3Bitmap != null && !theme3Bitmap.isRecycled()) {
			theme3Bitmap.recycle();
			theme3Bitmap = null;
		}
		if (theme4Bitmap != null && !theme4Bitmap.isRecycled()) {
			theme4Bitmap.recycle();
			theme4Bitmap = null;
		}
		if (themeBorderBitmap != null && !themeBorderBitmap.isRecycled()) {
			themeBorderBitmap.recycle();
			themeBorderBitmap = null;
		}
		if (alarmBitmap != null && !alarmBitmap.isRecycled()) {
			alarmBitmap.recycle();
			alarmBitmap = null;
		}
		if (musicBitmap != null && !musicBitmap.isRecycled()) {
			musicBitmap.recycle();
			musicBitmap = null;
		}
		if (lineBitmap != null && !lineBitmap.isRecycled()) {
			lineBitmap.recycle();
			lineBitmap = null;
		}
		if (themeBitmap != null && !themeBitmap.isRecycled()) {
			themeBitmap.recycle();
			themeBitmap = null;
		}
		System.gc();
	}

	/**
	 * Hint purchase layer; it loads its own bitmaps when shown and recycles them when hidden.
	 */
	private HintPayView hintPayView;

	public void showHintPay() {
		// The game loop stops while the purchase layer is up.
		canPlay = false;
		runLoop.paused = true;
		// State 5 makes back hide the layer and return to play.
		state = 5;
		hintPayView = (HintPayView) findViewById(R.id.hintPayView);
		// The layer is reset, told of this screen, laid out to the full screen and given its art
		// on each showing.
		hintPayView.reset();
		hintPayView.setActivity(this);
		// Uses the static screen size from computeScale.
		hintPayView.layoutRects(screenWidth, screenHeight);
		hintPayView.loadBitmaps();
		// The board view leaves the screen while the layer is up.
		gameRoot.removeView(carPositionView);
		hintPayView.setVisibility(View.VISIBLE);
		// The reward icon inside the layer shows and the main one hides; hideHintPay swaps them
		// back.
		hintPayRewardIcon.setVisibility(View.VISIBLE);
		mainRewardIcon.setVisibility(View.GONE);
	}

	public void hideHintPay() {
		// Does nothing after a rebuild by the system, since the layer and icons were never set up.
		if (!restoredState) {
			if (hintPayView != null) {
				hintPayView.setVisibility(View.GONE);
				// The layer's bitmaps are freed as it hides.
				hintPayView.recycleBitmaps();
			}
			if (hintPayRewardIcon != null) {
				hintPayRewardIcon.setVisibility(View.GONE);
			}
			if (mainRewardIcon != null) {
				mainRewardIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Takes design values in the order height, width, top, left. Example at scales 1.5 and 1.6:
	 * (74, 74, 23, 25) gives 111 wide, 118 high, top 36, left 37; the right and bottom margins
	 * stay as they were.
	 */
	public void scaleLayoutMargins(RelativeLayout.LayoutParams layoutParams, float h, float w,
			float tMargin, float lMargin) {
		applyLayoutParams(layoutParams, h * scaleY, w * scaleX, tMargin * scaleY,
				lMargin * scaleX, layoutParams.rightMargin, layoutParams.bottomMargin);
	}

	/**
	 * Only width and height change; all four margins stay as they were.
	 */
	public void scaleLayoutSize(RelativeLayout.LayoutParams layoutParams, float h, float w) {
		applyLayoutParams(layoutParams, h * scaleY, w * scaleX, layoutParams.topMargin,
				layoutParams.leftMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
	}

	/**
	 * Horizontal values use scaleX and vertical values use scaleY, for all four margins.
	 */
	public void scaleLayoutAll(RelativeLayout.LayoutParams layoutParams, float h, float w,
			float tMargin, float lMargin, float rMargin, float bMargin) {
		applyLayoutParams(layoutParams, h * scaleY, w * scaleX, tMargin * scaleY, lMargin
				* scaleX, rMargin * scaleX, bMargin * scaleY);
	}

	/**
	 * Stores the already scaled values, cutting each float to an int toward zero, so 36.8 becomes
	 * 36.
	 */
	public void applyLayoutParams(RelativeLayout.LayoutParams layoutParams, float h, float w,
			float tMargin, float lMargin, float rMargin, float bMargin) {
		layoutParams.width = (int) (w);
		layoutParams.height = (int) (h);
		layoutParams.topMargin = (int) tMargin;
		layoutParams.leftMargin = (int) lMargin;
		layoutParams.rightMargin = (int) rMargin;
		layoutParams.bottomMargin = (int) bMargin;
	}
}
