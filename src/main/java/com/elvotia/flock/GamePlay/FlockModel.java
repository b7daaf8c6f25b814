package com.elvotia.flock.GamePlay;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.elvotia.flock.SupportObjects.GamePiece;
import com.elvotia.flock.SupportObjects.MyObject.ObjectType;

import java.util.Random;

/**
 *<p>
 * At the heart of the Flock Experience is the model
 * that keeps track of all game state.  This especially
 * includes any required validity checks for movement
 * and rotations.     
 *</p>
 */
public class FlockModel {
	private boolean playerHasRotated_ = false;
	private boolean playerHasMoved_ = false;
	private boolean gameOver_ = false;
	private boolean verbose_ = false;
	private boolean saveMoves_ = true;
	private boolean poofOccurred_ = false;
	private int noPoofCount_ = 0;
	private int numTurns_ = 0;
	private int numPlayed_ = 0;
	private int playerTurn_ = 1;
	private int winner_ = 0;
	private boolean[][] validSpaces_ = {new boolean[8], new boolean[8],
			                            new boolean[8], new boolean[8], 
			                            new boolean[8], new boolean[8], 
			                            new boolean[8], new boolean[8]};
	/**
	 * Slots 0-9 belong to player 1 and slots 10-19 to player 2. In each group, slots 6-9 are
	 * obstacles, and resetPieces relies on this layout.
	 */
	private GamePiece[] gamePieces_ = new GamePiece[20];
	/**
	 * No cell is ever null. Empty cells hold owner-0 placeholders that carry their own
	 * coordinates.
	 */
	private GamePiece[][] gameBoard_ = {new GamePiece[8], new GamePiece[8],
		                                new GamePiece[8], new GamePiece[8],
		                                new GamePiece[8], new GamePiece[8],
		                                new GamePiece[8],new GamePiece[8]};
	private MoveLog moveLog_;
	private static final int NUM_PIECES = 20;
	/**
	 * Kept outside the player numbers 0-2 so winner_ can also report a tie.
	 */
	public static final int DRAW = 5;
	private GamePiece lastCheckedPiece_;
	private SharedPreferences prefManager_;
	private Editor preferenceEditor_;
	
	/**
	 * This constructor builds the base state of the game in accordance to a set up
	 * context.  It allows the recycling of previous game saves or the creation of an 
	 * entirely new game
	 * @param prefManager
	 * @param continueGame
	 */
	public FlockModel(SharedPreferences prefManager, boolean continueGame){
		prepare(prefManager, continueGame);
	}
	
	public FlockModel(SharedPreferences prefManager, boolean continueGame, boolean howToPlay){
		// Set before prepare, so this model keeps no preferences or move log and ignores
		// continueGame.
		saveMoves_ = false;
		prepare(prefManager, false);
	}
	
	/**
	 * This helper method reduces duplication in our constructor code
	 * @param prefManager
	 * @param continueGame
	 */
	private void prepare(SharedPreferences prefManager, boolean continueGame){
		if (saveMoves_){
			prefManager_ = prefManager;
		}
		if (saveMoves_){
			preferenceEditor_ = prefManager_.edit();
		}
		gamePieces_[0] = new GamePiece(1, 2, 2, 2, 3, 3, 0);
		gamePieces_[1] = new GamePiece(1, 4, 3, 2, 2, 1, 1);
		gamePieces_[2] = new GamePiece(1, 3, 3, 2, 2, 2, 2);
		gamePieces_[3] = new GamePiece(1, 4, 5, 1, 1, 1, 3);
		gamePieces_[4] = new GamePiece(1, 2, 2, 4, 2, 2, 4);
		gamePieces_[5] = new GamePiece(1, 3, 3, 1, 3, 2, 5);
		gamePieces_[6] = new GamePiece(1, ObjectType.ROCK, 6);
		gamePieces_[7] = new GamePiece(1, ObjectType.WATER, 7);
		gamePieces_[8] = new GamePiece(1, ObjectType.WATER, 8);
		gamePieces_[9] = new GamePiece(1, ObjectType.ROCK, 9);
		gamePieces_[10] = new GamePiece(2, 2, 2, 2, 3, 3, 10);
		gamePieces_[11] = new GamePiece(2, 4, 3, 2, 2, 1, 11);
		gamePieces_[12] = new GamePiece(2, 3, 3, 2, 2, 2, 12);
		gamePieces_[13] = new GamePiece(2, 4, 5, 1, 1, 1, 13);
		gamePieces_[14] = new GamePiece(2, 2, 2, 4, 2, 2, 14);
		gamePieces_[15] = new GamePiece(2, 3, 3, 1, 3, 2, 15);
		gamePieces_[16] = new GamePiece(2, ObjectType.ROCK, 16);
		gamePieces_[17] = new GamePiece(2, ObjectType.WATER, 17);
		gamePieces_[18] = new GamePiece(2, ObjectType.WATER, 18);
		gamePieces_[19] = new GamePiece(2, ObjectType.ROCK, 19);
		for (int i=0; i<8; i++){
			for(int j=0; j<8; j++){
				if(gameBoard_[i][j] == null){
					gameBoard_[i][j] = new GamePiece(0, i, j);
				}
			}
		}
		if (saveMoves_){
			moveLog_ = new MoveLog(prefManager_);
		}
		if (continueGame){
			// The log loads saved piece state first, then setUpGameState rebuilds the board from
			// those pieces.
			moveLog_.continuePreviousState(gamePieces_, prefManager_);
			setUpGameState();
		}
	}
	
