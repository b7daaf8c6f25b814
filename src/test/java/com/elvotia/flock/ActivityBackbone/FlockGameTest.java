package com.elvotia.flock.ActivityBackbone;

import com.elvotia.flock.device.DeviceSurfaceView;
import com.elvotia.flockfree.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Games started from the menu and played by touch. The game's state is read back from the save
 * that MoveLog writes after every action.
 */
public class FlockGameTest extends AppTest {
	// a setup with no flips: sheep below, wolves above, {column, row} by piece
	private static final int[][] LAYOUT = {
		{0, 6}, {2, 6}, {4, 6}, {6, 6}, {1, 4}, {5, 4}, {1, 7}, {3, 7}, {5, 7}, {7, 7},
		{1, 1}, {3, 1}, {5, 1}, {7, 1}, {2, 3}, {6, 3}, {0, 0}, {2, 0}, {4, 0}, {6, 0},
	};

	private void newGame(boolean vsCpu) {
		toMenu();
		if (vsCpu) {
			tap(537, 1125);
			slidIn(R.drawable.btn_vs_player, 10, 930);
			tap(537, 965);
		} else {
			toPlayHuman();
			tap(220, 1030);
		}
		// sheep 0 waits below the board
		assertShows(R.drawable.sheep01, 0.25f, 0.25f, 110, 1026);
	}

	private void place(int pid) {
		int[] at = beside(pid);
		tap(at[0], at[1]);
		square(LAYOUT[pid][0], LAYOUT[pid][1]);
		landed(pid);
	}

	/** Waits for the piece to be placed and drawn on its square, and the view to take touches. */
	private void landed(int pid) {
		assertTrue("piece " + pid + " placed", within(3000, () -> played(pid)));
		boolean animal = pid % 10 < 6;
		int art = animal ? (pid < 10 ? R.drawable.sheep01 : R.drawable.wolf01)
				: (pid % 10 == 6 || pid % 10 == 9 ? R.drawable.rocks : R.drawable.water);
		float f = animal ? 0.25f : 0.5f;
		assertShows(art, f, f, (int) (LAYOUT[pid][0] * 89.1 + 6 + 83 * f), (int) (280 + LAYOUT[pid][1] * 89.1 + 6 + 83 * f));
		Start.pass(300);
	}

	// the save: one char a piece, the turn's flags on the first
	private char piece(int pid) {
		return prefs().getString("PrevGameState", "????????????????????").charAt(pid);
	}

	private boolean played(int pid) {
		return ((piece(pid) >> 8) & 1) == 1;
	}

	private int owner(int pid) {
		return ((piece(pid) >> 9) & 1) + 1;
	}

	private int turn() {
		return ((piece(0) >> 10) & 1) + 1;
	}

	private int turns() {
		return prefs().getInt("PrevCount", 0);
	}

	/** Writes a saved game: {owner, column, row} by piece, all placed, no turns. */
	private void save(int[][] pieces, int turn, int turns) {
		prefs().edit().putString("PrevGameState", String.valueOf(state(pieces, turn))).putInt("PrevCount", turns)
				.putBoolean("SavedState", true).commit();
	}

	private static int[][] layoutSave() {
		int[][] pieces = new int[20][];
		for (int pid = 0; pid < 20; pid++)
			pieces[pid] = new int[]{pid < 10 ? 1 : 2, LAYOUT[pid][0], LAYOUT[pid][1]};
		return pieces;
	}

	/** Leaves the app mid-game, puts a saved game in place, and comes back to it. */
	private void returnTo(int[][] pieces, int turn, int turns) {
		app_.pause().stop();
		save(pieces, turn, turns);
		app_.restart().start().resume();
		assertSheepAt(pieces[0][1], pieces[0][2]);
	}

