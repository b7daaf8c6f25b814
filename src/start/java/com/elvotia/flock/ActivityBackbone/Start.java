package com.elvotia.flock.ActivityBackbone;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elvotia.flock.device.DeviceSurfaceView;
import com.elvotia.flockfree.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts FlockActivity on the device stand-in and plays the steps given on the command line in
 * order, writing the screen after each one as a PNG: tap:X,Y  swipe:X1,Y1,X2,Y2  back  wait:MS
 * home (the app is left)  return (the app is opened again).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	// Robolectric loads this class anew in its sandbox, so the arguments travel as properties.
	private final File screens_ = new File(System.getProperty("flock.screens"));
	private final String[] steps_ = System.getProperty("flock.steps").trim().split("\\s+");
	private ActivityController<FlockActivity> app_;
	private View view_;

	public static void main(String[] args) {
		new File(args[0]).mkdirs();
		System.setProperty("flock.screens", args[0]);
		System.setProperty("flock.steps", String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length)));
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		app_ = Robolectric.buildActivity(FlockActivity.class).setup();
		view_ = app_.get().findViewById(R.id.thread_manager);
		wait(1500);
		save(0, "start");
		for (int n = 0; n < steps_.length && !steps_[n].isEmpty(); n++) {
			String[] step = steps_[n].split("[:,]");
			switch (step[0]) {
			case "tap":
				touch(MotionEvent.ACTION_DOWN, step[1], step[2]);
				touch(MotionEvent.ACTION_UP, step[1], step[2]);
				break;
			case "swipe":
				touch(MotionEvent.ACTION_DOWN, step[1], step[2]);
				touch(MotionEvent.ACTION_MOVE, step[3], step[4]);
				touch(MotionEvent.ACTION_UP, step[3], step[4]);
				break;
			case "back":
				app_.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				app_.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			case "wait":
				wait(Integer.parseInt(step[1]));
				break;
			case "home":
				app_.pause().stop();
				break;
			case "return":
				app_.restart().start().resume();
				break;
			default:
				throw new IllegalArgumentException("Unknown step " + steps_[n]);
			}
			wait(600);
			save(n + 1, step[0]);
		}
		app_.pause().stop().destroy();
	}

	private void touch(int action, String x, String y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
		view_.dispatchTouchEvent(e);
		e.recycle();
		wait(50);
	}

	/** Lets the game's threads run for ms milliseconds, the main looper with them. */
	private static void wait(int ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void save(int n, String name) throws Exception {
		File f = new File(screens_, String.format("%02d-%s.png", n, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			DeviceSurfaceView.lastFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + f);
	}
}
