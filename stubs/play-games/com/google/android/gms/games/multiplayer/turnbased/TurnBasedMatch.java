// Stand-in for Google Play game services (not served by any registry here): a turn-based match
// kept in memory by the GamesClient stand-in. The creator's seat comes first.
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class TurnBasedMatch {
	public static final int MATCH_STATUS_ACTIVE = 1;
	public static final int MATCH_STATUS_COMPLETE = 2;
	public static final int MATCH_STATUS_CANCELED = 4;

	private final String matchId_;
	private final ArrayList<Participant> participants_ = new ArrayList<Participant>();
	private byte[] data_;
	private String pendingParticipantId_;
	private int status_ = MATCH_STATUS_ACTIVE;
	private int turns_ = 0;

	public TurnBasedMatch(String matchId, Participant creator, Participant opponent) {
		matchId_ = matchId;
		participants_.add(creator);
		participants_.add(opponent);
		pendingParticipantId_ = creator.getParticipantId();
	}

	public String getMatchId() {
		return matchId_;
	}

	public ArrayList<String> getParticipantIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (Participant p : participants_)
			ids.add(p.getParticipantId());
		return ids;
	}

	public Participant getParticipant(String participantId) {
		for (Participant p : participants_)
			if (p.getParticipantId().equals(participantId))
				return p;
		return null;
	}

	public String getCreatorId() {
		return participants_.get(0).getParticipantId();
	}

	public byte[] getData() {
		return data_;
	}

	public String getPendingParticipantId() {
		return pendingParticipantId_;
	}

	public int getStatus() {
		return status_;
	}

	public int getTurnCount() {
		return turns_;
	}

	public void setTurn(byte[] data, String pendingParticipantId) {
		data_ = data;
		pendingParticipantId_ = pendingParticipantId;
		turns_++;
	}

	/** Puts a player in the open seat, which moves next if it was to move. */
	public void seat(Participant player) {
		if (pendingParticipantId_.equals(participants_.get(1).getParticipantId()))
			pendingParticipantId_ = player.getParticipantId();
		participants_.set(1, player);
	}

	public void setStatus(int status) {
		status_ = status;
	}
}
