package com.elvotia.flock.GamePlay;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import com.elvotia.flock.AI.Cpu;
import com.elvotia.flock.AI.CpuEasy;
import com.elvotia.flock.AI.FlockControllerInterface;
import com.elvotia.flock.ActivityBackbone.GameState;
import com.elvotia.flock.GamePlay.OptionsManager.GameStyles;
import com.elvotia.flock.SupportObjects.GlobalObjects;
import com.elvotia.flock.SupportObjects.ScreenController;

import java.util.Arrays;

/**
 * The game screen. It joins the rules (FlockModel), the drawing and touches (FlockView, on its own
 * thread) and, against the computer, CpuEasy. Every action goes to the model first and the view
 * then shows what the model answered.
 */
public class FlockController extends ScreenController {

	private static final int NUM_PIECES = 20;

	private FlockModel model_;
	private FlockView view_;
	private Cpu cpu_;
	/**
	 * The computer's player number, or 0 when two people play.
	 */
	private int cpuPlayer_ = 0;
	private boolean cpuTurn_ = false;
	private boolean loaded_ = false;
	private boolean stopped_ = false;
	private boolean continueGame_ = false;
	private boolean alerting_ = false;

	/**
	 * The piece the player holds, and the clockwise quarter turns (0 to 3) given to it by swipes
	 * since it was picked up. The model hears of the turns when the piece is put down or moved.
	 */
	private int selectedPiece_ = -1;
	private int netRotation_ = 0;

	private boolean verbose_ = false;

	public FlockController(GlobalObjects go) {
		super(go, "CONTROLLER");
	}

	private void myPrint(String s) {
		if (verbose_)
			Log.v("meh", "FlockController: " + s);
	}

	/**
	 * Builds the parts and ends; the view's thread and the computer's thread carry the game.
	 */
	@Override
	public void run() {
		GameStyles style = optionsManager_.getGameStyle();
		synchronized (this) {
			if (stopped_)
				return;
			model_ = new FlockModel(prefManager_, continueGame_ || style == GameStyles.CONTINUE);
			view_ = new FlockView(this, go_);
			if (style == GameStyles.COMPUTER) {
				cpuPlayer_ = optionsManager_.cpuStarts() ? 1 : 2;
				cpu_ = new CpuEasy(new FlockControllerInterface(this, model_), cpuPlayer_);
				cpu_.start();
			}
			view_.start();
		}
		myPrint("Started a " + style + " game");
	}

	/**
	 * Called by the view's thread once its pictures are loaded: lays the board out from the model.
	 */
	public void flagLoaded() {
		view_.setComputerGame(cpu_ != null);
		layOut();
		loaded_ = true;
		showTurn();
	}

	private void layOut() {
		for (int pid = 0; pid < NUM_PIECES; pid++) {
			int[] pos = model_.getPiece(pid).isPlayed() ? model_.positionOfPiece(pid) : new int[]{-1, -1};
			view_.setUpPiece(pid, model_.playerOfPiece(pid), model_.rotateAmount(pid), pos);
		}
	}

	/**
	 * Brings the view's side, counter and indicators up to the model, ends the game or hands the
	 * turn to the computer.
	 */
	private void showTurn() {
		if (stopped_)
			return;
		view_.setPlayer(model_.playerTurn());
		view_.setNumTurns(model_.numTurns());
		view_.setMoved(model_.moved());
		view_.setRotated(model_.rotated());

		if (model_.isGameOver()) {
			view_.gameOver(model_.winner());
		}
		else if (model_.playerTurn() == cpuPlayer_) {
			if (!cpuTurn_) {
				cpuTurn_ = true;
				view_.setComputerTurn(true);
				cpu_.alert();
			}
		}
		else if (cpuTurn_) {
			cpuTurn_ = false;
			view_.setComputerTurn(false);
		}
	}

	/**
	 * Whether a touch may act now. The first touch after an alert only clears it.
	 */
	private boolean takeTouch() {
		if (alerting_) {
			alerting_ = false;
			view_.alert(false);
			return false;
		}
		return loaded_ && !stopped_ && !cpuTurn_ && !model_.isGameOver();
	}

	private void select(int pid) {
		selectedPiece_ = pid;
		netRotation_ = 0;
		view_.select(pid);
		showMoves();
	}

	private void showMoves() {
		if (!model_.moved())
			view_.setHighlights(model_.getValidMoveLocations(selectedPiece_), model_.getSpeed(selectedPiece_));
	}

	private static int[] newPoofArray() {
		int[] poofs = new int[NUM_PIECES];
		Arrays.fill(poofs, -1);
		return poofs;
	}

	private void poof(int[] poofs) {
		for (int i = 0; i < poofs.length && poofs[i] != -1; i++)
			view_.poof(poofs[i]);
	}

	/**
	 * Gives the held piece's turns to the model. A refused turn is undone on the screen.
	 */
	private boolean rotateHeld() {
		int[] poofs = newPoofArray();
		boolean ok = model_.rotate(selectedPiece_, netRotation_, poofs);
		if (!ok)
			for (int i = 0; i < netRotation_; i++)
				view_.rotate(selectedPiece_, false, false);
		netRotation_ = 0;
		view_.deselect(false);
		poof(poofs);
		return ok;
	}

