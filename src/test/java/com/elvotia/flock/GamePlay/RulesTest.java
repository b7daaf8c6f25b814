package com.elvotia.flock.GamePlay;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvotia.flock.AI.CpuEasy;
import com.elvotia.flock.AI.FlockControllerInterface;
import com.elvotia.flock.SupportObjects.GlobalObjects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	// Where each piece goes unless a test moves it: sheep on rows 6-7, wolves on rows 0-1, no two
	// animals side by side, so the middle is free for the cases.
	private static final int[][] LAYOUT = {
		{0, 7}, {2, 7}, {4, 7}, {6, 7}, {1, 6}, {7, 6}, {1, 7}, {3, 7}, {5, 7}, {7, 7},
		{0, 0}, {2, 0}, {4, 0}, {6, 0}, {1, 1}, {7, 1}, {1, 0}, {3, 0}, {5, 0}, {7, 0}};

	private SharedPreferences prefs_;

	@Before
	public void clearPrefs() {
		prefs_ = RuntimeEnvironment.getApplication().getSharedPreferences("rules", Context.MODE_PRIVATE);
		prefs_.edit().clear().commit();
	}

	private static int[] poofs() {
		int[] p = new int[20];
		Arrays.fill(p, -1);
		return p;
	}

	// Makes the first n placements in turn (0, 10, 1, 11, ...), so every animal is down before any
	// obstacle; moved holds (piece, i, j) triples that replace LAYOUT's cells.
	private FlockModel setUp(int n, int... moved) {
		return setUp(new FlockModel(prefs_, false), n, moved);
	}

	private static FlockModel setUp(FlockModel m, int n, int... moved) {
		int[][] at = LAYOUT.clone();
		for (int k = 0; k < moved.length; k += 3)
			at[moved[k]] = new int[]{moved[k + 1], moved[k + 2]};
		for (int k = 0; k < n; k++) {
			int piece = k / 2 + (k % 2) * 10;
			assertTrue("placing " + piece, m.move(piece, at[piece], poofs()));
		}
		return m;
	}

	// A turn with no fight: the move, then the rotation passed.
	private static void turn(FlockModel m, int piece, int i, int j) {
		assertTrue(m.move(piece, new int[]{i, j}, poofs()));
		assertTrue(m.rotate(piece, 0, poofs()));
	}

	// A quiet turn far from the cases: sheep 5 and wolf 15 step to and fro on the right edge.
	private static void shuffle(FlockModel m) {
		int piece = m.playerTurn() == 1 ? 5 : 15;
		int j = m.positionOfPiece(piece)[1];
		turn(m, piece, 7, piece == 5 ? 11 - j : 3 - j);
	}

	@Test
	public void placementInSetup() {
		FlockModel m = new FlockModel(prefs_, false);
		int[] p = poofs();
		assertTrue(m.move(0, new int[]{3, 3}, p));
		// a placement is the move and the rotation at once
		assertEquals(2, m.playerTurn());
		assertEquals(2, m.numTurns());
		// an animal needs its cell and its four neighbours empty
		for (int[] c : new int[][]{{2, 3}, {4, 3}, {3, 2}, {3, 4}, {3, 3}})
			assertFalse(Arrays.toString(c), m.move(10, c, p));
		assertFalse("wolves place no sheep", m.move(1, new int[]{6, 6}, p));
		assertTrue("the edge counts as empty", m.move(10, new int[]{7, 7}, p));
		assertFalse("a placed piece waits for play", m.move(0, new int[]{5, 5}, p));
		// an obstacle may touch a piece but not cover it, and then belongs to no one
		assertFalse(m.move(6, new int[]{3, 3}, p));
		assertTrue(m.move(6, new int[]{3, 4}, p));
		assertEquals(0, m.playerOfPiece(6));
	}

	@Test
	public void moveWithinSpeed() {
		// sheep 0 (speed 2) at (2,3), water 7 right of it, rock 6 below it
		FlockModel m = setUp(20, 0, 2, 3, 6, 2, 4, 7, 3, 3);
		assertFalse("water is no landing", m.isValidMove(0, new int[]{3, 3}));
		assertFalse("nor is a rock", m.isValidMove(0, new int[]{2, 4}));
		assertFalse("a rock blocks the way", m.isValidMove(0, new int[]{2, 5}));
		assertFalse("three steps is past speed 2", m.isValidMove(0, new int[]{5, 3}));
		assertTrue("two steps, across the water", m.move(0, new int[]{4, 3}, poofs()));
		assertFalse("one move a turn", m.move(4, new int[]{1, 5}, poofs()));
	}

	@Test
	public void flips() {
		FlockModel m = setUp(20, 0, 2, 4, 2, 0, 5, 10, 4, 2, 11, 4, 4, 12, 1, 3);
		// equal sides: sheep 2's right 2 meets wolf 12's left 2
		int[] p = poofs();
		assertTrue(m.move(2, new int[]{0, 3}, p));
		assertEquals(-1, p[0]);
		assertEquals(1, m.playerOfPiece(2));
		assertEquals(2, m.playerOfPiece(12));
		assertTrue(m.rotate(2, 0, p));
		turn(m, 10, 4, 3);
		// sheep 0's right 3 beats wolf 11's left 2; 11, now a sheep, beats wolf 10's bottom 2 with top 3
		p = poofs();
		assertTrue(m.move(0, new int[]{3, 4}, p));
		assertArrayEquals(new int[]{11, 10, -1}, Arrays.copyOf(p, 3));
		assertEquals(1, m.playerOfPiece(11));
		assertEquals(1, m.playerOfPiece(10));

		// sheep 3 (top 5, right 1) steps under wolf 10 (bottom 2) and beside wolf 12 (left 2): it
		// flips itself and so attacks no one
		m = setUp(20, 3, 3, 6, 10, 3, 3, 12, 4, 4);
		p = poofs();
		assertTrue(m.move(3, new int[]{3, 4}, p));
		assertArrayEquals(new int[]{3, -1}, Arrays.copyOf(p, 2));
		assertEquals(2, m.playerOfPiece(3));
		assertEquals(2, m.playerOfPiece(10));
	}

	@Test
	public void turnsAndRotations() {
		FlockModel m = setUp(19);
		assertEquals(38, m.numTurns());
		assertFalse("no passing before turn 40", m.rotate(15, 0, poofs()));
		assertTrue(m.move(19, LAYOUT[19], poofs()));
		assertEquals(40, m.numTurns());
		// rotation, then the move passes the turn
		assertTrue(m.rotate(5, 1, poofs()));
		assertEquals(1, m.playerTurn());
		assertFalse("one rotation a turn", m.rotate(4, 1, poofs()));
		assertTrue(m.move(5, new int[]{7, 5}, poofs()));
		assertEquals(2, m.playerTurn());
		assertEquals(42, m.numTurns());
		assertFalse("not the other side's piece", m.rotate(5, 1, poofs()));
		// move, then the rotation passes the turn
		assertTrue(m.move(15, new int[]{7, 2}, poofs()));
		assertEquals(2, m.playerTurn());
		assertTrue(m.rotate(15, 1, poofs()));
		assertEquals(1, m.playerTurn());
		assertEquals(44, m.numTurns());
		// from turn 40 a zero rotation after the move passes
		assertTrue(m.move(5, new int[]{7, 6}, poofs()));
		assertTrue(m.rotate(4, 0, poofs()));
		assertEquals(2, m.playerTurn());
		assertEquals(46, m.numTurns());
	}

	@Test
	public void gameEnd() {
		FlockModel m = setUp(20, 0, 2, 4, 11, 4, 4);
		// set straight, these stand in for earlier flips, leaving wolf 11 the wolves' last animal
		for (int k : new int[]{10, 12, 13, 14, 15})
			m.getPieces()[k].setPlayer((byte) 1);
		assertTrue(prefs_.getBoolean("SavedState", false));
		assertTrue(m.move(0, new int[]{3, 4}, poofs()));
		assertTrue(m.isGameOver());
		assertEquals(1, m.winner());
		assertFalse("a finished game is not offered again", prefs_.getBoolean("SavedState", true));
		// the tutorial's model keeps no save, and its game ends all the same
		m = setUp(new FlockModel(prefs_, false, true), 20, 0, 2, 4, 11, 4, 4);
		for (int k : new int[]{10, 12, 13, 14, 15})
			m.getPieces()[k].setPlayer((byte) 1);
		assertTrue(m.move(0, new int[]{3, 4}, poofs()));
		assertTrue(m.isGameOver());

		// five quiet handovers draw; the flip in the fifth restarts the count
		m = setUp(20, 0, 2, 4, 11, 4, 4);
		for (int h = 0; h < 4; h++)
			shuffle(m);
		turn(m, 0, 3, 4);
		for (int h = 0; h < 4; h++)
			shuffle(m);
		assertFalse(m.isGameOver());
		shuffle(m);
		assertTrue(m.isGameOver());
		assertEquals(FlockModel.DRAW, m.winner());
	}

	@Test
	public void savedGameContinues() {
		FlockModel m = setUp(20, 0, 2, 4, 11, 4, 4);
		assertTrue(m.move(0, new int[]{3, 4}, poofs()));
		assertTrue(m.rotate(0, 3, poofs()));
		// the wolves rotate first, so the save is taken mid-turn
		assertTrue(m.rotate(15, 2, poofs()));
		FlockModel c = new FlockModel(prefs_, true);
		assertEquals(m.numTurns(), c.numTurns());
		assertEquals(2, c.playerTurn());
		assertTrue(c.rotated());
		assertFalse(c.moved());
		for (int k = 0; k < 20; k++) {
			assertEquals(m.playerOfPiece(k), c.playerOfPiece(k));
			assertArrayEquals(m.positionOfPiece(k), c.positionOfPiece(k));
			assertEquals(m.rotateAmount(k), c.rotateAmount(k));
		}
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++)
				assertEquals(m.getPieceIndexAt(i, j), c.getPieceIndexAt(i, j));
		// both go on alike: the same move ends the turn and writes the same save
		assertTrue(m.move(15, new int[]{7, 2}, poofs()));
		String saved = m.getSaveData();
		assertTrue(c.move(15, new int[]{7, 2}, poofs()));
		assertEquals(saved, c.getSaveData());
		assertEquals(m.numTurns(), c.numTurns());
		assertEquals(1, c.playerTurn());

		// from turn 40 a left game is kept, below it dropped
		c.recycle();
		assertEquals(c.numTurns(), new FlockModel(prefs_, true).numTurns());
		setUp(3).recycle();
		assertFalse(prefs_.getBoolean("SavedState", true));
		FlockModel fresh = new FlockModel(prefs_, true);
		assertEquals(0, fresh.numTurns());
		assertEquals(0, fresh.numPlayed());
		// the oldest entry of the log tells its own player, whatever piece 0's rotation
		assertEquals(1, new MoveLog(1, 46, m.getPieces(), false, false, prefs_, null).prevPlayer());
	}

	@Test
	public void volumesAreKept() {
		prefs_.edit().putInt("versionNumber", 2).commit();
		OptionsManager options = new OptionsManager(RuntimeEnvironment.getApplication());
		options.setup(prefs_);
		options.setMusicVol(0.2f);
		options.setSfxVol(0.3f);
		options = new OptionsManager(RuntimeEnvironment.getApplication());
		options.setup(prefs_);
		assertEquals(0.2f, options.musicVol(), 0f);
		assertEquals(0.3f, options.sfxVol(), 0f);
	}

	// Acts on the model directly in place of the screen's controller, whose own needs a view.
	private static class Hands extends FlockController {
		private final FlockModel m_;

		Hands(FlockModel m) {
			super(new GlobalObjects(720, 1280, RuntimeEnvironment.getApplication(), null, null, null, null,
					null, null, null, null));
			m_ = m;
		}

		@Override public int playerTurn() { return m_.playerTurn(); }
		@Override public boolean settingUp() { return m_.numPlayed() < 20; }
		@Override public void randomPlace() { m_.randomPlace(); }
		@Override public boolean rotate(int k, int n) { return m_.rotate(k, n, poofs()); }
		@Override public boolean move(int k, int[] pos) { return m_.move(k, pos, poofs()); }
		@Override public void alert(String s) { fail(s); }
	}

	private static CpuEasy wolfCpu(FlockModel m) {
		return new CpuEasy(new FlockControllerInterface(new Hands(m), m), 2);
	}

	@Test
	public void computerTakesASafeFlip() {
		// The bait: from (3,4) wolf 10 (sides 3) could step between sheep 1 (right 1) and sheep 2
		// (left 2) for two flips, but sheep 4 (bottom 4) above would flip it; one-flip moves are safe.
		FlockModel m = setUp(20, 1, 2, 3, 2, 4, 3, 4, 3, 2, 10, 3, 4);
		turn(m, 5, 7, 5);
		wolfCpu(m).play();
		assertEquals("the computer ended its turn", 1, m.playerTurn());
		int taken = 0;
		for (int k = 0; k < 6; k++) {
			if (m.playerOfPiece(k) == 2)
				taken++;
			assertEquals("wolf " + (k + 10) + " kept", 2, m.playerOfPiece(k + 10));
		}
		assertTrue(taken > 0);

		// wolf 11 (left 2, bottom 2) steps beside sheep 3 (right 1) to flip it; then turned half
		// round, its bottom 3 beats sheep 4 (top 2) below as well. A quarter turn there is unsafe,
		// which must not spoil the count of the half turn.
		m = setUp(20, 3, 0, 5, 13, 6, 4, 11, 3, 5);
		turn(m, 5, 7, 5);
		wolfCpu(m).play();
		assertEquals(2, m.playerOfPiece(3));
		assertEquals(2, m.playerOfPiece(4));

		// in setup it places one piece
		m = new FlockModel(prefs_, false);
		assertTrue(m.move(0, new int[]{3, 3}, poofs()));
		wolfCpu(m).play();
		assertEquals(2, m.numPlayed());
		assertTrue(m.getPiece(10).isPlayed());
		assertEquals(1, m.playerTurn());
	}
}
