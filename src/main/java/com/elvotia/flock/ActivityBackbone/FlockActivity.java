/*
 * Builds the main layout, finds the ThreadManager view in it and hands it the preferences, the
 * layout, a GamesClient, the content resolver and a MessageSender, which the screens share. Each
 * touch on that view goes through ThreadManager.touchHandler, and the TouchResponse it returns
 * picks what the activity does: sign in or out, open achievements, the web page or the player
 * picker, or load and start matches. Match updates from game services are posted to the main
 * looper before ThreadManager parses them. The back key and the lifecycle calls go to
 * ThreadManager, and back finishes the activity only when no screen handled it.
 */
package com.elvotia.flock.ActivityBackbone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvotia.flock.SupportObjects.ScreenController.TouchResponse;
import com.elvotia.flockfree.R;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

/**
 * The start: builds the layout with its ThreadManager, hands it the objects the screens share, and
 * passes touches, the back key and the lifecycle on to it.
 */
public class FlockActivity extends Activity {

	/**
	 * Request codes let onActivityResult tell which started activity answered; only
	 * RC_SELECT_PLAYERS is acted on there.
	 */
	private static final int RC_SELECT_PLAYERS = 1;
	private static final int RC_ACHIEVEMENTS = 2;

	private ThreadManager threadManager_;
	private Handler handler_;
	private GamesClient gamesClient_;
	private MessageSender msgSender_;
	/**
	 * Logging also needs Verbose.globalVerbose_ to be true, so this flag alone turns nothing on.
	 */
	private boolean verbose_ = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		threadManager_ = (ThreadManager) findViewById(R.id.thread_manager);
		gamesClient_ = new GamesClient(this);
		msgSender_ = new MessageSender();
		// This is done before the touch and match listeners below are registered.
		threadManager_.setObjects(getPreferences(MODE_PRIVATE),
				(RelativeLayout) findViewById(R.id.layout),
				gamesClient_, getContentResolver(), msgSender_);

		threadManager_.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Returning true consumes every touch, so the view keeps getting the rest of each
				// gesture after ACTION_DOWN.
				respond(ThreadManager.touchHandler(v, e));
				return true;
			}
		});

		//the opponent's turns and invites come on their thread, and are handled on this one
		handler_ = new Handler(getMainLooper());
		gamesClient_.registerMatchListener(new GamesClient.OnTurnBasedMatchReceivedListener() {
			@Override
			public void onTurnBasedMatchReceived(final TurnBasedMatch match, final boolean isNewInvite) {
				// The parameters are final so that this Runnable can capture them and run later on
				// the main looper.
				handler_.post(new Runnable() {
					@Override
					public void run() {
						threadManager_.parseData(match.getData(), match, playerId(), isNewInvite);
					}
				});
			}
		});
	}

	//the screens ask the activity for what only it can do
	private void respond(TouchResponse response) {
		myPrint("Touch response " + response);
		switch (response) {
		case USER_REQUESTED_SIGN_IN:
			signIn();
			break;

		case USER_REQUESTED_SIGN_OUT:
			gamesClient_.signOut();
			threadManager_.signInStatus(false);
			break;

		case VIEW_ACHIEVEMENTS:
			startActivityForResult(gamesClient_.getAchievementsIntent(), RC_ACHIEVEMENTS);
			break;

		case GO_TO_FACEBOOK:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_page))));
			break;

		case INVITE_SPECIFIC_PLAYER:
			// signIn acts only when the player is signed out, so these cases can run it every
			// time.
			signIn();
			startActivityForResult(gamesClient_.getSelectPlayersIntent(), RC_SELECT_PLAYERS);
			break;

		case QUICK_ONLINE_MATCH:
			signIn();
			startMatch(gamesClient_.quickMatch());
			break;

		case SEE_MATCHES_LIST:
			signIn();
			// For each match, the opponent's name is shown, or "???" when opponent finds no other
			// participant. The creator and turn flags come from comparing ids with this player's
			// id.
			for (TurnBasedMatch match : gamesClient_.loadMatches()) {
				Player opponent = opponent(match);
				threadManager_.addMatch(match.getMatchId(),
						opponent == null ? "???" : opponent.getDisplayName(),
						match.getCreatorId().equals(playerId()),
						match.getPendingParticipantId().equals(playerId()),
						match.getTurnCount());
			}
			// Called once after the loop, even when no matches were loaded.
			threadManager_.gamesLoaded();
			break;

		default:
			break;
		}
	}

	private void signIn() {
		if (!gamesClient_.isSignedIn()) {
			gamesClient_.signIn();
			//the player's icon is ready before the menu shows the player signed in
			threadManager_.setPlayer(gamesClient_.getCurrentPlayer());
			threadManager_.signInStatus(true);
		}
	}

	private String playerId() {
		return gamesClient_.getCurrentPlayer().getPlayerId();
	}

	private Player opponent(TurnBasedMatch match) {
		// Returns the player of the first participant whose id differs from this player's id, or
		// null when every id is this player's.
		for (String id : match.getParticipantIds())
			if (!id.equals(playerId()))
				return match.getParticipant(id).getPlayer();
		return null;
	}

	/**
	 * A match with a turn played goes on from its data; a new one starts with this player as the
	 * sheep.
	 */
	private void startMatch(TurnBasedMatch match) {
		// Data means a turn was already played, so the board is read from it with isNewInvite
		// false.
		if (match.getData() != null) {
			threadManager_.parseData(match.getData(), match, playerId(), false);
		}
		else {
			Player opponent = opponent(match);
			if (opponent != null)
				threadManager_.setOpponent(opponent.getDisplayName(), opponent.getIconImageUri());
			threadManager_.NewOnlineGame(match);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first picked player's id is used to create the match.
		if (requestCode == RC_SELECT_PLAYERS && resultCode == RESULT_OK)
			startMatch(gamesClient_.createTurnBasedMatch(
					data.getStringArrayListExtra(GamesClient.EXTRA_PLAYERS).get(0)));
	}

	@Override
	public void onBackPressed() {
		if (threadManager_.onBackPressed() == TouchResponse.TOUCH_NOT_HANDLED)
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		threadManager_.onResume();
	}

	@Override
	protected void onPause() {
		// The ThreadManager is paused before super.onPause and stopped before super.onStop, while
		// resume and restart reach it after super.
		threadManager_.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		threadManager_.onStop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		threadManager_.onRestart();
	}

	private void myPrint(String s) {
		if (verbose_ && Verbose.globalVerbose_)
			Log.v("meh", "FlockActivity: " + s);
	}

	/**
	 * What the screens send to Google Play game services.
	 */
	public class MessageSender {
		/**
		 * An inner class, so each call reaches this activity's gamesClient_ and, for startGame,
		 * its startMatch.
		 */
		public void unlockAchievement(String achievementId) {
			gamesClient_.unlockAchievement(achievementId);
		}

		public void cancelGame(String matchId) {
			gamesClient_.cancelMatch(matchId);
		}

		public void startGame(String matchId) {
			startMatch(gamesClient_.getMatch(matchId));
		}

		//the opponent moves next
		public void takeTurn(String matchId, byte[] data) {
			gamesClient_.takeTurn(matchId, data);
		}

		public void finishMatch(String matchId, byte[] data) {
			gamesClient_.finishMatch(matchId, data);
		}
	}
}
