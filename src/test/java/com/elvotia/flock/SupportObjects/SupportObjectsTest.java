package com.elvotia.flock.SupportObjects;

import android.content.res.Resources;

import com.elvotia.flockfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Semaphore;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportObjectsTest {
	@Test
	public void animationsTurnEveryFrameAndAMoveReleasesOnce() throws InterruptedException {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// the order shows the two frames more than once
		MyAnimation spin = new MyAnimation(res, new int[]{R.drawable.move01, R.drawable.move02}, new int[]{0, 1, 1, 0}, 33, 40, -1);
		int height = spin.getHeight();
		spin.rotate(90);
		assertEquals(height, spin.getWidth());
		spin.flipX();
		assertEquals(height, spin.getWidth());

		// 10 px at 10 px a millisecond: the move's one permit comes back once, however often it is asked
		Semaphore wait = new Semaphore(1);
		MyAnimateMove move = new MyAnimateMove(new int[]{0, 0}, new int[]{10, 0}, 1000, wait);
		assertEquals(0, wait.availablePermits());
		Thread.sleep(5);
		assertArrayEquals(new int[]{10, 0}, move.getPos());
		move.getPos();
		assertEquals(1, wait.availablePermits());
	}

	@Test
	public void opponentAndMatchList() {
		GlobalObjects go = new GlobalObjects(720, 1280, RuntimeEnvironment.getApplication(), null, null, null, null,
				null, null, null, null);
		assertFalse(go.hasOpponent());
		go.setOpponent("Fay");
		assertTrue(go.hasOpponent());

		// the last match is cancelled, then another comes: the list walks to it
		go.addMatch("a", "Fay", true, true, 2);
		go.addMatch("b", "Gil", true, false, 4);
		assertNull(go.getMatch());
		assertEquals("a", go.getMatch().matchId_);
		go.deleteMatch(go.getMatch());
		go.addMatch("c", "Hal", false, true, 6);
		assertNull(go.getMatch());
		assertEquals("a", go.getMatch().matchId_);
		assertEquals("c", go.getMatch().matchId_);
	}
}