	/**
	 * Helper method for writing log statements only when we are debugging 
	 * @param s
	 */
	private void myPrint(String s){
		if (verbose_){
			Log.v("meh", "FlockModel: "+s);
		}
	}
	
	/**
	 * getter for the Object type of a piece on the board
	 * @param i
	 * @param j
	 * @return
	 */
	public ObjectType pieceTypeAt(int i, int j){
		return gameBoard_[i][j].getType();
	}
	/**
	 * getter for the player associated with a given piece
	 * @param pieceIndex
	 * @return
	 */
	public int playerOfPiece(int pieceIndex){
		return gamePieces_[pieceIndex].getPlayer();
	}
	
	/**
	 * getter for the player occupying a given coordinate of the game
	 * @param i
	 * @param j
	 * @return
	 */
	public int playerAt(int i, int j){
		return gameBoard_[i][j].getPlayer();
	}
	
	/**
	 * getter for the index of the piece on a given coordinate of the game
	 * @param i
	 * @param j
	 * @return
	 */
	public int getPieceIndexAt(int i, int j){
		return gameBoard_[i][j].index();
	}
	
	/**
	 * getter for the position of a given piece
	 * @param pieceIndex
	 * @return
	 */
	public int[] positionOfPiece(int pieceIndex){
		int[] pos = {gamePieces_[pieceIndex].i(), gamePieces_[pieceIndex].j()};
		myPrint("returned piece "+pieceIndex+" at i = "+pos[0]+" j = "+pos[1]);
		return pos;
	}
	
	/**
	 * getter for the top defense value of a specific piece on the board
	 * @param i
	 * @param j
	 * @return
	 */
	public int topValAt(int i, int j){
		return gameBoard_[i][j].top();
	}
	
	/**
	 * getter for the bottom defense value of a specific piece on the board
	 * @param i
	 * @param j
	 * @return
	 */
	public int bottomValAt(int i, int j){
		return gameBoard_[i][j].bottom();
	}
	
	/**
	 * getter for the left defense value of a specific piece on the board
	 * @param i
	 * @param j
	 * @return
	 */
	public int leftValAt(int i, int j){
		return gameBoard_[i][j].left();
	}

	/**
	 * getter for the right defense value of a specific piece on the board
	 * @param i
	 * @param j
	 * @return
	 */
	public int rightValAt(int i, int j){
		return gameBoard_[i][j].right();
	}
	/**
	 * getter for the top defense value of a specific piece
	 * @param pieceIndex
	 * @return
	 */
	public int topValOf(int pieceIndex){
		return gamePieces_[pieceIndex].top();
	}
	
	/**
	 * getter for the bottom defense value of a specific piece
	 * @param pieceIndex
	 * @return
	 */
	public int bottomValOf(int pieceIndex){
		return gamePieces_[pieceIndex].bottom();
	}
	
	/**
	 * getter for the left defense value of a specific piece
	 * @param pieceIndex
	 * @return
	 */
	public int leftValOf(int pieceIndex){
		return gamePieces_[pieceIndex].left();
	}

	/**
	 * getter for the right defense value of a specific piece
	 * @param pieceIndex
	 * @return
	 */
	public int rightValOf(int pieceIndex){
		return gamePieces_[pieceIndex].right();
	}
	
