// Stand-in for Google Play game services (not served by any registry here): a real-time room,
// which the game only names.
package com.google.android.gms.games.multiplayer.realtime;

public class Room {
}
