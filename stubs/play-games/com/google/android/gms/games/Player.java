// Stand-in for Google Play game services (not served by any registry here): a signed-in player
// of the in-memory GamesClient stand-in.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
	private final String playerId_;
	private final String displayName_;
	private final Uri iconImageUri_;

	public Player(String playerId, String displayName, Uri iconImageUri) {
		playerId_ = playerId;
		displayName_ = displayName;
		iconImageUri_ = iconImageUri;
	}

	public String getPlayerId() {
		return playerId_;
	}

	public String getDisplayName() {
		return displayName_;
	}

	public Uri getIconImageUri() {
		return iconImageUri_;
	}
}
