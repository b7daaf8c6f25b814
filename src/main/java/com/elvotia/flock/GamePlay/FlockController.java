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
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.Arrays;

/**
 * The game screen. It joins the rules (FlockModel), the drawing and touches (FlockView, on its own
 * thread) and, against the computer, CpuEasy. Every action goes to the model first and the view
 * then shows what the model answered.
 */
public class FlockController extends ScreenController {

	private static final int NUM_PIECES = 20;
	/**
	 * Online data: the 20 piece codes as MoveLog writes them, two bytes each, then the flags byte
	 * that ThreadManager reads, then the turn count in two bytes.
	 */
	private static final int FLAGS = 40;
	private static final int IS_THIS_THE_CREATOR = 0x00000002;
	private static final int DATA_LENGTH = 43;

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
	private boolean online_ = false;
	/**
	 * Online data that came before the model and view were ready.
	 */
	private byte[] pendingData_;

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
		online_ = style == GameStyles.ONLINE;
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
		synchronized (this) {
			loaded_ = true;
			if (pendingData_ != null)
				load(pendingData_);
		}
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
		return loaded_ && !stopped_ && !cpuTurn_ && !model_.isGameOver()
				&& (!online_ || model_.playerTurn() == optionsManager_.playerNum());
	}

	/**
	 * Shows the action's outcome; online, a turn handed over or a game ended goes to the match.
	 */
	private void endAction() {
		showTurn();
		if (!online_ || stopped_)
			return;
		String matchId = go_.getGameMatch().getMatchId();
		if (model_.isGameOver())
			msgSender_.finishMatch(matchId, getMsgData());
		else if (model_.playerTurn() != optionsManager_.playerNum())
			msgSender_.takeTurn(matchId, getMsgData());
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
		endAction();
	}

	/**
	 * Moves (or, in setup, places) the held piece; any turns it was given go to the model first.
	 */
	private boolean moveHeld(int[] pos) {
		int pid = selectedPiece_;
		if (netRotation_ != 0) {
			rotateHeld();
			view_.select(pid);
		}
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
		return ok;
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
		endAction();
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
				endAction();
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
		boolean ok = moveHeld(pos);
		showTurn();
		return ok;
	}

	public void alert(String s) {
		myPrint("Alert: " + s);
		alerting_ = true;
		view_.alert(true);
	}

	// Online: the board as the match's data, and the opponent's turns read back

	@Override
	public byte[] getMsgData() {
		String save = model_.getSaveData();
		byte[] data = new byte[DATA_LENGTH];
		for (int pid = 0; pid < NUM_PIECES; pid++) {
			data[2 * pid] = (byte) (save.charAt(pid) >> 8);
			data[2 * pid + 1] = (byte) save.charAt(pid);
		}
		data[FLAGS + 1] = (byte) (model_.numTurns() >> 8);
		data[FLAGS + 2] = (byte) model_.numTurns();
		return data;
	}

	@Override
	public boolean parseData(byte[] receivedData) {
		synchronized (this) {
			if (!loaded_) {
				pendingData_ = receivedData;
				return true;
			}
		}
		load(receivedData);
		showTurn();
		return true;
	}

	/**
	 * Lays the board, turn and labels out from a match's data. The match's creator plays the
	 * sheep.
	 */
	private void load(byte[] data) {
		char[] state = new char[NUM_PIECES];
		for (int pid = 0; pid < NUM_PIECES; pid++)
			state[pid] = (char) (((data[2 * pid] & 0xff) << 8) | (data[2 * pid + 1] & 0xff));
		model_.loadSaveData(state);
		model_.setNumTurns(((data[FLAGS + 1] & 0xff) << 8) | (data[FLAGS + 2] & 0xff));

		TurnBasedMatch match = go_.getGameMatch();
		String me = gamesClient_.getCurrentPlayer().getPlayerId();
		optionsManager_.setPlayer(match.getCreatorId().equals(me) ? 1 : 2);
		//the creator's own name and picture are set by ThreadManager
		for (String id : match.getParticipantIds()) {
			Player opponent = match.getParticipant(id).getPlayer();
			if (!id.equals(me) && opponent != null && (data[FLAGS] & IS_THIS_THE_CREATOR) == 0)
				go_.setOpponent(opponent.getDisplayName(), opponent.getIconImageUri());
		}
		selectedPiece_ = -1;
		view_.deselect(false);
		layOut();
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
