/*
 * Holds the handles every screen shares (screen size, context, resources, game state, surface,
 * options, preferences, games client, message sender), and also tracks player and opponent names
 * and avatars, win/loss figures and a list of the player's matches. Avatars load through
 * ImageManager into two imageListener objects; the bitmap getters return the loaded image or,
 * failing that, a locally set fallback. Matches sit in a doubly linked list of MatchItem nodes
 * with a head, a tail and a read cursor that getMatch advances and deleteMatch keeps valid. onStop
 * recycles all avatar bitmaps.
 */
package com.elvotia.flock.SupportObjects;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.elvotia.flock.ActivityBackbone.FlockActivity;
import com.elvotia.flock.ActivityBackbone.GameState;
import com.elvotia.flock.GamePlay.OptionsManager;
import com.elvotia.flockfree.R;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

public class GlobalObjects {
	public int screenWidth_;
	public int screenHeight_;
	public Context context_;
	public Resources res_;
	public GameState gameState_;
	public SurfaceHolder surfaceHolder_;
	public OptionsManager optionsManager_;
	public SharedPreferences prefManager_;
	public GamesClient gamesClient_;
	
	private boolean verbose_ = false;
	private TurnBasedMatch match_;
	private boolean invitesPending_ = false;

	private Bitmap opponentBmp_= null;
	private Bitmap playerBmp_ = null;
	/**
	 * One listener per avatar, reused for every load, so a later load replaces the bitmap an
	 * earlier one produced.
	 */
	private imageListener opponentImage_ = new imageListener();
	private imageListener playerImage_ = new imageListener();
	private Room gameRoom_ = null;
	private ImageView iv_ = null;
	private ImageManager im_ = null;
	
	private String opponentName_ = "???";
	private String playerName_ = "???";
	private int losses_;
	private int wins_;
	private int totalGames_;
	private int disconnects_;
	private float winRatio_;
	private int score_;
	
	private FlockActivity.MessageSender msgSender_;
	public GlobalObjects(int screenWidth, int screenHeight, Context context, Resources res, GameState gameState, 
			SurfaceHolder surfaceHolder, OptionsManager optionsManager, SharedPreferences prefManager, 
			GamesClient gamesClient, ContentResolver cr, FlockActivity.MessageSender msgSender) {
		super();
		screenWidth_ = screenWidth;
		screenHeight_ = screenHeight;
		context_ = context;
		res_ = res;
		gameState_ = gameState;
		surfaceHolder_ = surfaceHolder;
		optionsManager_ = optionsManager;
		prefManager_ = prefManager;
		gamesClient_ = gamesClient;
		iv_ = new ImageView(context_);
		iv_.setWillNotCacheDrawing(false);
		im_ = ImageManager.create(context_);
		msgSender_ = msgSender;
		// Both ends of the match list start out null; addMatch sets the tail again whenever the
		// head is null.
		allMatchesTail_ = allMatches_;
	}

	private void myPrint(String s) {
		if (verbose_) {
			Log.v("meh", "GlobalObjects: " + s);
		}
	}

	public void setGameMatch(TurnBasedMatch match) {
		match_ = match;
	}

	public void setOpponent(String opponentName, Uri opponentThumbnail) {
		opponentName_ = opponentName;
		
		// now set the bitmap
		if (opponentThumbnail != null) {
			myPrint("Getting Player ImageView from " + opponentThumbnail);
			// The bitmap arrives later through opponentImage_.onImageLoaded, so getOpponentBmp
			// returns the fallback (or null) until then.
			im_.loadImage(opponentImage_, opponentThumbnail);
		} else {
			myPrint("ehhh, player's getIconImageUri was null!");
		}
	}

	public void setPlayer(Player player) {
		playerName_ = player.getDisplayName();
		if (player.getIconImageUri() != null) {
			myPrint("Getting Player ImageView from " + player.getIconImageUri());
			im_.loadImage(playerImage_, player.getIconImageUri());
		} else {
			myPrint("ehhh, player's getIconImageUri was null!");
		}
	}

