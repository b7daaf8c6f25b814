package com.elvotia.flock.SupportObjects;

import android.util.Log;

import java.util.concurrent.Semaphore;

/**
 * Moves a point in a straight line from start to end over a time set by speed. It holds one permit
 * of animateWait for the whole move.
 */
public class MyAnimateMove {
	
	private boolean verbose_ = false;
	
	private int[] startPos_;
	private int[] currPos_ = new int[2];
	private int[] endPos_;

	// timing of the move, in nanoseconds
	private long startTime_;
	private long timesUp_;
	private long totalTime_;
	
	private double xDistance_;
	private double yDistance_;
	
	private Semaphore animateWait_;
	
	public MyAnimateMove(int[] startPos, int[] endPos, int percentSpeed, Semaphore animateWait) {
		
		myPrint("Moving Piece from {" + startPos[0] + ", " + startPos[1] + "} to {" + endPos[0] + ", " + endPos[1] + "}");
		animateWait_ = animateWait;
		
		// save the start and end positions
		startPos_ = startPos;
		currPos_[0] = startPos_[0];
		currPos_[1] = startPos_[1];
		
		endPos_ = endPos;
		
		// record the distance in each of x and y direction
		xDistance_ = endPos_[0] - startPos_[0];
		yDistance_ = endPos_[1] - startPos_[1];
		
		// straight-line distance from the start position to the end position
		double hDistance = Math.sqrt(Math.pow(xDistance_, 2) + Math.pow(yDistance_, 2));
		
		// distance covered per millisecond
		double hStep = percentSpeed / 100.0;
		
		startTime_ = System.nanoTime();
		timesUp_ = (long) ((hDistance / hStep * 1000000) + startTime_);
		totalTime_ = timesUp_ - startTime_;
		
		try {
			// Blocks until a permit is free, so moves sharing a semaphore run one after another.
			animateWait_.acquire();
		} catch (InterruptedException e) {
			myPrint("issue acquiring animateWait in MyAnimateMove");
		}
	}
	
	private void myPrint(String s) {
		if (verbose_) {
			Log.v("meh", "MyAnimateMove: " + s);
		}
	}
	
	public int[] getPos() {
		long currTime = System.nanoTime();
		// 0 at the start and approaching 1 as currTime nears timesUp_.
		double timeFraction = (double)(currTime - startTime_)/totalTime_;
		if (currTime < timesUp_) {
			currPos_[0] = (int) (startPos_[0] + (xDistance_ * timeFraction));
			currPos_[1] = (int) (startPos_[1] + (yDistance_ * timeFraction));
		} else if (currPos_ != endPos_) {
			// From here on the returned array is endPos_ itself, and the permit is released on
			// this first call only.
			currPos_ = endPos_;
			animateWait_.release();
		}
		return currPos_;
	}
	
	public void stoppit() {
		animateWait_.release();
	}
}
