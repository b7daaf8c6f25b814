// Stand-in for Google Play game services (not served by any registry here). No server and no sign-in
// service: players and turn-based matches live in memory for this process, so a second GamesClient
// in the same process can be the opponent. The player signed in comes from the settings
// games.player (a name) and games.player.icon (an image Uri), read when the client is made.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GamesClient {
	public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.stand_in.ACHIEVEMENTS";
	public static final String ACTION_SELECT_PLAYERS = "com.google.android.gms.games.stand_in.SELECT_PLAYERS";
	/** The chosen players' ids, in the select-players screen's result. */
	public static final String EXTRA_PLAYERS = "players";

	public interface OnTurnBasedMatchReceivedListener {
		void onTurnBasedMatchReceived(TurnBasedMatch match, boolean isNewInvite);
	}

	private static final List<GamesClient> clients_ = new ArrayList<GamesClient>();
	private static final List<TurnBasedMatch> matches_ = new ArrayList<TurnBasedMatch>();
	private static int nextMatch_ = 1;

	/** Each player's unlocked achievements, kept as the service keeps them. */
	private static final Map<String, Set<String>> achievements_ = new HashMap<String, Set<String>>();

	private final Player player_;
	private boolean signedIn_ = false;
	private OnTurnBasedMatchReceivedListener listener_;

	public GamesClient(Context context) {
		this(context, System.getProperty("games.player", "Player"), System.getProperty("games.player.icon"));
	}

	public GamesClient(Context context, String playerName, String iconUri) {
		player_ = new Player(playerName, playerName, iconUri == null ? null : Uri.parse(iconUri));
		synchronized (clients_) {
			clients_.add(this);
		}
	}

	public void signIn() {
		signedIn_ = true;
	}

	public void signOut() {
		signedIn_ = false;
	}

	public boolean isSignedIn() {
		return signedIn_;
	}

	public Player getCurrentPlayer() {
		return signedIn_ ? player_ : null;
	}

	public void registerMatchListener(OnTurnBasedMatchReceivedListener listener) {
		listener_ = listener;
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_ACHIEVEMENTS);
	}

	public Intent getSelectPlayersIntent() {
		return new Intent(ACTION_SELECT_PLAYERS);
	}

	public void unlockAchievement(String achievementId) {
		if (signedIn_)
			synchronized (achievements_) {
				if (!achievements_.containsKey(player_.getPlayerId()))
					achievements_.put(player_.getPlayerId(), new HashSet<String>());
				achievements_.get(player_.getPlayerId()).add(achievementId);
			}
	}

	public Set<String> getUnlockedAchievements() {
		synchronized (achievements_) {
			Set<String> unlocked = achievements_.get(player_.getPlayerId());
			return unlocked == null ? new HashSet<String>() : new HashSet<String>(unlocked);
		}
	}

	/** A match against the invited player; this player moves first. */
	public TurnBasedMatch createTurnBasedMatch(String invitedPlayerId) {
		Player invited = new Player(invitedPlayerId, invitedPlayerId, null);
		synchronized (clients_) {
			for (GamesClient c : clients_)
				if (c.player_.getPlayerId().equals(invitedPlayerId))
					invited = c.player_;
		}
		return newMatch(new Participant(invitedPlayerId, invited));
	}

	/**
	 * Takes the open seat of another player's match that has had its first turn, or else opens a
	 * match with an open seat; an open seat has no player until somebody takes it.
	 */
	public TurnBasedMatch quickMatch() {
		synchronized (matches_) {
			for (TurnBasedMatch m : matches_) {
				if (m.getParticipant(m.getParticipantIds().get(1)).getPlayer() == null && m.getData() != null
						&& m.getStatus() == TurnBasedMatch.MATCH_STATUS_ACTIVE
						&& !m.getCreatorId().equals(player_.getPlayerId())) {
					m.seat(new Participant(player_.getPlayerId(), player_));
					return m;
				}
			}
		}
		return newMatch(new Participant("open seat " + nextMatch_, null));
	}

	private TurnBasedMatch newMatch(Participant opponent) {
		synchronized (matches_) {
			TurnBasedMatch m = new TurnBasedMatch("match " + nextMatch_++,
					new Participant(player_.getPlayerId(), player_), opponent);
			matches_.add(m);
			return m;
		}
	}

	/** This player's data for the match; the other participant moves next. */
	public void takeTurn(String matchId, byte[] data) {
		TurnBasedMatch m = getMatch(matchId);
		String next = opponentId(m);
		m.setTurn(data, next);
		deliver(m, next, m.getTurnCount() == 1);
	}

	public void finishMatch(String matchId, byte[] data) {
		TurnBasedMatch m = getMatch(matchId);
		String other = opponentId(m);
		m.setTurn(data, other);
		m.setStatus(TurnBasedMatch.MATCH_STATUS_COMPLETE);
		deliver(m, other, false);
	}

	public void cancelMatch(String matchId) {
		getMatch(matchId).setStatus(TurnBasedMatch.MATCH_STATUS_CANCELED);
	}

	/** This player's matches still in play. */
	public List<TurnBasedMatch> loadMatches() {
		List<TurnBasedMatch> mine = new ArrayList<TurnBasedMatch>();
		synchronized (matches_) {
			for (TurnBasedMatch m : matches_)
				if (m.getStatus() == TurnBasedMatch.MATCH_STATUS_ACTIVE && m.getParticipant(player_.getPlayerId()) != null)
					mine.add(m);
		}
		return mine;
	}

	public TurnBasedMatch getMatch(String matchId) {
		synchronized (matches_) {
			for (TurnBasedMatch m : matches_)
				if (m.getMatchId().equals(matchId))
					return m;
		}
		return null;
	}

	private String opponentId(TurnBasedMatch m) {
		for (String id : m.getParticipantIds())
			if (!id.equals(player_.getPlayerId()))
				return id;
		return null;
	}

	private static void deliver(TurnBasedMatch m, String participantId, boolean isNewInvite) {
		List<GamesClient> to = new ArrayList<GamesClient>();
		synchronized (clients_) {
			for (GamesClient c : clients_)
				if (c.signedIn_ && c.listener_ != null && c.player_.getPlayerId().equals(participantId))
					to.add(c);
		}
		for (GamesClient c : to)
			c.listener_.onTurnBasedMatchReceived(m, isNewInvite);
	}
}
