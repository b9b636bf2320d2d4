/*
 * Runs the game's menu: a loading spinner, then a main menu, a difficulty choice, a stage list and
 * an options page, all views of one layout that are swapped by visibility and slide animations.
 * Button views post messages to menuHandler, which starts slide-out animations and records
 * pendingAction; the end listener of a slide-out animation then opens the next screen, so a screen
 * appears only after the old buttons have left. Stage list rows are stage numbers worked out from
 * GameSettings.difficulty, and tapping a row stores that stage and starts a game activity. The
 * static menuState, saved through GameSettings, restores the screen on resume or recreation, and
 * returnFromGame makes onStop free the menu bitmaps and onRestart decode them again. Every size
 * comes from design numbers for a 480 by 800 screen, scaled to the real display.
 */
package com.zaldetec.game;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixtebex.mobile.platform.AdManager;

/**
 * The main menu switches between the main menu, level select, the stage list and options inside
 * one layout by changing visibility and running slide animations. menuState holds the current
 * screen and menuPage holds the page shown, which back leaves.
 */
public class GameMenuActivity extends AdActivity{
	/**
	 * Points at the live menu while it exists: set at the end of onCreate and cleared in
	 * onDestroy, so code that reads it must expect null.
	 */
	public static GameMenuActivity activeInstance ;
	private ListView stageList;
	private MenuView menuBg;
	private MenuBtView playBtBg;
	private MenuBtView optionsBtBg;
	private MenuView playButton;
	private MenuView optionsButton;
	private MenuBtView rateButtonBg;
	private MenuView rateButton;
	private MenuBtView helpButtonBg;
	private MenuView helpButton;
	private MenuBtView lowLevelBtn;
	private MenuBtView lowMiddleLevelBtn;
	private MenuBtView middleLevelBtn;
	private MenuBtView highLevelBtn;
	private MenuView loadingIconView, loadingTextView;
	private Animation rateOutAnim,rateInAnim,helpInAnim,helpOutAnim,playInAnim,playOutAnim,
	optionsInAnim,optionsOutAnim,loadingRotateAnim,moreInAnim,moreOutAnim;
	private MenuBtView moreGameButtonBg;
	private MenuView moreGameButton;
	private Animation levelBtnSlideIn1, levelBtnSlideIn2,levelBtnSlideIn3,levelBtnSlideIn4
	,levelBtnOut1,levelBtnOut2,levelBtnOut3,levelBtnOut4,stageGrowAnim,blackFadeAnim,levelHelpAnim,hiddenAnim;
	
	/**
	 * Page that back navigation leaves from. Each show method sets it together with menuState, but
	 * it belongs to this instance and is zero until the first show method runs, so a back press
	 * before that matches no page and does nothing unless a banner is closed.
	 */
	private int menuPage;
	private CircleView musicCircle, alarmCircle;
	private View blackBgView,blackBgOverlay;
	private View hiddenView,levelHelpView;
	private ItemBg selectedItemBg;
	private StageAdapter stageAdapter;
	private HardStageAdapter hardStageAdapter;
	private int stageItemLayoutId = R.layout.stage_select_listview;
	private TextView stageTitleText;
	private View stageLayout,stageListContainer,stageContainer;
	private Bitmap menuBgBitmap, stageExampleBitmap, itemBgBitmap, menuBtBitmap,menuBtShineBitmap;
	private Bitmap playBitmap,optionsBitmap,helpBitmap,rateBitmap,loadingTextBitmap,loadingIconBitmap,moreGameBitmap;
	private Resources resources;
	private BitmapFactory.Options decodeOptions;	
	/**
	 * False while the loading animation runs, so onResume does not restore a screen under it;
	 * onCreate sets it when no loading is needed, otherwise the loading animation's end does.
	 */
	private boolean menuReady = false; 	
	private GestureDetector musicGestureDetector;
	private GestureDetector alarmGestureDetector;

	private View themeTextView;
	private RelativeLayout theme1RelativeLayout,theme2RelativeLayout,theme3RelativeLayout;
	private int screenHeightPx, screenWidthPx;
	private float widthScale, heightScale, uniformScale;

	private RelativeLayout alarmRect;
	private View alarmLine;
	/**
	 * Set when loading ends for a game that is not purchased; while it and
	 * AdManager.isBannerShowing() are both true, the next back press closes the banner instead of
	 * navigating.
	 */
	private boolean bannerShown;
	private Context appContext;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this.getApplicationContext();
		// A non-null bundle means the activity is being recreated. onSaveInstanceState always
		// stores load as false, so the loading screen is skipped, and the screen saved through
		// GameSettings.setDisplay comes back, with -1 treated as the main menu.
		if (savedInstanceState != null) {
			loadingNeeded = savedInstanceState.getBoolean("load");
			menuState = GameSettings.getDisplay();
			if (menuState == -1)
				menuState = DISPLAY_MAIN_MENU;
			// If the asset font fails to load, the bold default keeps TrafficApp.appTypeface
			// non-null for the later setTypeface calls.
			try{
 				TrafficApp.appTypeface = Typeface.createFromAsset(getAssets(), "BRLNSDB.TTF");
			}catch(Exception e){
				TrafficApp.appTypeface = Typeface.DEFAULT_BOLD;
			}
			// The sound and settings singletons are rebuilt in this order: music stopped and
			// sounds released before init, then the stored volume applied after GameSettings.init
			// has loaded it.
			SoundManager.stopMusic();
			SoundManager.releaseSounds();
			SoundManager.init(getApplicationContext());
			GameSettings.init(getApplicationContext());
			SoundManager.applyVolume();
		}

		this.setContentView(R.layout.layout_game_menu);

		resources = getResources();
		decodeOptions = new BitmapFactory.Options() ;
		// Only decodes that pass decodeOptions get RGB_565, which stores two bytes per pixel and
		// no alpha; the button and icon bitmaps are decoded without it and keep the default
		// config.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// The bitmaps must exist before initViews, which hands them to the views it looks up in
		// the layout set just above.
		loadBitmaps();		
		initViews() ;

		// showLoading is the only place that creates the loading views, so layoutViews sizes them
		// only on this path.
		if(loadingNeeded)
			showLoading();
		else
			menuReady = true;

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Runs after initViews and showLoading because it edits the layout params of the views
		// they looked up, and before the first layout pass, so the edited params are used without
		// a relayout request.
		layoutViews();

		activeInstance = this;

		loadBanner();

