/*
 * Runs FlockActivity under Robolectric as a command-line tool. main stores the screenshot folder
 * and the steps as system properties, runs play through JUnitCore and exits with 0 only on
 * success. play lets 1500 ms pass and saves 00-start. Then, for each step in order, it performs
 * the step, lets 600 ms pass and writes the latest frame. The static tap, swipe, back and pass
 * helpers are also used by the tests.
 */
package com.elvotia.flock.ActivityBackbone;

import android.app.Activity;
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
	/**
	 * With no steps, trim leaves "" and split gives one empty string, which the loop's isEmpty
	 * check stops on.
	 */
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
		pass(1500);
		save(0, "start");
		for (int n = 0; n < steps_.length && !steps_[n].isEmpty(); n++) {
			// Splitting on ':' and ',' turns "swipe:10,20,10,120" into the name and four numbers.
			String[] step = steps_[n].split("[:,]");
			switch (step[0]) {
			case "tap":
				tap(view_, num(step[1]), num(step[2]));
				break;
			case "swipe":
				swipe(view_, num(step[1]), num(step[2]), num(step[3]), num(step[4]));
				break;
			case "back":
				back(app_.get());
				break;
			case "wait":
				pass(Integer.parseInt(step[1]));
				break;
			case "home":
				// Pause then stop is the order an activity goes through when it is left; return
				// runs restart, start and resume.
				app_.pause().stop();
				break;
			case "return":
				app_.restart().start().resume();
				break;
			default:
				throw new IllegalArgumentException("Unknown step " + steps_[n]);
			}
			pass(600);
			save(n + 1, step[0]);
		}
		app_.pause().stop().destroy();
	}

	/**
	 * A malformed number throws NumberFormatException, which fails the run.
	 */
	private static float num(String s) {
		return Float.parseFloat(s);
	}

	public static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	public static void swipe(View view, float x1, float y1, float x2, float y2) {
		touch(view, MotionEvent.ACTION_DOWN, x1, y1);
		touch(view, MotionEvent.ACTION_MOVE, x2, y2);
		touch(view, MotionEvent.ACTION_UP, x2, y2);
	}

	public static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are both now, with no meta state; the event is recycled
		// once the view has it.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
		// Each event is followed by 50 ms, so a tap takes about 100 ms and a swipe 150 ms.
		pass(50);
	}

	/** Lets the game's threads run for ms milliseconds, the main looper with them. */
	public static void pass(int ms) {
		// The main looper is idled about every 20 ms so that posted Runnables run while the game's
		// own threads keep going; an interrupt ends the wait early.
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
		// For example, step 3 of "tap" gives "03-tap.png"; from step 100 on the number has three
		// digits.
		File f = new File(screens_, String.format("%02d-%s.png", n, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			DeviceSurfaceView.lastFrame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + f);
	}
}