	/**
	 * This method resolves movement requests after verifying that they are definitely valid moves
	 * @param pieceIndex
	 * @param pos
	 * @param poofArray
	 * @return
	 */
	public boolean move(int pieceIndex, int[] pos, int[] poofArray){
		myPrint("resolving movement");
		boolean success = false;
		if (isValidMove(pieceIndex, pos)){
			myPrint("Move was valid");
			GamePiece piece = gamePieces_[pieceIndex];
			GamePiece space = gameBoard_[pos[0]][pos[1]];
			myPrint("valid location pressed");
			playerHasMoved_ = true;
			lastCheckedPiece_=null;
			// The piece takes the target cell. When it was already on the board, its old cell
			// receives the empty placeholder that occupied the target. A new placement has no old
			// cell, so the placeholder is dropped.
			gameBoard_[pos[0]][pos[1]] = piece;
			byte oldLoc[] = piece.ij();
			piece.setij(space.ij());
			if (piece.isPlayed()){
				myPrint("Piece was marked as played");
				gameBoard_[oldLoc[0]][oldLoc[1]] = space;
				space.setij(oldLoc);
				resolveSurrounding(piece, true, poofArray, 0);
			}
			else{
				myPrint("Marking Piece as Played");
				piece.play();
				numPlayed_++;
				// A placement counts as both the move and the rotation, so the turn passes at once
				// and numTurns_ grows by two. For example, 0 becomes 2 after the first placement.
				if (!playerHasRotated_){
					playerHasRotated_ = true;
					numTurns_++;
				}
				// Placed obstacles get owner 0, so they can no longer be selected and are
				// ignored by checkGameOver.
				if (piece.isObstacle()){
					piece.setPlayer((byte)0);
				}				
				myPrint("NumPlayed = "+numPlayed_); 
			}
			if (playerHasRotated_){
				//switch players
				playerHasRotated_ = false;
				playerHasMoved_ = false;
				switchPlayer();
			}
			numTurns_++;
			if (saveMoves_){
				moveLog_ = moveLog_.saveState(playerTurn_, numTurns_, gamePieces_, playerHasMoved_, playerHasRotated_);
			}
			
			checkGameOver();			
			success = true;
		}
		return success;
	}
	
	/**
	 * This method validates any requests to rotate before resolving that rotation in the gameBoard
	 * @param pieceIndex
	 * @param rotateAmount
	 * @param poofArray
	 * @return
	 */
	public boolean rotate(int pieceIndex, int rotateAmount, int[] poofArray){
		GamePiece piece = gamePieces_[pieceIndex];
		// A rotation needs the player not to have rotated yet, the piece to be their own, and
		// fewer than four clockwise steps. A zero rotation, which passes the action, is only
		// accepted once numTurns_ has reached 40.
		if (!playerHasRotated_ && (piece.getPlayer()==playerTurn_) && (numTurns_>=40||rotateAmount!=0) && rotateAmount < 4){
			if (piece.isObstacle()){
				piece.setPlayer((byte)0);
			}
			unmarkValidMoves();
			for (int i=0; i<rotateAmount; i++){
				piece.rotateC();
			}
			// Poofs from rotation are only checked once all 20 pieces are on the board.
			if (numPlayed_==NUM_PIECES){
				//all pieces are on the board, so the rotation can cause poofs
				if(piece.isPlayed()){
					resolveSurrounding(piece, true, poofArray, 0);
				}
			}
			// Rotating after moving ends the turn. Rotating first leaves the move still to be
			// made. Either way the rotation adds one turn.
			if (playerHasMoved_){
				playerHasMoved_ = false;
				switchPlayer();
			}
			else{
				playerHasRotated_ = true;
			}
			numTurns_++;
			if (saveMoves_){
				moveLog_ = moveLog_.saveState(playerTurn_, numTurns_, gamePieces_, playerHasMoved_, playerHasRotated_);
			}
			lastCheckedPiece_=null;
			checkGameOver();
			return true;
		}
		else{
			myPrint("PlayerRotated = "+playerHasRotated_+" playerTurn = "+playerTurn_+" piece Player = "+piece.getPlayer()+" rotateAmount = "+rotateAmount);
			return false;
		}
	}
	
	/**
	 * checks whether a game is over or not
	 * @return
	 */
	public boolean isGameOver(){
		return gameOver_;
	}
	
	/**
	 * identifies the victor in the event of a game over (DRAW corresponds to a tie)
	 * @return
	 */
	public int winner(){
		return winner_;
	}
	
