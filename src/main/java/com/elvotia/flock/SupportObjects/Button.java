package com.elvotia.flock.SupportObjects;

import android.graphics.Bitmap;

/**
 * picOn_ is required. It fixes the initial size, the aspect ratio used when resizing, and the
 * fallback image while pressed.
 */
public class Button extends MyObject{
	
	private boolean pressed_ = false;
	private boolean on_=true;
	private int width_, height_;
	private Bitmap picOn_, picOff_, picPressed_; //allows for objects that change appearance depending on if they are on or off
		
	private int loc_[] = new int[2];
	
	/**
	 * picOff_ and picPressed_ stay null here. Pressed falls back to picOn_, but disabled and not
	 * pressed returns null.
	 */
	public Button(Bitmap picOn){    //Only picOn_ given, picOff_ is set to null
		super(ObjectType.BUTTON);
		picOn_ = picOn;
		width_ = picOn_.getWidth();
		height_ = picOn_.getHeight();
	}
	
	public Button(Bitmap picOn, Bitmap picOff, Bitmap picPressed){
		super(ObjectType.BUTTON);
		picOn_ = picOn;
		picOff_ = picOff;
		picPressed_ = picPressed;
		width_ = picOn_.getWidth();
		height_ = picOn_.getHeight();
	}

	public int getX(){return loc_[0];}
	public int getY(){return loc_[1];}
	
	/**
	 * Rescales Picture of button and changes Width
	 * Note: To maintain aspect ratio, also modifies
	 * height_
	 * 
	 * @param width
	 */
	public void setWidth(int width){
		// Height follows picOn_'s aspect ratio and is truncated. Example: 200x100 set to width 300
		// gives (300/200)*100 = 150.
		height_ = (int)((1.0*width/picOn_.getWidth())*picOn_.getHeight()); //maintain aspect ratio
		width_ = width;
		
		//createScaledBitmap may return the same instance, so only recycle the old one if it differs
		Bitmap tempBmp = picOn_;
		picOn_ = Bitmap.createScaledBitmap(tempBmp, width_, height_, true);
		if(tempBmp!=picOn_)
			tempBmp.recycle();
		
		if(picOff_!=null){
			tempBmp = picOff_;
			picOff_ = Bitmap.createScaledBitmap(tempBmp, width_, height_, true);
			if(tempBmp!=picOff_)
				tempBmp.recycle();
		}
		if(picPressed_!=null){
			tempBmp = picPressed_;
			picPressed_ = Bitmap.createScaledBitmap(tempBmp, width_, height_, true);
			if(tempBmp!=picPressed_)
				tempBmp.recycle();
		}
	}
	
	/**
	 * Rescales Picture of button and changes Height
	 * Note: To maintain aspect ratio, also modifies
	 * width_
	 * 
	 * @param height
	 */
	public void setHeight(int height){
		// Width follows picOn_'s aspect ratio and is truncated. Example: 200x100 set to height 50
		// gives (50/100)*200 = 100.
		width_ = (int)((1.0*height/picOn_.getHeight())*picOn_.getWidth()); //maintain aspect ratio
		height_ = height;
		//createScaledBitmap may return the same instance, so only recycle the old one if it differs
		Bitmap tempBmp = picOn_;
		picOn_ = Bitmap.createScaledBitmap(tempBmp, width_, height_, true);
		if(tempBmp!=picOn_)
			tempBmp.recycle();
		
		if(picOff_!=null){
			tempBmp = picOff_;
			picOff_ = Bitmap.createScaledBitmap(tempBmp, width_, height_, true);
			if(tempBmp!=picOff_)
				tempBmp.recycle();
		}
		if(picPressed_!=null){
			tempBmp = picPressed_;
			picPressed_ = Bitmap.createScaledBitmap(tempBmp, width_, height_, true);
			if(tempBmp!=picPressed_)
				tempBmp.recycle();
		}
	}
	
	/**
	 * Pressed takes precedence over the on/off state.
	 */
	public Bitmap getPic(){
		if(pressed_)
			return picPressed_ != null ? picPressed_ : picOn_;
		else
			return on_ ? picOn_ : picOff_;
	}
	
	public int getWidth(){return width_;}
	public int getHeight(){return height_;}
	public boolean isEnabled(){return on_;}
	
	public void setLoc(int x, int y){
		loc_[0]=x;
		loc_[1]=y;
	}
	
	public void setX(int x){loc_[0] = x;}
	public void setY(int y){loc_[1] = y;}
	
	public void disable(){on_ = false;}
	public void enable(){on_ = true;}
	public void press(){pressed_=true;}
	public void release(){pressed_=false;}
	public boolean isPressed(){return pressed_;}
	
	/**
	 * After this the bitmaps cannot be drawn or rescaled, so getPic, setWidth and setHeight must
	 * not be used.
	 */
	public void recycle(){
		picOn_.recycle();
		if(picOff_!=null)
			picOff_.recycle();
		if(picPressed_!=null)
			picPressed_.recycle();
	}
}
