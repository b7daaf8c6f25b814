/*
 * Models one board cell or piece as a single mutable type: a passable empty space at a grid
 * position, a player's piece with four edge values and a speed, or an obstacle whose passability
 * comes from its type. Rotation shuffles the four edges and tracks the turn count, and the
 * remaining methods are flags and setters for selection, validity, play state, position and owner.
 */
package com.elvotia.flock.SupportObjects;

public class GamePiece extends MyObject{
	
	private int index_ = -1;
	private byte i_, j_, top_, right_, bottom_, left_, speed_;
	private byte player_ = 0, rotateVal_ = 0;
	private boolean played_=false, isEmpty_=true, isObstacle_=false, isPassable_=false, selected_=false, valid_=false;
	
	public GamePiece(int player, int i, int j){
		super(ObjectType.SPACE);
		player_ = 0;
		i_ = (byte)i;
		j_ = (byte)j;
		// The player argument is not stored; a space keeps player 0.
		isPassable_=true;
	}
	
	public GamePiece(int player, int speed, int top, int bottom, int left, int right, int index){
		super(ObjectType.PIECE);
		player_ = (byte)player;
		isEmpty_ = false;
		top_ = (byte)top;
		right_ = (byte)right;
		bottom_ = (byte)bottom;
		left_ = (byte)left;
		speed_ = (byte)speed;
		index_ = index;
	}
	
	public GamePiece(int player, ObjectType type, int index){
		super(type);
		player_ = (byte)player;
		index_ = index;
		isObstacle_ = true;
		// Of the obstacle types, only WATER leaves a passable obstacle.
		isPassable_ = type==ObjectType.WATER; //water is passable
		
	}
	
	public GamePiece(GamePiece gp){
		super(gp.getType());
		index_ = gp.index();
		// The copy gets player 0 rather than the source's player, and selected and valid start
		// false.
		player_ = 0;
		i_ = gp.i();
		j_ = gp.j();
		top_=gp.top();
		right_=gp.right();
		bottom_=gp.bottom();
		left_=gp.left();
		speed_=gp.speed();
		rotateVal_=(byte)gp.rotateAmount();
		played_=gp.isPlayed();
		isEmpty_=gp.isEmpty();
		isObstacle_=gp.isObstacle();
		isPassable_ = gp.isPassable();
	}
	
	//Basic Getters
	public byte bottom(){return bottom_;}
	public int index(){return index_;}
	public byte getPlayer(){return player_;}
	public byte i(){return i_;}
	/**
	 * A new array on each call, so changing it does not move the piece; use setij to do that.
	 */
	public byte[] ij(){byte[] val = {i_, j_}; return val;}
	public boolean isEmpty(){return isEmpty_;}
	public boolean isObstacle(){return isObstacle_;}
	public boolean isPassable(){return isPassable_;}
	public boolean isPlayed(){return played_;}
	public boolean isSelected(){return selected_;}
	public boolean isValid(){return valid_;}
	public byte j(){return j_;}
	public byte left(){return left_;}
	
	//Basic Setters
	public void markValid(){valid_=true;}
	public void play(){played_=true;}
	public byte right(){return right_;}
	public int rotateAmount(){return rotateVal_;}
	
	/**
	 * Rotates GamePiece Clockwise
	 */
	public void rotateC(){
		byte temp = top_;
		top_ = left_;
		left_ = bottom_;
		bottom_ = right_;
		right_ = temp;
		// Masking with 3 keeps the count in 0..3, so a fourth turn from 3 gives 0.
		rotateVal_ = (byte)((rotateVal_+1)&3);
	}
	
	/**
	 * Rotates GamePiece Counter-clockwise
	 */
	public void rotateCC(){
		byte temp = top_;
		top_=right_;
		right_=bottom_;
		bottom_=left_;
		left_=temp;
		// Counting down from 0 wraps to 3, the inverse of rotateC, so one rotateC followed by one
		// rotateCC restores both edges and count.
		if(rotateVal_>0)
			--rotateVal_;
		else
			rotateVal_=3;
	}
	
	public void select(){selected_=true;}
	public void setij(byte[] idx){i_=idx[0]; j_=idx[1];}
	public void setij(byte i, byte j){i_=i; j_=j;}
	public void setPlayer(byte player){player_ = player;}
	public byte speed(){return speed_;}
	/**
	 * Any player other than 1, including 0, becomes 1.
	 */
	public void switchPlayer(){setPlayer((byte)(player_==1 ? 2 : 1));} //flips from player1 to player2
	public byte top(){return top_;}
	public void unmarkValid(){valid_=false;}
	public void unplay(){played_=false;}
}
