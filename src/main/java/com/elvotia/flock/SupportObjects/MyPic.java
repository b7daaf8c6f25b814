/*
 * Wraps one bitmap with a position, a running rotation total and a remembered target size. Each
 * transform replaces the bitmap and recycles the old one when a new bitmap was actually created.
 */
package com.elvotia.flock.SupportObjects;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class MyPic {
	// this represents an object in a single bmp
	private Bitmap pic_;
	private int[] loc_ = new int[2];
	private int rotateAmount_;
	private int width_ = 0;
	private int height_ = 0;

	public MyPic(Bitmap pic) {
		pic_ = pic;
		width_ = pic_.getWidth();
		height_ = pic_.getHeight();
	}

	/**
	 * The new bitmap is rescaled to the remembered size, so swapping images keeps the layout. Only
	 * a MyPic whose size is still 0 takes the new image's size.
	 */
	public void setPic(Bitmap pic) {
		pic_ = pic;
		if (width_ == 0) {
			width_ = pic_.getWidth();
			height_ = pic_.getHeight();
		}

		Bitmap tempBmp = pic_;
		pic_ = Bitmap.createScaledBitmap(tempBmp, width_, height_, true);
		if (tempBmp != pic_ ) {
			tempBmp.recycle();
		}
	}

	public Bitmap pic() {
		return pic_;
	}

	public void rotateC() {
		rotate(90);
	}

	public void rotateCC() {
		rotate(-90);
	}

	/**
	 * Negative angles are turned positive first (-90 becomes 270), so rotateAmount_ always stays
	 * between 0 and 359.
	 */
	public void rotate(int deg) {
		if (deg < 0) {
			deg = deg + 360;
		}
		rotateAmount_ = rotateAmount_ + deg;
		rotateAmount_ = rotateAmount_%360;
		
		Matrix matrix = new Matrix();
		matrix.postRotate(deg);
		Bitmap tempBmp = pic_;
		pic_ = Bitmap.createBitmap(tempBmp, 0, 0, tempBmp.getWidth(), tempBmp.getHeight(),
				matrix, true);
		if (tempBmp != pic_) {
			tempBmp.recycle();
		}
	}

	public void resize(int width, int height) {
		width_ = width;
		height_ = height;
		Bitmap tempBmp = pic_;
		pic_ = Bitmap.createScaledBitmap(tempBmp, width, height, true);
		if (tempBmp != pic_) {
			tempBmp.recycle();
		}
	}

	/**
	 * Reads the current bitmap, not width_, so after a 90-degree rotation the width and height
	 * come back swapped.
	 */
	public int getWidth() {
		return pic_.getWidth();
	}

	public int getHeight() {
		return pic_.getHeight();
	}

	public int getX() {
		return loc_[0];
	}

	public int getY() {
		return loc_[1];
	}

	public int rotateAmount() {
		return rotateAmount_;
	}

	public void setLoc(int x, int y) {
		loc_[0] = x;
		loc_[1] = y;
	}

	public void recycle() {
		pic_.recycle();
	}

	/**
	 * Keeps the aspect ratio: a 200x100 image resized to width 50 becomes 50x25.
	 */
	public void resize(int width) {
		resize(width, (int)((float)width / pic_.getWidth() * pic_.getHeight()));
	}
}
