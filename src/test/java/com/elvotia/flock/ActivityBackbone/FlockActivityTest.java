/*
 * Drives FlockActivity by touches, back presses and lifecycle changes, and checks pixels of the
 * latest frame against the drawables expected there.
 */
package com.elvotia.flock.ActivityBackbone;

import com.elvotia.flockfree.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FlockActivityTest extends AppTest {
	/**
	 * The height at which the main menu's New Game button is checked.
	 */
	private static final int MENU_BUTTON_Y = 1085;

	@Test
	public void firstStartShowsTitlesTutorialThenMenu() {
		launch(true);
		assertShows(R.drawable.elvotia_title, 0.5f, 0.1f, 360, 128);
		tap(360, 640);
		assertShows(R.drawable.fluffy_title, 0.5f, 0.1f, 360, 128);
		tap(360, 640);
		assertShows(R.drawable.step1new, 0.5f, 0.05f, 360, 200);
		// the menu's buttons slide in meanwhile, and touches wait for them
		Start.pass(1000);
		// Eight taps page through the tutorial.
		for (int page = 0; page < 8; page++)
			tap(360, 640);
		assertShows(R.drawable.btn_new_game, 0.5f, 0.1f, 537, MENU_BUTTON_Y);
		assertFalse(prefs().getBoolean("teachHowToPlay", true));
	}

	@Test
	public void howToPlayPagesReturnToMenu() {
		toMenu();
		tap(537, 1228);
		assertShows(R.drawable.step1new, 0.5f, 0.05f, 360, 200);
		for (int page = 0; page < 8; page++)
			tap(360, 640);
		assertShows(R.drawable.btn_new_game, 0.5f, 0.1f, 537, MENU_BUTTON_Y);
	}

	@Test
	public void backLeavesSubmenuThenApp() {
		toMenu();
		tap(537, 1125);
		assertShows(R.drawable.btn_vs_cpu, 0.5f, 0.1f, 537, 930);
		Start.back(app_.get());
		assertShows(R.drawable.btn_new_game, 0.5f, 0.1f, 537, MENU_BUTTON_Y);
		assertFalse(app_.get().isFinishing());
		Start.back(app_.get());
		assertTrue(app_.get().isFinishing());
	}

	@Test
	public void backBeforeTheFirstFrameLeaves() {
		// Only create() runs, and back still finishes the activity when ThreadManager reports it
		// unhandled.
		app_ = Robolectric.buildActivity(FlockActivity.class).create();
		app_.get().onBackPressed();
		assertTrue(app_.get().isFinishing());
	}

	@Test
	public void menuComesBackAfterTheAppIsLeft() {
		toMenu();
		// Threads are counted across the whole process, so the count is taken first, and the check
		// only asks that the count is not higher after the cycles.
		int running = terminators();
		for (int cycle = 0; cycle < 2; cycle++) {
			app_.pause().stop();
			app_.restart().start().resume();
		}
		Start.pass(800);
		assertShows(R.drawable.btn_new_game, 0.5f, 0.1f, 537, MENU_BUTTON_Y);
		// each draw thread's helper ends with it
		assertTrue(within(2000, () -> terminators() <= running));
	}

	/**
	 * Matches live threads by their class name ending in ThreadManager$Terminator.
	 */
	private static int terminators() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getClass().getName().endsWith("ThreadManager$Terminator"))
				n++;
		return n;
	}
}
