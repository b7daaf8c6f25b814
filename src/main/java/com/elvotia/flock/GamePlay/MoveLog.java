package com.elvotia.flock.GamePlay;

import android.content.SharedPreferences;
import android.util.Log;

import com.elvotia.flock.SupportObjects.GamePiece;

/**
 * One saved turn in an undo chain. Each entry points back to the turn before it, and each entry's
 * constructor also writes the state to SharedPreferences.
 */
class MoveLog {
	/**
	 * Bit representation of a single GamePiece (one char per piece)
	 * i=row, j=column
	 * 
	 *   bits 0-2 : j
	 *   bits 3-5 : i
	 *   bits 6-7 : rotateAmount
	 *   bit  8   : isPlayed
	 *   bit  9   : playerNum-1
	 * 
	 * The first entry additionally holds:
	 *   bit 10   : playerTurn-1
	 *   bit 11   : hasRotated
	 *   bit 12   : hasMoved
	 */
	private boolean verbose_ = false;
	/**
	 * Older entry in the chain. It is null at the oldest entry still kept.
	 */
	private MoveLog previousMove_;
	private int count_;        //Total #of turns taken.
	private SharedPreferences prefManager_;
	private SharedPreferences.Editor preferenceEditor_;
	//Default layout: pieces 0-9 for player 1, pieces 10-19 for player 2 (rotated by 2)
	private char[] pieceStates_ = {0, 0x8, 0x10, 0x18, 0x20, 0x28, 0, 0x8, 0x10, 0x18,
			0x281, 0x289, 0x291, 0x299, 0x2a1, 0x2a9, 0x281, 0x289, 0x291, 0x299};
	
	/**
	 * Packs pieces 0-19 into one char each, so pieces needs at least 20 entries. Values must fit
	 * their fields (i and j 0-7, rotation 0-3, player 1 or 2) or they spill into neighbouring
	 * bits. Example: player 2, played, rotation 1, i=2, j=3 gives 0x200+0x100+0x40+0x10+3 = 0x353.
	 */
	public MoveLog(int playerTurn, int numTurns, GamePiece[] pieces, boolean hasMoved, boolean hasRotated, SharedPreferences prefManager, MoveLog prevMove){
		prefManager_ = prefManager;
		preferenceEditor_ = prefManager_.edit();
		
		//Record all information necessary to replace the pieces as they were previously
		for(int i=0; i<20; ++i){
			pieceStates_[i] = (char)(((pieces[i].getPlayer()-1)<<9)
								  +((pieces[i].isPlayed() ? 1:0)<<8)
								  +(pieces[i].rotateAmount()<<6)
								  +(pieces[i].i()<<3)
								  +pieces[i].j());
		}
		//Prior player, hasMoved, hasRotate
		pieceStates_[0]+=((playerTurn-1)<<10) + (((hasMoved?1:0)<<12)+((hasRotated?1:0)<<11));
		previousMove_ = prevMove;
		count_ = numTurns;
		// Keeps memory bounded. Past 200 turns the chain is cut so only this entry and at most 200
		// earlier ones remain. prevMove must then be non-null.
		if(count_>200){
			MoveLog temp = prevMove;
			int m=0;
			while(m<199 && temp.getPreviousMove()!=null){
				temp=temp.getPreviousMove();
				++m;
			}
			temp.killPrev();
		}
		
		//Write move out to sharedPrefs to save in case app is canceled
		myPrint("Saved String = <<"+String.valueOf(pieceStates_));
		// Stored as a 20-char string, one char per piece. commit() is synchronous, so the data is
		// written before the constructor returns.
		preferenceEditor_.putString("PrevGameState", String.valueOf(pieceStates_));
		preferenceEditor_.putInt("PrevCount", count_);
		preferenceEditor_.commit();
	}
	
	public MoveLog(SharedPreferences prefManager){
		prefManager_ = prefManager;
		preferenceEditor_ = prefManager_.edit();
	}
	
	/**
	 * Restores only when the SavedState flag is set. PrevCount is read after loadSaveData, so it
	 * replaces the 40 set there.
	 */
	public void continuePreviousState(GamePiece[] pieces, SharedPreferences prefManager){
		prefManager_ = prefManager;
		boolean savedState = prefManager_.getBoolean("SavedState", false);
		if(savedState) {
			String data = prefManager_.getString("PrevGameState", "");
			loadSaveData(pieces, data);
			count_ = prefManager_.getInt("PrevCount", 0);
		}
	}
	