	@Test
	public void twoPlayersSetUpAndPlay() {
		newGame(false);
		// sheep 0 is turned once by a swipe before it is placed
		int[] at = beside(0);
		tap(at[0], at[1]);
		swipe(at[0] - 30, at[1] - 20, at[0] - 30, at[1] - 120);
		// the view takes no touches while the piece spins
		Start.pass(800);
		square(0, 6);
		landed(0);
		assertEquals(1, (piece(0) >> 6) & 3);
		assertEquals(2, turn());
		for (int pid = 1; pid < 20; pid++)
			place(pid % 2 == 1 ? 10 + pid / 2 : pid / 2);
		assertEquals(40, turns());
		assertEquals(1, turn());

		// sheep 4 is turned back a quarter, so its 4 faces right, and moved up beside wolf 14
		square(1, 4);
		swipe(110, 660, 110, 760);
		Start.pass(800);
		square(1, 3);
		assertTrue("wolf 14 flipped", within(5000, () -> owner(14) == 1 && turn() == 2));
		assertEquals(42, turns());
		Start.pass(800);

		// the wolves move and pass their rotation by putting a piece down unturned
		square(7, 1);
		square(7, 2);
		assertTrue(within(3000, () -> turns() == 43));
		Start.pass(800);
		square(5, 1);
		square(5, 1);
		assertTrue(within(3000, () -> turn() == 1 && turns() == 44));
	}

	@Test
	public void tapOnTheBoardSetsUpAtRandomAndBackLeavesTheGameForANewOne() {
		newGame(false);
		square(4, 4);
		assertTrue(within(5000, () -> turns() == 40));
		for (int pid = 0; pid < 20; pid++)
			assertTrue(played(pid));
		assertEquals(1, turn());

		// the game continues after the app is left and opened again
		String saved = prefs().getString("PrevGameState", "");
		app_.pause().stop();
		app_.restart().start().resume();
		assertSheepAt((piece(0) >> 3) & 7, piece(0) & 7);
		assertEquals(saved, prefs().getString("PrevGameState", ""));

		Start.back(app_.get());
		assertShows(R.drawable.btn_new_game, 0.5f, 0.1f, 537, 1085);
		assertFalse(app_.get().isFinishing());
		// and a new game starts with its pieces beside the board
		Start.pass(500);
		toPlayHuman();
		tap(220, 1030);
		assertShows(R.drawable.sheep01, 0.25f, 0.25f, 110, 1026);
	}

	@Test
	public void computerPlacesAndPlaysTheWolves() {
		newGame(true);
		place(0);
		assertTrue("the computer placed a wolf", within(5000, () -> {
			for (int pid = 10; pid < 20; pid++)
				if (played(pid))
					return turn() == 1;
			return false;
		}));

		// back in a game where it is the computer's turn to play
		returnTo(layoutSave(), 2, 40);
		assertTrue("the computer moved and rotated", within(10000, () -> turn() == 1 && turns() == 42));
	}

	@Test
	public void lastWolfFlippedWinsTheSheep() {
		newGame(false);
		// one wolf animal left, at (3,3); sheep 3 (top 5) below it at (3,5)
		int[][] pieces = {
			{1, 0, 7}, {1, 2, 7}, {1, 4, 7}, {1, 3, 5}, {1, 6, 7}, {1, 7, 5}, {1, 1, 7}, {1, 3, 7}, {1, 5, 7}, {1, 7, 7},
			{2, 3, 3}, {1, 0, 0}, {1, 2, 0}, {1, 4, 0}, {1, 6, 0}, {1, 7, 2}, {2, 1, 0}, {2, 3, 0}, {2, 5, 0}, {2, 0, 3},
		};
		returnTo(pieces, 1, 50);
		square(3, 5);
		square(3, 4);
		assertTrue(within(5000, () -> owner(10) == 1));
		assertTrue(within(3000, () -> !prefs().getBoolean("SavedState", true)));
		assertShows(R.drawable.win_sheep_text, 0.03f, 0.5f, 20, 640);
	}
}
