/*
 * Holds the game's settings and persists them to SharedPreferences. The constructor only keeps the
 * Context; setup must run before any setter, because it creates the editor that every setter and
 * howToPlayComplete commit through, and it loads the persisted values into the fields. Each setter
 * updates its field and commits straight away, so a later setup reads the same value back. Titles,
 * god battle, player number and game style live only in memory and reset with each new instance.
 */
package com.elvotia.flock.GamePlay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

public class OptionsManager {
	
	public enum GameStyles {CONTINUE, COMPUTER, HUMAN, ONLINE, HOWTOPLAY};
	
	/**
	 * Compared with the stored "versionNumber" in setup to decide whether the update dialog is
	 * shown.
	 */
	private int VERSION = 2;
	
	private Context context_;
	private SharedPreferences prefManager_;
	private SharedPreferences.Editor preferenceEditor_;
	
	private boolean musicOn_=true, sfxOn_=true; //Turns sound & music on/off.
	private float musicVol_ = 0.5f, sfxVol_ = 0.5f;  //Float Values (0 to 1) describing pre-defined volume for music & sound effects.
	private boolean cpuStarts_ = false, cpuOnTop_ = true; //If cpuStarts, the system will play the first move. If cpuOnTop, the system
												  //will be at the top of the screen
	private boolean hotseatGame_ = true; 		  //If true, is played with two humans. If false, is played with one human and one computer.
	private boolean learningToPlay_; //!!!NOT IMPLEMENTED!!!
	private boolean showTitles_=true, godBattle_=false, teachHowToPlay_=false;
	/**
	 * Stays -1 until setPlayer is called.
	 */
	private int playerNum_=-1;
	private GameStyles gameStyle_; //the selected game style
	private int versionNumber_;
	
	public OptionsManager(Context context){
		context_ = context;
	}
	
	/**
	 * Initalize the Options Manager and set state of game options.
	 */
	public void setup(SharedPreferences prefManager){
		// Everything below depends on this editor; calling a setter before setup leaves it null.
		prefManager_ = prefManager;
		preferenceEditor_ = prefManager_.edit();
		//assign boolean values according to shared preferences
		musicOn_ = prefManager_.getBoolean("musicOn", false);
		sfxOn_ = prefManager_.getBoolean("sfxOn", false);
		musicVol_ = prefManager_.getFloat("musicVol", 0.5f);
		sfxVol_ = prefManager_.getFloat("sfxVol", 0.5f);
		cpuStarts_ = prefManager_.getBoolean("cpuStarts", false);
		cpuOnTop_ = prefManager_.getBoolean("cpuOnTop", true);
		hotseatGame_ = prefManager_.getBoolean("hotseatGame", true);
		// Missing means the player has never finished the tutorial, so it defaults to true until
		// howToPlayComplete stores false.
		teachHowToPlay_ = prefManager_.getBoolean("teachHowToPlay", true);
		versionNumber_ = prefManager_.getInt("versionNumber", 0);
		
		//If this is a new update, tell the player
		if(versionNumber_ != VERSION){
			AlertDialog.Builder builder = new AlertDialog.Builder(context_);
			// Not cancelable, so the player must pick one of the two buttons.
			builder.setMessage("Update: Online Multiplayer & Achievements! Yay! Still working out some things, but I figured why delay the online play any longer?")
			       .setCancelable(false)
			       .setPositiveButton("Sweet!", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                preferenceEditor_.putInt("versionNumber", VERSION);
			        		preferenceEditor_.commit();
			           }
			       })
			       .setNegativeButton("Read Later", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	public boolean teachHowToPlay(){
		return teachHowToPlay_;
	}
	
	public void howToPlayComplete(){
		// Persisted as well as cleared in memory, so the tutorial is not offered again on later
		// launches.
		preferenceEditor_.putBoolean("teachHowToPlay", false);
		preferenceEditor_.commit();
		teachHowToPlay_ = false;
	}
	
	public void setGameStyle(GameStyles style){
		gameStyle_ = style;
	}
	
	public GameStyles getGameStyle(){
		return gameStyle_;
	}
	
	public void setMusic(boolean val){
		musicOn_ = val;
		preferenceEditor_.putBoolean("musicOn", val);
		preferenceEditor_.commit();
	}
	
	public void setSfx(boolean val){
		sfxOn_ = val;
		preferenceEditor_.putBoolean("sfxOn", val);
		preferenceEditor_.commit();
	}
	
	public void setMusicVol(float val){
		musicVol_ = val;
		preferenceEditor_.putFloat("musicVol", val);
		preferenceEditor_.commit();
	}
	
	public void setSfxVol(float val){
		sfxVol_ = val;
		preferenceEditor_.putFloat("sfxVol", val);
		preferenceEditor_.commit();
	}
	
	public void setCpuStarts(boolean val){
		cpuStarts_ = val;
		preferenceEditor_.putBoolean("cpuStarts", val);
		preferenceEditor_.commit();
	}
	
	public void setCpuOnTop(boolean val){
		cpuOnTop_ = val;
		preferenceEditor_.putBoolean("cpuOnTop", val);
		preferenceEditor_.commit();
	}
	
	public void setHotseatGame(boolean val){
		hotseatGame_ = val;
		preferenceEditor_.putBoolean("hotseatGame", val);
		preferenceEditor_.commit();
	}
	
	public boolean musicOn(){
		return musicOn_;
	}
	
	public boolean sfxOn(){
		return sfxOn_;
	}
	
	public float musicVol(){
		return musicVol_;
	}
	
	public float sfxVol(){
		return sfxVol_;
	}
	
	public boolean cpuStarts(){
		return cpuStarts_;
	}
	
	public boolean cpuOnTop(){
		return cpuOnTop_;
	}
	
	public boolean hotseatGame(){
		return hotseatGame_;
	}
	
	public boolean learningToPlay(){
		return learningToPlay_;
	}
	
	public boolean showTitles(){
		return showTitles_;
	}
	
	public int playerNum(){
		return playerNum_;
	}
	
	/**
	 * In-memory only: titles show again on a new OptionsManager.
	 */
	public void titlesShown(){
		showTitles_ = false;
	}
	
	public void setPlayer(int playerNum){
		playerNum_=playerNum;
	}
	
	public void setGodBattle(boolean b){
		Log.v("meh","GodBattle = "+b);
		godBattle_=b;
	}
	
	public boolean isGodBattle(){
		return godBattle_;
	}
}
