// Stand-in for Google Play game services (not served by any registry here).
package com.google.android.gms.games;

import android.content.Context;

public class GamesClient {
	private final Context context_;

	public GamesClient(Context context) {
		context_ = context;
	}
}
