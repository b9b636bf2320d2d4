/*
 * Runs a game's menu screens: a loading spinner, then a main page, a difficulty page, a stage list
 * and an options page, all views of one layout whose visibility is switched by the show methods.
 * Those methods also set the static menuState and the private menuPage to 1 to 4, which Back, the
 * close buttons, restoreMenuState and onSaveInstanceState read to decide where to go next. Buttons
 * post numeric messages to a static Handler, which starts exit animations, and the animation end
 * listeners open the next page, so page changes wait for the slide-out to finish. Sizes are
 * written for a 480x800 base screen and multiplied by factors from computeScreenScale. Two list
 * adapters build stage rows whose numbers are offset by difficulty, and tapping a row stores the
 * stage, starts the course or game activity and makes onStop recycle the menu bitmaps, which
 * onRestart decodes again.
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
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixtebex.mobile.platform.AdManager;

public class GameMenuActivity2 extends AdActivity {

    // static variables
    public static GameMenuActivity2 instance = null; // static reference to instance
    private static Handler menuHandler; // handler for main menu UI thread (mostly just button presses)
    public static int menuState = 1; // which menu page is currently visible (main=1, level=2, stageSelect=3, options=4)
    public static boolean mainMenuActive = false; // true while the main menu page is shown
    public static boolean levelMenuActive = false; // true while the level menu page is shown

    // views
    private View logoView; // game logo portion of main menu
    private View titleLayout; // title portion of level menu
    private TextView titleText; // title text of level menu
    private View optionTitleLayout;
    private ImageView optionTitleCloseButton;
    private ImageView optionTitleImage;
    private TextView optionTitleText;
    private ImageView levelTitleImage;
    private ImageView levelTitleCloseButton;
    private MenuView menuBg; // static background image
    private MenuBtView2 playButton; // "Play" button in main menu
    private MenuBtView2 moreGameButton;
    private ImageView optionsButton; // "Options" button in main menu
    private ImageView helpButton;
    private MenuBtView2 lowLevelButton; // each of the four difficulty buttons in level menu
    private MenuBtView2 lowMiddleLevelButton;
    private MenuBtView2 middleLevelButton;
    private MenuBtView2 highLevelButton;
    private View levelHelpView; // animated when the main menu buttons are hidden
    private View hiddenView; // its animation leads to the stage select page
    private View stageView; // stage panel
    private View stageListContainer;
    private ListView stageListView; // list of stage selection items
    private StageAdapter stageAdapter;
    private ExtraStageAdapter extraStageAdapter;
    private int menuPage; // current menu page (main=1, level=2, stageSelect=3, options=4)
    private MenuView loadingIcon; // loading icon
    private MenuView loadingText; // loading text
    /**
     * Row layout that both stage adapters inflate for every new list row.
     */
    private int stageItemLayout = R.layout.stage_select_listview2;
    private RelativeLayout optionSetLayout;
    /**
     * Only touched in onResume, which clears its highlight and redraws it whenever it is non-null.
     */
    private ItemBg itemBg;

    // animations
    private Animation playEnterAnim;
    private Animation playExitAnim;
    private Animation optionsEnterAnim;
    private Animation optionsExitAnim;
    private Animation themeEnterAnim;
    private Animation themeExitAnim;
    private Animation helpEnterAnim;
    private Animation helpExitAnim;
    private Animation moreGameEnterAnim;
    private Animation moreGameExitAnim;
    private Animation lowLevelEnterAnim;
    private Animation lowMiddleEnterAnim;
    private Animation middleEnterAnim;
    private Animation highEnterAnim;
    private Animation lowLevelExitAnim;
    private Animation lowMiddleExitAnim;
    private Animation middleExitAnim;
    private Animation highExitAnim;
    /**
     * Started together with the main buttons' exit animations in hideMainMenuButtons; its offset
     * is 300 ms.
     */
    private Animation levelHelpAnim;
    /**
     * Its end listener calls showStageSelect, so the stage list opens only after the level buttons
     * have slid out.
     */
    private Animation hiddenAnim;
    private Animation blackFadeAnim;
    private Animation growFadeInAnim;
    private Animation loadingAnim; // animation used for loading icon

    // bitmaps
    private Bitmap playBitmap;
    private Bitmap optionsBitmap;
    private Bitmap helpBitmap;
    private Bitmap rateBitmap;
    private Bitmap moreGameBitmap;
    private Bitmap gameRunBgBitmap; // menu background
    private Bitmap menuBtBitmap;
    private Bitmap levelPressBitmap;
    private Bitmap levelNormalBitmap; // level button background
    private Bitmap levelBtnPressBitmap; // pressed level button background
    private Bitmap redButtonNormalBitmap;
    private Bitmap greenButtonNormalBitmap;
    private Bitmap redButtonPressBitmap;
    private Bitmap greenButtonPressBitmap;
    private Bitmap stageThumb1Bitmap; // mini-puzzle thumbnail
    private Bitmap itemBgBitmap; // stage row background
    private Bitmap loadingTextBitmap; // loading text
    private Bitmap loadingIconBitmap; // loading icon
    /**
     * Created in onCreate with RGB_565; only the decodes that pass it get that config, the rest
     * use the default config.
     */
    private BitmapFactory.Options bitmapOptions;
    private Resources resources;

    // screen size
    private int screenWidth;
    private int screenHeight;

    /**
     * Set when the loading animation ends and the game is not purchased; onBackPressed, together
     * with AdManager.isBannerShowing, uses it to close the banner before leaving any page.
     */
    private boolean bannerShown;

    // app
    private Context appContext; // reference to this.getApplicationContext()

    // menu resolution
    private float widthScale;
    private float heightScale;
    private float uniformScale;

    // resume
    private boolean resumeReady = false;

    // exit handling
    private static boolean exitOnDestroy = false;

    // next menu operation
    private int nextMenuAction = 0; // after hiding main menu, do we show level menu or options menu?

    /**
     * Set by the stage click listener; onStop then recycles the menu bitmaps and onRestart decodes
     * and reattaches them before clearing the flag.
     */
    private boolean returningFromGame = false; // set when a stage was started
    /**
     * Overwritten from the saved state's "load" key, which onSaveInstanceState always writes as
     * false, so only a fresh start shows the loading screen.
     */
    private boolean loadingNeeded = true;

    /**
     * Base size in 480x800 pixels; layoutViews multiplies it by uniformScale, so with a scale of
     * 1.5 the icon becomes 132 by 132 pixels.
     */
    private int loadingIconBaseWidth = 88;
    private int loadingIconBaseHeight = 88;

    /**
     * Same uniform scaling as the icon: 163x36 at a scale of 1.5 gives 244x54 pixels after the int
     * cast.
     */
    private int loadingTextBaseWidth = 163;
    private int loadingTextBaseHeight = 36;

    private int playBtBgWidth = 330;
    private int playBtBgHeight = 70;
    private int playBtBgTopMargin = 255;
    private int optionsBtBgWidth = 330;

    private int optionsBtBgHeight = 70;
    private int optionsBtBgRightMargin = -25;
    private int optionsBtBgTopMargin = 340;
    private int rateBtBgWidth = 330;

    private int rateBtBgHeight = 70;
    private int rateBtBgRightMargin = -50;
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

    // level menu
    private int lowLevelWidth = 330;
    private int lowLevelHeight = 83;
    private int lowLevelTopMargin = 265;
    private int lowLevelPaddingLeft = 84;
    /**
     * Base text size, multiplied by uniformScale in layoutViews and applied in raw pixels; 30 at a
     * scale of 1.5 gives 45 px.
     */
    private int lowLevelTextSize = 30;

    private int middleLevelWidth = 330;
    private int middleLevelHeight = 83;
    private int middleLevelTopMargin = -45;
    private int middleLevelRightMargin = 370;
    private int middleLevelPaddingLeft = 60;
    private int lowMiddleLevelPaddingLeft = 65;

    /**
     * Shared by the low-middle and the middle difficulty buttons in layoutViews.
     */
    private int middleLevelTextSize = 30;

    private int highLevelWidth = 330;
    private int highLevelHeight = 83;
    private int highLevelTopMargin = -90;
    private int highLevelRightMargin = 475;
    private int highLevelPaddingLeft = 80;

    /**
     * Used only for the hard button's text, scaled the same way as the other level texts.
     */
    private int highLevelTextSize = 30;
    private int titleWidth = 240;

    private int titleHeight = 75;
    private int titleTopMargin = 23;
    private int titleTextSize = 38;
    private int stageListBottomMargin = 23;
    private int stageListTopMargin = 15;
    private int stageListDividerHeight = 8;

    // option set
    private int musicIconBaseWidth = 66;
    private int musicIconBaseHeight = 66;
    private int musicIconBaseLeft = 65;
    private int musicIconBaseTop = 126;

    private int musicRectBaseWidth = 297;
    private int musicRectBaseHeight = 66;
    private int musicRectBaseRight = 65;
    private int musicRectBaseTop = 126;

    private int musicLineBaseWidth = 297;
    private int musicLineBaseHeight = 18;

    private int alarmIconBaseWidth = 66;
    private int alarmIconBaseHeight = 66;
    private int alarmIconBaseTop = 50;

    private int alarmRectBaseWidth = 297;
    private int alarmRectBaseHeight = 66;
    private int alarmRectBaseTop = 50;

    private int alarmLineBaseWidth = 297;
    private int alarmLineBaseHeight = 18;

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
    private int stageItemWidth = 465;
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
     * Base text size for the stage label in every list row, scaled by uniformScale when a row view
     * is first created.
     */
    private int stageItemTextSize = 36;

    private int moveTextWidth = 150;
    private int moveTextHeight = 23;
    private int moveTextBottomMargin = 5;
    private int moveTextLeftMargin = 45;
    /**
     * Move and time labels in the stage rows get this size times uniformScale, applied in pixels.
     */
    private int moveTextSize = 30;

    private int timeTextWidth = 150;
    private int timeTextHeight = 23;
    private int timeTextBottomMargin = 5;
    private int timeTextRightMargin = 15;
    private int timeTextSize = 30;

    /**
     * Cleared again each time showStageSelect runs, including when onResume restores the stage
     * page after a game.
     */
    private boolean clickLocked = false; // prevent user from clicking multiple stages during transition

    /**
     * Found by the same id as blackBgOverlay, so both fields refer to one view; the visibility
     * helpers use this one, showStageSelect animates the other.
     */
    private View black_bg;

    private OptionItemView musicIcon; // image for music option item
    private OptionItemView alarmIcon;
    private OptionItemView musicLine;
    private OptionItemView alarmLine;
    private RelativeLayout musicRect;
    private RelativeLayout alarmRect;
    private CircleView alarmCircle;
    private CircleView musicCircle;
    private Bitmap circleBitmap;
    private Bitmap alarmBitmap;
    private Bitmap musicBitmap;
    private OptionItemView theme1Icon; // image for theme1 item
    private OptionItemView theme2Icon; // image for theme2 item
    private OptionItemView theme3Icon; // image for theme3 item
    private OptionItemView theme4Icon; // image for theme4 item
    private OptionItemView theme1Border;
    private OptionItemView theme2Border;
    private OptionItemView theme3Border;
    private OptionItemView theme4Border;
    /**
     * Both detectors are built anew each time showOptionsMenu runs and are fed by the circles'
     * touch listeners.
     */
    private GestureDetector musicGestureDetector;
    private GestureDetector alarmGestureDetector;
    private Bitmap theme1Bitmap;
    private Bitmap theme2Bitmap;
    private Bitmap theme3Bitmap;
    private Bitmap theme4Bitmap;
    private Bitmap themeBorderBitmap;
    private Bitmap lineBitmap;

    /**
     * Difficulty codes stored in GameSettings.difficulty; the adapters also multiply them by 800
     * to find a difficulty's first stage number.
     */
    private static int TYPE_EASY = 0;
    private static int TYPE_CASUAL = 1;
    private static int TYPE_NORMAL = 2;
    private static int TYPE_HARD = 3;

    /**
     * Called when this activity is first created. Sets up bitmaps, views and
     * animations; when restored from a saved state it also reloads the
     * typeface, sounds and settings.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        appContext = this.getApplicationContext();

        // Only on restore: the saved page comes back from GameSettings, where -1 falls back to the
        // main page, and the typeface, sounds and settings are loaded again.
        if (savedInstanceState != null) {
            loadingNeeded = savedInstanceState.getBoolean("load");

            menuState = GameSettings.getDisplay();

            if (menuState == -1) {
                menuState = 1;
            }

            // If the font asset cannot be loaded, the default bold typeface is used, so later
            // setTypeface calls always get a typeface.
            try {
                TrafficApp.appTypeface = Typeface.createFromAsset(getAssets(), "BRLNSDB.TTF");
            } catch (Exception e) {
                TrafficApp.appTypeface = Typeface.DEFAULT_BOLD;
            }

            // Music is stopped and old sounds released before SoundManager is set up again, then
            // the stored volume is applied to the new sounds.
            SoundManager.stopMusic();
            SoundManager.releaseSounds();
            SoundManager.init(getApplicationContext());
            GameSettings.init(getApplicationContext());
            SoundManager.applyVolume();
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title from application

        // The content is set only after the no-title feature is requested, as Android requires
        // window features to be requested before content is added.
        setContentView(R.layout.layout_game_menu2);

        resources = this.getResources();
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565; // use 16-bit color instead of 32-bit (saves memory)
        // Bitmaps must exist before initViews, which hands them straight to the background, play,
        // more-games and level button views.
        loadMenuBitmaps(); // preload bitmaps for all menu layouts

        initViews();

        if (loadingNeeded) {
            showLoadingScreen(); // show the loading icon animation (then show menu page)
        } else {
            resumeReady = true; // menu page is restored in onResume()
        }

        // Makes the hardware volume keys change the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Runs after showLoadingScreen so the loading views have been found and get sized; when
        // loading is skipped those fields are null and layoutViews leaves them out.
        layoutViews();

        instance = this; // set reference to main menu activity

        loadBanner();
        // Uses a different AdManager class from the imported one, named in full to tell them
        // apart.
        com.ads.AdManager.instance.init(this.getApplicationContext());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a stage the menu bitmaps were recycled in onStop, so they are decoded again and
        // given back to every view that draws them before the screen is shown.
        if (this.returningFromGame) {
            loadMenuBitmaps();
            menuBg.setBitmap(gameRunBgBitmap);
            playButton.setBitmaps(greenButtonNormalBitmap, greenButtonPressBitmap);
            moreGameButton.setBitmaps(redButtonNormalBitmap, redButtonPressBitmap);
            lowLevelButton.setBitmaps(levelNormalBitmap, levelBtnPressBitmap);
            lowMiddleLevelButton.setBitmaps(levelNormalBitmap, levelBtnPressBitmap);
            middleLevelButton.setBitmaps(levelNormalBitmap, levelBtnPressBitmap);
            highLevelButton.setBitmaps(levelNormalBitmap, levelBtnPressBitmap);

            if (this.loadingIcon != null) {
                loadingIcon.setBitmap(loadingIconBitmap);
            }
            if (this.loadingText != null) {
                loadingText.setBitmap(loadingTextBitmap);
            }

        }
        // Cleared in every case so a restart after anything other than a stage does not reload
        // bitmaps.
        this.returningFromGame = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("load", false); // skip the loading screen when restored
        // The page number goes to GameSettings rather than the bundle; onCreate reads it back
        // through getDisplay on restore.
        GameSettings.setDisplay(menuState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // flurry analytics
        AdManager.startAnalytics();
        // Paired with FlurryAgent.onEndSession in onStop, so a session covers the time the
        // activity is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Music follows window focus, so it pauses when a dialog or another activity takes focus
        // and resumes with the current theme when focus returns.
        if (hasFocus) {
            SoundManager.playMusic(GameSettings.themeId);
        } else {
            SoundManager.pauseMusic(GameSettings.themeId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.resumeAds();
        // Rebuilds whatever page menuState names, and clears a highlighted stage row background so
        // it no longer appears pressed after returning.
        if (this.resumeReady) {
            restoreMenuState();
            if (itemBg != null) {
                itemBg.highlighted = false;
                itemBg.invalidate();
            }
        }
    }

    /**
     * Each bitmap is decoded only when it is null or recycled, so calling this again after
     * recycleMenuBitmaps refills just what was freed. Only the background decode passes
     * bitmapOptions.
     */
    public void loadMenuBitmaps() {

        if (this.gameRunBgBitmap == null || gameRunBgBitmap.isRecycled()) {
            gameRunBgBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.theme1_game_run_bg, bitmapOptions);
        }

        if (this.menuBtBitmap == null || menuBtBitmap.isRecycled()) {
            menuBtBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.theme1_game_menu_bt);
        }

        if (this.levelPressBitmap == null || levelPressBitmap.isRecycled()) {
            levelPressBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.theme1_level_button_press);
        }

        if (this.levelNormalBitmap == null || levelNormalBitmap.isRecycled()) {
            levelNormalBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.theme1_level_btn_normal);
        }

        if (this.levelBtnPressBitmap == null || levelBtnPressBitmap.isRecycled()) {
            levelBtnPressBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.theme1_level_btn_press);
        }

        if (this.redButtonNormalBitmap == null || redButtonNormalBitmap.isRecycled()) {
            redButtonNormalBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.theme1_red_button_bg_normal);
        }

        if (this.greenButtonNormalBitmap == null || greenButtonNormalBitmap.isRecycled()) {
            greenButtonNormalBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.theme1_green_button_bg_normal);
        }

        if (this.redButtonPressBitmap == null || redButtonPressBitmap.isRecycled()) {
            redButtonPressBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.theme1_red_button_bg_press);
        }

        if (this.greenButtonPressBitmap == null || greenButtonPressBitmap.isRecycled()) {
            greenButtonPressBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.theme1_green_button_bg_press);
        }

        if (this.stageThumb1Bitmap == null || stageThumb1Bitmap.isRecycled()) {
            stageThumb1Bitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.ss_1);
        }

        if (this.itemBgBitmap == null || itemBgBitmap.isRecycled()) {
            itemBgBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.ss_3);
        }

        if (this.playBitmap == null || playBitmap.isRecycled()) {
            playBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.game_menu_play);
        }

        if (this.optionsBitmap == null || optionsBitmap.isRecycled()) {
            optionsBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.game_menu_options);
        }

        if (this.helpBitmap == null || helpBitmap.isRecycled()) {
            helpBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.help);
        }

        if (this.rateBitmap == null || rateBitmap.isRecycled()) {
            rateBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.rate);

        }

        if (this.loadingTextBitmap == null || loadingTextBitmap.isRecycled()) {
            loadingTextBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.loading);

        }

        if (this.loadingIconBitmap == null || loadingIconBitmap.isRecycled()) {
            loadingIconBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.lo);

        }

        if (this.moreGameBitmap == null || moreGameBitmap.isRecycled()) {
            moreGameBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.more_game);

        }

    }

    /**
     * Recycles and nulls each listed bitmap so loadMenuBitmaps sees null and decodes it again. The
     * level-button and red and green button bitmaps are not in this list and stay loaded.
     */
    public void recycleMenuBitmaps() {
        if (this.gameRunBgBitmap != null && !gameRunBgBitmap.isRecycled()) {
            gameRunBgBitmap.recycle();
            gameRunBgBitmap = null;
        }

        if (this.menuBtBitmap != null && !menuBtBitmap.isRecycled()) {
            menuBtBitmap.recycle();
            menuBtBitmap = null;
        }

        if (this.levelPressBitmap != null && !levelPressBitmap.isRecycled()) {
            levelPressBitmap.recycle();
            levelPressBitmap = null;
        }

        if (this.stageThumb1Bitmap != null && !stageThumb1Bitmap.isRecycled()) {
            stageThumb1Bitmap.recycle();
            stageThumb1Bitmap = null;
        }

        if (this.itemBgBitmap != null && !itemBgBitmap.isRecycled()) {
            itemBgBitmap.recycle();
            itemBgBitmap = null;
        }

        if (this.playBitmap != null && !playBitmap.isRecycled()) {
            playBitmap.recycle();
            playBitmap = null;
        }

        if (this.optionsBitmap != null && !optionsBitmap.isRecycled()) {
            optionsBitmap.recycle();
            optionsBitmap = null;
        }

        if (this.helpBitmap != null && !helpBitmap.isRecycled()) {
            helpBitmap.recycle();
            helpBitmap = null;
        }

        if (this.rateBitmap != null && !rateBitmap.isRecycled()) {
            rateBitmap.recycle();
            rateBitmap = null;
        }

        if (this.loadingTextBitmap != null && !loadingTextBitmap.isRecycled()) {
            loadingTextBitmap.recycle();
            loadingTextBitmap = null;
        }


        if (this.loadingIconBitmap != null && !loadingIconBitmap.isRecycled()) {
            loadingIconBitmap.recycle();
            loadingIconBitmap = null;
        }

        if (this.moreGameBitmap != null && !moreGameBitmap.isRecycled()) {
            moreGameBitmap.recycle();
            moreGameBitmap = null;
        }

    }

    public void restoreMenuState() {
        // Dispatches on the static page number: 4 options, 3 stage list, 2 difficulty, 1 main. Any
        // other value shows nothing.
        if (menuState == 4) {
            // options
            showOptionsMenu();
        } else if (menuState == 3) {
            // stage select
            showStageSelect();
        } else if (menuState == 2) {
            // level select
            showLevelMenu();
        } else if (menuState == 1) {
            // main menu
            showMainMenu();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.pauseAds();
        // Settings are written on every pause, so volume and stage progress are stored before the
        // activity can be stopped or killed.
        GameSettings.saveSettings();
    }

    @Override
    protected void onStop() {
        // Any exception from ending the session or recycling is caught here so that super.onStop
        // and the analytics stop still run.
        try {
            FlurryAgent.onEndSession(this);
            if (this.returningFromGame) {
                recycleMenuBitmaps();
            }

        } catch (Exception e) {

        }
        super.onStop();
        AdManager.stopAnalytics();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared first, then all menu bitmaps are recycled before the
        // superclass is destroyed.
        instance = null;
        recycleMenuBitmaps();

        super.onDestroy();
        AdManager.destroy();

        // Only true after Back on the main page, so the whole process exits after the ads are torn
        // down.
        if (exitOnDestroy == true) {
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a shown banner and does nothing else; the next Back then acts on the
        // current page.
        if (AdManager.isBannerShowing() && bannerShown) {
            Log.i("ads", "close banner ads");
            AdManager.getHandler(this).sendEmptyMessage(16);
            bannerShown = false;
        } else if (menuPage == 1) {
            exitOnDestroy = true;

            finish();
        } else if (menuPage == 2) {
            showMainMenu();
        } else if (menuPage == 3) {
            showLevelMenu();
        } else if (menuPage == 4) {
            recycleOptionBitmaps();
            showMainMenu();
        }

    }

    public void initViews() {
        // Created on the main thread in onCreate(), so messages sent by the buttons run on the UI
        // thread. what codes: 1 play, 2 options, 3 rate, 4/9/5/6 difficulties, 7 help, 8
        // purchase, 10 more games.
        menuHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // play
                    hideMainMenuButtons();
                    // The value is set just after the exit animations start; it is read only when
                    // moreGameExitAnim ends, later on this thread, so it is in place by then.
                    nextMenuAction = 1;
                } else if (msg.what == 2) {
                    // options
                    hideMainMenuButtons();
                    nextMenuAction = 2;
                } else if (msg.what == 3) {
                    // rate
                    GameMenuActivity2.menuState = 1;
                    // menuState is set to the main page so a restore after returning from the
                    // store shows the main menu.
                    openRatePage();
                } else if (msg.what == 4) {
                    // level easy
                    hideLevelMenu();
                    // difficulty selects the stage block and title shown on the stage page;
                    // hideLevelMenu() leads to showStageSelect() once its animations end.
                    GameSettings.difficulty = TYPE_EASY;
                } else if (msg.what == 9) {
                    // level casual
                    hideLevelMenu();
                    // Set after hideLevelMenu starts the animations; showStageSelect reads it only
                    // when hiddenAnim ends, later on this thread, so the new value is used.
                    GameSettings.difficulty = TYPE_CASUAL;
                } else if (msg.what == 5) {
                    // level normal
                    hideLevelMenu();
                    GameSettings.difficulty = TYPE_NORMAL;
                } else if (msg.what == 6) {
                    // level hard
                    hideLevelMenu();
                    GameSettings.difficulty = TYPE_HARD;
                } else if (msg.what == 7) {
                    // help
                    hideMainMenuButtons();
                    nextMenuAction = 3;
                } else if (msg.what == 8) {
                    // purchase
                    Log.d("RSM", "dIAP.requestPurchase()");
                } else if (msg.what == 10) {
                    // more games
                    GameMenuActivity2.menuState = 1;
                    // As with rate, menuState points at the main page before leaving for the store
                    // listing.
                    openMarketKlondike();
                }
            }
        };

        logoView = this.findViewById(R.id.logo);

        titleLayout = this.findViewById(R.id.titleLayout); // level portion of level menu

        levelTitleCloseButton = (ImageView) this
                .findViewById(R.id.levelTitleClose);
        levelTitleImage = (ImageView) this.findViewById(R.id.levelTitle); // level portion of level menu
        titleText = (TextView) this.findViewById(R.id.titleText); // level portion of level menu
        optionTitleLayout = this.findViewById(R.id.optionTitleLayout);
        optionTitleCloseButton = (ImageView) this
                .findViewById(R.id.optionLevelTitleClose);
        optionTitleImage = (ImageView) this
                .findViewById(R.id.optionLevelTitle);
        optionTitleText = (TextView) this.findViewById(R.id.optionTitleText);
        menuBg = (MenuView) this.findViewById(R.id.menuBg); // Bitmap (static background)
        // Needs loadMenuBitmaps to have run, as onCreate does, or the background is given a null
        // bitmap.
        menuBg.setBitmap(this.gameRunBgBitmap); // set the background bitmap

        playButton = (MenuBtView2) this.findViewById(R.id.playBtBg); // Bitmap (play button)
        optionsButton = (ImageView) this.findViewById(R.id.optionsBtBg); // Bitmap (options button)
        helpButton = (ImageView) this.findViewById(R.id.helpBtBg);
        moreGameButton = (MenuBtView2) this
                .findViewById(R.id.moregameBtBg);

        // Only the play and more-games views take the handler; options and help use click
        // listeners below that post codes 2 and 7.
        playButton.setHandler(menuHandler);
        moreGameButton.setHandler(menuHandler);

        playButton.setBitmaps(greenButtonNormalBitmap,
                greenButtonPressBitmap); // set the play button bitmap
        moreGameButton.setBitmaps(redButtonNormalBitmap,
                redButtonPressBitmap);

        playEnterAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right);
        playExitAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right);
        optionsEnterAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right);
        optionsExitAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right);

        themeEnterAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right);
        themeExitAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right);

        helpEnterAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right);
        helpExitAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right);

        moreGameEnterAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right);
        moreGameExitAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right);

        // Exit starts are staggered 0, 75, 150 and 150, up to 225 ms for more games. All use the
        // same slide-out resource, so the more-games exit ends last and its listener runs after
        // every button has slid away.
        optionsEnterAnim.setStartOffset(75);
        optionsExitAnim.setStartOffset(75);
        themeEnterAnim.setStartOffset(150);
        themeExitAnim.setStartOffset(150);

        helpEnterAnim.setStartOffset(150);
        helpExitAnim.setStartOffset(150);

        moreGameEnterAnim.setStartOffset(225);
        moreGameExitAnim.setStartOffset(225);

        // Fill-after keeps the buttons at their slid-out position after the exit ends, until the
        // next enter animation starts.
        playExitAnim.setFillAfter(true);
        optionsExitAnim.setFillAfter(true);
        themeExitAnim.setFillAfter(true);
        helpExitAnim.setFillAfter(true);
        moreGameExitAnim.setFillAfter(true);

        moreGameExitAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Chooses the next page from nextMenuAction, because this listener is the single end
            // point of every main-menu exit.
            @Override
            public void onAnimationEnd(Animation animation) {
                // when the main menu buttons have slid out, show the next page

                if (nextMenuAction
                        == 1) {
                    showLevelMenu();
                } else if (nextMenuAction == 2) {
                    showOptionsMenu();
                } else if (nextMenuAction == 3) {
                    // Help opens the course with endMode 1; the first stage tap opens it with
                    // endMode 0.
                    TrafficCourseActivity.endMode = 1;
                    Intent intent = new Intent(GameMenuActivity2.this,
                            TrafficCourseActivity.class); // start course activity
                    startActivity(intent);
                } else {
                    showMainMenu();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        lowLevelButton = (MenuBtView2) this.findViewById(R.id.lowLevel); // Bitmap (first difficulty button)
        lowLevelButton.setTypeface(TrafficApp.appTypeface);

        lowMiddleLevelButton = (MenuBtView2) this
                .findViewById(R.id.lowMiddleLevel);
        lowMiddleLevelButton.setTypeface(TrafficApp.appTypeface);

        middleLevelButton = (MenuBtView2) this.findViewById(R.id.middleLevel);
        middleLevelButton.setTypeface(TrafficApp.appTypeface);

        highLevelButton = (MenuBtView2) this.findViewById(R.id.highLevel);
        highLevelButton.setTypeface(TrafficApp.appTypeface);

        levelHelpView = this.findViewById(R.id.levelhelp); // help view for level menu
        levelHelpAnim = AnimationUtils.loadAnimation(this, R.anim.animhelp);
        // Starts 300 ms after hideMainMenuButtons, during the buttons' exit.
        levelHelpAnim.setStartOffset(300);

        hiddenView = this.findViewById(R.id.hidden);
        hiddenAnim = AnimationUtils.loadAnimation(this, R.anim.animhelp);
        // Starts at 320 ms, 20 ms after the hard button's 300 ms exit offset; its end listener is
        // what opens the stage list.
        hiddenAnim.setStartOffset(320);

        lowLevelButton.setHandler(menuHandler);
        lowMiddleLevelButton.setHandler(menuHandler);
        middleLevelButton.setHandler(menuHandler);
        highLevelButton.setHandler(menuHandler);

        lowLevelButton.setBitmaps(levelNormalBitmap, levelBtnPressBitmap); // set the level button bitmaps
        lowMiddleLevelButton.setBitmaps(levelNormalBitmap,
                levelBtnPressBitmap);
        middleLevelButton.setBitmaps(levelNormalBitmap,
                levelBtnPressBitmap);

        highLevelButton.setBitmaps(levelNormalBitmap,
                levelBtnPressBitmap);
        lowLevelEnterAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right);
        lowMiddleEnterAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right);
        middleEnterAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right);
        highEnterAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right);
        lowLevelExitAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right);
        lowMiddleExitAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right);
        middleExitAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right);
        highExitAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right);

        // Enter and exit starts step by 100 ms from top to bottom, so the four difficulty buttons
        // move in a cascade.
        lowMiddleEnterAnim.setStartOffset(100);
        middleEnterAnim.setStartOffset(200);
        highEnterAnim.setStartOffset(300);
        lowMiddleExitAnim.setStartOffset(100);
        middleExitAnim.setStartOffset(200);
        highExitAnim.setStartOffset(300);

        lowLevelExitAnim.setFillAfter(true);
        lowMiddleExitAnim.setFillAfter(true);
        middleExitAnim.setFillAfter(true);
        highExitAnim.setFillAfter(true);

        hiddenAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showStageSelect();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        black_bg = this.findViewById(R.id.black_bg);
        stageView = this.findViewById(R.id.stage);
        // Both fields come from the same id, so stageListContainer and stageListView are one
        // ListView.
        stageListContainer = this.findViewById(R.id.stageList);
        // Both adapters are created once and swapped on the list in showStageSelect by difficulty.
        stageAdapter = new StageAdapter(this, stageItemLayout);
        extraStageAdapter = new ExtraStageAdapter(this, stageItemLayout);
        stageListView = (ListView) this.findViewById(R.id.stageList);

        blackBgOverlay = this.findViewById(R.id.black_bg);
        blackFadeAnim = AnimationUtils.loadAnimation(this, R.anim.black);
        blackFadeAnim.setFillAfter(true);

        growFadeInAnim = AnimationUtils.loadAnimation(this,
                R.anim.grow_fade_in_center);
        growFadeInAnim.setFillAfter(true);
        stageContainer = this.findViewById(R.id.stage);
        theme1Icon = (OptionItemView) this.findViewById(R.id.theme1icon);
        theme2Icon = (OptionItemView) this.findViewById(R.id.theme2icon);
        theme3Icon = (OptionItemView) this.findViewById(R.id.theme3icon);
        theme4Icon = (OptionItemView) this.findViewById(R.id.theme4icon);

        theme1Border = (OptionItemView) this.findViewById(R.id.theme1boder);
        theme2Border = (OptionItemView) this.findViewById(R.id.theme2boder);
        theme3Border = (OptionItemView) this.findViewById(R.id.theme3boder);
        theme4Border = (OptionItemView) this.findViewById(R.id.theme4boder);

        // On the level page it returns to the main page, on the stage page to the level page; on
        // other pages it does nothing.
        this.levelTitleCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (menuPage == 2) {
                    showMainMenu();
                } else if (menuPage == 3) {
                    showLevelMenu();
                }
            }
        });
        // Goes through onBackPressed, so a shown banner is closed first, and on the options page
        // the option bitmaps are recycled before the main page returns.
        this.optionTitleCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Options and help post the same codes the handler uses for the bitmap buttons, so all
        // main buttons take one path.
        this.optionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuHandler.sendEmptyMessage(2);
            }
        });

        this.helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuHandler.sendEmptyMessage(7);
            }
        });
    }

    /**
     * The level help view is animated with the buttons; which page follows is decided later by the
     * more-games exit listener.
     */
    public void hideMainMenuButtons() {
        // slide main menu buttons out
        this.playButton.startAnimation(this.playExitAnim);
        this.optionsButton.startAnimation(this.optionsExitAnim);
        this.helpButton.startAnimation(this.helpExitAnim);
        this.moreGameButton.startAnimation(this.moreGameExitAnim);

        this.levelHelpView.startAnimation(this.levelHelpAnim);
    }

    public void openMarketKlondike() {
        try {
            // The market URI is tried first; when no app handles it, the same listing is opened as
            // a web page instead.
            try{
                Intent rateIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.klondike"));
                startActivity(rateIntent);

            }catch (ActivityNotFoundException anfe){
                Intent rateIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.klondike"));

                startActivity(rateIntent);
            }

            // nextMenuAction 0 makes the exit listener show the main page again once the buttons
            // have slid out.
            nextMenuAction = 0;
            hideMainMenuButtons();
        } catch (Exception e) {
            // If both launches fail, the buttons stay in place and the main page is still marked
            // active.
            mainMenuActive = true;
            e.printStackTrace();
        }
    }

    public void openRatePage() {
        try {

            // Builds the store link from this app's own package name; there is no web fallback, so
            // failure shows a toast.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());

            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(goToMarket);
            nextMenuAction = 0;
            hideMainMenuButtons();
        } catch (Exception e) {
            mainMenuActive = true;
            Toast.makeText(this, "Open Android Market Failed ... ",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        return super.onKeyDown(keyCode, event);
    }

    /**
     * The loading views are found here, and only here, so layoutViews can size them only when this
     * ran first.
     */
    public void showLoadingScreen() {
        this.loadingIcon = (MenuView) this.findViewById(R.id.loadingIcon);
        this.loadingText = (MenuView) this.findViewById(R.id.loadingText);
        this.loadingIcon.setBitmap(this.loadingIconBitmap);
        this.loadingText.setBitmap(this.loadingTextBitmap);
        this.loadingIcon.setVisibility(View.VISIBLE); // make sure loading icon view is now visible
        this.loadingText.setVisibility(View.VISIBLE); // make sure loading text view is now visible

        this.loadingAnim = AnimationUtils.loadAnimation(this,
                R.anim.loading_icon_rotate);
        this.loadingAnim.setAnimationListener(new AnimationListener() {

            public void onAnimationStart(Animation animation) {
                if (!GameSettings.purchased) {

                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Marks the banner as shown for games not purchased, so the first Back closes it.
                if (!GameSettings.purchased) {
                    Log.i("ads", "show loading interstitial");
                    bannerShown = true;
                }

                loadingIcon.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);

                // The menu page appears only when the spinner animation ends, then resumeReady
                // lets later onResume calls rebuild the page.
                restoreMenuState();
                resumeReady = true;
                SoundManager.playMusic(GameSettings.themeId);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        this.loadingIcon.startAnimation(this.loadingAnim);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the four main buttons, hides the level buttons and the stage panel, and shows the
     * banner only for games not purchased.
     */
    private void setMainMenuVisibility() {
        this.playButton.setVisibility(View.VISIBLE);
        this.optionsButton.setVisibility(View.VISIBLE);
        this.helpButton.setVisibility(View.VISIBLE);
        this.moreGameButton.setVisibility(View.VISIBLE);

        this.lowLevelButton.setVisibility(View.INVISIBLE);
        this.lowMiddleLevelButton.setVisibility(View.INVISIBLE);
        this.middleLevelButton.setVisibility(View.INVISIBLE);
        this.highLevelButton.setVisibility(View.INVISIBLE);

        mainMenuActive = true;
        levelMenuActive = false;

        this.black_bg.setVisibility(View.GONE);
        this.stageView.setVisibility(View.GONE);
        this.stageListContainer.setVisibility(View.GONE);

        if (GameSettings.purchased == false) {
            setAdsVisible(true);
        } else {
            setAdsVisible(false);
        }
    }

    /**
     * Shows the main menu page.
     */
    public void showMainMenu() {
        // menuPage is the private copy that Back and the close button read.
        menuState = 1; // what is currently visible (main =1, level =2, stageSelect =3, options =4)
        menuPage = 1;

        setMainMenuVisibility();

        this.titleLayout.setVisibility(View.GONE);
        this.logoView.setVisibility(View.VISIBLE);
        // The enter animations reuse the same staggered offsets as the exits.
        this.playButton.startAnimation(this.playEnterAnim);
        this.optionsButton.startAnimation(this.optionsEnterAnim);

        this.helpButton.startAnimation(this.helpEnterAnim);
        this.moreGameButton.startAnimation(this.moreGameEnterAnim);
    }

    /**
     * Swaps visibility from the main buttons to the four difficulty buttons and hides the stage
     * panel; the banner follows the purchase flag.
     */
    private void setLevelMenuVisibility() {
        mainMenuActive = false;
        levelMenuActive = true;


        this.lowLevelButton.setVisibility(View.VISIBLE);
        this.lowMiddleLevelButton.setVisibility(View.VISIBLE);
        this.middleLevelButton.setVisibility(View.VISIBLE);
        this.highLevelButton.setVisibility(View.VISIBLE);

        if (GameSettings.purchased == false) {
            setAdsVisible(true);
        } else {
            setAdsVisible(false);
        }


        this.playButton.setVisibility(View.GONE);
        this.optionsButton.setVisibility(View.GONE);
        this.helpButton.setVisibility(View.GONE);
        this.moreGameButton.setVisibility(View.GONE);

        this.black_bg.setVisibility(View.GONE);
        this.stageView.setVisibility(View.GONE);
        this.stageListContainer.setVisibility(View.GONE);
    }

    public void showLevelMenu() {
        menuState = 2; // what is currently visible (main =1, level =2, stageSelect =3, options =4)
        menuPage = 2;
        setLevelMenuVisibility();

        this.logoView.setVisibility(View.GONE);
        this.titleLayout.setVisibility(View.VISIBLE);
        // The title layout replaces the logo; showStageSelect later changes this text to the
        // chosen difficulty.
        this.titleText.setText(R.string.new_diff_title);

        this.lowLevelButton.startAnimation(this.lowLevelEnterAnim);
        this.lowMiddleLevelButton.startAnimation(this.lowMiddleEnterAnim);
        this.middleLevelButton.startAnimation(this.middleEnterAnim);
        this.highLevelButton.startAnimation(this.highEnterAnim);
    }

    private void setStageSelectVisibility() {
        mainMenuActive = false;
        levelMenuActive = false;

        this.black_bg.setVisibility(View.VISIBLE);
        this.stageView.setVisibility(View.VISIBLE);
        this.stageListContainer.setVisibility(View.VISIBLE);

        this.lowLevelButton.setVisibility(View.GONE);
        this.lowMiddleLevelButton.setVisibility(View.GONE);
        this.middleLevelButton.setVisibility(View.GONE);
        this.highLevelButton.setVisibility(View.GONE);

        // The banner is hidden on the stage list page, whatever the purchase flag.
        setAdsVisible(false);

        this.playButton.setVisibility(View.GONE);
        this.optionsButton.setVisibility(View.GONE);
        this.helpButton.setVisibility(View.GONE);
        this.moreGameButton.setVisibility(View.GONE);
    }

    public void showStageSelect() {
        menuState = 3; // what is currently visible (main =1, level =2, stageSelect =3, options =4)
        menuPage = 3;
        setStageSelectVisibility();

        this.titleText.setTypeface(TrafficApp.appTypeface);

        // Any value other than 0, 1 or 2 gets the last title, including TYPE_HARD.
        if (GameSettings.difficulty == TYPE_EASY) {
            this.titleText.setText(R.string.level_easy);
        } else if (GameSettings.difficulty == TYPE_CASUAL) {
            this.titleText.setText(R.string.level_casual);
        } else if (GameSettings.difficulty == TYPE_NORMAL) {
            this.titleText.setText(R.string.level_normal);
        } else {
            this.titleText.setText(R.string.level_hard);
        }

        // Unlocks stage taps, so a row can be chosen again each time this page is shown.
        this.clickLocked = false;

        // TYPE_HARD uses the 600-item extra list; the others use the 800-item list.
        if (GameSettings.difficulty == TYPE_HARD) {
            this.stageListView.setAdapter(extraStageAdapter);
        } else {
            this.stageListView.setAdapter(stageAdapter);
        }

        // scroll to the current stage when it belongs to the shown difficulty
        if (GameSettings.difficulty == TYPE_EASY) {
            // The adapters put stage 1 + p + 800*difficulty at row p, so row 3 is stage 4.
            // Selecting stage minus 4 puts the row three above the current stage at the top: stage
            // 10 selects row 6, stage 7, leaving stage 10 fourth; stages 1 to 3 do not scroll.
            if (GameSettings.stage <= 800
                    && GameSettings.stage >= 4) {
                stageListView.setSelection(GameSettings.stage - 4);
            }
        } else if (GameSettings.difficulty == TYPE_CASUAL) {
            if (GameSettings.stage <= 1600
                    && GameSettings.stage >= 804) {
                // Casual rows start at stage 801, so stage 810 selects row 6, stage 807, three
                // rows above it.
                stageListView.setSelection(GameSettings.stage - 804);
            }
        } else if (GameSettings.difficulty == TYPE_NORMAL) {
            if (GameSettings.stage <= 2400
                    && GameSettings.stage >= 1604) {
                stageListView.setSelection(GameSettings.stage - 1604);
            }
        } else if (GameSettings.difficulty == TYPE_HARD) {
            if (GameSettings.stage <= 3000
                    && GameSettings.stage >= 2404) {
                // The hard list uses the 600-row adapter starting at stage 2401, and 3000 is its
                // last row, so stage 2404 selects row 0.
                stageListView.setSelection(GameSettings.stage - 2404);
            }
        }

        this.titleLayout.setVisibility(View.VISIBLE);
        this.stageListView.setVisibility(View.VISIBLE);

        this.stageListView.setItemsCanFocus(true);

        // The same black view that the visibility helper shows is faded in here and keeps its end
        // state, since its animation fills after.
        this.blackBgOverlay.setVisibility(View.VISIBLE);
        this.blackBgOverlay.startAnimation(this.blackFadeAnim);

        this.stageContainer.setVisibility(View.VISIBLE);
        this.stageContainer.startAnimation(this.growFadeInAnim);

    }

    /**
     * Starts the four exits and the hidden view's timer animation together; the level fields are
     * set in initViews, so the check only guards calls made before that.
     */
    public void hideLevelMenu() {
        if (this.lowLevelButton != null) {
            lowLevelButton.startAnimation(lowLevelExitAnim);
            lowMiddleLevelButton.startAnimation(lowMiddleExitAnim);
            middleLevelButton.startAnimation(middleExitAnim);
            highLevelButton.startAnimation(highExitAnim);
            hiddenView.startAnimation(hiddenAnim);
        }
    }

    public void showOptionsMenu() {
        menuState = 4; // what is currently visible (main =1, level =2, stageSelect =3, options =4)
        menuPage = 4;

        mainMenuActive = false;
        levelMenuActive = false;
        // Option bitmaps are decoded when the page opens and recycled when it is left through
        // Back.
        loadOptionBitmaps();

        musicIcon = (OptionItemView) this.findViewById(R.id.musicIcon);
        alarmIcon = (OptionItemView) this.findViewById(R.id.alarmIcon);
        musicLine = (OptionItemView) this.findViewById(R.id.musicLine);
        alarmLine = (OptionItemView) this.findViewById(R.id.alarmLine);

        musicIcon.setBitmap(musicBitmap);
        alarmIcon.setBitmap(alarmBitmap);
        musicLine.setBitmap(lineBitmap);
        alarmLine.setBitmap(lineBitmap);

        musicCircle = (CircleView) this.findViewById(R.id.musicCircle);
        alarmCircle = (CircleView) this.findViewById(R.id.alarmCircle);
        musicCircle.setBitmap(circleBitmap);
        alarmCircle.setBitmap(circleBitmap);

        // Each scroll moves the music knob by the finger's horizontal movement. distanceX is the
        // old position minus the new, so it is negated.
        this.musicGestureDetector = new GestureDetector(
                new OnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {

                        return false;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {

                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        float x = -distanceX;

                        // The knob offset must stay from -height/4 to width - height/4 - height/2.
                        // With a height of 40 and a width of 300 that is -10 to 270; a move that
                        // would cross either end is dropped whole.
                        if (musicCircle.offsetX + x >= -(musicCircle.height / 4)
                                && musicCircle.offsetX + musicCircle.height / 2
                                + x <= musicCircle.width
                                - (musicCircle.height / 4)) {
                            musicCircle.offsetX += x;
                            // The stored volume setting is the offset divided by the width, and
                            // applyVolume at once makes the change heard while dragging.
                            GameSettings.musicX = musicCircle.offsetX
                                    / musicCircle.width;
                            musicCircle.ratio = GameSettings.musicX;
                            SoundManager.applyVolume();
                            musicCircle.invalidate();
                        }

                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {

                        return false;
                    }

                });
        this.musicCircle.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return musicGestureDetector.onTouchEvent(event);
            }
        });
        // Being long-clickable makes the view consume the down event even though the detector's
        // onDown returns false, so the following move events still reach this listener and the
        // detector.
        this.musicCircle.setLongClickable(true);

        this.alarmGestureDetector = new GestureDetector(
                new OnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {

                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {

                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        // Same drag rule as the music knob, but the alarm setting is only stored
                        // and redrawn; applyVolume is not called here.
                        float x = -distanceX;

                        if (alarmCircle.offsetX + x >= -(alarmCircle.height / 4)
                                && alarmCircle.offsetX + alarmCircle.height / 2
                                + x <= alarmCircle.width
                                - (musicCircle.height / 4)) {
                            alarmCircle.offsetX += x;
                            GameSettings.alarmX = alarmCircle.offsetX
                                    / alarmCircle.width;
                            alarmCircle.ratio = GameSettings.alarmX;
                            alarmCircle.invalidate();
                        }

                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {

                        return true;
                    }

                });
        this.alarmCircle.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return alarmGestureDetector.onTouchEvent(event);
            }
        });
        this.alarmCircle.setLongClickable(true);
        // The knobs take their ratio from the saved settings each time the page opens.
        this.musicCircle.ratio = GameSettings.musicX;
        this.alarmCircle.ratio = GameSettings.alarmX;

        optionSetLayout = (RelativeLayout) findViewById(R.id.optionSet);
        optionSetLayout.setVisibility(View.VISIBLE);

        setAdsVisible(true);
    }

    /**
     * The circle, theme and border bitmaps are decoded only when null or recycled; alarm, music
     * and line are decoded on every call.
     */
    public void loadOptionBitmaps() {
        if (this.circleBitmap == null || circleBitmap.isRecycled()) {
            circleBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.circle, bitmapOptions);
        }

        if (this.theme1Bitmap == null || theme1Bitmap.isRecycled()) {
            theme1Bitmap = BitmapFactory
                    .decodeResource(resources, R.drawable.theme1);
        }

        if (this.theme2Bitmap == null || theme2Bitmap.isRecycled()) {
            theme2Bitmap = BitmapFactory
                    .decodeResource(resources, R.drawable.theme2);
        }

        if (this.theme3Bitmap == null || theme3Bitmap.isRecycled()) {
            theme3Bitmap = BitmapFactory
                    .decodeResource(resources, R.drawable.theme3);
        }

        if (this.theme4Bitmap == null || theme4Bitmap.isRecycled()) {
            theme4Bitmap = BitmapFactory
                    .decodeResource(resources, R.drawable.theme4);
        }

        if (this.themeBorderBitmap == null || themeBorderBitmap.isRecycled()) {
            themeBorderBitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.theme_boder, bitmapOptions);
        }
        // These three are replaced on each call and recycleOptionBitmaps does not recycle them.
        alarmBitmap = BitmapFactory.decodeResource(resources, R.drawable.alarm,
                bitmapOptions);
        musicBitmap = BitmapFactory.decodeResource(resources, R.drawable.music,
                bitmapOptions);
        lineBitmap = BitmapFactory.decodeResource(resources, R.drawable.line,
                bitmapOptions);
    }

    public void recycleOptionBitmaps() {
        // Settings are saved before the page is hidden, so knob changes are stored when options
        // are left.
        GameSettings.saveSettings();
        this.optionSetLayout.setVisibility(View.GONE);
        if (this.circleBitmap != null && !circleBitmap.isRecycled()) {
            circleBitmap.recycle();
            circleBitmap = null;
        }

        if (this.theme1Bitmap != null && !theme1Bitmap.isRecycled()) {
            theme1Bitmap.recycle();
            theme1Bitmap = null;
        }

        if (this.theme2Bitmap != null && !theme2Bitmap.isRecycled()) {
            theme2Bitmap.recycle();
            theme2Bitmap = null;
        }

        if (this.theme3Bitmap != null && !theme3Bitmap.isRecycled()) {
            theme3Bitmap.recycle();
            theme3Bitmap = null;
        }

        if (this.theme4Bitmap != null && !theme4Bitmap.isRecycled()) {
            theme4Bitmap.recycle();
            theme4Bitmap = null;
        }

        if (this.themeBorderBitmap != null && !themeBorderBitmap.isRecycled()) {
            themeBorderBitmap.recycle();
            themeBorderBitmap = null;
        }

        // Asks the runtime to collect the freed bitmap memory now.
        System.gc();
    }

    /**
     * Uses the display's pixel size against a 480x800 base. A 720x1280 screen gives widthScale
     * 1.5, heightScale 1.6 and uniformScale 1.5, the smaller of the two.
     */
    public void computeScreenScale() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        widthScale = screenWidth / 480.0f;
        heightScale = screenHeight / 800.0f;

        if (widthScale > heightScale) {
            uniformScale = heightScale;
        } else {
            uniformScale = widthScale;
        }
    }

    public void listViewResolution(View view) {
    }

    public void layoutViews() {
        computeScreenScale();

        // The loading fields are null when the loading screen was skipped, so their sizing is left
        // out.
        if (this.loadingIcon != null) {
            RelativeLayout.LayoutParams loadingIconLayout = (RelativeLayout.LayoutParams) loadingIcon
                    .getLayoutParams();
            loadingIconLayout.width = (int) (this.loadingIconBaseWidth * uniformScale);
            loadingIconLayout.height = (int) (this.loadingIconBaseHeight * uniformScale);
        }

        if (this.loadingText != null) {
            loadingText = (MenuView) this.findViewById(R.id.loadingText);
            RelativeLayout.LayoutParams loadingTextLayout = (RelativeLayout.LayoutParams) loadingText
                    .getLayoutParams();
            loadingTextLayout.width = (int) (this.loadingTextBaseWidth * uniformScale);
            loadingTextLayout.height = (int) (this.loadingTextBaseHeight * uniformScale);
        }

        // main menu
        WindowManager windowManager = this.getWindowManager();
        windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();

        // Arguments are height, width, top, left in base pixels. The play button's 89, 256, 370,
        // 112 on a 720x1280 screen become 142 high, 384 wide, top 592, left 168 after the int
        // casts.
        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.logoView.getLayoutParams(),
                106, 434, 100, 24);

        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.playButton.getLayoutParams(),
                89, 256, 370, 112);
        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.moreGameButton
                        .getLayoutParams(), 89, 256, 510, 112);
        // Options and help are square 67x67 base icons at the same top, 30 and 383 base pixels
        // from the left.
        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.optionsButton
                        .getLayoutParams(), 67, 67, 617, 30);
        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.helpButton.getLayoutParams(),
                67, 67, 617, 383);

        // level menu
        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.lowLevelButton
                        .getLayoutParams(), 69, 294, 162, 93);
        this.lowLevelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.lowLevelTextSize * this.uniformScale);
        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.lowMiddleLevelButton
                        .getLayoutParams(), 69, 294, 276, 93);
        this.lowMiddleLevelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.middleLevelTextSize * this.uniformScale);
        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.middleLevelButton
                        .getLayoutParams(), 69, 294, 390, 93);

        this.middleLevelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.middleLevelTextSize * this.uniformScale);

        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.highLevelButton
                        .getLayoutParams(), 69, 294, 504, 93);
        this.highLevelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.highLevelTextSize * this.uniformScale);
        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.levelTitleImage
                        .getLayoutParams(), 84, 480, 0, 0);
        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.levelTitleCloseButton
                        .getLayoutParams(), 64, 64, 5, 5);
        // Only the size is scaled; the title text keeps the margins it had.
        setLayoutSize(
                (RelativeLayout.LayoutParams) this.titleText.getLayoutParams(),
                84, 480);

        // setTextSize with no unit takes sp, so dividing by scaledDensity makes the drawn size 40
        // times uniformScale in pixels: 60 px at a scale of 1.5.
        this.titleText.setTextSize(40.f
                * uniformScale
                / getResources().getDisplayMetrics().scaledDensity);


        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.optionTitleImage
                        .getLayoutParams(), 84, 480, 0, 0);
        setLayoutScaled(
                (RelativeLayout.LayoutParams) this.optionTitleCloseButton
                        .getLayoutParams(), 64, 64, 5, 5);
        setLayoutSize(
                (RelativeLayout.LayoutParams) this.optionTitleText
                        .getLayoutParams(), 74, 480);

        this.optionTitleText.setTextSize(40.f
                * uniformScale
                / getResources().getDisplayMetrics().scaledDensity);

        // MATCH_PARENT for width and height. Left and right margins are 8 base pixels.
        setLayoutRaw((RelativeLayout.LayoutParams) this.stageView
                        .getLayoutParams(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 0, 8 * widthScale,
                8 * widthScale, 0);

        // Divider height is 10 base pixels scaled by height, 16 px at heightScale 1.6.
        this.stageListView.setDividerHeight((int) (heightScale * 10));

        // option set
        musicIcon = (OptionItemView) this.findViewById(R.id.musicIcon);
        RelativeLayout.LayoutParams musicIconLayout = (RelativeLayout.LayoutParams) musicIcon
                .getLayoutParams();
        musicIconLayout.width = (int) (this.musicIconBaseWidth * widthScale);
        musicIconLayout.height = (int) (this.musicIconBaseHeight * heightScale);
        musicIconLayout.leftMargin = (int) (this.musicIconBaseLeft * widthScale);
        musicIconLayout.topMargin = (int) (this.musicIconBaseTop * heightScale);
        // Brought to front so the icon draws above the rectangle it overlaps.
        musicIcon.bringToFront();

        musicRect = (RelativeLayout) this.findViewById(R.id.musicRect);
        RelativeLayout.LayoutParams musicRectLayout = (RelativeLayout.LayoutParams) musicRect
                .getLayoutParams();
        musicRectLayout.width = (int) (this.musicRectBaseWidth * widthScale);
        musicRectLayout.height = (int) (this.musicRectBaseHeight * heightScale);
        musicRectLayout.topMargin = (int) (this.musicRectBaseTop * heightScale);

        musicLine = (OptionItemView) this.findViewById(R.id.musicLine);
        RelativeLayout.LayoutParams musicLineLayout = (RelativeLayout.LayoutParams) musicLine
                .getLayoutParams();
        musicLineLayout.width = (int) (this.musicLineBaseWidth * widthScale);
        musicLineLayout.height = (int) (this.musicLineBaseHeight * heightScale);
        // A negative margin of 7 base pixels moves the line left, past the edge it is aligned to.
        musicLineLayout.leftMargin = -(int) (7 * widthScale);

        alarmIcon = (OptionItemView) this.findViewById(R.id.alarmIcon);
        RelativeLayout.LayoutParams alarmIconLayout = (RelativeLayout.LayoutParams) alarmIcon
                .getLayoutParams();
        alarmIconLayout.width = (int) (this.alarmIconBaseWidth * widthScale);
        alarmIconLayout.height = (int) (this.alarmIconBaseHeight * heightScale);
        alarmIconLayout.topMargin = (int) (this.alarmIconBaseTop * heightScale);
        alarmIcon.bringToFront();

        alarmRect = (RelativeLayout) this.findViewById(R.id.alarmRect);
        RelativeLayout.LayoutParams alarmRectLayout = (RelativeLayout.LayoutParams) alarmRect
                .getLayoutParams();
        alarmRectLayout.width = (int) (this.alarmRectBaseWidth * widthScale);
        alarmRectLayout.height = (int) (this.alarmRectBaseHeight * heightScale);
        alarmRectLayout.topMargin = (int) (this.alarmRectBaseTop * heightScale);

        alarmLine = (OptionItemView) this.findViewById(R.id.alarmLine);
        RelativeLayout.LayoutParams alarmLineLayout = (RelativeLayout.LayoutParams) alarmLine
                .getLayoutParams();
        alarmLineLayout.width = (int) (this.alarmLineBaseWidth * widthScale);
        alarmLineLayout.height = (int) (this.alarmLineBaseHeight * heightScale);
        alarmLineLayout.leftMargin = -(int) (7 * widthScale);
    }

    // setLayoutScaled(params, height, width, top, left), values based on a 480x800 screen
    public void setLayoutScaled(RelativeLayout.LayoutParams layout, float height,
                                float width, float top, float left) {
        // Scales the four given values and keeps the right and bottom margins as they were.
        setLayoutRaw(layout, height * heightScale, width * widthScale,
                top * heightScale, left * widthScale,
                layout.rightMargin, layout.bottomMargin);
    }

    public void setLayoutSize(RelativeLayout.LayoutParams layout, float height,
                              float width) {
        // Scales only height and width, leaving all four margins unchanged.
        setLayoutRaw(layout, height * heightScale, width * widthScale,
                layout.topMargin, layout.leftMargin, layout.rightMargin,
                layout.bottomMargin);
    }

    public void setLayoutRaw(RelativeLayout.LayoutParams layout, float height,
                             float width, float top, float left, float right,
                             float bottom) {
        // Every value is truncated by the int cast; MATCH_PARENT and WRAP_CONTENT pass through
        // unchanged because they are whole numbers.
        layout.width = (int) width;
        layout.height = (int) height;

        layout.topMargin = (int) top;
        layout.leftMargin = (int) left;
        layout.rightMargin = (int) right;
        layout.bottomMargin = (int) bottom;
    }

    /**
     * One holder per row view, kept in its tag so reused rows skip the lookups; the click listener
     * reads stageNumber from it.
     */
    static class StageItemHolder {
        ExampleView thumbnailView; // thumbnail of actual puzzle
        TextView stageText; // stage number text
        TextView moveText;
        TextView timeText;

        int stageNumber; // number of stage associated with item
    }

    /**
     * Adapter for the hard list: 600 rows numbered from the difficulty's 800-stage block.
     */
    class ExtraStageAdapter extends BaseAdapter {
        private int itemCount = 600;
        private int layoutId;
        private LayoutInflater inflater;
        private Context context;

        public ExtraStageAdapter(Context context, int layoutId) {
            super();
            this.layoutId = layoutId;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built straight from their position, so no item object or id is supplied.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StageItemHolder holder = null;

            // New rows are inflated, bound to a holder and sized once; a reused row keeps that
            // sizing and only gets its text updated below.
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, null);
                holder = new StageItemHolder();
                holder.thumbnailView = (ExampleView)
                        convertView.findViewById(R.id.example);
                holder.stageText = (TextView)
                        convertView.findViewById(R.id.stageTextView);
                holder.moveText = (TextView)
                        convertView.findViewById(R.id.moveTextView);
                holder.timeText = (TextView)
                        convertView.findViewById(R.id.timeTextView);

                holder.thumbnailView.setBitmap(stageThumb1Bitmap);

                convertView.setTag(holder);
                convertView.setId(position);

                RelativeLayout.LayoutParams thumbnailLayout = (RelativeLayout.LayoutParams)
                        convertView.findViewById(R.id.example).getLayoutParams();
                // The thumbnail is 74x74 base pixels with 7 base pixels of top and left margin.
                setLayoutScaled(thumbnailLayout, 74, 74, 7, 7);

                RelativeLayout.LayoutParams stageTextLayout = (RelativeLayout.LayoutParams)
                        holder.stageText.getLayoutParams();

                holder.stageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        GameMenuActivity2.this.stageItemTextSize * GameMenuActivity2.this.uniformScale);
                // The stage label wraps its content and sits 88 base pixels from the left, past
                // the thumbnail.
                setLayoutRaw(stageTextLayout, RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        0, 88 * widthScale, 0, 0);

                holder.moveText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        GameMenuActivity2.this.moveTextSize * GameMenuActivity2.this.uniformScale);

                holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        GameMenuActivity2.this.timeTextSize * GameMenuActivity2.this.uniformScale);

            } else {
                holder = (StageItemHolder) convertView.getTag();
            }

            // Stage numbers run on from the previous difficulty blocks. For example, difficulty 3
            // gives position 0 as stage 2401 and position 599 as stage 3000.
            int stageNumber = position + 1 + GameSettings.difficulty * 800;
            holder.stageNumber = stageNumber;
            holder.thumbnailView.selectIndex(stageNumber);
            holder.stageText.setText(context.getResources().getString(
                    R.string.menu_stage)
                    + "  " + stageNumber);
            holder.stageText.setTypeface(TrafficApp.appTypeface);
            int move = GameSettings.getMove(stageNumber);

            // A move count of -1 shows a placeholder, as the stage has no stored count.
            if (move == -1) {
                holder.moveText
                        .setText(context.getResources().getString(
                                R.string.menu_moves)
                                + "  " + "- -");
            } else {
                holder.moveText
                        .setText(context.getResources().getString(
                                R.string.menu_moves)
                                + "  "
                                + move);
            }

            holder.moveText.setTypeface(TrafficApp.appTypeface);
            // The time comes as a string of two-digit pairs, and the row shows the first pair that
            // is not "00" and the pair after it. "12345678" shows 12:34, "00031507" shows 03:15
            // and "00000742" shows 07:42; "-1" shows the placeholder.
            String time = GameSettings.getTime(stageNumber);

            if (time.equals("-1")) {
                holder.timeText
                        .setText(context.getResources().getString(
                                R.string.menu_time)
                                + "  " + "- -");
            } else if (!time.startsWith("00")) {
                holder.timeText.setText(context.getResources().getString(
                        R.string.menu_time)
                        + "  "
                        + time.charAt(0)
                        + time.charAt(1)
                        + ":" + time.charAt(2) + time.charAt(3));
            } else if (!time.startsWith("00", 2)) {
                holder.timeText.setText(context.getResources().getString(
                        R.string.menu_time)
                        + "  "
                        + time.charAt(2)
                        + time.charAt(3)
                        + ":"
                        + time.charAt(4) + time.charAt(5));
            } else {
                holder.timeText.setText(context.getResources().getString(
                        R.string.menu_time)
                        + "  "
                        + time.charAt(4)
                        + time.charAt(5)
                        + ":"
                        + time.charAt(6) + time.charAt(7));
            }

            holder.timeText.setTypeface(TrafficApp.appTypeface);
            convertView.setOnClickListener(stageClickListener);
            // The row height is set on every bind, as 88 base pixels scaled by width.
            convertView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) (88 * widthScale)));

            return convertView;
        }
    }

    /**
     * Adapter for the easy, casual and normal lists: 800 rows per difficulty.
     */
    class StageAdapter extends BaseAdapter {
        private int itemCount = 800;
        private int layoutId;
        private LayoutInflater inflater;
        private Context context;

        public StageAdapter(Context context, int layoutId) {
            super();
            this.layoutId = layoutId;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StageItemHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(layoutId, null);
                // In this adapter the row height is set only when the row is created and is scaled
                // by height.
                convertView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, (int) (88 * heightScale)));
                holder = new StageItemHolder();
                holder.thumbnailView = (ExampleView)
                        convertView.findViewById(R.id.example);
                holder.stageText = (TextView)
                        convertView.findViewById(R.id.stageTextView);
                holder.moveText = (TextView)
                        convertView.findViewById(R.id.moveTextView);
                holder.timeText = (TextView)
                        convertView.findViewById(R.id.timeTextView);

                holder.thumbnailView.setBitmap(stageThumb1Bitmap);

                convertView.setTag(holder);
                convertView.setId(position);

                RelativeLayout.LayoutParams thumbnailLayout = (RelativeLayout.LayoutParams)
                        holder.thumbnailView.getLayoutParams();
                setLayoutScaled(thumbnailLayout, 74, 74, 7, 7);

                RelativeLayout.LayoutParams stageTextLayout = (RelativeLayout.LayoutParams)
                        holder.stageText.getLayoutParams();

                holder.stageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        GameMenuActivity2.this.stageItemTextSize * GameMenuActivity2.this.uniformScale);

                setLayoutRaw(stageTextLayout, RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        0, 88 * widthScale,
                        0, 0);

                holder.moveText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        GameMenuActivity2.this.moveTextSize * GameMenuActivity2.this.uniformScale);

                holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        GameMenuActivity2.this.timeTextSize * GameMenuActivity2.this.uniformScale);

            } else {
                holder = (StageItemHolder) convertView.getTag();
            }

            // Each difficulty owns a block of 800 stages. For example, difficulty 2 maps position 0
            // to stage 1601 and position 799 to stage 2400.
            int stageNumber = position + 1 + GameSettings.difficulty * itemCount;
            holder.stageNumber = stageNumber;
            holder.thumbnailView.selectIndex(stageNumber);
            holder.stageText.setText(context.getResources().getString(
                    R.string.menu_stage)
                    + "  " + stageNumber);
            holder.stageText.setTypeface(TrafficApp.appTypeface);
            int move = GameSettings.getMove(stageNumber);

            if (move == -1) {
                holder.moveText
                        .setText(context.getResources().getString(
                                R.string.menu_moves)
                                + "  " + "- -");
            } else {
                holder.moveText
                        .setText(context.getResources().getString(
                                R.string.menu_moves)
                                + "  "
                                + move);
            }

            holder.moveText.setTypeface(TrafficApp.appTypeface);
            String time = GameSettings.getTime(stageNumber);

            if (time.equals("-1")) {
                holder.timeText
                        .setText(context.getResources().getString(
                                R.string.menu_time)
                                + "  " + "- -");
            } else if (!time.startsWith("00")) {
                holder.timeText.setText(context.getResources().getString(
                        R.string.menu_time)
                        + "  "
                        + time.charAt(0)
                        + time.charAt(1)
                        + ":" + time.charAt(2) + time.charAt(3));
            } else if (!time.startsWith("00", 2)) {
                holder.timeText.setText(context.getResources().getString(
                        R.string.menu_time)
                        + "  "
                        + time.charAt(2)
                        + time.charAt(3)
                        + ":"
                        + time.charAt(4) + time.charAt(5));
            } else {
                holder.timeText.setText(context.getResources().getString(
                        R.string.menu_time)
                        + "  "
                        + time.charAt(4)
                        + time.charAt(5)
                        + ":"
                        + time.charAt(6) + time.charAt(7));
            }

            holder.timeText.setTypeface(TrafficApp.appTypeface);
            convertView.setOnClickListener(stageClickListener);

            return convertView;
        }
    }

    /**
     * Starts the tapped stage once; further taps are ignored until showStageSelect unlocks them.
     */
    private View.OnClickListener stageClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view == null || clickLocked) {
            } else {
                clickLocked = true; // prevent user from clicking another stage

                SoundManager.playSound(R.raw.button);

                StageItemHolder holder;
                holder = (StageItemHolder) view.getTag();
                // The stage number comes from the row holder, and the run activity opened next
                // reads it from GameSettings.
                GameSettings.stage = holder.stageNumber;

                // The very first stage tap opens the course with endMode 0 and clears the flag, so
                // later taps go straight to the game activity.
                if (GameSettings.firstPlay) {
                    GameSettings.firstPlay = false;
                    TrafficCourseActivity.endMode = 0;

                    Intent intent = new Intent(GameMenuActivity2.this,
                            TrafficCourseActivity.class); // start course activity
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(GameMenuActivity2.this,
                            GameRunActivity.class); // start game run activity
                    startActivity(intent);
                }

                // Tells onStop to free the menu bitmaps while the stage runs and onRestart to
                // decode them again.
                returningFromGame = true;
            }
        }
    };

    private View blackBgOverlay; // dark background which fades in when the stage list is shown
    private View stageContainer;

    /**
     * Showing and hiding go through the superclass; hiding also posts message 6 to the AdManager
     * handler.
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