	/**
	 * Puts the held piece down. Its turns go to the model; after the move, a piece put down with no
	 * turn passes the rotation.
	 */
	private void putDown() {
		if (netRotation_ != 0 || model_.moved())
			rotateHeld();
		else
			view_.deselect(false);
		selectedPiece_ = -1;
		showTurn();
	}

	/**
	 * Moves (or, in setup, places) the held piece; any turns it was given go to the model first.
	 */
	private void moveHeld(int[] pos) {
		int pid = selectedPiece_;
		if (netRotation_ != 0) {
			rotateHeld();
			view_.select(pid);
		}
		int[] poofs = newPoofArray();
		if (model_.move(pid, pos, poofs)) {
			view_.animateMove(pos, false);
			view_.deselect(true);
			poof(poofs);
		}
		else
			view_.deselect(false);
		selectedPiece_ = -1;
		showTurn();
	}

	private void randomSetup() {
		view_.setBuilding(true);
		model_.randomSetup();
		layOut();
		// long enough for one round of the build animation
		try {
			Thread.sleep(750);
		} catch (InterruptedException e) {
			myPrint("Interrupted while building");
		}
		view_.setBuilding(false);
		showTurn();
	}

	// Touches, reported by the view's thread

	public void pieceTapped(int pid) {
		if (!takeTouch())
			return;
		int held = selectedPiece_;
		if (held != -1)
			putDown();
		if (pid != held && model_.isPlayablePiece(pid) && !model_.isGameOver())
			select(pid);
	}

	public void spaceTapped(int[] pos) {
		if (!takeTouch())
			return;
		if (selectedPiece_ != -1) {
			if (model_.isValidMove(selectedPiece_, pos)) {
				moveHeld(pos);
				return;
			}
			putDown();
		}
		else if (model_.numTurns() == 0) {
			randomSetup();
			return;
		}
		if (model_.isPlayablePiece(pos) && !model_.isGameOver())
			select(model_.getPieceIndexAt(pos[0], pos[1]));
	}

	/**
	 * Turns the held animal a quarter; obstacles never turn, and a turn already taken is not
	 * repeated.
	 */
	public void swipe(boolean clockwise) {
		if (!takeTouch() || selectedPiece_ == -1 || model_.isObstacle(selectedPiece_) || model_.rotated())
			return;
		view_.rotate(selectedPiece_, clockwise);
		netRotation_ = (netRotation_ + (clockwise ? 1 : 3)) % 4;
		showMoves();
	}

	public void touchedEmpty() {
		if (takeTouch() && selectedPiece_ != -1)
			putDown();
	}

	// The computer's actions, from its thread through FlockControllerInterface

	public int playerTurn() {
		return model_.playerTurn();
	}

	public boolean settingUp() {
		return model_.numPlayed() < NUM_PIECES;
	}

	public void randomPlace() {
		int pid = model_.randomPlace();
		if (pid == -1 || stopped_)
			return;
		int[] pos = model_.positionOfPiece(pid);
		view_.select(pid);
		view_.animateMove(pos, false);
		if (stopped_)
			return;
		view_.deselect(true);
		view_.setUpPiece(pid, model_.playerOfPiece(pid), model_.rotateAmount(pid), pos);
		showTurn();
	}

	public boolean rotate(int pid, int amount) {
		if (stopped_)
			return false;
		selectedPiece_ = pid;
		view_.select(pid);
		for (int i = 0; i < amount; i++)
			view_.rotate(pid, true);
		netRotation_ = amount;
		boolean ok = rotateHeld();
		selectedPiece_ = -1;
		showTurn();
		return ok;
	}

	public boolean move(int pid, int[] pos) {
		if (stopped_)
			return false;
		selectedPiece_ = pid;
		view_.select(pid);
		int[] poofs = newPoofArray();
		boolean ok = model_.move(pid, pos, poofs);
		if (ok) {
			view_.animateMove(pos, false);
			view_.deselect(true);
			poof(poofs);
		}
		else
			view_.deselect(false);
		selectedPiece_ = -1;
		showTurn();
		return ok;
	}

	public void alert(String s) {
		myPrint("Alert: " + s);
		alerting_ = true;
		view_.alert(true);
	}

	// ScreenController

	@Override
	public boolean draw(Canvas c) {
		if (view_ == null)
			return false;
		view_.draw(c);
		return true;
	}

	@Override
	public TouchResponse handleTouch(MotionEvent e) {
		if (view_ != null)
			view_.handleTouch(e);
		return TouchResponse.TOUCH_HANDLED;
	}

	@Override
	public TouchResponse onBackPressed() {
		gameState_.changeState(GameState.States.MAINMENU);
		return TouchResponse.TOUCH_HANDLED;
	}

	@Override
	public void doStop() {
		synchronized (this) {
			stopped_ = true;
		}
		if (cpu_ != null)
			cpu_.stopRunning();
		if (view_ != null)
			view_.onStop();
		if (model_ != null)
			model_.recycle();
	}

	/**
	 * The app was stopped mid-game: carry on from the saved game.
	 */
	@Override
	public void doRestart() {
		continueGame_ = true;
	}
}
