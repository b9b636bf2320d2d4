/*
 * Keeps the game's settings and per-stage records in one private SharedPreferences file, and
 * mirrors several of them in static fields. init must run first: it assigns prefs, which every
 * getter and setter reads. It then loads the fields and, when the stored version number differs
 * from getLatestVersion, renumbers the stored records once. Per-stage records live under keys made
 * of a prefix ("move", "time", "ts") plus the stage number. Callers change the static fields and
 * persist them with saveStage, saveHintNum, saveSettings or saveRecord.
 */
package com.zaldetec.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class GameSettings {
	private static SharedPreferences prefs;
	private static String settingFileName = "settingFile";
	public static Board world;
	public static int themeId;
	public static float musicX;
	public static float alarmX;
	public static int hintNum;
	public static int stage;
	public static int moveCount;
	public static int withdrawCount;
	public static int tipTapCount;
	public static boolean firstPlay = true;
	public static int latestVersion;
	public static int versionCode;
	public static boolean purchased;
	public static boolean rated;
	public static int difficulty;
	public static int tempStage;
	public static int tempMove;
	public static void init(Context context) {
		world = new Board();
		world.clearGrid();
		prefs = context.getSharedPreferences(settingFileName, Context.MODE_PRIVATE);
		themeId = getThemeId();
		musicX = getMusicX();
		alarmX = getAlarmX();
		firstPlay = isFirstPlay();
		hintNum = getHintNum();
		stage = getStage();
		purchased = isPurchased();
		rated = isRated();
		latestVersion = getLatestVersion(context);
		versionCode = getVersionCode();
		// This runs only when the stored version changes. The new version is written at once, but
		// the field versionCode keeps the old stored value for the rest of this run.
		if (versionCode != latestVersion) { //之前的版本号和最新的版本号不同
			setVersionCode(latestVersion); //修改绑定版本号
			// Skipped on a first launch, where firstPlay is still true, and when the stored
			// version is 4.
			if (versionCode != 4 && !firstPlay) { //不是第一次玩游戏
				int display = getDisplay();
				// The stored display value picks the mapping: 1 to 4 use the 800-step shift, and
				// anything else, including the unset default -1, uses the two-range shift.
				if (display==1||display==2||display==3||display==4) {
					shiftRecordsTo800();
				}else{
					shiftRecordsTo1600();
				}
			}
		}
	}
	/**
	 * Moves stages 801..1200 up by 1600 (to 2401..2800) and stages 401..800 up by 1200 (to
	 * 1601..2000); for example, stage 900's move count goes from key move900 to move2500. Only
	 * keys that differ from the -1 or false defaults are moved, so a star flag stored as false
	 * stays where it is.
	 */
	public static void shiftRecordsTo1600(){
		Editor editor = prefs.edit();
		for(int i=1200;i>=801;i--){
			int move=getMove(i);
			if (move!=-1) {
				editor.putInt("move"+(i+1600), move);
				editor.remove("move"+i);
			}
			String time = getTime(i);
			if (!time.equals("-1")) {
				editor.putString("time"+(i+1600), time);
				editor.remove("time"+i);
			}
			boolean flag = isStarHintGiven(i);
			if (flag) {
				editor.putBoolean("ts"+(i+1600), flag);
				editor.remove("ts"+i);
			}
		}
		
		for(int i=800;i>=401;i--){
			int move=getMove(i);
			if (move!=-1) {
				editor.putInt("move"+(i+1200), move);
				editor.remove("move"+i);
			}
			String time = getTime(i);
			if (!time.equals("-1")) {
				editor.putString("time"+(i+1200), time);
				editor.remove("time"+i);
			}
			boolean flag = isStarHintGiven(i);
			if (flag) {
				editor.putBoolean("ts"+(i+1200), flag);
				editor.remove("ts"+i);
			}
		}
		// Reads come from the stored values, not the pending edits, so all renames land together
		// in this single commit.
		editor.commit();
	}
	
	/**
	 * Moves every stage from 801 to 2200 up by 800, for example 1000 to 1800. Keys 1601..2200 are
	 * both sources and targets. The editor applies removals before puts on commit, so such a key
	 * ends up with any value shifted into it, and its old value lives on 800 higher.
	 */
	public static void shiftRecordsTo800(){
		Editor editor = prefs.edit();
		for(int i=2200;i>=801;i--){
			int move=getMove(i);
			if (move!=-1) {
				editor.putInt("move"+(i+800), move);
				editor.remove("move"+i);
			}
			String time = getTime(i);
			if (!time.equals("-1")) {
				editor.putString("time"+(i+800), time);
				editor.remove("time"+i);
			}
			boolean flag = isStarHintGiven(i);
			if (flag) {
				editor.putBoolean("ts"+(i+800), flag);
				editor.remove("ts"+i);
			}
		}
		editor.commit();
	}
	
	public static int getLatestVersion(Context context){
		return 5;
	}
	
	public static int getVersionCode() {
		return prefs.getInt("versionCode", 0);
	}
	
	public static void setVersionCode(int version){
		Editor editor = prefs.edit();
		editor.putInt("versionCode", version).commit();
	}

	public static boolean isPurchased() {
		return prefs.getBoolean("purchase", false);
	}

	public static void setPurchased(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("purchase", value).commit();
	}

	public static boolean isRated() {
		return prefs.getBoolean("rate", false);
	}

	public static void setRated(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("rate", value).commit();
	}

	public static int getHintNum() {
		return prefs.getInt("hintNum", 3);
	}

	public static void saveHintNum() {
		Editor editor = prefs.edit();
		editor.putInt("hintNum", hintNum).commit();
	}

	public static boolean isFirstPlay() {
		return prefs.getBoolean("isFirstPlay", true);
	}

	public static void setFirstPlay(Boolean isFirstPlay) {
		Editor editor = prefs.edit();
		editor.putBoolean("isFirstPlay", isFirstPlay).commit();
	}

	public static int getStage() {
		// A stage that was never saved reads as 1.
		return prefs.getInt("stage", 0 + 1);
	}

	public static void saveStage() {
		Editor editor = prefs.edit();
		editor.putInt("stage", stage).commit();
	}

	public static int getThemeId() {
		return prefs.getInt("themeId", 1);
	}

	public static float getMusicX() {
		return prefs.getFloat("musicX", 0.4f);
	}

	public static float getAlarmX() {
		return prefs.getFloat("alarmX", 0.4f);
	}

	public static void setTime(int stage, String time) {
		Editor editor = prefs.edit();
		editor.putString("time" + stage, time).commit();
	}

	public static String getTime(int stage) {
		// Returns "-1" for a stage with no stored time; saveRecord and the shift methods treat
		// that string as absent.
		return prefs.getString("time" + stage, "-1");
	}

	public static void setMove(int stage, int move) {
		Editor editor = prefs.edit();
		editor.putInt("move" + stage, move).commit();
	}

	public static int getMove(int stage) {
		return prefs.getInt("move" + stage, -1);
	}

	public static void setStarHintGiven(int stage, boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("ts" + stage, value).commit();
	}

	public static boolean isStarHintGiven(int stage) {
		return prefs.getBoolean("ts" + stage, false);
	}

	public static void setDisplay(int value) {
		Editor editor = prefs.edit();
		editor.putInt("display", value).commit();
	}

	public static int getDisplay() {
		return prefs.getInt("display", -1);
	}
	
	/**
	 * Time is two digits each for days, hours, minutes and seconds, compared as a number with
	 * lower being better. Example: 0d 1h 2m 3s gives "00010203", or 10203. "-1" and -1 mean no
	 * record. The smaller moveCount wins.
	 */
	public static void saveRecord() {
		// Each unit below 10 gets a leading zero, so 0d 0h 12m 5s builds "00001205"; a unit of 100
		// or more adds a third digit.
		String time = "";
		if (GameTimer.days < 10) {
			time += "0" + GameTimer.days;
		} else {
			time += GameTimer.days;
		}
		if (GameTimer.hours < 10) {
			time += "0" + GameTimer.hours;
		} else {
			time += GameTimer.hours;
		}
		if (GameTimer.minutes < 10) {
			time += "0" + GameTimer.minutes;
		} else {
			time += GameTimer.minutes;
		}
		if (GameTimer.seconds < 10) {
			time += "0" + GameTimer.seconds;
		} else {
			time += GameTimer.seconds;
		}
		String oldTime=GameSettings.getTime(GameSettings.stage);
		// parseInt drops the leading zeros, so "00001205" beats a stored "00010203" because 1205 <
		// 10203; an equal time leaves the old entry.
		if (oldTime.equals("-1") || Integer.parseInt(time) < Integer.parseInt(oldTime)) {	
			GameSettings.setTime(GameSettings.stage, time); //设置时间
		}
		int oldMove=GameSettings.getMove(stage);
		// The move record is checked on its own, so a run can improve the time, the moves, both or
		// neither.
		if (oldMove==-1 || GameSettings.moveCount<oldMove) {
			GameSettings.setMove(stage, GameSettings.moveCount); //设置移动步数
		}
	}

	public static void saveSettings() {
		// Writes four fields in one commit; stage and the purchase, rate and first-play flags need
		// their own setters.
		Editor editor = prefs.edit();
		editor.putFloat("musicX", musicX);
		editor.putFloat("alarmX", alarmX);
		editor.putInt("hintNum", hintNum);
		editor.putInt("themeId", themeId);
		editor.commit();
	}
}
