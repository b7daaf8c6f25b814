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

import com.elvotia.flockfree.R;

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

	/** New Game, then vs Player: the two-player, invite and quick match buttons. */
	protected void toPlayHuman() {
		tap(537, 1125);
		slidIn(R.drawable.btn_vs_player, 10, 930);
		tap(180, 965);
		slidIn(R.drawable.two_player_share, 38, 1100);
	}

	/**
	 * A submenu's buttons slide in from the left, and take touches once they are in place; y is
	 * where no other screen's button passes.
	 */
	protected void slidIn(int button, int left, int y) {
		assertShows(button, 0.5f, 0.1f, left + 10, y);
		assertShows(R.drawable.flock_title, (left - 8) / 720f, y / 1280f, left - 8, y);
		Start.pass(200);
	}

	protected void assertSheepAt(int column, int row) {
		assertShows(R.drawable.sheep01, 0.25f, 0.25f, column * 90 + 26, 306 + row * 90);
	}

	protected void square(int column, int row) {
		tap(column * 90 + 45, 325 + row * 90);
	}

	protected static int[] beside(int pid) {
		if (pid < 6)
			return new int[]{(pid + 1) * 89 + 41, 1046};
		if (pid < 10)
			return new int[]{(pid - 4) * 89 + 41, 1134};
		if (pid < 16)
			return new int[]{(pid - 9) * 89 + 41, 233};
		return new int[]{(pid - 14) * 89 + 41, 145};
	}

	/**
	 * The save's form of the pieces, {owner} when off the board or {owner, column, row}, with the
	 * player to move.
	 */
	protected static char[] state(int[][] pieces, int turn) {
		char[] state = new char[20];
		for (int pid = 0; pid < 20; pid++) {
			int[] p = pieces[pid];
			state[pid] = (char) (((p[0] - 1) << 9) + (p.length == 1 ? 0 : (1 << 8) + (p[1] << 3) + p[2]));
		}
		state[0] += (turn - 1) << 10;
		return state;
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