	/**
	 * Runs a series of queries to determine if a given move or placement is valid on the 
	 * game board
	 * @param pieceIndex
	 * @param pos
	 * @return
	 */
	public boolean isValidMove(int pieceIndex, int pos[]){
		myPrint("Checking valid move");
		boolean valid = false;
		if (!playerHasMoved_ && (isPlayablePiece(pieceIndex))){
			// Valid cells are cached per piece. Any change to the board or turn state must reset
			// lastCheckedPiece_ to null, otherwise stale highlights are reused.
			if (lastCheckedPiece_!=gamePieces_[pieceIndex]){
				myPrint("Checking valid locations for piece");
				markValidMoves(gamePieces_[pieceIndex]);
			}
			if(!gameBoard_[pos[0]][pos[1]].isValid()){
				myPrint("Location {"+pos[0]+", "+pos[1]+"} is invalid for piece "+pieceIndex);
			}
			valid = gameBoard_[pos[0]][pos[1]].isValid();
		}
		else{
			myPrint("Player has either moved, it's not his turn, or the piece has already been played and still in setup phase");
		}
		return valid;
	}
	
	/**
	 * identifies if a LIteral piece is able to be moved during gameplay
	 * @param piece
	 * @return
	 */
	private boolean isPlayablePiece(GamePiece piece){
		boolean playable = true;
		// A piece is unplayable when it is not the current player's, when it is already on the
		// board while setup is still running (fewer than 20 placed), or when it is a placed
		// obstacle.
		if ((piece.getPlayer()!=playerTurn_) || (piece.isPlayed() && ((numPlayed_ < NUM_PIECES)||(piece.isObstacle())))){
			myPrint("Piece Player is "+piece.getPlayer()+" playerTurn is "+playerTurn_);
			if (piece.isPlayed()){
				myPrint("Piece is already played");
			}
			else{
				myPrint("Piece is not played");
			}
			playable=false;			
		}
		return playable;
	}
	
	/**
	 * identifies if a given space holds a playable piece
	 * @param pos
	 * @return
	 */
	public boolean isPlayablePiece(int[] pos){
		return isPlayablePiece(gameBoard_[pos[0]][pos[1]]);
	}
	
	/**
	 * identifies if an indexed piece is a playable piece
	 * @param pieceIndex
	 * @return
	 */
	public boolean isPlayablePiece(int pieceIndex){
		return isPlayablePiece(gamePieces_[pieceIndex]);
	}
	
	/**
	 * for players that wish to simply place pieces randomly, this method does the job.
	 */
	public void randomSetup(){
		// Only runs on an empty board. Each randomPlace places one piece and hands the turn over,
		// so 20 calls give each player 10 placements.
		if (numPlayed_ == 0){
			for (int i=0; i < NUM_PIECES; i++){
				randomPlace();
			}
			myPrint("End Random Place");
		}
	}
	
	/**
	 * handles calculation of a random piece placement for the current player.
	 * @return index of the placed piece, or -1 if all pieces are already placed
	 */
	public int randomPlace(){
		myPrint("Random Placing for player "+playerTurn_);
		int pieceToPlace = -1;
		if (numPlayed_ < NUM_PIECES){
			int start;
			if (playerTurn_==1){
				start = 0;
			}
			else{
				start = 10;
			}
			myPrint("Player "+playerTurn_+" turn and starting at "+start);
			// Picks the current player's lowest-index unplayed piece.
			GamePiece randPiece = gamePieces_[start];
			for (int i=start; i < start+10; i++){
				if(!gamePieces_[i].isPlayed()){
					myPrint("Found piece "+i+" to be unplayed");
					randPiece = gamePieces_[i];
					break;
				}
			}
			myPrint("Calling markValidMoves from RandomPlace");
			markValidMoves(randPiece);
			Random rand = new Random();
			byte rand1 = (byte)rand.nextInt(8);
			byte rand2 = (byte)rand.nextInt(8);
			// Redraws until a marked cell is hit, so it depends on markValidMoves marking at least
			// one cell.
			while (!gameBoard_[rand1][rand2].isValid()){
				rand1 = (byte)rand.nextInt(8);
				rand2 = (byte)rand.nextInt(8);
			}
			myPrint("Setting Random Place at i = "+rand1+" j = "+rand2);
			gameBoard_[rand1][rand2] = randPiece;
			randPiece.setij(rand1, rand2);
			randPiece.play();
			if (randPiece.isObstacle()){
				randPiece.setPlayer((byte)0);
			}
			myPrint("Piece "+randPiece.index()+" is now at "+randPiece.i()+", "+randPiece.j());
			numPlayed_++;
			numTurns_++;
			pieceToPlace = randPiece.index();
			if (saveMoves_){
				// The state is saved between placement and random rotation, with the move flag
				// set, so an undo can return to mid-turn.
				moveLog_ = moveLog_.saveState(playerTurn_, numTurns_, gamePieces_, true, false);
			}
			if (!randPiece.isObstacle()){
				// Obstacles are never rotated. Other pieces get zero to three clockwise steps.
				rand1 = (byte)rand.nextInt(4);
				for (int j=0; j < rand1; j++){
					randPiece.rotateC();
				}
			}
			numTurns_++;
			switchPlayer();
			if (saveMoves_){
				moveLog_ = moveLog_.saveState(playerTurn_, numTurns_, gamePieces_, false, false);
			}
		}
		return pieceToPlace;
	}
	
