/*
 * Base thread for each game screen. At construction it copies the shared handles out of a
 * GlobalObjects, and it provides hooks that do nothing by default: draw returns false, touch and
 * back report TOUCH_NOT_HANDLED, and there is no data to send or parse. Subclasses override only
 * the hooks their screen needs.
 */
package com.elvotia.flock.SupportObjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import com.elvotia.flock.ActivityBackbone.FlockActivity;
import com.elvotia.flock.ActivityBackbone.GameState;
import com.elvotia.flock.GamePlay.OptionsManager;
import com.google.android.gms.games.GamesClient;

public class ScreenController extends Thread {

	public String name_;
	protected RelativeLayout layout_;
	protected int screenWidth_;
	protected int screenHeight_;
	protected boolean deathBecomesMe_ = false;

	protected Context context_;
	protected GlobalObjects go_;
	protected Resources res_;
	protected GameState gameState_;
	protected SurfaceHolder surfaceHolder_;
	protected OptionsManager optionsManager_;
	protected SharedPreferences prefManager_;
	protected FlockActivity.MessageSender msgSender_;
	protected GamesClient gamesClient_;
	
	/**
	 * Besides handled and not handled, these values ask the caller to carry out an action such as
	 * signing in, starting a match or showing lists.
	 */
	public enum TouchResponse {
		TOUCH_HANDLED,
		TOUCH_NOT_HANDLED,
		USER_REQUESTED_SIGN_IN,
		USER_REQUESTED_SIGN_OUT,
		INVITE_SPECIFIC_PLAYER,
		QUICK_ONLINE_MATCH,
		GO_TO_FACEBOOK, 
		VIEW_ACHIEVEMENTS,
		CONTINUE_MATCH,
		SEE_MATCHES_LIST;
	}

	/**
	 * The references are copied once, so later reassignment of GlobalObjects' public fields does
	 * not reach an existing controller.
	 */
	public ScreenController(GlobalObjects go, String name) {
		name_ = name;
		screenWidth_ = go.screenWidth_;
		screenHeight_ = go.screenHeight_;
		context_ = go.context_;
		res_ = go.res_;
		gameState_ = go.gameState_;
		surfaceHolder_ = go.surfaceHolder_;
		optionsManager_ = go.optionsManager_;
		prefManager_ = go.prefManager_;
		msgSender_ = go.getMessageSender();
		gamesClient_ = go.gamesClient_;
		
		go_ = go;
	}

	public boolean draw(Canvas c) {
		return false;
	}

	public TouchResponse handleTouch(MotionEvent e) {
		return TouchResponse.TOUCH_NOT_HANDLED;
	}

	public TouchResponse onBackPressed() {
		return TouchResponse.TOUCH_NOT_HANDLED;
	}
	
	/**
	 * Works in a pair with parseData: the bytes one screen returns here are what a matching screen
	 * is expected to decode.
	 */
	public byte[] getMsgData() {
		// only override if you want the objects to share data!
		return null;
	}
	
	public boolean parseData(byte[] receivedData) {
		// only override if you want the objects to share data!
		return false;
	}
	
	public void pause() {
	}
	
	public void doResume() {
	}
	
	public void doStop() {
		// only override if necessary for garbage collection
	}
	
	public void doRestart() {
	}

	public String name() {
		return name_;
	}
	public void gamesLoaded() {
	}
}
