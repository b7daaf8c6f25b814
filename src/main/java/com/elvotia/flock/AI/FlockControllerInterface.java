/*
 * Gives the AI one object for the game. Board and piece queries go to the FlockModel, while turn
 * and setup state, random placement, alerts, moves and rotations go to the FlockController. Apart
 * from the two references, nothing is stored here.
 */
package com.elvotia.flock.AI;

import com.elvotia.flock.GamePlay.FlockController;
import com.elvotia.flock.GamePlay.FlockModel;
import com.elvotia.flock.SupportObjects.GamePiece;

public class FlockControllerInterface
{
  FlockController flockController_;
  FlockModel flockModel_;
  
  public FlockControllerInterface (FlockController controller, FlockModel model)
  {
    flockController_ = controller;
    flockModel_ = model;
  }
  
  public boolean gameOver()
  {
    return flockModel_.isGameOver();
  }
  
  public int playerTurn()
  {
    return flockController_.playerTurn();
  }
  
  public int numPlayed()
  {
    return flockModel_.numPlayed();
  }
  
  public void randomPlace()
  {
    flockController_.randomPlace();
  }
  
  public int playerOfPiece (int k)
  {
    return flockModel_.playerOfPiece(k);
  }
  
  public int playerAt (int i, int j)
  {
    return flockModel_.playerAt (i,j);
  }
  
  public int rightValAt (int i, int j)
  {
    return flockModel_.rightValAt (i, j);
  }
  
  public int leftValAt (int i, int j)
  {
    return flockModel_.leftValAt (i, j);
  }
  
  public int topValAt (int i, int j)
  {
    return flockModel_.topValAt (i, j);
  }
  
  public int bottomValAt (int i, int j)
  {
    return flockModel_.bottomValAt (i, j);
  }
  
  public int rightValOf (int k)
  {
    return flockModel_.rightValOf (k);
  }
  
  public int leftValOf (int k)
  {
    return flockModel_.leftValOf (k);
  }
  
  public int topValOf (int k)
  {
    return flockModel_.topValOf (k);
  }
  
  public int bottomValOf (int k)
  {
    return flockModel_.bottomValOf (k);
  }
  
  public int [] positionOfPiece (int k)
  {
    return flockModel_.positionOfPiece (k);
  }
  
  public boolean isValidMove (int k, int[] pos)
  {
    return flockModel_.isValidMove (k, pos);
  }
  
  /**
   * Wraps the model's getPieceIndexAt; CpuEasy uses the result to index its per-piece marks.
   */
  public int pieceIndexAt (int i, int j)
  {
    return flockModel_.getPieceIndexAt (i, j);
  }
  
  /**
   * While the controller reports setup, this returns false without calling it; otherwise it
   * returns the controller's result. move follows the same rule, so AI actions during setup are
   * dropped, while randomPlace has no such check.
   */
  public boolean rotate (int k, int num)
  {
    if (!flockController_.settingUp())
      return flockController_.rotate (k, num);
    else
      return false;
  }
  
  public boolean move (int k, int[] pos)
  {
    if (!flockController_.settingUp())
      return flockController_.move (k, pos);
    else
      return false;
  }
  
  public boolean settingUp ()
  {
    return flockController_.settingUp();
  }
  
  public void alert (String string)
  {
    flockController_.alert(string);
  }
  
  public GamePiece getPieceAt (int i, int j)
  {
    return flockModel_.getPieceAt(i, j);
  }
  
  public GamePiece getPiece (int k)
  {
    return flockModel_.getPiece(k);
  }
}