		com.ads.AdManager.instance.init(getApplicationContext());
	}	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Set only after a stage was launched. onStop then recycled every menu bitmap, so each is
		// decoded again and handed back to the views, which still hold the recycled ones; drawing
		// a recycled bitmap throws. The button texts and sizes are then set again as in initViews.
		if (returnFromGame) {
			loadBitmaps();
			menuBg.setBitmap(menuBgBitmap);
			playBtBg.setBitmaps(menuBtBitmap,menuBtShineBitmap);
			optionsBtBg.setBitmaps(menuBtBitmap,menuBtShineBitmap);
			rateButtonBg.setBitmaps(menuBtBitmap,menuBtShineBitmap);
			helpButtonBg.setBitmaps(menuBtBitmap,menuBtShineBitmap);
			moreGameButtonBg.setBitmaps(menuBtBitmap,menuBtShineBitmap);
			lowLevelBtn.setBitmaps(menuBtBitmap,menuBtShineBitmap);
			lowMiddleLevelBtn.setBitmaps(menuBtBitmap,menuBtShineBitmap);
			middleLevelBtn.setBitmaps(menuBtBitmap,menuBtShineBitmap);
			highLevelBtn.setBitmaps(menuBtBitmap,menuBtShineBitmap);			
			playButton.setText(appContext.getText(R.string.menu_play));
			playButton.setTextSize(22f);			
	
			optionsButton.setText(appContext.getText(R.string.menu_options));
			optionsButton.setTextSize(22f);			
						
			rateButton.setText(appContext.getText(R.string.menu_rate));																				
																				
			helpButton.setText(appContext.getText(R.string.menu_help));
			helpButton.setTextSize(22f);					
	
			moreGameButton.setText(appContext.getText(R.string.menu_more));
			moreGameButton.setTextSize(16f);								
																				
			// The loading views exist only if showLoading ran in onCreate.
			if (loadingIconView != null) loadingIconView.setBitmap(loadingIconBitmap);																		
																				
			if (loadingTextView != null) loadingTextView.setBitmap(loadingTextBitmap);																
		}

		// Cleared on every restart, so a later stop with no stage launched keeps the bitmaps.
		returnFromGame = false;
	}






	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// load is always false, so a recreated activity never replays the loading screen. The
		// current screen goes to GameSettings rather than to the bundle, and onCreate reads it
		// back with getDisplay.
		outState.putBoolean("load", false);
		GameSettings.setDisplay(menuState);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opens here and is closed in onStop, one pair for each visible
		// period.
		AdManager.startAnalytics();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Music follows window focus, so it pauses while another window has focus and resumes with
		// the current theme.
		if (hasFocus)
			SoundManager.playMusic(GameSettings.themeId);
		else
			SoundManager.pauseMusic(GameSettings.themeId);
	}


	@Override
	protected void onResume() {
		super.onResume();
		AdManager.resumeAds();
		// Before loading finishes, the loading animation's end restores the screen instead.
		// Restoring also replays that screen's entry animation, and the stage row tapped before
		// leaving loses its highlight.
		if (menuReady) {
			restoreMenuState();			
			if (selectedItemBg != null){
				selectedItemBg.highlighted = false;
				selectedItemBg.invalidate();
			}
		}
	}

	
	/**
	 * Decodes each menu bitmap only if it is missing or recycled, so the calls from onCreate and
	 * onRestart reuse bitmaps that are still valid. stageExampleBitmap and itemBgBitmap are shared
	 * by every stage row either adapter creates.
	 */
	public void loadBitmaps() {		
		if(menuBgBitmap == null || menuBgBitmap.isRecycled()) menuBgBitmap =  BitmapFactory.decodeResource(resources, R.drawable.game_menu_bg, decodeOptions);  
		
		if(menuBtBitmap == null || menuBtBitmap.isRecycled()) menuBtBitmap =  BitmapFactory.decodeResource(resources, R.drawable.theme1_game_menu_bt);
		if(menuBtShineBitmap == null || menuBtShineBitmap.isRecycled()) menuBtShineBitmap =  BitmapFactory.decodeResource(resources, R.drawable.theme1_game_menu_bt_shine);

		if(stageExampleBitmap == null || stageExampleBitmap.isRecycled()) stageExampleBitmap =  BitmapFactory.decodeResource(resources, R.drawable.ss_1);

		if(itemBgBitmap == null || itemBgBitmap.isRecycled()) itemBgBitmap =  BitmapFactory.decodeResource(resources, R.drawable.ss_3);

		if(playBitmap == null || playBitmap.isRecycled()) playBitmap =  BitmapFactory.decodeResource(resources, R.drawable.game_menu_play);

		if(optionsBitmap == null || optionsBitmap.isRecycled()) optionsBitmap =  BitmapFactory.decodeResource(resources, R.drawable.game_menu_options);

		if(helpBitmap == null || helpBitmap.isRecycled()) helpBitmap =  BitmapFactory.decodeResource(resources, R.drawable.help);
		
		if(rateBitmap == null || rateBitmap.isRecycled()) rateBitmap =  BitmapFactory.decodeResource(resources, R.drawable.rate);
		
		if(loadingTextBitmap == null || loadingTextBitmap.isRecycled()) loadingTextBitmap =  BitmapFactory.decodeResource(resources, R.drawable.loading);
		
		if(loadingIconBitmap == null || loadingIconBitmap.isRecycled()) loadingIconBitmap =  BitmapFactory.decodeResource(resources, R.drawable.lo);
		
		if(moreGameBitmap == null || moreGameBitmap.isRecycled()) moreGameBitmap =  BitmapFactory.decodeResource(resources, R.drawable.more_game);
	
	}
	
	/**
	 * Frees the bitmaps that loadBitmaps made and nulls the fields, so the next loadBitmaps
	 * decodes them anew. The views keep their references to the recycled objects until onRestart
	 * hands them fresh ones. The option bitmaps are freed separately by recycleOptionBitmaps.
	 */
	public void recycleBitmaps() {
		if(menuBgBitmap != null && !menuBgBitmap.isRecycled()) {
			menuBgBitmap.recycle(); 
			menuBgBitmap = null ;
		}		

		if(menuBtBitmap != null && !menuBtBitmap.isRecycled()) {
			menuBtBitmap.recycle(); 
			menuBtBitmap = null ;
		}
		
		if(menuBtShineBitmap != null && !menuBtShineBitmap.isRecycled()) {
			menuBtShineBitmap.recycle(); 
			menuBtShineBitmap = null ;
		}		

		if (stageExampleBitmap != null && !stageExampleBitmap.isRecycled()) {
			stageExampleBitmap.recycle();
			stageExampleBitmap = null;
		}

		if (itemBgBitmap != null && !itemBgBitmap.isRecycled()) {
			itemBgBitmap.recycle();
			itemBgBitmap = null;
		}
		if (playBitmap != null && !playBitmap.isRecycled()) {
			playBitmap.recycle();
			playBitmap = null;
		}
		if (optionsBitmap != null && !optionsBitmap.isRecycled()) {
			optionsBitmap.recycle();
			optionsBitmap = null;
		}		
		if (helpBitmap != null && !helpBitmap.isRecycled()) {
			helpBitmap.recycle();
			helpBitmap = null;
		}
		if (rateBitmap != null && !rateBitmap.isRecycled()) {
			rateBitmap.recycle();
			rateBitmap = null;
		}
		
		if (loadingTextBitmap != null && !loadingTextBitmap.isRecycled()) {
			loadingTextBitmap.recycle();
			loadingTextBitmap = null;
		}
		if (loadingIconBitmap != null && !loadingIconBitmap.isRecycled()) {
			loadingIconBitmap.recycle();
			loadingIconBitmap = null;
		}
		if (moreGameBitmap != null && !moreGameBitmap.isRecycled()) {
			moreGameBitmap.recycle();
			moreGameBitmap = null;
		}
		
	}


	/**
	 * Reopens the screen named by the static menuState and plays its entry animation; a value
	 * outside the four DISPLAY constants leaves the views as they are.
	 */
	public void restoreMenuState() {
		if (menuState == DISPLAY_OPTIONS) {
			showOptions();
		} else if (menuState == DISPLAY_STAGE) {
			showStageList();
		} else if (menuState == DISPLAY_LEVEL_SELECT) {
			showLevelSelect();
		}else if (menuState == DISPLAY_MAIN_MENU) {
			showMainMenu();
		}				
	}

	@Override
	protected void onPause() {
		super.onPause();	
		AdManager.pauseAds();
		// Settings are handed to GameSettings.saveSettings on every pause, so changes made on the
		// options page are passed on even if that page is never left with back.
		GameSettings.saveSettings();
	}

	@Override
	protected void onStop() {
		// An exception from ending the session or from recycling is swallowed, so super.onStop
		// still runs. Bitmaps are freed only when a stage was launched, which matches the reload
		// in onRestart.
		try { 
			FlurryAgent.onEndSession(this);
			if (returnFromGame) recycleBitmaps();
		} catch (Exception e) {
		}
		super.onStop();
		AdManager.stopAnalytics();
	}

	@Override
	protected void onDestroy() {
		// activeInstance is cleared before the bitmaps are freed.
		activeInstance = null;
		recycleBitmaps();
		super.onDestroy();
		AdManager.destroy();
		// Set only when back is pressed on the main menu, so leaving the menu that way ends the
		// whole process after super.onDestroy.
		if (exitRequested) {
			System.exit(0);			
		}	
		
	}

	@Override
	public void onBackPressed() {
		if (AdManager.isBannerShowing() && bannerShown){
			Log.i("ads", "close banner ads");
			// Message 16 goes to the AdManager handler to close the banner, and the flag is
			// cleared so the next press navigates.
			AdManager.getHandler(this).sendEmptyMessage(16);
			bannerShown =false;
		}else{
			// Back moves one level up: level select goes to the main menu, the stage list to level
			// select, and options to the main menu after the option bitmaps are freed. On the main
			// menu it finishes the activity with exitRequested set.
			if (menuPage == DISPLAY_MAIN_MENU) {
				exitRequested = true;
				finish();
			} else if (menuPage == DISPLAY_LEVEL_SELECT) {
				showMainMenu();
			} else if (menuPage == DISPLAY_STAGE) {
				showLevelSelect();
			} else if (menuPage == DISPLAY_OPTIONS) {
				recycleOptionBitmaps();
				showMainMenu();
			}
		}
	}

	/**
	 * Builds the message handler, then looks up and fills every menu view; it needs setContentView
	 * and loadBitmaps to have run. The handler and the animation end listeners make up the
	 * screen-switch path: a button message starts slide-outs and sets pendingAction, and the end
	 * of moreOutAnim or hiddenAnim opens the next screen.
	 */
	public void initViews(){		
		// menuHandler is static and replaced by each new instance; the button views receive it
		// through setHandler further down.
		menuHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Play: the main-menu buttons slide out, and moreOutAnim's end then opens level
				// select because of pendingAction.
				if (msg.what == MSG_SHOW_LEVEL_SELECT) {
					hideMainMenu();
					pendingAction = ACTION_SHOW_LEVEL_SELECT;
				} else if (msg.what == MSG_SHOW_OPTIONS) {
					// This message shows a toast and makes the main-menu views visible again at
					// once, without slide animations; no options page is opened on this path.
					pendingAction = ACTION_SHOW_LEVEL_SELECT;
					Toast.makeText(GameMenuActivity.this, GameMenuActivity.this.appContext.getResources().getString(R.string.new_diable), Toast.LENGTH_SHORT).show();
					showMainMenuViews();
				} else if (msg.what == MSG_RATE) {
					// menuState is set to the main menu before leaving for the store page, so
					// onResume restores the main menu on return.
					GameMenuActivity.menuState = DISPLAY_MAIN_MENU;
					openRatePage();
				} else if (msg.what == MSG_ACTIVE_LOW) {
					// Each difficulty button stores 0, 1, 2 or 3, matching the easy, casual,
					// normal and hard titles in showStageList, and slides the level buttons out;
					// hiddenAnim's end then opens the stage list, which reads this value.
					hideLevelButtons();
					GameSettings.difficulty = 0;
				} else if (msg.what == MSG_ACTIVE_CASUAL) {
					hideLevelButtons();
					GameSettings.difficulty = 1;
				} else if (msg.what == MSG_ACTIVE_MIDDLE) {
					hideLevelButtons();
					GameSettings.difficulty = 2;
				} else if (msg.what == MSG_ACTIVE_HIGH) {
					hideLevelButtons();
					GameSettings.difficulty = 3;
				} else if (msg.what == MSG_ACTIVE_TRAFFIC_COURSE) {
					// Slides the main menu out; moreOutAnim's end then starts the course activity.
					hideMainMenu();
					pendingAction = ACTION_SHOW_TRAFFIC_COURSE;
				} else if (msg.what == MSG_PURCHASE){
					Log.d("RSM", "dIAP.requestPurchase()");
				}else if (msg.what == MSG_MORE_GAME) {
					// As with rating, the main menu is recorded before another app is opened.
					GameMenuActivity.menuState = DISPLAY_MAIN_MENU;
					openMarketKlondike();
				}
			}
		};

		menuBg = (MenuView)findViewById(R.id.menuBg) ;
		menuBg.setBitmap(menuBgBitmap);

		playBtBg = (MenuBtView)findViewById(R.id.playBtBg);
		optionsBtBg = (MenuBtView)findViewById(R.id.optionsBtBg);
		playButton = (MenuView)findViewById(R.id.playBt);

		optionsButton = (MenuView)findViewById(R.id.optionsBt);

		rateButtonBg = (MenuBtView)findViewById(R.id.rateBtBg);
		rateButton = (MenuView)findViewById(R.id.rateBt);
		helpButtonBg = (MenuBtView)findViewById(R.id.helpBtBg);
		helpButton = (MenuView)findViewById(R.id.helpBt);		
		moreGameButtonBg = (MenuBtView)findViewById(R.id.moregameBtBg);
		moreGameButton = (MenuView)findViewById(R.id.moregameBt);
		
		
		playBtBg.setHandler(menuHandler);
		optionsBtBg.setHandler(menuHandler);
		rateButtonBg.setHandler(menuHandler);
		helpButtonBg.setHandler(menuHandler);
		moreGameButtonBg.setHandler(menuHandler);	
		
		playBtBg.setBitmaps(menuBtBitmap,menuBtShineBitmap);
		optionsBtBg.setBitmaps(menuBtBitmap,menuBtShineBitmap);
		rateButtonBg.setBitmaps(menuBtBitmap,menuBtShineBitmap);
		helpButtonBg.setBitmaps(menuBtBitmap,menuBtShineBitmap);
		moreGameButtonBg.setBitmaps(menuBtBitmap,menuBtShineBitmap);
		
		playButton.setText(appContext.getText(R.string.menu_play));
		playButton.setTextSize(22f);			

		optionsButton.setText(appContext.getText(R.string.menu_options));
		optionsButton.setTextSize(22f);			
					
		rateButton.setText(appContext.getText(R.string.menu_rate));																				
																			
		helpButton.setText(appContext.getText(R.string.menu_help));
		helpButton.setTextSize(22f);					

		moreGameButton.setText(appContext.getText(R.string.menu_more));
		moreGameButton.setTextSize(16f);								
		
		// Each main-menu button gets its own in and out animation so that each can carry its own
		// start offset: play 0, options 75, help and rate 150, more 225 ms. The buttons therefore
		// leave and enter one after another.
		rateInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		rateOutAnim= AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		
		playInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		playOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		
		helpInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		helpOutAnim= AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		
		moreInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		moreOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		
		optionsInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		optionsOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);		
		
		optionsInAnim.setStartOffset(75);
		optionsOutAnim.setStartOffset(75);
		
		rateInAnim.setStartOffset(150);
		rateOutAnim.setStartOffset(150);
		
		helpInAnim.setStartOffset(150);	
		helpOutAnim.setStartOffset(150);
		
		moreInAnim.setStartOffset(225);
		moreOutAnim.setStartOffset(225);
		
		// fillAfter keeps each button at its slid-out position after its animation ends, so it
		// does not jump back before the next screen's visibility changes hide it.
		playOutAnim.setFillAfter(true);
		optionsOutAnim.setFillAfter(true);
		rateOutAnim.setFillAfter(true);
		helpOutAnim.setFillAfter(true);
		moreOutAnim.setFillAfter(true);
		
		// the last slide-out animation decides which screen comes next
		moreOutAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			// The action is read when the animation ends, so it may be set just before or just
			// after hideMainMenu. ACTION_NONE, which the rate and store paths set, slides the main
			// menu back in.
			public void onAnimationEnd(Animation arg0) {								
				if (pendingAction == ACTION_SHOW_LEVEL_SELECT) {
					showLevelSelect();
				} else if (pendingAction == ACTION_SHOW_OPTIONS) {
					showOptions();
				} else if (pendingAction == ACTION_SHOW_TRAFFIC_COURSE) {
					// endMode is 1 on this path and 0 on the first-play path in
					// stageClickListener.
					TrafficCourseActivity.endMode = 1;
					Intent i = new Intent(GameMenuActivity.this, TrafficCourseActivity.class);
					startActivity(i);
				} else {
					
					showMainMenu();
				}

			}
		});
		
		lowLevelBtn = (MenuBtView)findViewById(R.id.lowLevel);
		// The shared typeface is applied to the four difficulty buttons; it was set in onCreate or
		// earlier in the app.
		lowLevelBtn.setTypeface(TrafficApp.appTypeface);
		
		lowMiddleLevelBtn = (MenuBtView)findViewById(R.id.lowMiddleLevel);
		lowMiddleLevelBtn.setTypeface(TrafficApp.appTypeface);

		middleLevelBtn = (MenuBtView)findViewById(R.id.middleLevel);
		middleLevelBtn.setTypeface(TrafficApp.appTypeface);

		highLevelBtn = (MenuBtView)findViewById(R.id.highLevel);
		highLevelBtn.setTypeface(TrafficApp.appTypeface);
		
		levelHelpView = findViewById(R.id.levelhelp);
		
		// Runs with the main-menu slide-out and starts 300 ms in.
		levelHelpAnim = AnimationUtils.loadAnimation(this, R.anim.animhelp);
		levelHelpAnim.setStartOffset(300);		

		// hiddenView's animation times the change to the stage list. It starts 320 ms after the
		// level buttons begin to leave, 20 ms after the last of them, and its end listener opens
		// the stage list.
		hiddenView = findViewById(R.id.hidden);
		hiddenAnim = AnimationUtils.loadAnimation(this, R.anim.animhelp);
		hiddenAnim.setStartOffset(320);		
		
		lowLevelBtn.setHandler(menuHandler);
		lowMiddleLevelBtn.setHandler(menuHandler);
		middleLevelBtn.setHandler(menuHandler);
		highLevelBtn.setHandler(menuHandler);
		
		lowLevelBtn.setBitmaps(menuBtBitmap, menuBtShineBitmap);
		lowMiddleLevelBtn.setBitmaps(menuBtBitmap, menuBtShineBitmap);
		middleLevelBtn.setBitmaps(menuBtBitmap, menuBtShineBitmap);
		highLevelBtn.setBitmaps(menuBtBitmap, menuBtShineBitmap);

		levelBtnSlideIn1 = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		levelBtnSlideIn2 = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		levelBtnSlideIn3 = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		levelBtnSlideIn4 = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);

		levelBtnOut1 = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		levelBtnOut2 = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		levelBtnOut3 = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		levelBtnOut4 = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

		// The four level buttons enter and leave 100 ms apart, top to bottom.
		levelBtnSlideIn2.setStartOffset(100);
		levelBtnSlideIn3.setStartOffset(200);
		levelBtnSlideIn4.setStartOffset(300);

		levelBtnOut2.setStartOffset(100);
		levelBtnOut3.setStartOffset(200);
		levelBtnOut4.setStartOffset(300);

		// As with the main menu, fillAfter holds the buttons off screen until the stage list hides
		// them.
		levelBtnOut1.setFillAfter(true);
		levelBtnOut2.setFillAfter(true);
		levelBtnOut3.setFillAfter(true);
		levelBtnOut4.setFillAfter(true);
		
		hiddenAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				showStageList();
			}
		});
		
		// blackBgOverlay and blackBgView, stageLayout and stageContainer, and stageListContainer
		// and stageList are each found by the same id, so each pair refers to one view.
		blackBgOverlay =findViewById(R.id.black_bg);
		
		stageLayout = findViewById(R.id.stage);	
		stageTitleText = (TextView)findViewById(R.id.title);

		stageListContainer = findViewById(R.id.stageList);		
		// Both adapters are built once and swapped on the list by showStageList according to
		// difficulty.
		stageAdapter = new StageAdapter(this, stageItemLayoutId);
		hardStageAdapter = new HardStageAdapter(this,stageItemLayoutId);
		stageList = (ListView)findViewById(R.id.stageList);
		blackBgView = findViewById(R.id.black_bg);
		blackFadeAnim = AnimationUtils.loadAnimation(this, R.anim.black);		
		blackFadeAnim.setFillAfter(true);
		stageGrowAnim = AnimationUtils.loadAnimation(this, R.anim.grow_fade_in_center);
		stageGrowAnim.setFillAfter(true) ;
		
		stageContainer = findViewById(R.id.stage);
		
		
		// The theme views are looked up here so that layoutViews can size them; showOptions looks
		// them up again before wiring them.
		theme1Icon = (OptionItemView)findViewById(R.id.theme1icon);
		theme2Icon = (OptionItemView)findViewById(R.id.theme2icon);
		theme3Icon = (OptionItemView)findViewById(R.id.theme3icon);
		theme4Icon = (OptionItemView)findViewById(R.id.theme4icon);
		theme1Border = (OptionItemView)findViewById(R.id.theme1boder);
		theme2Border = (OptionItemView)findViewById(R.id.theme2boder);
		theme3Border = (OptionItemView)findViewById(R.id.theme3boder);
		theme4Border = (OptionItemView)findViewById(R.id.theme4boder);
	}
	
	/**
	 * Starts the slide-out of the play, options, help and more buttons; the rate button is not
	 * animated because the main-menu views keep it hidden. What follows is decided by
	 * pendingAction when moreOutAnim ends.
	 */
	public void hideMainMenu() {
		playBtBg.startAnimation(playOutAnim);	
		playButton.startAnimation(playOutAnim);
		
		optionsBtBg.startAnimation(optionsOutAnim);
		optionsButton.startAnimation(optionsOutAnim);
		
		helpButtonBg.startAnimation(helpOutAnim);
		helpButton.startAnimation(helpOutAnim);	
		
		moreGameButtonBg.startAnimation(moreOutAnim);
		moreGameButton.startAnimation(moreOutAnim);
		
		levelHelpView.startAnimation(levelHelpAnim);		
	}
	
	/**
	 * Tries the store app's market URI first and falls back to the web page when no activity
	 * handles it. After a successful start, pendingAction is ACTION_NONE, so the buttons slide out
	 * and straight back in. If both launches fail, the outer catch only marks the main menu as
	 * shown, and the buttons stay in place.
	 */
	public void openMarketKlondike(){
		try {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.klondike")));
			} catch (ActivityNotFoundException anf) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.klondike")));
			}
			pendingAction = ACTION_NONE; 
			hideMainMenu();			
		} catch (Exception e) {
			mainMenuShown = true;
			e.printStackTrace();
		}		
	}
	
	/**
	 * Opens this app's own store page from its package name, with no web fallback; on failure a
	 * toast is shown, and the menu stays as it is.
	 */
	public void openRatePage() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);   					
			startActivity(goToMarket);
			pendingAction = ACTION_NONE; 
			hideMainMenu();			
		} catch (Exception e) {
			mainMenuShown = true;
			Toast.makeText(this, "Open Android Market Failed ... ",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}		

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}	
		
	/**
	 * Shows the loading icon and text and runs the loading_icon_rotate animation on the icon. The
	 * menu screen is restored only when that animation ends.
	 */
	public void showLoading() {
		loadingIconView = (MenuView)findViewById(R.id.loadingIcon);
		loadingTextView = (MenuView)findViewById(R.id.loadingText); 
		loadingIconView.setBitmap(loadingIconBitmap);
		loadingTextView.setBitmap(loadingTextBitmap);

		loadingIconView.setVisibility(View.VISIBLE);
		loadingTextView.setVisibility(View.VISIBLE);
		
		loadingRotateAnim = AnimationUtils.loadAnimation(this, R.anim.loading_icon_rotate);
		loadingRotateAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {	
				if(!GameSettings.purchased){
				}
			}

			public void onAnimationRepeat(Animation animation) {				
			}
			
			public void onAnimationEnd(Animation arg0) {
				// When the spin ends, the loading views are removed, the saved screen is restored,
				// menuReady lets later resumes restore on their own, and music starts. For an
				// unpurchased game, bannerShown makes the next back press close the banner.
				if(!GameSettings.purchased){
					Log.i("ads", "show loading interstitial");
					bannerShown =true;
				}
				loadingIconView.setVisibility(View.GONE);
				loadingTextView.setVisibility(View.GONE);
				restoreMenuState();								
				menuReady = true;
				SoundManager.playMusic(GameSettings.themeId);
			}
		});
		
		loadingIconView.startAnimation(loadingRotateAnim);		
	}

	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * Sets visibility only: the main-menu buttons are shown, and the rate button, level buttons
	 * and stage views are hidden. The level buttons use INVISIBLE rather than GONE, so they keep
	 * their space in the layout. The banner is shown unless the game is purchased.
	 */
	private void showMainMenuViews() {
		playBtBg.setVisibility(View.VISIBLE);	
		optionsBtBg.setVisibility(View.VISIBLE);	
		playButton.setVisibility(View.VISIBLE);	
		optionsButton.setVisibility(View.VISIBLE);	
		rateButtonBg.setVisibility(View.GONE);	
		rateButton.setVisibility(View.GONE);	
		helpButtonBg.setVisibility(View.VISIBLE);
		helpButton.setVisibility(View.VISIBLE);
		moreGameButtonBg.setVisibility(View.VISIBLE);
		moreGameButton.setVisibility(View.VISIBLE);
		lowLevelBtn.setVisibility(View.INVISIBLE);	
		lowMiddleLevelBtn.setVisibility(View.INVISIBLE);
		middleLevelBtn.setVisibility(View.INVISIBLE);
		highLevelBtn.setVisibility(View.INVISIBLE);	
		mainMenuShown = true;
		levelSelectShown = false;
		blackBgOverlay.setVisibility(View.GONE);
		stageLayout.setVisibility(View.GONE);
		stageTitleText.setVisibility(View.GONE);
		stageListContainer.setVisibility(View.GONE);		
		if(!GameSettings.purchased){		
			setAdsVisible(true);
			
		}else{
			setAdsVisible(false);	
		}
	}
	

	/**
	 * Sets both state fields, shows the views and replays the staggered slide-ins. Back,
	 * restoreMenuState and moreOutAnim's end all come here.
	 */
	public void showMainMenu() {
		menuState = DISPLAY_MAIN_MENU;
		menuPage = DISPLAY_MAIN_MENU;

		showMainMenuViews();		

		playBtBg.startAnimation(playInAnim);
		playButton.startAnimation(playInAnim);
		
		optionsBtBg.startAnimation(optionsInAnim);
		optionsButton.startAnimation(optionsInAnim);
		
		helpButtonBg.startAnimation(helpInAnim);
		helpButton.startAnimation(helpInAnim);
		
		moreGameButtonBg.startAnimation(moreInAnim);
		moreGameButton.startAnimation(moreInAnim);
	}

	/**
	 * Hides every main-menu and stage view and shows the four difficulty buttons; the banner
	 * follows the purchase state as on the main menu.
	 */
	private void showLevelButtonViews() {
		mainMenuShown = false;
		levelSelectShown = true;

		lowLevelBtn.setVisibility(View.VISIBLE);	
		lowMiddleLevelBtn.setVisibility(View.VISIBLE);
		middleLevelBtn.setVisibility(View.VISIBLE);
		highLevelBtn.setVisibility(View.VISIBLE);
		if(!GameSettings.purchased){
			setAdsVisible(true);	
		}else{
			setAdsVisible(false);				
		}
		playBtBg.setVisibility(View.GONE);	
		optionsBtBg.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		optionsButton.setVisibility(View.GONE);
		rateButtonBg.setVisibility(View.GONE);		
		rateButton.setVisibility(View.GONE);
		helpButtonBg.setVisibility(View.GONE);		
		helpButton.setVisibility(View.GONE);
		moreGameButtonBg.setVisibility(View.GONE);
		moreGameButton.setVisibility(View.GONE);
		blackBgOverlay.setVisibility(View.GONE);
		stageLayout.setVisibility(View.GONE);
		stageTitleText.setVisibility(View.GONE);
		stageListContainer.setVisibility(View.GONE);
	
	}

	/**
	 * Slides the difficulty buttons in 0, 100, 200 and 300 ms after the call.
	 */
	public void showLevelSelect() {
		menuState = DISPLAY_LEVEL_SELECT;
		menuPage = DISPLAY_LEVEL_SELECT;

		showLevelButtonViews();

		lowLevelBtn.startAnimation(levelBtnSlideIn1);
		lowMiddleLevelBtn.startAnimation(levelBtnSlideIn2);
		middleLevelBtn.startAnimation(levelBtnSlideIn3);
		highLevelBtn.startAnimation(levelBtnSlideIn4);	
	}
	
	

	/**
	 * The stage list is the one page that hides ads whether or not the game is purchased.
	 */
	private void showStageListViews() {
		mainMenuShown = false;
		levelSelectShown = false;
		blackBgOverlay.setVisibility(View.VISIBLE);
		stageLayout.setVisibility(View.VISIBLE);
		stageTitleText.setVisibility(View.VISIBLE);
		stageListContainer.setVisibility(View.VISIBLE);
		lowLevelBtn.setVisibility(View.GONE);	
		lowMiddleLevelBtn.setVisibility(View.GONE);
		middleLevelBtn.setVisibility(View.GONE);
		highLevelBtn.setVisibility(View.GONE);	
		setAdsVisible(false);
		playBtBg.setVisibility(View.GONE);	
		optionsBtBg.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		optionsButton.setVisibility(View.GONE);
		rateButtonBg.setVisibility(View.GONE);		
		rateButton.setVisibility(View.GONE);
		helpButtonBg.setVisibility(View.GONE);		
		helpButton.setVisibility(View.GONE);
		moreGameButtonBg.setVisibility(View.GONE);
		moreGameButton.setVisibility(View.GONE);
	}
	
	/**
	 * A difficulty outside 0 to 2 gets the hard title, but only 3 gets the hard adapter and a
	 * scroll position.
	 */
	public void showStageList() {
		menuState = DISPLAY_STAGE;
		menuPage = DISPLAY_STAGE;	
		showStageListViews();
		stageTitleText.setTypeface(TrafficApp.appTypeface);	
			
		if(GameSettings.difficulty == 0){
			stageTitleText.setText(R.string.level_easy);
		}else if(GameSettings.difficulty == 1){
			stageTitleText.setText(R.string.level_casual);
		}
		else if(GameSettings.difficulty == 2){
			stageTitleText.setText(R.string.level_normal);
		}
		else{
			stageTitleText.setText(R.string.level_hard);
		}
		// Unlocks stage taps. stageClickListener locks them on the first tap, so a second tap
		// cannot launch another game before this list is shown again.
		clickLocked = false;
		if(GameSettings.difficulty == 3){		
			stageList.setAdapter(hardStageAdapter);
		}else{
			stageList.setAdapter(stageAdapter);
		}
		
		// The selection scrolls the list to the row three stages before the stored one. With
		// difficulty 0 and stage 10 it selects position 6, which is stage 7; with difficulty 1 and
		// stage 810 it also selects 6, stage 807. A stored stage outside the band, or one of the
		// band's first three stages, gets no setSelection call.
		if(GameSettings.difficulty == 0){
			if(GameSettings.stage>800||GameSettings.stage<4){
				
			}else{
				stageList.setSelection(GameSettings.stage-4);
				
			}
		}else if(GameSettings.difficulty==1){
			if(GameSettings.stage>1600||GameSettings.stage<804){
				
			}else{
				stageList.setSelection(GameSettings.stage-804);
			}
		}else if(GameSettings.difficulty==2){
			if(GameSettings.stage>2400||GameSettings.stage<1604){
				
			}else{
				stageList.setSelection(GameSettings.stage-1604);
			}
		}else if(GameSettings.difficulty==3){
			// The hard band stops at 3000, in line with HardStageAdapter's 600 rows: stage 3000
			// selects position 596.
			if(GameSettings.stage>3000||GameSettings.stage<2404){
				
			}else{
				stageList.setSelection(GameSettings.stage-2404);
			}
		}		
		
		stageList.setVisibility(View.VISIBLE);
		stageList.setItemsCanFocus(true);
		// The black backdrop fades in and the stage panel grows from the centre; both keep their
		// end state through fillAfter.
		blackBgView.setVisibility(View.VISIBLE);
		blackBgView.startAnimation(blackFadeAnim);		
		stageContainer.setVisibility(View.VISIBLE);
		stageContainer.startAnimation(stageGrowAnim);		
	}
	
	/**
	 * Slides the four difficulty buttons out 100 ms apart and starts hiddenAnim, whose end opens
	 * the stage list. Nothing happens if the buttons have not been looked up yet.
	 */
	public void hideLevelButtons() {
		if(lowLevelBtn!=null){
			lowLevelBtn.startAnimation(levelBtnOut1);
			lowMiddleLevelBtn.startAnimation(levelBtnOut2);
			middleLevelBtn.startAnimation(levelBtnOut3);
			highLevelBtn.startAnimation(levelBtnOut4);	
			hiddenView.startAnimation(hiddenAnim);
		}
	}
	
	/**
	 * Opens the options page: it decodes the option bitmaps, wires the theme choice and the two
	 * sliders, and shows optionSet. Each call attaches new click listeners and gesture detectors,
	 * which replace those from an earlier visit.
	 */
	public void showOptions(){
		menuState = GameMenuActivity.DISPLAY_OPTIONS;
		menuPage = GameMenuActivity.DISPLAY_OPTIONS;
		mainMenuShown = false;
		levelSelectShown = false;

		loadOptionBitmaps() ;
		theme1Icon = (OptionItemView)findViewById(R.id.theme1icon);
		theme2Icon = (OptionItemView)findViewById(R.id.theme2icon);
		theme3Icon = (OptionItemView)findViewById(R.id.theme3icon);
		theme4Icon = (OptionItemView)findViewById(R.id.theme4icon);
		theme1Border = (OptionItemView)findViewById(R.id.theme1boder);
		theme2Border = (OptionItemView)findViewById(R.id.theme2boder);
		theme3Border = (OptionItemView)findViewById(R.id.theme3boder);
		theme4Border = (OptionItemView)findViewById(R.id.theme4boder);
		
		theme1Icon.setBitmap(theme1Bitmap) ;
		theme2Icon.setBitmap(theme2Bitmap) ;
		theme3Icon.setBitmap(theme3Bitmap) ;
		theme4Icon.setBitmap(theme4Bitmap) ;
		
		theme1Border.setBitmap(themeBorderBitmap);
		theme2Border.setBitmap(themeBorderBitmap);
		theme3Border.setBitmap(themeBorderBitmap);
		theme4Border.setBitmap(themeBorderBitmap);
		
		// Each theme tap shows only its own border, stores themeId 1 to 4 and plays the button
		// sound; saveSettings writes the value out on back or pause.
		theme1Icon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				theme1Border.setVisibility(View.VISIBLE);
				theme2Border.setVisibility(View.INVISIBLE);
				theme3Border.setVisibility(View.INVISIBLE);
				theme4Border.setVisibility(View.INVISIBLE);
				GameSettings.themeId = 1;
				SoundManager.playSound(R.raw.button);
			}
		});
		theme2Icon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				theme1Border.setVisibility(View.INVISIBLE);
				theme2Border.setVisibility(View.VISIBLE);
				theme3Border.setVisibility(View.INVISIBLE);
				theme4Border.setVisibility(View.INVISIBLE);
				GameSettings.themeId = 2;
				SoundManager.playSound(R.raw.button);
			}
		});
		theme3Icon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				theme1Border.setVisibility(View.INVISIBLE);
				theme2Border.setVisibility(View.INVISIBLE);
				theme3Border.setVisibility(View.VISIBLE);
				theme4Border.setVisibility(View.INVISIBLE);	
				GameSettings.themeId = 3;
				SoundManager.playSound(R.raw.button);
			}
		});
		theme4Icon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				theme1Border.setVisibility(View.INVISIBLE);
				theme2Border.setVisibility(View.INVISIBLE);
				theme3Border.setVisibility(View.INVISIBLE);
				theme4Border.setVisibility(View.VISIBLE);
				GameSettings.themeId =4;
				SoundManager.playSound(R.raw.button);
			}
		});
		
		// Marks the stored theme on opening; a themeId outside 1 to 4 leaves the borders as they
		// were.
		if(GameSettings.themeId ==1){
			theme1Border.setVisibility(View.VISIBLE);
			theme2Border.setVisibility(View.INVISIBLE);
			theme3Border.setVisibility(View.INVISIBLE);
			theme4Border.setVisibility(View.INVISIBLE);
		}else if(GameSettings.themeId==2){
			theme1Border.setVisibility(View.INVISIBLE);
			theme2Border.setVisibility(View.VISIBLE);
			theme3Border.setVisibility(View.INVISIBLE);
			theme4Border.setVisibility(View.INVISIBLE);
		}else if(GameSettings.themeId ==3){
			theme1Border.setVisibility(View.INVISIBLE);
			theme2Border.setVisibility(View.INVISIBLE);
			theme3Border.setVisibility(View.VISIBLE);
			theme4Border.setVisibility(View.INVISIBLE);
		}else if(GameSettings.themeId==4){
			theme1Border.setVisibility(View.INVISIBLE);
			theme2Border.setVisibility(View.INVISIBLE);
			theme3Border.setVisibility(View.INVISIBLE);
			theme4Border.setVisibility(View.VISIBLE);
		}		
		
		musicCircle = (CircleView)findViewById(R.id.musicCircle);
		alarmCircle =(CircleView)findViewById(R.id.alarmCircle);
		
		musicCircle.setBitmap(circleBitmap);
		alarmCircle.setBitmap(circleBitmap);
		
		musicGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {			
				
			public boolean onSingleTapUp(MotionEvent e) {				
				return false;
			}
			
			
			public void onShowPress(MotionEvent e) {
				
			}
			
		
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// GestureDetector gives distanceX as the previous x minus the current x, so its
				// negation is the finger's movement, positive to the right.
				float scrollX = -distanceX;

				// The knob is height wide and must stay inside width. A step that would cross
				// either end is dropped whole, not clamped: with width 300 and height 60, offsetX
				// ranges from 0 to 240, and at 230 a step of +20 is ignored, leaving the knob 10
				// short of the end.
				if ((musicCircle.offsetX + scrollX < 0) || (musicCircle.offsetX + musicCircle.height + scrollX > musicCircle.width))
					return false;
					
				musicCircle.offsetX += scrollX;
				// The stored volume is offsetX over the full width, so with those numbers it tops
				// out at 240/300 = 0.8, never 1. applyVolume puts it to use at once.
				GameSettings.musicX = musicCircle.offsetX / musicCircle.width;
				musicCircle.ratio = GameSettings.musicX;
				SoundManager.applyVolume();
				musicCircle.invalidate();				
				return false;
			}
			
			
			public void onLongPress(MotionEvent e) {
				
			}
			
			
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
			
				return false;
			}
			
			
			// onDown returns false, so the detector does not claim the gesture.
			// setLongClickable(true) below makes the view's own touch handling accept the down
			// event, so the move events still arrive here.
			public boolean onDown(MotionEvent e) {
				
				return false;
			}
		});


		musicCircle.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {		
				return musicGestureDetector.onTouchEvent(event);				
			}
		});		

		musicCircle.setLongClickable(true);
		
		// Works like the music slider with the same bounds, but the value goes only to
		// GameSettings.alarmX with no volume update, and its callbacks report true.
		alarmGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
						
			public boolean onSingleTapUp(MotionEvent e) {				
				return true;
			}
			
		
			public void onShowPress(MotionEvent e) {
				
			}
			
			
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				float scrollX = -distanceX;

				if ((alarmCircle.offsetX + scrollX < 0) || (alarmCircle.offsetX + alarmCircle.height + scrollX > alarmCircle.width))
					return true;
					
				alarmCircle.offsetX += scrollX;
				GameSettings.alarmX = alarmCircle.offsetX / alarmCircle.width;
				alarmCircle.ratio = GameSettings.alarmX;
				alarmCircle.invalidate();				
				return true;
			}

			
			public void onLongPress(MotionEvent e) {
				
			}
			
			
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
				return true;
			}
			
			public boolean onDown(MotionEvent e) {
				
				return false;
			}
		});

		alarmCircle.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
			
				return alarmGestureDetector.onTouchEvent(event);				
			}
		});		
		alarmCircle.setLongClickable(true);		
		// Each circle starts from its stored ratio.
		musicCircle.ratio = GameSettings.musicX;
		alarmCircle.ratio = GameSettings.alarmX;
		
		// optionSet becomes visible here and is hidden again by recycleOptionBitmaps; ads stay
		// hidden on this page.
		optionSetLayout = (RelativeLayout)findViewById(R.id.optionSet);
		optionSetLayout.setVisibility(View.VISIBLE);
		setAdsVisible(false);
	}
		
	/**
	 * Decodes the option images only when they are missing or recycled, because leaving options
	 * with back recycles them and a later visit must decode them again. Only the circle and the
	 * border use the RGB_565 options.
	 */
	public void loadOptionBitmaps() {		
		if(circleBitmap == null || circleBitmap.isRecycled())
			circleBitmap =  BitmapFactory.decodeResource(resources, R.drawable.circle, decodeOptions);	
		
		if(theme1Bitmap == null || theme1Bitmap.isRecycled())
			theme1Bitmap =  BitmapFactory.decodeResource(resources, R.drawable.theme1);	
		
		if(theme2Bitmap == null || theme2Bitmap.isRecycled())
			theme2Bitmap =  BitmapFactory.decodeResource(resources, R.drawable.theme2);	
		
		if(theme3Bitmap == null || theme3Bitmap.isRecycled())
			theme3Bitmap =  BitmapFactory.decodeResource(resources, R.drawable.theme3);	
		
		if(theme4Bitmap == null || theme4Bitmap.isRecycled())
			theme4Bitmap =  BitmapFactory.decodeResource(resources, R.drawable.theme4);	
		if(themeBorderBitmap == null || themeBorderBitmap.isRecycled())
			themeBorderBitmap =  BitmapFactory.decodeResource(resources, R.drawable.theme_boder, decodeOptions);

	}
	
	/**
	 * Runs on back from options: it saves settings, hides the page, then frees the six option
	 * bitmaps and nulls them so loadOptionBitmaps decodes them next time. System.gc only requests
	 * a collection.
	 */
	public void recycleOptionBitmaps() {
		GameSettings.saveSettings();
		optionSetLayout.setVisibility(View.GONE);
		if(circleBitmap !=null && !circleBitmap.isRecycled()){
			circleBitmap.recycle();
			circleBitmap=null;
		}
		if(theme1Bitmap!=null && !theme1Bitmap.isRecycled()){
			theme1Bitmap.recycle();
			theme1Bitmap=null;
		}
		if(theme2Bitmap!=null && !theme2Bitmap.isRecycled()){
			theme2Bitmap.recycle();
			theme2Bitmap=null;
		}
		if(theme3Bitmap!=null && !theme3Bitmap.isRecycled()){
			theme3Bitmap.recycle();
			theme3Bitmap=null;
		}
		if(theme4Bitmap!=null && !theme4Bitmap.isRecycled()){
			theme4Bitmap.recycle();
			theme4Bitmap=null;
		}
		if(themeBorderBitmap !=null && !themeBorderBitmap.isRecycled()){
			themeBorderBitmap.recycle();
			themeBorderBitmap = null;
		}	
		System.gc();		
	}	
	/**
	 * Scales against a 480 by 800 design screen. On a 720 by 1280 display, widthScale is 1.5 and
	 * heightScale 1.6; uniformScale takes the smaller, 1.5, so anything sized with it keeps its
	 * proportions and fits in both directions.
	 */
	public void computeScreenMetrics() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		screenHeightPx = dm.heightPixels;
		screenWidthPx = dm.widthPixels;
		widthScale = screenWidthPx / 480f;		
		heightScale = screenHeightPx / 800f;
		if (widthScale > heightScale )
			uniformScale = heightScale;
		else
			uniformScale = widthScale;		
	}
	
	public void listViewResolution(View view) {
	}
	
	/**
	 * Rewrites the layout params of nearly every view from the design numbers. Widths and left or
	 * right margins use widthScale; heights and top or bottom margins use heightScale. The options
	 * views are sized here too, although they stay hidden until showOptions.
	 */
	public void layoutViews(){			
		computeScreenMetrics();
		
		
		// The loading views are null unless showLoading ran first.
		if(loadingIconView!=null){
			RelativeLayout.LayoutParams loadIconParams = (RelativeLayout.LayoutParams)loadingIconView.getLayoutParams();
			loadIconParams.width = (int)(loadingIconBaseWidth * widthScale);
			loadIconParams.height = (int)(loadingIconBaseHeight*heightScale);			
		}
		if(loadingTextView!=null){	
			loadingTextView = (MenuView)findViewById(R.id.loadingText) ;
			RelativeLayout.LayoutParams loadTextParams = (RelativeLayout.LayoutParams)loadingTextView.getLayoutParams();		
			loadTextParams.width = (int)(loadingTextBaseWidth * widthScale);
			loadTextParams.height = (int)(loadingTextBaseHeight*heightScale);			
		}
		
		// On a 720 by 1280 display, 330 by 70 becomes 495 by 112, and the top margin 255 becomes
		// 408.
		RelativeLayout.LayoutParams playBtBgParams = (RelativeLayout.LayoutParams)playBtBg.getLayoutParams();
		playBtBgParams.width = (int)(playBtBgWidth * widthScale);
		playBtBgParams.height = (int)(playBtBgHeight * heightScale);
		playBtBgParams.topMargin = (int)(playBtBgTopMargin * heightScale);
		
		RelativeLayout.LayoutParams optionsBtBgParams = (RelativeLayout.LayoutParams)optionsBtBg.getLayoutParams();
		optionsBtBgParams.width = (int)(optionsBtBgWidth * widthScale);
		optionsBtBgParams.height = (int)(optionsBtBgHeight * heightScale);
		optionsBtBgParams.topMargin  = (int)(optionsBtBgTopMargin * heightScale);
		optionsBtBgParams.rightMargin = (int)(optionsBtBgRightMargin * widthScale);		
		
		RelativeLayout.LayoutParams rateBtBgParams = (RelativeLayout.LayoutParams)rateButtonBg.getLayoutParams();
		rateBtBgParams.width =(int)(rateBtBgWidth * widthScale);
		rateBtBgParams.height = (int)( rateBtBgHeight * heightScale);	
		rateBtBgParams.topMargin = (int)(rateBtBgTopMargin * heightScale);
		rateBtBgParams.rightMargin = (int)(rateBtBgRightMargin * widthScale);	
		
		RelativeLayout.LayoutParams helpBtBgParams = (RelativeLayout.LayoutParams)helpButtonBg.getLayoutParams();
		helpBtBgParams.width = (int)(helpBtBgWidth * widthScale);
		helpBtBgParams.height = (int)(helpBtBgHeight * heightScale);		
		helpBtBgParams.topMargin = (int)(helpBtBgTopMargin * heightScale);
		helpBtBgParams.rightMargin = (int)(helpBtBgRightMargin * widthScale);	
		
		RelativeLayout.LayoutParams moreBtBgParams = (RelativeLayout.LayoutParams)moreGameButtonBg.getLayoutParams();
		moreBtBgParams.width = (int)(moreBtBgWidth * widthScale);
		moreBtBgParams.height = (int)(moreBtBgHeight * heightScale);		
		moreBtBgParams.topMargin = (int)(moreBtBgTopMargin * heightScale);
		moreBtBgParams.rightMargin = (int)(moreBtBgRightMargin * widthScale);			
		
		RelativeLayout.LayoutParams playBtParams  = (RelativeLayout.LayoutParams)playButton.getLayoutParams();
		playBtParams.width = (int)(playBtWidth * widthScale);
		playBtParams.height = (int)(playBtHeight * heightScale);	
		playBtParams.bottomMargin = (int)(playBtBottomMargin * heightScale);
		playBtParams.leftMargin = (int)(playBtLeftMargin * widthScale);
		
		
		RelativeLayout.LayoutParams optionsBtParams = (RelativeLayout.LayoutParams)optionsButton.getLayoutParams();
		optionsBtParams.width = (int)(optionsBtWidth * widthScale);
		optionsBtParams.height = (int)(optionsBtHeight * heightScale);	
		optionsBtParams.bottomMargin = (int)(optionsBtBottomMargin * heightScale);
		optionsBtParams.leftMargin = (int)(optionsBtLeftMargin * widthScale);
		
		RelativeLayout.LayoutParams rateBtParams = (RelativeLayout.LayoutParams)rateButton.getLayoutParams();
		rateBtParams.width = (int)(rateBtWidth * widthScale);
		rateBtParams.height = (int)(rateBtHeight * heightScale);	
		rateBtParams.bottomMargin = (int)(rateBtBottomMargin* heightScale);
		rateBtParams.leftMargin = (int)(rateBtLeftMargin * widthScale);
		
		RelativeLayout.LayoutParams helpBtParams = (RelativeLayout.LayoutParams)helpButton.getLayoutParams();
		helpBtParams.width = (int)(helpBtWidth * widthScale);
		helpBtParams.height = (int)(helpBtHeight * heightScale);	
		helpBtParams.bottomMargin = (int)(helpBtBottomMargin * heightScale);
		helpBtParams.leftMargin = (int)(helpBtLeftMargin * widthScale);
		
		RelativeLayout.LayoutParams moreBtParams = (RelativeLayout.LayoutParams)moreGameButton.getLayoutParams();
		moreBtParams.width = (int)(moreBtWidth * widthScale);
		moreBtParams.height = (int)(moreBtHeight * heightScale);	
		moreBtParams.bottomMargin = (int)(moreBtBottomMargin * heightScale);
		moreBtParams.leftMargin = (int)(moreBtLeftMargin * widthScale);
			
		// The difficulty buttons take the sizes of the play, options, help and more backgrounds in
		// that order, so each sits where a menu button sat. Width and height use uniformScale: 330
		// by 70 gives 495 by 105 at 720 by 1280, keeping the shape, while the top margin still
		// uses heightScale and matches playBtBg at 408.
		RelativeLayout.LayoutParams lowLevelParams = (RelativeLayout.LayoutParams) lowLevelBtn.getLayoutParams();
		lowLevelParams.width = (int)(playBtBgWidth*uniformScale);
		lowLevelParams.height = (int)(playBtBgHeight*uniformScale);
		lowLevelParams.topMargin = (int)(playBtBgTopMargin * heightScale);
		lowLevelBtn.setPadding( (int)(lowLevelPaddingLeft * uniformScale),0, 0, 0);
		// Text sizes are set in raw pixels scaled by uniformScale, so 30 design units become 45 px
		// on that screen.
		lowLevelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowLevelTextSize* uniformScale);
		
		RelativeLayout.LayoutParams lowMiddleLevelParams =(RelativeLayout.LayoutParams) lowMiddleLevelBtn.getLayoutParams();
		lowMiddleLevelParams.width = (int)(optionsBtBgWidth*uniformScale);
		lowMiddleLevelParams.height = (int)(optionsBtBgHeight*uniformScale);
		lowMiddleLevelParams.rightMargin = (int)(optionsBtBgRightMargin*uniformScale);
		lowMiddleLevelParams.topMargin = (int)(optionsBtBgTopMargin*heightScale);
		lowMiddleLevelBtn.setPadding( (int)(lowMiddleLevelPaddingLeft * uniformScale),0, 0, 0);
		lowMiddleLevelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, levelTextSize* uniformScale);
		
		RelativeLayout.LayoutParams middleLevelParams = (RelativeLayout.LayoutParams) middleLevelBtn.getLayoutParams();
		middleLevelParams.width = (int)(helpBtBgWidth*uniformScale);
		middleLevelParams.height = (int)(helpBtBgHeight*uniformScale);
		middleLevelParams.rightMargin =  (int)(helpBtBgRightMargin*uniformScale);
		middleLevelParams.topMargin = (int)(helpBtBgTopMargin*heightScale);
		middleLevelBtn.setPadding( (int)(middleLevelPaddingLeft * uniformScale),0, 0, 0);
		middleLevelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, levelTextSize* uniformScale);
		
		RelativeLayout.LayoutParams highLevelParams = (RelativeLayout.LayoutParams) highLevelBtn.getLayoutParams();
		highLevelParams.width = (int)(moreBtBgWidth * uniformScale);
		highLevelParams.height = (int)(moreBtBgHeight*uniformScale);
		highLevelParams.rightMargin =  (int)(moreBtBgRightMargin*uniformScale);
		highLevelParams.topMargin = (int)(moreBtBgTopMargin*heightScale);
		highLevelBtn.setPadding( (int)(highLevelPaddingLeft * uniformScale),0, 0, 0);
		highLevelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, highLevelTextSize * uniformScale);
		
		stageTitleText = (TextView)findViewById(R.id.title);
		
		RelativeLayout.LayoutParams stageTitleParams = (RelativeLayout.LayoutParams)stageTitleText.getLayoutParams();
		stageTitleParams.width = (int)(titleWidth*widthScale);
		stageTitleParams.height = (int)(titleHeight*heightScale);
		stageTitleParams.topMargin = (int)(titleTopMargin*heightScale);

		// Title text 38 becomes 57 px at a uniformScale of 1.5.
		stageTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize* uniformScale);
		
		// The list's height is left to the layout; only its width, margins and row gap are scaled.
		// The gap 8 becomes 12 px at a heightScale of 1.6.
		RelativeLayout.LayoutParams stageListParams = (RelativeLayout.LayoutParams) stageList.getLayoutParams();
		stageListParams.width = (int)(stageItemWidth*widthScale);
		stageListParams.bottomMargin = (int)(stageListBottomMargin*heightScale);
		stageListParams.topMargin = (int)(stageListTopMargin*heightScale);
		stageList.setDividerHeight((int)(stageListDividerHeight*heightScale));
		
		// The music and alarm rows are laid out from icon, track and line sizes; the track width
		// 375 is the CircleView space the sliders move in.
		musicIcon = findViewById(R.id.musicIcon);
		RelativeLayout.LayoutParams musicIconParams = (RelativeLayout.LayoutParams) musicIcon.getLayoutParams();
		musicIconParams.width = (int)(musicIconWidth*widthScale);
		musicIconParams.height =  (int)(musicIconHeight*heightScale);
		musicIconParams.leftMargin = (int)(musicIconLeftMargin*widthScale);
		musicIconParams.topMargin = (int)(musicIconTopMargin*heightScale);
		
		musicRect = (RelativeLayout)findViewById(R.id.musicRect);
		RelativeLayout.LayoutParams musicRectParams = (RelativeLayout.LayoutParams) musicRect.getLayoutParams();
		musicRectParams.width = (int)(musicRectWidth*widthScale);
		musicRectParams.height = (int)(musicRectHeight*heightScale);
		musicRectParams.rightMargin = (int)(musicRectRightMargin*widthScale);
		musicRectParams.topMargin = (int)(musicRectTopMargin*heightScale);
		
		musicLine = findViewById(R.id.musicLine);
		RelativeLayout.LayoutParams musicLineParams = (RelativeLayout.LayoutParams) musicLine.getLayoutParams();
		musicLineParams.width = (int)(musicLineWidth*widthScale);
		musicLineParams.height = (int)(musicLineHeight*heightScale);
		
		alarmIcon =findViewById(R.id.alarmIcon);	
		RelativeLayout.LayoutParams alarmIconParams = (RelativeLayout.LayoutParams) alarmIcon.getLayoutParams();
		alarmIconParams.width = (int)(alarmIconWidth*widthScale);
		alarmIconParams.height = (int)(alarmIconHeight*heightScale);
		alarmIconParams.topMargin = (int)(alarmIconTopMargin*heightScale);
		
		alarmRect = (RelativeLayout)findViewById(R.id.alarmRect);
		RelativeLayout.LayoutParams alarmRectParams = (RelativeLayout.LayoutParams) alarmRect.getLayoutParams();
		alarmRectParams.width = (int)(alarmRectWidth*widthScale);
		alarmRectParams.height = (int)(alarmRectHeight*heightScale);
		alarmRectParams.topMargin = (int)(alarmRectTopMargin*heightScale);
		
		alarmLine = findViewById(R.id.alarmLine);
		RelativeLayout.LayoutParams alarmLineParams = (RelativeLayout.LayoutParams) alarmLine.getLayoutParams();
		alarmLineParams.width = (int)(alarmLineWidth*widthScale);
		alarmLineParams.height = (int)(alarmLineHeight*heightScale);	
		
		themeTextView = findViewById(R.id.themeText);
		RelativeLayout.LayoutParams themeTextParams = (RelativeLayout.LayoutParams) themeTextView.getLayoutParams();
		themeTextParams.width = (int)(themeTextWidth*widthScale);
		themeTextParams.height = (int)(themeTextHeight*heightScale);
		themeTextParams.leftMargin = (int)(themeTextLeftMargin*widthScale);
		themeTextParams.topMargin = (int)(themeTextTopMargin*heightScale);
		
		// Theme icons sit inside slightly larger borders, 220 by 142 within 240 by 162, so a
		// visible border frames its icon.
		theme1RelativeLayout = (RelativeLayout)findViewById(R.id.theme1RL);
		RelativeLayout.LayoutParams theme1LayoutParams = (RelativeLayout.LayoutParams) theme1RelativeLayout.getLayoutParams();
		theme1LayoutParams.leftMargin = (int)(theme1LeftMargin*widthScale);
		theme1LayoutParams.topMargin = (int)(theme1TopMargin*heightScale);
		
		RelativeLayout.LayoutParams theme1BorderParams = (RelativeLayout.LayoutParams) theme1Border.getLayoutParams();
		theme1BorderParams.width= (int)(themeBorderWidth*widthScale);
		theme1BorderParams.height = (int)(themeBorderHeight*heightScale);
		
		RelativeLayout.LayoutParams theme1IconParams = (RelativeLayout.LayoutParams) theme1Icon.getLayoutParams();
		theme1IconParams.width = (int)(themeIconWidth*widthScale);
		theme1IconParams.height = (int)(themeIconHeight*heightScale);
		
		theme2RelativeLayout = (RelativeLayout)findViewById(R.id.theme2RL);
		RelativeLayout.LayoutParams theme2LayoutParams = (RelativeLayout.LayoutParams) theme2RelativeLayout.getLayoutParams();
		theme2LayoutParams.rightMargin= (int)(theme2RightMargin*widthScale);
		
		RelativeLayout.LayoutParams theme2BorderParams = (RelativeLayout.LayoutParams) theme2Border.getLayoutParams();
		theme2BorderParams.width= (int)(themeBorderWidth*widthScale);
		theme2BorderParams.height = (int)(themeBorderHeight*heightScale);
		
		RelativeLayout.LayoutParams theme2IconParams = (RelativeLayout.LayoutParams) theme2Icon.getLayoutParams();
		theme2IconParams.width = (int)(themeIconWidth*widthScale);
		theme2IconParams.height = (int)(themeIconHeight*heightScale);
		
		theme3RelativeLayout = (RelativeLayout)findViewById(R.id.theme3RL);
		RelativeLayout.LayoutParams theme3LayoutParams = (RelativeLayout.LayoutParams) theme3RelativeLayout.getLayoutParams();
		theme3LayoutParams.topMargin= (int)(theme3TopMargin*widthScale);
		
		RelativeLayout.LayoutParams theme3BorderParams = (RelativeLayout.LayoutParams) theme3Border.getLayoutParams();
		theme3BorderParams.width= (int)(themeBorderWidth*widthScale);
		theme3BorderParams.height = (int)(themeBorderHeight*heightScale);
		
		RelativeLayout.LayoutParams theme3IconParams = (RelativeLayout.LayoutParams) theme3Icon.getLayoutParams();
		theme3IconParams.width = (int)(themeIconWidth*widthScale);
		theme3IconParams.height = (int)(themeIconHeight*heightScale);
		
		RelativeLayout.LayoutParams theme4BorderParams = (RelativeLayout.LayoutParams) theme4Border.getLayoutParams();
		theme4BorderParams.width= (int)(themeBorderWidth*widthScale);
		theme4BorderParams.height = (int)(themeBorderHeight*heightScale);
		
		RelativeLayout.LayoutParams theme4IconParams = (RelativeLayout.LayoutParams) theme4Icon.getLayoutParams();
		theme4IconParams.width = (int)(themeIconWidth*widthScale);
		theme4IconParams.height = (int)(themeIconHeight*heightScale);		
	}

	// Constants ---------------------------------------------------------------------------------------------
	public static int menuState = GameMenuActivity.DISPLAY_MAIN_MENU;
	/**
	 * Static flags for whether the main menu or level select is showing; the view-switch helpers
	 * and the store-launch error paths set them.
	 */
	public static boolean mainMenuShown = false, levelSelectShown = false;

	/**
	 * Message codes sent by the button views to menuHandler; the casual code is 9, out of
	 * sequence, and MSG_MORE_GAME is 10, further down.
	 */
	private static final int MSG_SHOW_LEVEL_SELECT = 1;
	private static final int MSG_SHOW_OPTIONS = 2;
	private static final int MSG_RATE = 3;
	private static final int MSG_ACTIVE_LOW = 4;
	private static final int MSG_ACTIVE_CASUAL = 9;
	private static final int MSG_ACTIVE_MIDDLE = 5;
	private static final int MSG_ACTIVE_HIGH = 6;
	private static final int MSG_ACTIVE_TRAFFIC_COURSE = 7;
	private static final int MSG_PURCHASE = 8;

	/**
	 * Screen codes shared by menuState and menuPage and saved through GameSettings.setDisplay, so
	 * their values must stay fixed for a stored screen to come back.
	 */
	public static final int DISPLAY_MAIN_MENU = 1;
	public static final int DISPLAY_LEVEL_SELECT = 2;	
	public static final int DISPLAY_STAGE = 3;	
	public static final int DISPLAY_OPTIONS = 4;

	/**
	 * Values of pendingAction read when moreOutAnim ends; ACTION_NONE brings the main menu back.
	 */
	private static final int ACTION_NONE = 0;
	private static final int ACTION_SHOW_LEVEL_SELECT = 1;
	private static final int ACTION_SHOW_OPTIONS = 2;	
	private static final int ACTION_SHOW_TRAFFIC_COURSE = 3;	
	
	private static final int MSG_MORE_GAME = 10;
	

	// private specific variables
	private static boolean exitRequested = false;
	/**
	 * Shared by every button view; each new activity instance replaces it in initViews.
	 */
	private static Handler menuHandler;
	
	/**
	 * True on a fresh start so the loading animation runs; a recreated activity reads false from
	 * its bundle.
	 */
	private boolean loadingNeeded = true;
	/**
	 * Next step chosen by a menu message and carried out when moreOutAnim ends.
	 */
	private int pendingAction = ACTION_NONE;	
	/**
	 * Set by a stage tap; it makes onStop recycle the menu bitmaps and onRestart reload them.
	 */
	private boolean returnFromGame = false;
	/**
	 * Blocks further stage taps after the first until showStageList runs again.
	 */
	private boolean clickLocked = false;
	private Bitmap circleBitmap,theme1Bitmap,theme2Bitmap,theme3Bitmap,theme4Bitmap,themeBorderBitmap;	
	private RelativeLayout optionSetLayout;

	private OptionItemView theme1Icon,theme2Icon,theme3Icon,theme4Icon,theme1Border,theme2Border,theme3Border,theme4Border;
	private View musicIcon,musicLine,alarmIcon;
	private RelativeLayout musicRect;

	// Helper Classes ----------------------------------------------------------------------------------------
	static class ViewHolder {
		/**
		 * Row views cached in the row's tag so a recycled row is rebound without lookups;
		 * stageIndex is refreshed on every bind and read by stageClickListener.
		 */
		TextView stageText;
		TextView moveText;
		TextView timeText;
		ExampleView exampleView;
		ItemBg itemBg;
		int stageIndex;
	}

	class HardStageAdapter extends BaseAdapter {
		/**
		 * 600 rows: stages 2401 to 3000 when difficulty is 3.
		 */
		private int itemCount = 600;
		private LayoutInflater inflater;
		private int layoutResId;
		private Context context;

		public HardStageAdapter(Context context, int layoutResId) { 
			this.layoutResId = layoutResId;
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return itemCount;
		}

		/**
		 * Rows carry no item objects and no ids; clicks use the holder's stageIndex instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a row only when no recycled view is passed in; only then are the shared bitmaps
		 * set and the sizes scaled, since a recycled row already has them. Every call rebinds the
		 * stage number, best moves, best time and click listener.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;

			if (view == null) {
				view = inflater.inflate(layoutResId, null);
				holder = new ViewHolder(); 
				holder.exampleView = (ExampleView)view.findViewById(R.id.example);
				holder.stageText = (TextView)view.findViewById(R.id.stageTextView);
				holder.moveText = (TextView)view.findViewById(R.id.moveTextView);
				holder.timeText = (TextView)view.findViewById(R.id.timeTextView);
				holder.itemBg = (ItemBg)view.findViewById(R.id.bg);
				holder.exampleView.setBitmap(stageExampleBitmap);
				holder.itemBg.setBitmap(itemBgBitmap);
				view.setTag(holder);
				view.setId(position);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemBg.getLayoutParams();
				params.width = (int)(stageItemWidth * widthScale);
				params.height = (int)(stageItemHeight * heightScale);	
			
				
				RelativeLayout.LayoutParams exampleBgParams  = (RelativeLayout.LayoutParams) view.findViewById(R.id.exampleBg).getLayoutParams();
				exampleBgParams.width = (int)(exampleBgWidth*widthScale);
				exampleBgParams.height = (int)(exampleBgHeight*heightScale);
				exampleBgParams.leftMargin = (int)(exampleBgLeftMargin*widthScale);
				exampleBgParams.topMargin = (int)(exampleBgTopMargin*heightScale);
				
				
				RelativeLayout.LayoutParams numParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.num).getLayoutParams();
				numParams.width = (int)(numWidth*widthScale);
				numParams.height = (int)(numHeight*heightScale);
				numParams.rightMargin = (int)(numRightMargin*widthScale);
				numParams.topMargin = (int)(numTopMargin*heightScale);
				
				RelativeLayout.LayoutParams numBg2Params = (RelativeLayout.LayoutParams) view.findViewById(R.id.numBg2).getLayoutParams();
				numBg2Params.width = (int)(numBg2Width*widthScale);
				numBg2Params.height = (int)(numBg2Height*heightScale);
				
				RelativeLayout.LayoutParams stageTextViewParams = (RelativeLayout.LayoutParams) holder.stageText.getLayoutParams();
				stageTextViewParams.width = (int)(stageTextWidth*widthScale);
				stageTextViewParams.height = (int)(stageTextHeight*heightScale);
				stageTextViewParams.leftMargin = (int)(stageTextLeftMargin*widthScale);
				stageTextViewParams.topMargin = (int)(stageTextTopMargin*heightScale);
				holder.stageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stageTextSize * uniformScale);
				
				RelativeLayout.LayoutParams moveTextViewParams = (RelativeLayout.LayoutParams) holder.moveText.getLayoutParams();
				moveTextViewParams.width = (int)(moveTextWidth*widthScale);
				moveTextViewParams.height = (int)(moveTextHeight*heightScale);
				moveTextViewParams.leftMargin = (int)(moveTextLeftMargin*widthScale);
				moveTextViewParams.bottomMargin = (int)(moveTextBottomMargin*heightScale);
				holder.moveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, moveTextSize* uniformScale);
				
				RelativeLayout.LayoutParams timeTextViewParams = (RelativeLayout.LayoutParams) holder.timeText.getLayoutParams();
				timeTextViewParams.width = (int)(timeTextWidth*widthScale);
				timeTextViewParams.height = (int)(timeTextHeight*heightScale);
				timeTextViewParams.bottomMargin = (int)(timeTextBottomMargin*heightScale);
				timeTextViewParams.rightMargin = (int)(timeTextRightMargin*widthScale);
				holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize* uniformScale);
			
			} else {
				holder = (ViewHolder) view.getTag();
			}


			// The multiplier stays 800 while this list holds only 600 rows. With difficulty 3 it
			// therefore shows stages 2401 to 3000, the same range showStageList accepts for the
			// hard band.
			int stageIndex = position + 1 + GameSettings.difficulty * 800;
			holder.stageIndex = stageIndex;
			holder.exampleView.selectIndex(stageIndex);

			holder.stageText.setText(context.getResources().getString(R.string.menu_stage) + "  " + stageIndex);
			holder.stageText.setTypeface(TrafficApp.appTypeface);

			// -1 from getMove means no stored result and is shown as dashes.
			int moves = GameSettings.getMove(stageIndex);
			if (moves == -1)
				holder.moveText.setText(context.getResources().getString(R.string.menu_moves) + "  - -");
			else
				holder.moveText.setText(context.getResources().getString(R.string.menu_moves) + "  " + moves);
			holder.moveText.setTypeface(TrafficApp.appTypeface);

			// The stored time is read as digit pairs. If the first pair is not 00, the first two
			// pairs are shown; otherwise, if the second pair is not 00, the second and third are
			// shown; otherwise the third and fourth. So 01234567 shows 01:23, 00123456 shows 12:34
			// and 00003045 shows 30:45. The string must hold at least 4, 6 or 8 characters for
			// those three cases.
			String time = GameSettings.getTime(stageIndex);
		if (time.equals("-1")) {
				holder.timeText.setText(context.getResources().getString(R.string.menu_time) + "  - -");
			} else {
				if(!time.startsWith("00")){
					holder.timeText.setText(context.getResources().getString(R.string.menu_time) + "  " + time.charAt(0) + time.charAt(1) + ":" + time.charAt(2) + time.charAt(3));
				}else{
					if(!time.startsWith("00", 2)){
						holder.timeText.setText(context.getResources().getString(R.string.menu_time) + "  " + time.charAt(2) + time.charAt(3) + ":" + time.charAt(4) + time.charAt(5));	
					}else{
						holder.timeText.setText(context.getResources().getString(R.string.menu_time) + "  " + time.charAt(4) + time.charAt(5) + ":" + time.charAt(6) + time.charAt(7));
					}
				}					
			}
			holder.timeText.setTypeface(TrafficApp.appTypeface);

			// One shared listener serves every row; it finds the stage through the row's tag.
			view.setOnClickListener(stageClickListener);
			return view;
		}
	}




	/**
	 * List for the bands of 800 stages selected by difficulty 0 to 2.
	 */
	class StageAdapter extends BaseAdapter {
		/**
		 * 800 stages per band; getView also uses this count as the band multiplier.
		 */
		private int itemCount = 800;
		private LayoutInflater inflater;
		private int layoutResId;
		private Context context;

		public StageAdapter(Context context, int layoutResId) { 
			this.layoutResId = layoutResId;
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return itemCount;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Same row building as in the hard list: scaled once at inflate time, rebound on every
		 * call.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;

			if (view == null) {
				view = inflater.inflate(layoutResId, null);
				holder = new ViewHolder(); 
				holder.exampleView = (ExampleView)view.findViewById(R.id.example);
				holder.stageText = (TextView)view.findViewById(R.id.stageTextView);
				holder.moveText = (TextView)view.findViewById(R.id.moveTextView);
				holder.timeText = (TextView)view.findViewById(R.id.timeTextView);
				holder.itemBg = (ItemBg)view.findViewById(R.id.bg);
				holder.exampleView.setBitmap(stageExampleBitmap);
				holder.itemBg.setBitmap(itemBgBitmap);
				view.setTag(holder);
				view.setId(position);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemBg.getLayoutParams();
				params.width = (int)(stageItemWidth * widthScale);
				params.height = (int)(stageItemHeight * heightScale);														
				
				RelativeLayout.LayoutParams exampleBgParams  = (RelativeLayout.LayoutParams) view.findViewById(R.id.exampleBg).getLayoutParams();
				exampleBgParams.width = (int)(exampleBgWidth*widthScale);
				exampleBgParams.height = (int)(exampleBgHeight*heightScale);
				exampleBgParams.leftMargin = (int)(exampleBgLeftMargin*widthScale);
				exampleBgParams.topMargin = (int)(exampleBgTopMargin*heightScale);
				
				
				RelativeLayout.LayoutParams numParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.num).getLayoutParams();
				numParams.width = (int)(numWidth*widthScale);
				numParams.height = (int)(numHeight*heightScale);
				numParams.rightMargin = (int)(numRightMargin*widthScale);
				numParams.topMargin = (int)(numTopMargin*heightScale);
				
				RelativeLayout.LayoutParams numBg2Params = (RelativeLayout.LayoutParams) view.findViewById(R.id.numBg2).getLayoutParams();
				numBg2Params.width = (int)(numBg2Width*widthScale);
				numBg2Params.height = (int)(numBg2Height*heightScale);
				
				RelativeLayout.LayoutParams stageTextViewParams = (RelativeLayout.LayoutParams) holder.stageText.getLayoutParams();
				stageTextViewParams.width = (int)(stageTextWidth*widthScale);
				stageTextViewParams.height = (int)(stageTextHeight*heightScale);
				stageTextViewParams.leftMargin = (int)(stageTextLeftMargin*widthScale);
				stageTextViewParams.topMargin = (int)(stageTextTopMargin*heightScale);
				holder.stageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stageTextSize * uniformScale);
				
				RelativeLayout.LayoutParams moveTextViewParams = (RelativeLayout.LayoutParams) holder.moveText.getLayoutParams();
				moveTextViewParams.width = (int)(moveTextWidth*widthScale);
				moveTextViewParams.height = (int)(moveTextHeight*heightScale);
				moveTextViewParams.leftMargin = (int)(moveTextLeftMargin*widthScale);
				moveTextViewParams.bottomMargin = (int)(moveTextBottomMargin*heightScale);
				holder.moveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, moveTextSize* uniformScale);
				
				RelativeLayout.LayoutParams timeTextViewParams = (RelativeLayout.LayoutParams) holder.timeText.getLayoutParams();
				timeTextViewParams.width = (int)(timeTextWidth*widthScale);
				timeTextViewParams.height = (int)(timeTextHeight*heightScale);
				timeTextViewParams.bottomMargin = (int)(timeTextBottomMargin*heightScale);
				timeTextViewParams.rightMargin = (int)(timeTextRightMargin*widthScale);
				holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize* uniformScale);
			
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Rows map to stages in bands of 800. difficulty 0 covers stages 1 to 800, 1 covers 801
			// to 1600 and 2 covers 1601 to 2400. Position 9 with difficulty 1 gives stage 810.
			int stageIndex = position + 1 + GameSettings.difficulty * itemCount;
			holder.stageIndex = stageIndex;
			holder.exampleView.selectIndex(stageIndex);

			holder.stageText.setText(context.getResources().getString(R.string.menu_stage) + "  " + stageIndex);
			holder.stageText.setTypeface(TrafficApp.appTypeface);

			int moves = GameSettings.getMove(stageIndex);
			if (moves == -1)
				holder.moveText.setText(context.getResources().getString(R.string.menu_moves) + "  - -");
			else
				holder.moveText.setText(context.getResources().getString(R.string.menu_moves) + "  " + moves);
			holder.moveText.setTypeface(TrafficApp.appTypeface);

			// Same digit-pair reading as the hard list: 00003045 shows 30:45, and "-1" means no
			// stored time.
			String time = GameSettings.getTime(stageIndex);
			if (time.equals("-1")) {
				holder.timeText.setText(context.getResources().getString(R.string.menu_time) + "  - -");
			} else {
				if(!time.startsWith("00")){
					holder.timeText.setText(context.getResources().getString(R.string.menu_time) + "  " + time.charAt(0) + time.charAt(1) + ":" + time.charAt(2) + time.charAt(3));
				}else{
					if(!time.startsWith("00", 2)){
						holder.timeText.setText(context.getResources().getString(R.string.menu_time) + "  " + time.charAt(2) + time.charAt(3) + ":" + time.charAt(4) + time.charAt(5));	
					}else{
						holder.timeText.setText(context.getResources().getString(R.string.menu_time) + "  " + time.charAt(4) + time.charAt(5) + ":" + time.charAt(6) + time.charAt(7));
					}
				}					
			}
			holder.timeText.setTypeface(TrafficApp.appTypeface);

			view.setOnClickListener(stageClickListener);
			return view;
		}
	}
	/**
	 * Handles a tap on any stage row. The first tap locks further taps, highlights the row and
	 * keeps it so that onResume can clear the highlight. The stage goes into GameSettings.stage,
	 * which showStageList later uses to position the list.
	 */
	private View.OnClickListener stageClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (view != null && !clickLocked) {				
				clickLocked = true;					
				SoundManager.playSound(R.raw.button);
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.itemBg.highlight();
				selectedItemBg = holder.itemBg;

				
				GameSettings.stage = holder.stageIndex;			
				// firstPlay is cleared before the course activity starts with endMode 0, so later
				// taps open GameRunActivity.
				if(GameSettings.firstPlay) {
					GameSettings.firstPlay=false;
					TrafficCourseActivity.endMode = 0;
					Intent i = new Intent(GameMenuActivity.this, TrafficCourseActivity.class);
					GameMenuActivity.this.startActivity(i);
				} else {
					Intent i = new Intent(GameMenuActivity.this, GameRunActivity.class);
					GameMenuActivity.this.startActivity(i);				
				}
				
				// Set after the launch so that the coming onStop frees the menu bitmaps while the
				// game runs.
				returnFromGame = true;
			}
		}
	};
	
	//Loading
	private int loadingIconBaseWidth = 82;
	/**
	 * These numbers, like the others below, are in the 480 by 800 design frame that layoutViews
	 * multiplies by widthScale or heightScale; the icon's 82 by 81 becomes 123 by 129 on a 720 by
	 * 1280 display.
	 */
	private int loadingIconBaseHeight = 81;
	private int loadingTextBaseWidth = 207;
	private int loadingTextBaseHeight = 45;
	
	//Menu
	//PlayBt 
	private int playBtBgWidth = 330;
	private int playBtBgHeight = 70;
	private int playBtBgTopMargin = 255;
	
	private int optionsBtBgWidth = 330;
	private int optionsBtBgHeight = 70;
	/**
	 * The negative right margins step by 25 units from options to more, giving each lower button a
	 * different horizontal offset.
	 */
	private int optionsBtBgRightMargin = -25;
	private int optionsBtBgTopMargin = 340;
	
	private int rateBtBgWidth = 330;
	private int rateBtBgHeight = 70;
	private int rateBtBgRightMargin = -50;
	/**
	 * Same top margin as the help button; each view-switch helper keeps the rate button GONE, so
	 * the two are not shown together.
	 */
	private int rateBtBgTopMargin = 425;
	
	private int helpBtBgWidth = 330;
	private int helpBtBgHeight = 70;
	private int helpBtBgRightMargin = -50;
	private int helpBtBgTopMargin = 425;
	
	private int moreBtBgWidth = 330;
	private int moreBtBgHeight = 70;
	private int moreBtBgRightMargin = -75;
	private int moreBtBgTopMargin = 510;
	
	private int playBtWidth = 99;
	private int playBtHeight = 33;
	private int playBtBottomMargin = 22;
	private int playBtLeftMargin = 71;
	
	private int optionsBtWidth = 150;
	private int optionsBtHeight = 33;
	private int optionsBtBottomMargin = 24;
	private int optionsBtLeftMargin = 68;
	
	private int rateBtWidth = 110;
	private int rateBtHeight = 24;
	private int rateBtBottomMargin = 24;
	private int rateBtLeftMargin = 68;
	
	private int helpBtWidth = 110;
	private int helpBtHeight = 33;
	private int helpBtBottomMargin = 24;
	private int helpBtLeftMargin = 80;
	
	private int moreBtWidth = 148;
	private int moreBtHeight = 33;
	private int moreBtBottomMargin = 20;
	private int moreBtLeftMargin = 55;
	
	//LevelBt
	private int lowLevelWidth = 330;
	private int lowLevelHeight = 83;
	private int lowLevelTopMargin = 265;
	/**
	 * Left padding moves each difficulty label inside its button; layoutViews scales it and the
	 * text size by uniformScale.
	 */
	private int lowLevelPaddingLeft = 84;
	private int lowLevelTextSize = 30;
	
	private int middleLevelWidth = 330;
	private int middleLevelHeight =  83;
	private int middleLevelTopMargin  = -45;
	private int middleLevelRightMargin = 370;
	private int middleLevelPaddingLeft = 60;
	private int lowMiddleLevelPaddingLeft = 65;
	
	/**
	 * Text size shared by the casual and normal difficulty buttons.
	 */
	private int levelTextSize = 30;
	
	private int highLevelWidth = 330;
	private int highLevelHeight =  83;
	private int highLevelTopMargin  = -90;
	private int highLevelRightMargin = 475;
	private int highLevelPaddingLeft = 80;
	private int highLevelTextSize = 30;
	
	
	
	
	//Title
	private int titleWidth = 240;
	private int titleHeight = 75;
	private int titleTopMargin = 23;
	private int titleTextSize = 38;
	
	//StageList
	private int stageListBottomMargin = 23;
	private int stageListTopMargin = 15;
	private int stageListDividerHeight = 8;
	
	//OPTION
	private int musicIconWidth = 57;
	private int musicIconHeight = 48;
	private int musicIconLeftMargin = 23;
	private int musicIconTopMargin = 95;

	private int musicRectWidth = 375;
	private int musicRectHeight = 81;
	private int musicRectRightMargin= 15;
	private int musicRectTopMargin = 78;

	private int musicLineWidth = 318;
	private int musicLineHeight = 35;

	private int alarmIconWidth = 56;
	private int alarmIconHeight = 59;
	private int alarmIconTopMargin = 45;

	private int alarmRectWidth = 375;
	private int alarmRectHeight = 81;
	private int alarmRectTopMargin = 15;

	private int alarmLineWidth = 318;
	private int alarmLineHeight = 35;


	private int themeTextWidth = 128;
	private int themeTextHeight = 41;
	private int themeTextLeftMargin = 30;
	private int themeTextTopMargin = 50;

	private int theme1LeftMargin = 0;
	private int theme1TopMargin = 30;

	private int theme2RightMargin = 0;
	private int theme3TopMargin = 20;

	private int themeBorderWidth = 240;
	private int themeBorderHeight = 162;

	private int themeIconWidth = 220;
	private int themeIconHeight = 142;

	//STAGE-LIST-ITEM
	private int stageItemWidth = 465;
	/**
	 * A stage row is 465 by 84, which becomes 697 by 134 on a 720 by 1280 display.
	 */
	private int stageItemHeight = 84;
	
	private int exampleBgWidth = 60;
	private int exampleBgHeight = 60;
	private int exampleBgLeftMargin = 8;
	private int exampleBgTopMargin = 12;
	
	private int numWidth = 375;
	private int numHeight = 69;
	private int numRightMargin = 8;
	private int numTopMargin = 8;
	
	private int numBg2Width = 369;
	private int numBg2Height = 63;
	
	private int stageTextWidth = 196;
	private int stageTextHeight = 38;
	private int stageTextLeftMargin = 5;
	private int stageTextTopMargin = 5;
	/**
	 * Row text sizes are scaled by uniformScale in the adapters' getView.
	 */
	private int stageTextSize = 30;
	
	private int moveTextWidth = 150;
	private int moveTextHeight = 23;
	private int moveTextBottomMargin = 5;
	private int moveTextLeftMargin = 45;
	private int moveTextSize = 23;
	
	private int timeTextWidth = 150;
	private int timeTextHeight = 23;
	private int timeTextBottomMargin = 5;
	private int timeTextRightMargin = 15;
	private int timeTextSize = 23;

	/**
	 * Shows or hides the banner through AdActivity; hiding also sends message 6 to the AdManager
	 * handler. The stage list and options pages pass false, and the two menu pages pass the
	 * inverse of the purchase state.
	 */
	private void setAdsVisible(boolean visible) {		
		if (visible) {
			Log.i("ads", "show banner ads");
			
			super.showBanner();
		} else {
			super.hideBanner();
			AdManager.getHandler(this).sendEmptyMessage(6);
		}
		
	}
}
