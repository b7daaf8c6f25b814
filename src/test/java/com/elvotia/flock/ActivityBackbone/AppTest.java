package com.elvotia.flock.ActivityBackbone;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvotia.flock.device.DeviceSurfaceView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Runs FlockActivity on the device stand-in and touches it as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected ActivityController<FlockActivity> app_;

	/** Starts the app; a returning user has seen the tutorial and the update note. */
	protected void launch(boolean newUser) {
		app_ = Robolectric.buildActivity(FlockActivity.class);
		if (!newUser)
			prefs().edit().putBoolean("teachHowToPlay", false).putInt("versionNumber", 2).commit();
		app_.setup();
		Start.pass(800);
	}

	/** Starts the app for a returning user and taps past the titles to the menu. */
	protected void toMenu() {
		launch(false);
		tap(360, 640);
		tap(360, 640);
		Start.pass(800);
	}

	@After
	public void close() {
		if (app_ != null)
			app_.pause().stop().destroy();
	}

	protected SharedPreferences prefs() {
		return app_.get().getPreferences(Context.MODE_PRIVATE);
	}

	protected void tap(float x, float y) {
		Start.tap(app_.get().findViewById(com.elvotia.flockfree.R.id.thread_manager), x, y);
		Start.pass(150);
	}

	protected void swipe(float x1, float y1, float x2, float y2) {
		Start.swipe(app_.get().findViewById(com.elvotia.flockfree.R.id.thread_manager), x1, y1, x2, y2);
		Start.pass(150);
	}

	/**
	 * Whether the screen at (x, y) has the colour of the drawable at the given fractions of its
	 * size, waiting up to 5 s for it.
	 */
	protected boolean shows(int drawable, float fx, float fy, int x, int y) {
		Bitmap art = BitmapFactory.decodeResource(app_.get().getResources(), drawable);
		int colour = art.getPixel((int) (fx * art.getWidth()), (int) (fy * art.getHeight()));
		return within(5000, () -> near(DeviceSurfaceView.lastFrame().getPixel(x, y), colour));
	}

	private static boolean near(int a, int b) {
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 12)
				return false;
		return true;
	}

	protected static boolean within(int ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			Start.pass(100);
		}
		return true;
	}

	protected void assertShows(int drawable, float fx, float fy, int x, int y) {
		if (!shows(drawable, fx, fy, x, y))
			try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/failed-screen.png")) {
				DeviceSurfaceView.lastFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		assertTrue("screen at " + x + "," + y + " should show drawable " + drawable, shows(drawable, fx, fy, x, y));
	}
}
