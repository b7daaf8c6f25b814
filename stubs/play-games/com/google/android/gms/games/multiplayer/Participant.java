// Stand-in for Google Play game services (not served by any registry here): one player's seat in a
// match of the in-memory GamesClient stand-in. An open seat has no player until one takes it.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Participant {
	private final String participantId_;
	private final Player player_;

	public Participant(String participantId, Player player) {
		participantId_ = participantId;
		player_ = player;
	}

	public String getParticipantId() {
		return participantId_;
	}

	public Player getPlayer() {
		return player_;
	}
}
