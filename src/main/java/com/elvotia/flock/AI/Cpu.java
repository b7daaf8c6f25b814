/*
 * Runs a computer player on its own thread, which sleeps on a semaphore. Each release by alert or
 * stopRunning lets the loop make one pass: it calls play when alert has flagged the turn and
 * background otherwise. Subclasses supply those two hooks. They can test candidate placements with
 * the isItSafe family, which checks whether a piece placed at a cell with a given rotation would
 * face a stronger opposing edge.
 */
package com.elvotia.flock.AI;

import android.util.Log;

import java.util.Random;
import java.util.concurrent.Semaphore;

public class Cpu extends Thread
{
  protected Boolean run_;
  protected boolean myTurn_;
  protected boolean verbose_;
  protected FlockControllerInterface controller_;
  protected int cpuPlayer_;
  protected Random rand_;
  /**
   * Starts with one permit, so the first loop pass does not wait; each later release lets exactly
   * one more pass run.
   */
  private Semaphore playTime_;
  
  public Cpu (FlockControllerInterface controller, int cpuPlayer)
  {    
    run_ = true;
    myTurn_ = false;
    verbose_ = false;
    controller_ = controller;
    cpuPlayer_ = cpuPlayer;
    rand_ = new Random();
    playTime_ = new Semaphore(1);
  }
  
