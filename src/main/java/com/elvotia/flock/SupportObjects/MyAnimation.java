/*
 * Plays a sequence of resource images as a timed animation. Frames are decoded once, scaled to a
 * given width with their aspect ratio kept, and chosen by elapsed System.nanoTime through an order
 * array. After numLoops full cycles the animation releases a semaphore permit and freezes on the
 * last frame; -1 loops forever. The constructor takes a permit from that semaphore, so another
 * thread acquiring the same one waits until the animation finishes or stoppit is called.
 */
package com.elvotia.flock.SupportObjects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.util.concurrent.Semaphore;

public class MyAnimation {
	private int count_ = 0;
	private boolean verbose_ = false;
	private int[] resources_;
	private Bitmap[] images_;
	private Resources res_;
	private int x_;
	private int y_;
	private long transitionTime_;
	private long loopDelay_;
	private long startTime_;
	private int[] order_;
	private int imageOrderSize_;
	private int numLoops_;
	private int currLoop_ = 0;
	private Semaphore animateWait_;

	public MyAnimation(Resources res, int[] images, int[] order, int timeDelay, int loopDelay, int width, int numLoops,
			Semaphore animateWait) {
		res_ = res;
		resources_ = images;

		// Millisecond delays are stored in nanoseconds so they can be compared directly with
		// System.nanoTime.
		transitionTime_ = timeDelay*1000000L;
		loopDelay_ = loopDelay * 1000000L;
		numLoops_ = numLoops;

		order_ = order;

		images_ = new Bitmap[images.length];
		imageOrderSize_ = order.length;

		for (int i = 0; i < images.length; i++) {
			// The scaled height keeps the source aspect ratio: a 100x50 image at width 40 becomes
			// 40x20. The source is recycled only when scaling produced a new bitmap.
			Bitmap tempBmp = BitmapFactory.decodeResource(res_, resources_[i]);
			images_[i] = Bitmap.createScaledBitmap(tempBmp, width,
					(int) ((float)tempBmp.getHeight()*width/tempBmp.getWidth()), true);
			if (tempBmp != images_[i]) {
				tempBmp.recycle();
			}
		}
		
		animateWait_ = animateWait;
		startTime_ = System.nanoTime();
		
		try {
			// The convenience constructors pass a fresh Semaphore(1), so this acquire succeeds at
			// once and nothing waits on it.
			animateWait_.acquire();
		} catch (InterruptedException e) {
			myPrint("issue acquiring animateWait in MyAnimate");
		}
		
	}

	public MyAnimation(Resources res, int[] images, int[] order, int timeDelay, int width, int numLoops) {
		this(res, images, order, timeDelay, 0, width, numLoops, new Semaphore(1));
	}
	
	public MyAnimation(Resources res, int[] images, int[] order, int timeDelay, int loopDelay, int width, int numLoops) {
		this(res, images, order, timeDelay, loopDelay, width, numLoops, new Semaphore(1));
	}

	public Bitmap getPic() {
		long currTime = System.nanoTime();
		
		// Updates stop once the loop count is reached, and during a loop delay, when startTime_
		// lies in the future.
		if ((currLoop_ != numLoops_) && (currTime > startTime_)) {	
			int oldCount = count_;
			// Frame index is elapsed time over frame time, wrapped to the order length: with 66 ms
			// frames and 4 entries, 300 ms gives 4 % 4 = 0.
			int temp = (int) ((currTime - startTime_) / (transitionTime_)) % imageOrderSize_;
			
			// A smaller index than last time means a cycle has wrapped, so startTime_ moves one
			// full cycle plus the loop delay ahead. A wrap is seen only if getPic runs at least
			// once per cycle.
			if (temp < oldCount) {
				currLoop_++;
				startTime_ = startTime_ + imageOrderSize_*transitionTime_ + loopDelay_;
			}
			
			// The permit is released once, because afterwards the check above blocks further
			// updates. The last frame stays on screen.
			if ((numLoops_ != -1) && (currLoop_ == numLoops_)) {
				animateWait_.release();
				temp = imageOrderSize_ - 1;
			}
			
			count_ = temp;
		}		
		return images_[order_[count_]];
	}

	/**
	 * Lets callers give several animations the same nanoTime start so they stay in step.
	 */
	public void setSyncTime(long time) {
		startTime_ = time;
	}

	/**
	 * Every frame has the same width, but the height comes from the first frame only.
	 */
	public int getWidth() {
		return images_[0].getWidth();
	}

	public int getHeight() {
		return images_[0].getHeight();
	}

	public void setX(int x) {
		x_ = x;
	}

	public void setY(int y) {
		y_ = y;
	}

	public int getX() {
		return x_;
	}

	public int getY() {
		return y_;
	}

	/**
	 * Rotates every frame by the same angle; 90 or 270 degrees swaps each frame's width and
	 * height.
	 */
	public void rotate(int deg) {
		Matrix matrix = new Matrix();
		matrix.postRotate(deg);
		for (int i = 0; i < images_.length; i++) {
			images_[i] = Bitmap.createBitmap(images_[i], 0, 0, images_[i].getWidth(),
					images_[i].getHeight(), matrix, true);
		}
	}

	/**
	 * Releases the permit early so a waiting thread can go on before the loops end.
	 */
	public void stoppit() {
		animateWait_.release();
	}

	/**
	 * A scale of -1 on x mirrors each frame horizontally; each original bitmap is then recycled.
	 */
	public void flipX() {
		myPrint("Flipping along X");
		Matrix matrix = new Matrix();
	    matrix.setScale(-1, 1);
	    for (int i = 0; i < images_.length; i++) {
			Bitmap tempBmp = images_[i];
			images_[i] = Bitmap.createBitmap(tempBmp, 0, 0, tempBmp.getWidth(),
					tempBmp.getHeight(), matrix, true);
			tempBmp.recycle();
		}
	}
	
	private void myPrint(String s) {
		if (verbose_) {
			Log.v("meh", "MyAnimation: " + s);
		}
	}

	public void recycle() {
		for (int i = 0; i < images_.length; i++) {
			if (images_[i] != null) {
				images_[i].recycle();
			}
		}
	}
}