	/**
	 * in the event of a game loaded from resume/recall, this sets up the game properly
	 */
	private void setUpGameState(){
		playerTurn_ = moveLog_.playerTurn();
		playerHasMoved_ = moveLog_.hasMoved();
		playerHasRotated_ = moveLog_.hasRotated();
		numTurns_ = moveLog_.numTurns();
		resetPieces();
	}
	
	/**
	 * reverts the game to the previously saved state
	 */
	public void undo(){
		unmarkValidMoves();
		// Steps back to the previous log entry and copies its state into the existing piece
		// objects.
		moveLog_ = moveLog_.undo();
		moveLog_.revertPieces(gamePieces_);
		lastCheckedPiece_=null;
		setUpGameState();
	}
	
	/**
	 * This code checks to see if a game is over by looking for the conditions where only one player exists on the 
	 * field of play.  It identifies the winner.
	 */
	private void checkGameOver(){
		// The game ends when every owned piece shares piece 0's owner. Piece 0 is never an
		// obstacle, so its owner is always a player. Unplayed pieces keep their owners, so the
		// game cannot end during setup.
		boolean over = true;
		int player = gamePieces_[0].getPlayer();
		for (int i=1; i < NUM_PIECES; i++){
			if ((gamePieces_[i].getPlayer() != player) && (gamePieces_[i].getPlayer() != 0)){
				over = false;
				break;
			}
		}
		if (over){
			gameOver_ = true;
			winner_ = gamePieces_[0].getPlayer();
		}
		// Clears the saved-game flag so a finished game, a draw too, is not offered for resume.
		// The how-to-play model keeps no save.
		if (gameOver_ && saveMoves_){
			preferenceEditor_.putBoolean("SavedState", false);
			preferenceEditor_.commit();
		}
	}
	
	/**
	 * this is the base marking function for valid movement locations.  It marks a valid location and all other locations that 
	 * are within shifting distance so long as there are no obstacles.
	 * @param piece
	 */
	private void markValidMoves(GamePiece piece){
		// Clears old highlights first so cells valid for the previous piece do not remain.
		unmarkValidMoves();
		markValidMoves(piece, piece.speed(), piece.isPlayed());
	}
	