  @Override
  public void run()
  {
    while (run_)
    {
      if (!myTurn_)
      {
        background();
      }
      else
      {
        myPrint("Cpu making move");
        try
        {
          play();
        }
        catch (Exception e)
        {
          // A failing play ends the thread after telling the player through the controller, so
          // later alerts get no response.
          e.printStackTrace();          
          StackTraceElement[] trace = e.getStackTrace();
          String moreMessage = "";
          for (int i = 0; i < trace.length; i++)
          {
            moreMessage += trace[i].toString();
          }
          controller_.alert("Flagrant Error. Cpu did something stupid!");
          return;
        }
        myPrint("Cpu completed move");
        myTurn_ = false;
      }
      try
      {
        // Blocks until alert or stopRunning adds a permit; an interrupt is printed and the loop
        // goes round again, rechecking run_ and myTurn_.
        playTime_.acquire();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  protected void myPrint (String s)
  {
    // Logs only when verbose_ is set; the constructor starts it false.
    if (verbose_)
      Log.v ("meh", "Cpu: "+s);
  }
  
  protected void background()
  {
    return;
  }
  
  /**
   * Empty here, so a plain Cpu answers an alerted turn by doing nothing and clearing myTurn_.
   */
  protected void play()
  {
    return;
  }
  
  /**
   * run_ is cleared before the release so the woken loop exits instead of passing and blocking
   * again.
   */
  public void stopRunning()
  {
    run_ = false;
    playTime_.release();
  }
  
  protected boolean safeToMove (int pieceIndex, int[] destinationPos)
  {
    return isItSafe (pieceIndex, 0, destinationPos);
  }
  
  /**
   * Tests turning the piece in place, at the cell the controller reports for it.
   */
  protected boolean safeToRotate (int pieceIndex, int numRotations)
  {
    return isItSafe (pieceIndex, numRotations, controller_.positionOfPiece(pieceIndex));
  }
  
  protected boolean safeToRotateAt (int pieceIndex, int numRotations, int[] destinationPosition)
  {
    return isItSafe (pieceIndex, numRotations, destinationPosition);
  }
  
  /**
   * Returns false if any adjacent cell on the 8 by 8 board holds an opposing piece whose facing
   * edge is strictly greater than the edge this piece turns toward it after numRotations quarter
   * turns; equal values count as safe. destinationPos is {i, j}, and the bounds tests skip
   * neighbours off the board. Example: at rotation 0, a left value of 3 beside an opposing piece
   * at i-1 with right value 5 is unsafe.
   */
  private boolean isItSafe (int pieceIdx, int numRotations, int[] destinationPos)
  {
    boolean safeRotate = true;
    // Any cpuPlayer_ other than 1 treats player 1 as the opponent.
    int otherPlayer = 1;
    int i = destinationPos [0];
    int j = destinationPos [1];
    if (cpuPlayer_ == 1)
      otherPlayer = 2;
    
    switch (numRotations)//piece specific checks for when it is rotated
    {      
      case 0:   
        if (i!=0) //check to left
          if (controller_.playerAt(i-1,j) == otherPlayer)
            if (controller_.rightValAt(i-1,j) > controller_.leftValOf(pieceIdx))
              safeRotate =  false;
        if (j!=7) //check top
          if (controller_.playerAt(i,j+1) == otherPlayer)
            if (controller_.topValAt(i,j+1) > controller_.bottomValOf(pieceIdx))
              safeRotate =  false;
        if (i!=7) //check right
          if (controller_.playerAt(i+1,j) == otherPlayer)
            if (controller_.leftValAt(i+1,j) > controller_.rightValOf(pieceIdx))
              safeRotate =  false;
        if (j!=0) //check bottom
          if (controller_.playerAt(i,j-1) == otherPlayer)
            if (controller_.bottomValAt(i,j-1) > controller_.topValOf(pieceIdx))
              safeRotate =  false;
      break;
      // After one turn the bottom edge faces left, the right edge faces the j+1 cell, the top
      // faces right and the left faces the j-1 cell; cases 2 and 3 carry on the same cycle.
      case 1:
        if (i!=0) //check to left
          if (controller_.playerAt(i-1,j) == otherPlayer)
            if (controller_.rightValAt(i-1,j) > controller_.bottomValOf(pieceIdx))
              safeRotate =  false;
        if (j!=7) //check top
          if (controller_.playerAt(i,j+1) == otherPlayer)
            if (controller_.topValAt(i,j+1) > controller_.rightValOf(pieceIdx))
              safeRotate =  false;
        if (i!=7) //check right
          if (controller_.playerAt(i+1,j) == otherPlayer)
            if (controller_.leftValAt(i+1,j) > controller_.topValOf(pieceIdx))
              safeRotate =  false;
        if (j!=0) //check bottom
          if (controller_.playerAt(i,j-1) == otherPlayer)
            if (controller_.bottomValAt(i,j-1) > controller_.leftValOf(pieceIdx))
              safeRotate =  false;
      break;
      case 2:
        if (i!=0) //check to left
          if (controller_.playerAt(i-1,j) == otherPlayer)
            if (controller_.rightValAt(i-1,j) > controller_.rightValOf(pieceIdx))
              safeRotate =  false;
        if (j!=7) //check top
          if (controller_.playerAt(i,j+1) == otherPlayer)
            if (controller_.topValAt(i,j+1) > controller_.topValOf(pieceIdx))
              safeRotate =  false;
        if (i!=7) //check right
          if (controller_.playerAt(i+1,j) == otherPlayer)
            if (controller_.leftValAt(i+1,j) > controller_.leftValOf(pieceIdx))
              safeRotate =  false;
        if (j!=0) //check bottom
          if (controller_.playerAt(i,j-1) == otherPlayer)
            if (controller_.bottomValAt(i,j-1) > controller_.bottomValOf(pieceIdx))
              safeRotate =  false;
      break;
      case 3:
        if (i!=0) //check to left
          if (controller_.playerAt(i-1,j) == otherPlayer)
            if (controller_.rightValAt(i-1,j) > controller_.topValOf(pieceIdx))
              safeRotate =  false;
        if (j!=7) //check top
          if (controller_.playerAt(i,j+1) == otherPlayer)
            if (controller_.topValAt(i,j+1) > controller_.leftValOf(pieceIdx))
              safeRotate =  false;
        if (i!=7) //check right
          if (controller_.playerAt(i+1,j) == otherPlayer)
            if (controller_.leftValAt(i+1,j) > controller_.bottomValOf(pieceIdx))
              safeRotate =  false;
        if (j!=0) //check bottom
          if (controller_.playerAt(i,j-1) == otherPlayer)
            if (controller_.bottomValAt(i,j-1) > controller_.rightValOf(pieceIdx))
              safeRotate =  false;
      break;
      // Any other count, including negatives and 4, is treated as unsafe.
      default:
        myPrint("WEIRDNESS: CheckRotate Was given a non 1-3 number for rotations!");
        safeRotate = false;
    }
    return safeRotate;
  }
  
  /**
   * The flag is set before the release so the woken loop already sees its turn and calls play.
   */
  public void alert ()
  {
    myTurn_ = true;
    playTime_.release();
  }
}
