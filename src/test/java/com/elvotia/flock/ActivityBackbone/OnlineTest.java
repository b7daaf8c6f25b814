package com.elvotia.flock.ActivityBackbone;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elvotia.flockfree.R;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online play through the Play Games stand-in; a second GamesClient in the test is the opponent.
 */
public class OnlineTest extends AppTest {
	/**
	 * Every match delivered to an opponent client made here, in arrival order; tests wait on its
	 * size to know the app has taken a turn.
	 */
	private final List<TurnBasedMatch> received_ = new ArrayList<TurnBasedMatch>();

	/**
	 * Sets the properties that GamesClient's one-argument constructor reads, so this must run
	 * before the app makes its client; a null icon clears the property, leaving the player without
	 * an image.
	 */
	private void player(String name, String icon) {
		System.setProperty("games.player", name);
		if (icon == null)
			System.clearProperty("games.player.icon");
		else
			System.setProperty("games.player.icon", icon);
	}

	/**
	 * Signs in and registers a listener before returning, because deliver only reaches signed-in
	 * clients that have a listener.
	 */
	private GamesClient opponent(String name) {
		GamesClient c = new GamesClient(app_ == null ? null : app_.get(), name, null);
		c.signIn();
		c.registerMatchListener((match, isNewInvite) -> received_.add(match));
		return c;
	}

	private void signIn() {
		// The achievements icon appearing is what shows the app's client signed in.
		tap(160, 1246);
		assertShows(R.drawable.achievements, 0.5f, 0.15f, 460, 146);
	}

	/** A match's data: the save's form of the pieces, the flags byte and the turn count. */
	private static byte[] data(int[][] pieces, int turn, int turns, int flags) {
		char[] state = state(pieces, turn);
		// Layout: bytes 0-39 hold the 20 pieces' 16-bit states high byte first, byte 40 the flags,
		// bytes 41-42 the turn count high byte first; turns 50 gives bytes 0 and 50.
		byte[] data = new byte[43];
		for (int pid = 0; pid < 20; pid++) {
			data[2 * pid] = (byte) (state[pid] >> 8);
			data[2 * pid + 1] = (byte) state[pid];
		}
		data[40] = (byte) flags;
		data[41] = (byte) (turns >> 8);
		data[42] = (byte) turns;
		return data;
	}

	/** The pieces off the board, but those given as {pid, owner, column, row}. */
	private static int[][] pieces(int[]... placed) {
		int[][] pieces = new int[20][];
		// Pieces 0-9 start owned by player 1 and 10-19 by player 2, as one-element arrays with no
		// position; each placed array replaces its pid's entry with owner, column and row.
		for (int pid = 0; pid < 20; pid++)
			pieces[pid] = new int[]{pid < 10 ? 1 : 2};
		for (int[] p : placed)
			pieces[p[0]] = new int[]{p[1], p[2], p[3]};
		return pieces;
	}

	private static char sent(TurnBasedMatch match, int pid) {
		// Rebuilds the 16-bit state data() wrote; the & 0xff masks stop a byte above 127 from
		// sign-extending into the high bits.
		return (char) (((match.getData()[2 * pid] & 0xff) << 8) | (match.getData()[2 * pid + 1] & 0xff));
	}