	/**
	 * this is the recursive call for the valid movement marking function.
	 * @param piece
	 * @param speed
	 * @param isPlayed
	 */
	private void markValidMoves(GamePiece piece, byte speed, boolean isPlayed){
		myPrint("highlighting valid moves");
		if (!playerHasMoved_){
			int i = piece.i();
			int j = piece.j();
			int spacesIndex = -1;
			// Holds up to four orthogonal neighbours, and spacesIndex is the last filled slot.
			GamePiece[] spaces = new GamePiece[4];
			if (isPlayed){
				myPrint("Marking Valid Locations: Piece Is Played");
				//if game piece can be moved on the board
				if (i > 0){
					spacesIndex++;
					spaces[spacesIndex] = gameBoard_[i-1][j];
				}
				if (i < 7){
					spacesIndex++;
					spaces[spacesIndex] = gameBoard_[i+1][j];
				}
				if (j > 0){
					spacesIndex++;
					spaces[spacesIndex] = gameBoard_[i][j-1];
				}
				if (j < 7){
					spacesIndex++;
					spaces[spacesIndex] = gameBoard_[i][j+1];
				}
				for (int idx=0; idx<=spacesIndex; idx++){
					myPrint("idx "+idx+" is player "+spaces[idx].getPlayer()+" at location "+spaces[idx].i()+", "+spaces[idx].j());
					// A destination must be empty, unowned and not an obstacle. Passability only
					// decides whether the search continues through the cell.
					if (!spaces[idx].isObstacle() && spaces[idx].getPlayer()==0 && spaces[idx].isEmpty()){
						//mark location as valid
						myPrint("Marking space as valid");
						spaces[idx].markValid();
						validSpaces_[spaces[idx].i()][spaces[idx].j()] = true;
					}
					// Movement spreads through passable cells, using up one point of speed per
					// step. Speed 1 reaches only adjacent cells, and speed 2 also reaches cells
					// two steps away through a passable neighbour. A cell may be visited more than
					// once, which is harmless because marking is idempotent.
					if ((spaces[idx].isPassable()) && (speed > 1)){
						markValidMoves(spaces[idx], (byte)(speed-1), isPlayed);
					}
				}
			}
			else{
				myPrint("highlighting valid placement locations.");
				for (i=0; i<8; i++){
					for (j=0; j<8; j++){
						// Placement allows any empty, non-obstacle cell. A non-obstacle piece also
						// needs all four orthogonal neighbours empty, while an obstacle does not.
						// The edge tests short-circuit before the array is indexed, so nothing is
						// read off the board.
						if (gameBoard_[i][j].isEmpty() && (!gameBoard_[i][j].isObstacle())){
							if (piece.isObstacle() || ((i==0||gameBoard_[i-1][j].isEmpty()) && (i==7||gameBoard_[i+1][j].isEmpty()) &&
									(j==0||gameBoard_[i][j-1].isEmpty()) && (j==7||gameBoard_[i][j+1].isEmpty()))){
								gameBoard_[i][j].markValid();
							    validSpaces_[i][j] = true;
							}
						}
					}
				}
			}
			lastCheckedPiece_ = piece;
		}
	}
	
	/**
	 * Function that resets all of the pieces in the case of a rollback
	 */
	private void resetPieces(){
		// Rebuilds the board from the pieces after a load or undo. Played pieces are put back
		// first and obstacle slots 6-9 and 16-19 are set to owner 0. The second pass then replaces
		// any cell whose piece is unplayed or sits elsewhere. This order makes sure only stale
		// cells are cleared.
		numPlayed_ = 0;
		for (int i=0; i<NUM_PIECES; i++){
			if (gamePieces_[i].isPlayed()){
				numPlayed_++;
				gameBoard_[gamePieces_[i].i()][gamePieces_[i].j()] = gamePieces_[i];
				if (((i>5)&&(i<10))||(i>15)){
					gamePieces_[i].setPlayer((byte)0);
				}
			}
		}
		for (int i=0; i<8; i++){
			for (int j=0; j<8; j++){
				if (!gameBoard_[i][j].isEmpty()){
					if ((!gameBoard_[i][j].isPlayed()) || (gameBoard_[i][j].i()!=i || gameBoard_[i][j].j()!=j)){
						gameBoard_[i][j] = new GamePiece(0, i, j);
					}
				}
			}
		}
	}
	
