/*
 * Builds a loading screen scaled to the device: a background stretched to the screen, a "loading"
 * image, an empty track, a looping bar animation and a frame box. Calling draw paints these back
 * to front, adding one bar segment for each full 10 percent that setPercentDone reports.
 */
package com.elvotia.flock.SupportObjects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.elvotia.flockfree.R;

public class LoadScreen {
	int percentDone_ = 0;
	int screenWidth_;
	int screenHeight_;
	MyPic loadText_;
	MyAnimation bar_;
	MyPic empty_;
	MyPic box_;
	Bitmap bg_;
	
	
	public LoadScreen(Resources res, int screenWidth, int screenHeight) {
		screenWidth_ = screenWidth;
		screenHeight_ = screenHeight;
		
		// the background image
		bg_ = BitmapFactory.decodeResource(res, R.drawable.field);
		bg_ = Bitmap.createScaledBitmap(bg_, screenWidth, screenHeight, false);

		// this drawable shows the loading text
		loadText_ = new MyPic(BitmapFactory.decodeResource(res, R.drawable.loading_text));
		// Scales the text to 90% of the screen width, keeping its aspect ratio, then centres it
		// with a 5% side margin and equal space above and below.
		loadText_.resize((int)(screenWidth*0.9), (int) ((screenWidth*0.9/loadText_.getWidth()) 
				* loadText_.getHeight()));
		loadText_.setLoc((int)(screenWidth_*0.05), (int)((screenHeight_ - loadText_.getHeight())*0.5));
		
		// this animation shows how much has been loaded
		int[] images = {R.drawable.loading_lines1, R.drawable.loading_lines2, R.drawable.loading_lines3, 
				R.drawable.loading_lines4};
		int[] order = {0, 1, 2, 3};
		// Frames change every 66 ms, each segment is 6.5% of the text width wide, and -1 loops
		// means the animation never ends.
		bar_ = new MyAnimation(res, images, order, 
				66, (int) (loadText_.getWidth() * .065), -1);
		bar_.setX((int) (loadText_.getX() + loadText_.getWidth() * 0.2));
		bar_.setY(loadText_.getY() + (int) (loadText_.getHeight() * .66));
		
		// this drawable shows the empty area
		empty_ = new MyPic(BitmapFactory.decodeResource(res, R.drawable.loading_unloaded_space));
		// The track holds exactly ten segments plus a 5-pixel margin on every side, which is why
		// it is offset by -5.
		empty_.resize(bar_.getWidth()*10+10, bar_.getHeight()+10);
		empty_.setLoc(bar_.getX()-5, bar_.getY()-5);
		
		// this drawable holds the final image for the box
		box_ = new MyPic(BitmapFactory.decodeResource(res, R.drawable.loading_box));
		box_.resize(bar_.getWidth()*10+10, bar_.getHeight()+10);
		box_.setLoc(bar_.getX()-5, bar_.getY()-5);
	}
	
	public void draw(Canvas c) {
		c.drawBitmap(bg_, 0, 0, null);
		c.drawBitmap(loadText_.pic(), loadText_.getX(), loadText_.getY(), null);
		c.drawBitmap(empty_.pic(), empty_.getX(), empty_.getY(), null);
		
		// Integer division rounds down, so 45 percent draws 4 segments and 100 percent fills all
		// ten.
		for (int i = 0; i < percentDone_/10; i++) {
			c.drawBitmap(bar_.getPic(), bar_.getX() + bar_.getWidth()*i, bar_.getY(), null);
		}
		// Drawn last so the box frame overlays the track and the segments.
		c.drawBitmap(box_.pic(), box_.getX(), box_.getY(), null);
	}
	
	public void setPercentDone(int percent) {
		percentDone_ = percent;
	}
	
	public void recycle() {
		bg_.recycle();
		bar_.recycle();
		box_.recycle();
		loadText_.recycle();
		empty_.recycle();
	}
}