	/** A drag over the match list, then the release. */
	private void drag(float x1, float y1, float x2, float y2) {
		long now = SystemClock.uptimeMillis();
		// One move event carries both points, the second batched 50 ms later, then the release
		// comes at the end point; equal start and end points make a tap.
		MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x1, y1, 0);
		move.addBatch(now + 50, x2, y2, 1, 1, 0);
		ThreadManager.touchHandler(null, move);
		MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x2, y2, 0);
		ThreadManager.touchHandler(null, up);
		Start.pass(500);
	}

	@Test
	public void signInAchievementsFacebookAndSignOut() {
		player("Ann", "android.resource://com.elvotia.flockfree/" + R.drawable.sheep_god);
		toMenu();
		signIn();
		assertShows(R.drawable.sheep_god, 0.5f, 0.5f, 162, 1246);

		tap(460, 174);
		assertEquals(GamesClient.ACTION_ACHIEVEMENTS, shadowOf(app_.get()).getNextStartedActivity().getAction());
		// A finger moves a little during a tap.
		swipe(20, 1230, 22, 1231);
		Intent facebook = shadowOf(app_.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals(app_.get().getString(R.string.facebook_page), facebook.getDataString());

		tap(100, 1246);
		assertShows(R.drawable.google_sign_in, 0.05f, 0.5f, 85, 1246);
	}

	@Test
	public void inviteStartsAMatchWithTheChosenPlayer() {
		player("Kay", null);
		GamesClient lee = opponent("Lee");
		toMenu();
		toPlayHuman();
		tap(560, 950);
		Intent select = shadowOf(app_.get()).getNextStartedActivity();
		assertEquals(GamesClient.ACTION_SELECT_PLAYERS, select.getAction());
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add("Lee");
		// Answers the select-players screen as if Lee had been picked, handing the app the chosen
		// ids.
		shadowOf(app_.get()).receiveResult(select, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(GamesClient.EXTRA_PLAYERS, chosen));
		Start.pass(1500);
		assertShows(R.drawable.sheep01, 0.25f, 0.25f, 110, 1026);
		int[] at = beside(0);
		tap(at[0], at[1]);
		square(0, 6);
		// Lee's listener receiving the match shows the app took the first turn and sent it to the
		// chosen player.
		assertTrue(within(5000, () -> received_.size() == 1));
		assertEquals("Kay", received_.get(0).getCreatorId());
		assertEquals(1, lee.loadMatches().size());
	}

	@Test
	public void quickMatchTurnsGoBothWaysToTheEnd() {
		player("Cy", null);
		toMenu();
		toPlayHuman();
		tap(560, 1030);
		Start.pass(1500);
		assertShows(R.drawable.sheep01, 0.25f, 0.25f, 110, 1026);
		int[] at = beside(0);
		tap(at[0], at[1]);
		square(0, 6);
		assertSheepAt(0, 6);

		// the opponent takes the open seat and finds the sheep's first placement
		GamesClient dee = opponent("Dee");
		// Cy's match has data and another creator, so quickMatch seats Dee in it rather than
		// opening a new match.
		TurnBasedMatch match = dee.quickMatch();
		assertEquals("Cy", match.getCreatorId());
		// The low nine bits: bit 8 set, column in bits 3-5, row in bits 0-2, so column 0, row 6
		// gives 0x106.
		assertEquals(0x100 + (0 << 3) + 6, sent(match, 0) & 0x1ff);
		assertEquals(2, ((sent(match, 0) >> 10) & 1) + 1);

		// the wolves' reply reaches the sheep's board, and it is their turn again
		dee.takeTurn(match.getMatchId(), data(pieces(new int[]{0, 1, 0, 6}, new int[]{10, 2, 1, 1}), 1, 4, 0));
		assertShows(R.drawable.wolf01, 0.25f, 0.25f, 116, 396);
		at = beside(1);
		tap(at[0], at[1]);
		square(2, 6);
		assertTrue(within(5000, () -> received_.size() == 1));
		// Bytes 41-42 carry the turn count the app sent, read high byte first.
		assertEquals(6, ((match.getData()[41] & 0xff) << 8) | (match.getData()[42] & 0xff));

		// one wolf left, beaten by the sheep's move: the match ends for both
		int[][] last = {
			{1, 0, 7}, {1, 2, 7}, {1, 4, 7}, {1, 3, 5}, {1, 6, 7}, {1, 7, 5}, {1, 1, 7}, {1, 3, 7}, {1, 5, 7}, {1, 7, 7},
			{2, 3, 3}, {1, 0, 0}, {1, 2, 0}, {1, 4, 0}, {1, 6, 0}, {1, 7, 2}, {2, 1, 0}, {2, 3, 0}, {2, 5, 0}, {2, 0, 3},
		};
		Start.pass(500);
		dee.takeTurn(match.getMatchId(), data(last, 1, 50, 0));
		assertSheepAt(3, 5);
		square(3, 5);
		square(3, 4);
		// The status turns complete once the app finishes the match after the sheep's move.
		assertTrue(within(5000, () -> match.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE));
		assertEquals(1, ((sent(match, 10) >> 9) & 1) + 1);
		assertShows(R.drawable.win_sheep_text, 0.03f, 0.5f, 20, 640);
	}

	@Test
	public void matchListCancelsAndOpens() {
		player("Eve", null);
		GamesClient fay = opponent("Fay");
		TurnBasedMatch first = fay.createTurnBasedMatch("Eve");
		fay.takeTurn(first.getMatchId(), data(pieces(new int[]{0, 1, 0, 6}), 2, 2, 0));
		TurnBasedMatch second = fay.createTurnBasedMatch("Eve");
		fay.takeTurn(second.getMatchId(), data(pieces(new int[]{1, 1, 2, 6}), 2, 2, 0));

		toMenu();
		tap(180, 1125);
		// the rows: Eve's turn in both, 120 pixels a row
		assertShows(R.drawable.sheepbg, 0.98f, 0.5f, 710, 185);
		// A sideways drag across the row at y 190 cancels that row's match, here second; the
		// zero-length drag at y 60 then opens first, whose sheep is at (0,6).
		drag(100, 190, 280, 190);
		assertTrue(within(3000, () -> second.getStatus() == TurnBasedMatch.MATCH_STATUS_CANCELED));
		drag(300, 60, 300, 60);
		assertSheepAt(0, 6);
	}

	@Test
	public void creatorsMatchUnlocksTheAchievement() {
		player("Gus", null);
		toMenu();
		signIn();
		GamesClient maker = opponent("Maker");
		TurnBasedMatch match = maker.createTurnBasedMatch("Gus");
		// Flags 0x2 in byte 40 make the app unlock the maker achievement when it receives the
		// match.
		maker.takeTurn(match.getMatchId(), data(pieces(new int[]{0, 1, 0, 6}), 2, 2, 0x2));
		assertSheepAt(0, 6);
		// Achievements are kept per player id, so a fresh client for Gus sees what the app's
		// signed-in client unlocked.
		GamesClient gus = opponent("Gus");
		assertTrue(gus.getUnlockedAchievements().contains(app_.get().getString(R.string.achievement_meet_the_maker)));
	}

	@Test
	public void turnForAnotherMatchShowsItsDialogAndOpens() {
		player("Hal", null);
		toMenu();
		signIn();
		GamesClient ivy = opponent("Ivy");
		TurnBasedMatch playing = ivy.createTurnBasedMatch("Hal");
		ivy.takeTurn(playing.getMatchId(), data(pieces(new int[]{0, 1, 0, 6}), 2, 2, 0));
		assertSheepAt(0, 6);

		GamesClient jo = opponent("Jo");
		TurnBasedMatch other = jo.createTurnBasedMatch("Hal");
		jo.takeTurn(other.getMatchId(), data(pieces(new int[]{1, 1, 2, 6}), 2, 2, 0));
		// A turn arriving for a match other than the one on screen raises the invite dialog;
		// tapping its middle opens that match.
		assertShows(R.drawable.invite_dialogue, 0.5f, 0.05f, 360, 450);
		tap(360, 640);
		assertSheepAt(2, 6);
		assertShows(R.drawable.grid, 0.5f, 0.5f, 45, 865);
		assertNotNull(other.getData());
	}
}