	/**
	 * Resolves combat around a piece that has just moved or rotated, writing the index of every
	 * piece that changes owner into poofArray and returning the next free slot. With defend true,
	 * the piece first checks whether any enemy neighbour's facing value is higher than its own
	 * facing side. If so, only the piece itself flips, recorded at slot 0, and no attacks happen.
	 * Otherwise each enemy neighbour with a lower facing value flips and then attacks its own
	 * neighbours with defend false, so captures can chain. Equal values do nothing. Example: a
	 * piece with left 3 next to an enemy at i-1 whose right is 2 flips that enemy.
	 */
	private int resolveSurrounding(GamePiece piece, boolean defend, int poofArray[], int poofIndex){
		int i = piece.i();
		int j = piece.j();
		int otherPlayer=0;
		if (piece.getPlayer()==1){
			otherPlayer=2;
		}
		else{
			otherPlayer=1;
		}
		myPrint("resolving surrounding");
		if (i > 0){
			myPrint("i-1 "+gameBoard_[i-1][j].getPlayer()+" vs "+piece.getPlayer());
		}
		if (i < 7){
			myPrint("i+1"+gameBoard_[i+1][j].getPlayer());
		}
		if (j > 0){
			myPrint("j-1"+gameBoard_[i][j-1].getPlayer());
		}
		if (j < 7){
			myPrint("j+1"+gameBoard_[i][j+1].getPlayer());
		}
		if (i > 0){
			myPrint("i-1 "+gameBoard_[i-1][j].right()+" vs "+piece.left());
		}
		if (i < 7){
			myPrint("i+1"+gameBoard_[i+1][j].left()+" vs "+piece.right());
		}
		if (j > 0){
			myPrint("j-1"+gameBoard_[i][j-1].bottom()+" vs "+piece.top());
		}
		if (j < 7){
			myPrint("j+1"+gameBoard_[i][j+1].top()+" vs "+piece.bottom());
		}
		if (defend && (
		((i > 0) && (gameBoard_[i-1][j].getPlayer()==otherPlayer) && (gameBoard_[i-1][j].right() > piece.left())) ||
		((i < 7) && (gameBoard_[i+1][j].getPlayer()==otherPlayer) && (gameBoard_[i+1][j].left() > piece.right())) ||
		((j > 0) && (gameBoard_[i][j-1].getPlayer()==otherPlayer) && (gameBoard_[i][j-1].bottom() > piece.top())) ||
		((j < 7) && (gameBoard_[i][j+1].getPlayer()==otherPlayer) && (gameBoard_[i][j+1].top() > piece.bottom())))){
			myPrint("Defensive Poof");
			poofArray[0] = piece.index();
			piece.switchPlayer();
			poofOccurred_ = true;
			poofIndex = 1;
		}
		else{
			
			// A flipped neighbour now belongs to the mover, so the recursive call still attacks
			// the same opponent and can never flip the mover's own pieces.
			if ((i > 0) && (gameBoard_[i-1][j].getPlayer()==otherPlayer) && (gameBoard_[i-1][j].right() < piece.left())){
				myPrint("attack poof left");
				poofArray[poofIndex] = gameBoard_[i-1][j].index();
				poofIndex++;
				gameBoard_[i-1][j].switchPlayer();
				poofOccurred_ = true;
				poofIndex = resolveSurrounding(gameBoard_[i-1][j], false, poofArray, poofIndex);
			}
			if ((i < 7) && (gameBoard_[i+1][j].getPlayer()==otherPlayer) && (gameBoard_[i+1][j].left() < piece.right())){
				myPrint("attack poof right");
				poofArray[poofIndex] = gameBoard_[i+1][j].index();
				poofIndex++;
				gameBoard_[i+1][j].switchPlayer();
				poofOccurred_ = true;
				poofIndex = resolveSurrounding(gameBoard_[i+1][j], false, poofArray, poofIndex);
			}
			if ((j > 0) && (gameBoard_[i][j-1].getPlayer()==otherPlayer) && (gameBoard_[i][j-1].bottom() < piece.top())){
				myPrint("attack poof top");
				poofArray[poofIndex] = gameBoard_[i][j-1].index();
				poofIndex++;
				gameBoard_[i][j-1].switchPlayer();
				poofOccurred_ = true;
				poofIndex = resolveSurrounding(gameBoard_[i][j-1], false, poofArray, poofIndex);
			}
			if ((j < 7) && (gameBoard_[i][j+1].getPlayer()==otherPlayer) && (gameBoard_[i][j+1].top() < piece.bottom())){
				myPrint("attack poof bottom");
				poofArray[poofIndex] = gameBoard_[i][j+1].index();
				poofIndex++;
				gameBoard_[i][j+1].switchPlayer();
				poofOccurred_ = true;
				poofIndex = resolveSurrounding(gameBoard_[i][j+1], false, poofArray, poofIndex);
			}
		}
		return poofIndex;
	}
	
	/**
	 * method oozes with logic that switches the player after various different forms of interaction
	 */
	private void switchPlayer(){
		myPrint("Num Turns: "+numTurns_);
		// After turn 40, every handover with no poof counts toward a draw, and five in a row end
		// the game. Any poof resets the count.
		if ((numTurns_>40) && (!poofOccurred_)){
			noPoofCount_++;
			if (noPoofCount_==5){
				winner_=DRAW;
				gameOver_=true;
			}
			myPrint("Incremented No Poof Count to "+noPoofCount_);
		}
		else{
			noPoofCount_ = 0;
		}
		playerTurn_ = playerTurn_ == 1 ? 2 : 1;
		playerHasRotated_ = false;
		playerHasMoved_ = false;
		poofOccurred_ = false;
		myPrint("Switching to player "+playerTurn_);
	}
	
	/**
	 * Unmarks all of the valid moves for the GameBoard such that subsequent passes won't be able to mark old locations
	 */
	private void unmarkValidMoves(){
		myPrint("Unmarking Valid Moves");
		lastCheckedPiece_=null;
		for (int i=0; i<8; i++){
			for (int j=0; j<8; j++){
				gameBoard_[i][j].unmarkValid();
				validSpaces_[i][j] = false;
			}
		}		
		for (int i=0; i<8; i++){
			String txt = "";
			for (int j=0; j<8; j++){
				txt+=" "+validSpaces_[j][i];
			}
			myPrint(txt);
		}		
	}
	
