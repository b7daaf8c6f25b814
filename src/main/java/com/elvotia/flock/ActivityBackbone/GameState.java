/*
 * Holds the current screen state, the one before it for back, a flag set once play is first
 * entered, and the sign-in flag.
 */
package com.elvotia.flock.ActivityBackbone;

public class GameState {
	
	public enum States {
		MAINMENU, OPTIONS, PLAY, HOWTOPLAY, EXIT
	}
	
	private States gameState_, prevState_;
	private boolean gameStarted_, signedIn_;
	
	public GameState()
	{
		signedIn_ = false;
		gameState_ = States.MAINMENU;
	}
	
	public States state()
	{
		return gameState_;
	}
	
	public void changeState(States newState)
	{
		prevState_ = gameState_;
		gameState_ = newState;
		
		// Never cleared here, so it stays true after leaving PLAY.
		if(gameState_ == States.PLAY)
			gameStarted_ = true;
	}
	
	public void back()
	{
		// Keeps only one step, so a second back leaves the state as it is.
		gameState_ = prevState_;
	}
	
	public void signedIn(boolean val)
	{
		signedIn_ = val;
	}
	
	public boolean gameStarted()
	{
		return gameStarted_;
	}
	
	public boolean signedIn()
	{
		return signedIn_;
	}
	
}