	/**
	 * Prefers the image loaded from the thumbnail URI and falls back to opponentBmp_, which only
	 * setOpponent(String) fills, and then only for one exact name.
	 */
	public Bitmap getOpponentBmp() {
		Bitmap bmp = opponentImage_.getBmp();
		if (bmp == null) {
			bmp = opponentBmp_;
		}
		return bmp;
	}

	public Bitmap getPlayerBmp() {
		Bitmap bmp = playerImage_.getBmp();
		if (bmp == null) {
			bmp = playerBmp_;
		}
		return bmp;
	}

	public FlockActivity.MessageSender getMessageSender() {
		return msgSender_;
	}

	/**
	 * Receives a drawable from ImageManager and renders it into a bitmap the game can draw
	 * directly.
	 */
	class imageListener implements ImageManager.OnImageLoadedListener {
		private Bitmap bitmap_;
		
		public imageListener() {
		}
		
		@Override
		public void onImageLoaded(Uri uri, Drawable drawable,
				boolean isRequestedDrawable) {
			myPrint("Makin' us a BMP!");
			
		    // The bitmap takes the drawable's intrinsic size and is ARGB_8888, so transparency is
		    // kept.
		    bitmap_ = Bitmap.createBitmap(
		    		drawable.getIntrinsicWidth(),
		    		drawable.getIntrinsicHeight(),
		    		Bitmap.Config.ARGB_8888); 

		    Canvas canvas = new Canvas(bitmap_); 
		    // The bounds must match the canvas, or the drawable would paint at its default bounds
		    // rather than filling the bitmap.
		    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		    drawable.draw(canvas);
		}
		
		public Bitmap getBmp() {
			return bitmap_;
		}
		
		public void recycle() {
			if (bitmap_ != null) {
				bitmap_.recycle();
			}
		}
	}

	/**
	 * Sets only the name and loads no remote image; a bundled bitmap is used only when the name
	 * equals "THE CREATOR".
	 */
	public void setOpponent(String name) {
		opponentName_ = name;

		if (name.equals("THE CREATOR")) {
			opponentBmp_= BitmapFactory.decodeResource(res_, R.drawable.sheep_god);
		}
	}
	
	public String getOpponentName() {
		return opponentName_;
	}
	
	public String getPlayerName() {
		return playerName_;
	}

	/**
	 * Frees the pixel memory of the fallback and loaded avatars.
	 */
	public void onStop() {
		if (opponentBmp_ != null) {
			opponentBmp_.recycle();
		}
		if (playerBmp_ != null) {
			playerBmp_.recycle();
		}
		if (opponentImage_ != null) {
			opponentImage_.recycle();
		}
		if (playerImage_ != null) {
			playerImage_.recycle();
		}
	}

	public void invitesPending(boolean t) {
		invitesPending_ = t;
	}

	public boolean invitesPending() {
		return invitesPending_;
	}

	/**
	 * Disconnects are the games that were neither won, lost nor abandoned by the opponent. Integer
	 * division makes the multiplier 2 when there are no losses, 1 when wins are at least losses,
	 * and 0 when wins are fewer than losses: 6 wins and 4 losses gives 6*100*(12/10)=600, 5 wins
	 * and 0 losses gives 1000, 3 and 7 gives 0. With 20 games and 3 disconnects, 3 > 2.0, so the
	 * score is halved. If there are no wins or losses, score_ keeps its old value.
	 */
	public void setWins(int wins, int losses, int opponentDisconnects, int totalGames) {
		wins_ = wins;
		losses_ = losses;
		totalGames_ = totalGames;
		disconnects_ = totalGames_ - wins_ - losses_ - opponentDisconnects;
		
		if (wins_ + losses_ != 0) {
			score_ = wins_ * 100 * (wins_ * 2 / (wins_ + losses_));
			
			// if there are more than 10% disconnects, then cut everything in half
			if (disconnects_ > totalGames*0.1) {
				score_ = score_ / 2;
			}
		}
	}