	/**
	 * self explanatory getter
	 * @return
	 */
	public int numTurns(){
		return numTurns_;
	}
	
	/**
	 * self explanatory getter
	 * @return
	 */
	public int playerTurn(){
		return playerTurn_;
	}
	
	/**
	 * self explanatory getter
	 * @return
	 */
	public GamePiece[] getPieces(){
		// Returns the live array, so changes made by callers alter the model.
		return gamePieces_;
	}
	
	/**
	 * self explanatory getter
	 * @return
	 */
	public GamePiece[][] getSpaces(){
		return gameBoard_;
	}
	
	/**
	 * self explanatory getter
	 * @return
	 */
	public int numPlayed(){
		return numPlayed_;
	}
	
	/**
	 * self explanatory getter
	 * @return
	 */
	public boolean rotated(){
		return playerHasRotated_;
	}
	
	/**
	 * self explanatory getter
	 * @return
	 */
	public boolean moved(){
		return playerHasMoved_;
	}
	
	/**
	 * self explanatory getter
	 * @return
	 */
	public int rotateAmount(int pieceIndex){
		return gamePieces_[pieceIndex].rotateAmount();
	}
	
	/**
	 * this method causes valid moves to be highlighted for a player given a piece
	 * @param pieceIndex
	 * @return
	 */
	public boolean[][] getValidMoveLocations(int pieceIndex){
		if(gamePieces_[pieceIndex]!=lastCheckedPiece_){
			markValidMoves(gamePieces_[pieceIndex]);
		}
		for (int i=0; i<8; i++){
			String txt = "";
			for (int j=0; j<8; j++){
				txt+=" "+validSpaces_[j][i];
			}
			myPrint(txt);
		}
		// Returns the live array, which the next marking pass overwrites.
		return validSpaces_;
	}
	
	/**
	 * Accessor that allows external user to determine base move speed for a piece
	 * @param pieceIndex
	 * @return
	 */
	public int getSpeed(int pieceIndex){
		return gamePieces_[pieceIndex].speed();
	}
	
	/**
	 * Surprisingly this code may be useful to a player to determine if a piece is an impassible obstacle
	 * @param pieceIndex
	 * @return
	 */
	public boolean isObstacle(int pieceIndex){
		return gamePieces_[pieceIndex].isObstacle();
	}
	
	/**
	 * discards the saved game if fewer than 40 turns have been played
	 */
	public void recycle(){
		if (numTurns_<40 && moveLog_!=null){
			moveLog_.killSave();
		}
	}
	
	/**
	 * getter for a copy of the piece on a space of the gameBoard
	 * @param i
	 * @param j
	 * @return
	 */
	public GamePiece getPieceAt(int i, int j){
		return new GamePiece(gameBoard_[i][j]);
	}
	
	/**
	 * getter for a copy of a gamePiece
	 * @param pieceIndex
	 * @return
	 */
	public GamePiece getPiece(int pieceIndex){
		return new GamePiece(gamePieces_[pieceIndex]);
	}
	
	/**
	 * get the save String that is stored to resume this game
	 */
	public String getSaveData(){
		return moveLog_.getSaveData();
	}
	
	/**
	 * gets a String for loading a save
	 * @param data
	 */
	public void loadSaveData(String data){
		moveLog_.loadSaveData(gamePieces_, data);
		setUpGameState();
	}
	
	/**
	 * gets a char[] for loading a save
	 * @param data
	 */
	public void loadSaveData(char[] data){
		moveLog_.loadSaveData(gamePieces_, data);
		setUpGameState();
		// an online game's last turn may have ended it
		checkGameOver();
	}
	
	/**
	 * handler for slow player response that advances the game in the event a player is slow to move
	 */
	public int timeOut(){
		// Each action is worth one turn, so a player who acted once is charged one turn and a
		// player who did nothing is charged two.
		if (playerHasMoved_ || playerHasRotated_){
			numTurns_+=1;
		}
		else{
			numTurns_+=2;
		}
		switchPlayer();
		return playerTurn_;
	}
	
	/**
	 * setter for the number of turns played
	 * @param turns
	 */
	public void setNumTurns(int turns){
		numTurns_ = turns;
	}
}