	public void saveState(Boolean save){
		preferenceEditor_.putBoolean("SavedState", save);
		preferenceEditor_.commit();
	}
	
	private MoveLog getPreviousMove(){
		return previousMove_;
	}
	
	public void killPrev(){
		previousMove_=null;
	}
	
	
	/**
	 * Builds the next entry, linked back to this one, and marks the save as resumable. Callers
	 * should keep the returned entry.
	 */
	public MoveLog saveState(int playerTurn, int numTurns, GamePiece[] pieces, boolean hasMoved, boolean hasRotated){
		MoveLog temp = new MoveLog(playerTurn, numTurns, pieces, hasMoved, hasRotated, prefManager_, this);
		temp.saveState(true);
		return temp;
	}
	
	/**
	 * At the oldest entry this returns itself, so repeated undo stops there instead of yielding
	 * null.
	 */
	public MoveLog undo(){
		if(previousMove_ != null)
			return previousMove_;
		else
			return this;
	}
	
	/**
	 * Returns the player number of the previous turn.
	 * 
	 * If previousMove is not null, this information is contained within the previous move
	 * If previousMove is null, this information is read from the current move
	 */
	public byte prevPlayer(){
		if(previousMove_==null || previousMove_.playerTurn()==0)
			return playerTurn();
		else
			return previousMove_.playerTurn();
	}
	
	public boolean hasMoved(){
		return ((pieceStates_[0]>>>12)&1)==1;
	}
	
	public boolean hasRotated(){
		return ((pieceStates_[0]>>>11)&1)==1;
	}
	
	/**
	 * Bit 10 plus one, so the result is always 1 or 2.
	 */
	public byte playerTurn(){
		return (byte)(((pieceStates_[0]>>>10)&1)+1);
	}
	
	/**
	 * Reverts the GamePieces in the input array to the state stored in this move.
	 */
	public void revertPieces(GamePiece[] pieces){
		myPrint("reverting");
		// Rotation is restored by turning clockwise until it matches. This takes at most three
		// turns because both values wrap within 0-3.
		for(byte i=0; i<20; ++i){
			myPrint("Reverting piece "+i+" with data "+pieceStates_[i]);
			//revert rotate
			byte rotateVal = (byte)((pieceStates_[i]>>>6)&3);
			while(pieces[i].rotateAmount() != rotateVal)
				pieces[i].rotateC();
			
			//revert isPlayed
			if(((pieceStates_[i]>>>8)&1)==1){
				myPrint("Marked as Played");
				pieces[i].play();
			}else
				pieces[i].unplay();
			
			//revert ij
			byte i_ = (byte)((pieceStates_[i]>>>3)&7);
			byte j_ = (byte)(pieceStates_[i]&7);
			pieces[i].setij(i_, j_);
			
			//reverts playerNum
			pieces[i].setPlayer((byte)(((pieceStates_[i]>>>9)&1)+1));
		}
		myPrint("Done Reverting");
	}

	public int numTurns(){
		return count_;
	}
	
	private void myPrint(String message){
		if(verbose_)
			Log.v("meh", "MoveLog: "+message);
	}
	
	/**
	 * Clears only the resume flag. PrevGameState stays stored and getSaveData still returns it.
	 */
	public void killSave(){
		preferenceEditor_.putBoolean("SavedState", false);
		preferenceEditor_.commit();
	}
	
	public String getSaveData(){
		return prefManager_.getString("PrevGameState", "");
	}
	
	/**
	 * data must hold at least 20 chars, otherwise revertPieces throws an index exception.
	 */
	public void loadSaveData(GamePiece[] pieces, String data){
		myPrint("Loading save data <<"+data+">>");
		pieceStates_ = data.toCharArray();
		count_ = 40; //resume game in mid-game state
		revertPieces(pieces);
	}
	
	/**
	 * Keeps a reference to data rather than a copy.
	 */
	public void loadSaveData(GamePiece[] pieces, char[] data){
        myPrint("Loading save data <<"+String.valueOf(data)+">>");
        pieceStates_ = data;
        count_ = 40; //resume game in mid-game state
        revertPieces(pieces);
    }
}