	/**
	 * Relies on "???" being the initial name, so an opponent named "???" would read as no
	 * opponent.
	 */
	public boolean hasOpponent() {
		return !opponentName_.equals("???");
	}

		
	/**
	 * Head, tail and read cursor of the match list. The cursor is null before the first getMatch
	 * call and after the last item.
	 */
	private MatchItem allMatches_;
	private MatchItem allMatchesTail_;
	private MatchItem currMatchPointer_;
		/**
		 * Appends at the tail in constant time, so matches keep the order in which they were
		 * added.
		 */
		public void addMatch(String matchId, String opponentName, boolean isSheep, boolean isMyTurn, int numTurns) {
			MatchItem m = new MatchItem(matchId, opponentName, isSheep, isMyTurn, numTurns);
			if (allMatches_ == null) {
				allMatches_ = m;
				allMatchesTail_ = allMatches_;
			} else {
				// setNextMatch also links the new node back to the old tail and returns the new
				// node, which becomes the tail.
				allMatchesTail_ = allMatchesTail_.setNextMatch(m);
			}
		}
		
		/**
		 * Unlinks every node recursively, so the stack depth grows with the list length. The tail
		 * is left as it is, but addMatch starts again from the null head.
		 */
		public void deleteMatchList() {
			if (allMatches_ != null) {
				allMatches_.deleteAll();
				allMatches_ = null;
				currMatchPointer_ = null;
			}
		}
		
		/**
		 * The cursor, head and tail are moved off m before it is unlinked, so iteration resumes at
		 * m's successor. The returned value is that updated cursor.
		 */
		public MatchItem deleteMatch(MatchItem m) {
			if (m == currMatchPointer_) {
				currMatchPointer_ = m.nextMatch_;
			}
			
			if (m == allMatches_) {
				allMatches_ = m.nextMatch_;
			}
			
			if (m == allMatchesTail_) {
				allMatchesTail_ = m.prevMatch_;
			}
			
			m.deleteMatch();
			
			return currMatchPointer_;
		}

		/**
		 * Returns the cursor and then advances it. A null cursor jumps to the head, so with
		 * matches A and B successive calls return null, A, B, null, A; the null marks each pass
		 * boundary.
		 */
		public MatchItem getMatch() {
			MatchItem m = currMatchPointer_;
			if (currMatchPointer_ == null) {
				currMatchPointer_ = allMatches_;
			} else {
				currMatchPointer_ = currMatchPointer_.nextMatch_;
			}
			return m;
		}
		
		public boolean isMatchListEmpty() {
			return (allMatches_ == null);
		}

	/**
	 * One node of the match list. Its public fields are the data, and its links are changed only
	 * through GlobalObjects.
	 */
	public class MatchItem {
		public String matchId_;
		public String opponentName_;
		public boolean isSheep_;
		public boolean isMyTurn_;
		public int numTurns_;
	
		private MatchItem nextMatch_;
		private MatchItem prevMatch_;
		
		private MatchItem(String matchId, String opponentName, boolean isSheep, boolean isMyTurn, int numTurns) {
			matchId_ = matchId;
			opponentName_ = opponentName;
			isSheep_ = isSheep;
			isMyTurn_ = isMyTurn;
			numTurns_ = numTurns;
		}
		
		/**
		 * Clears this node's links and those of every later node.
		 */
		public void deleteAll() {
			prevMatch_ = null;
			if (nextMatch_ != null) {
				nextMatch_.deleteAll();
			}
			
			nextMatch_ = null;
		}
		
		private MatchItem setNextMatch(MatchItem m) {
			nextMatch_ = m;
			if (nextMatch_!= null) {
				nextMatch_.setPrevMatch(this);
			}
			return nextMatch_;
		}
		
		private void setPrevMatch(MatchItem m) {
			prevMatch_ = m;
		}
		
		/**
		 * Splices this node out by pointing the predecessor at the successor; setNextMatch also
		 * sets the successor's back link.
		 */
		private void deleteMatch() {
			if (prevMatch_ != null) {
				prevMatch_.setNextMatch(nextMatch_);
			}
			nextMatch_ = null;
			prevMatch_ = null;
		}
	}
	
	public TurnBasedMatch getGameMatch() {
		return match_;
	}
}
