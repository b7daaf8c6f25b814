/*
 * Runs the game's main menu screen: a two-image title sequence, the animated sheep backdrop with
 * sliding button menus, a tutorial pager, a waiting screen and a scrollable overlay of online
 * matches. The constructor prepares only the first title image so it can be shown at once. run()
 * loads everything else under loadMutex_ and sets ready_ last. draw() and handleTouch() both lock
 * surfaceHolder_ and share the state_/selectedState_ pair, percentOfOffset_ and the match-list
 * scroll fields. Touches only set flags and offsets, and the next draw() acts on them by changing
 * screens, starting games or deleting matches. doStop() takes both locks so that nothing is
 * recycled while loading or drawing.
 */
package com.elvotia.flock.MainMenu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;

import com.elvotia.flock.ActivityBackbone.GameState;
import com.elvotia.flock.ActivityBackbone.Verbose;
import com.elvotia.flock.GamePlay.OptionsManager;
import com.elvotia.flock.SupportObjects.Button;
import com.elvotia.flock.SupportObjects.GlobalObjects;
import com.elvotia.flock.SupportObjects.MyAnimation;
import com.elvotia.flock.SupportObjects.MyPic;
import com.elvotia.flock.SupportObjects.ScreenController;
import com.elvotia.flockfree.R;

import java.util.Random;

/**
 * Uses res_, context_, screenWidth_, screenHeight_, surfaceHolder_, go_, gameState_,
 * optionsManager_ and msgSender_, which come from ScreenController and are not declared here.
 */
public class MainMenu
	extends ScreenController
{
	/**
	 * Title screen length in milliseconds. draw() compares it with milliseconds elapsed since
	 * readyTime_. The first half shows elvotiaTitle_ and the second half shows fluffyTitle_.
	 */
	private static final long TITLE_DISPLAY_TIME = 10 * 1000;

	/**
	 * state_ holds the menu being drawn and selectedState_ the one asked for. CONTINUE,
	 * PLAYCOMPUTER and PLAYHUMANLOCAL never become state_: once the slide-out ends, draw() turns
	 * them into a game start.
	 */
	private enum MenuState
	{
		MAIN,
		OPTIONS,
		NEWGAME,
		PLAYHUMAN,
		PLAYCOMPUTER,
		CONTINUE,
		HOWTOPLAY,
		PLAYHUMANLOCAL,
	};

	// Music and animations
	private MediaPlayer music_;         // background music
	/**
	 * Both players are created in run() and doResume(), and are stopped and released in pause()
	 * and doStop().
	 */
	private MediaPlayer chew_;          // sheep chomping

	// Animated sheep
	private MyAnimation sheepFace_;
	/**
	 * The three sheep animations get one shared sync time in run() and again in doResume(), so
	 * their frames stay in step.
	 */
	private MyAnimation sheepBlink_;
	private MyAnimation sheepCheek_;

	// Game mode buttons
	private Button continueBtn_;
	private Button newGameBtn_;
	private Button optionsBtn_;
	private Button howToPlayBtn_;

	// Social buttons
	private Button achievements_;
	/**
	 * googleSignIn_ is drawn and touchable only while signed out. googleSignOut_ and achievements_
	 * are drawn and touchable only while signed in.
	 */
	private Button googleSignIn_;
	private Button googleSignOut_;
	private Button facebookLike_;
	/**
	 * Built lazily in draw() from a copy of go_.getPlayerBmp(). It is set back to null on any
	 * frame drawn while signed out, so a new icon is built after the next sign-in.
	 */
	private Button playerIcon_;

	// New game buttons
	private Button vsPlayerBtn_;
	private Button vsCpuBtn_;

	// Actual player selection buttons
	private Button twoPlayerShareBtn_;
	/**
	 * quickMatchBtn_ shares this button's x and sits just below it.
	 */
	private Button inviteFriendBtn_;
	private Button quickMatchBtn_;

	// Bitmaps for various screen elements
	private Bitmap fluffyTitle_;
	/**
	 * Loaded in the constructor, not in run(), so draw() can show it before loading ends. It is
	 * recycled as soon as the second title appears.
	 */
	private Bitmap elvotiaTitle_;
	private Bitmap mainBgBmp_;
	private Bitmap wolfBg_;
	private Bitmap sheepBg_;
	private Bitmap smallWolf_;
	private Bitmap smallSheep_;
	/**
	 * Decoded the first time the match overlay is drawn, then kept.
	 */
	private Bitmap fade_;

	// Wait screen animation
	private MyAnimation busyAnimation_;
	private String waitMessage_;
	/**
	 * Set when an online match is requested and cleared by onBackPressed(). While set, draw()
	 * shows only the busy screen and handleTouch() swallows every touch.
	 */
	private boolean waitingForConnection_ = false;

	/**
	 * Set at the end of run() and cleared by doStop() and when a match is started from the list.
	 * Until it is set, draw() can show only the first title and touches are not handled.
	 */
	private boolean ready_ = false;
	private boolean dying_ = false;

	/**
	 * System.nanoTime() value. The first tap during titles moves it 5 s into the past to jump
	 * straight to the second title.
	 */
	private long readyTime_;
	/**
	 * Both flags start true while percentOfOffset_ starts at 1, so the first menu frame slides the
	 * buttons in from off-screen.
	 */
	private boolean transitioning_ = true;
	private boolean transitionIn_ = true;
	private boolean showingTitles_ = true;
	/**
	 * Set by the first tap during titles. It keeps the first title from being drawn again.
	 */
	private boolean showFluffy_ = false;
	/**
	 * doResume() recreates the sound players only after pause() has set this.
	 */
	private boolean paused_ = false;
	private boolean verbose_ = true;

	// Animating button settings
	private int titleOffset_ = 0;
	private int titleWidth_;
	/**
	 * Fraction of each button's slide distance still applied. At 1 the buttons are pushed fully
	 * out to the sides; at 0 they sit at their layout positions.
	 */
	private float percentOfOffset_ = 1;

	private MenuState state_ = MenuState.MAIN;
	private MenuState selectedState_ = MenuState.MAIN;

	private Paint myFontPaint_;
	private Paint notePaint_;
	/**
	 * Held by run() for the whole load and by doStop(), so a stop waits for loading to finish
	 * before recycling.
	 */
	private Object loadMutex_ = new Object();

	/**
	 * Set by gamesLoaded() and cleared by onBackPressed() or when the last match is deleted. While
	 * set, draw() paints the match overlay and touches scroll or swipe it.
	 */
	private boolean showMatches_ = false;

	// Paging through tutorials
	private MyPic helpMessage_;
	/**
	 * Index of the tutorial page shown. It goes back to 0 after the last page and on Back.
	 */
	private int helpIndex_ = 0;
	/**
	 * Eight pages, so the tutorial ends on the eighth tap when helpIndex_ reaches
	 * helpMessages_.length.
	 */
	private int[] helpMessages_ =
	{
		R.drawable.step1new, R.drawable.step2new, R.drawable.step3new,
		R.drawable.step4new, R.drawable.step5new, R.drawable.step6new,
		R.drawable.step7new, R.drawable.step8new,
	};

	/**
	 * Vertical scroll of the match list. It starts at 0 and is only ever lowered or capped at 0,
	 * so it stays at or below zero.
	 */
	private int matchesYOffset_ = 0;
	/**
	 * Horizontal swipe of the touched row, clamped by touch moves to between 0 and screenWidth_ /
	 * 4.
	 */
	private int matchesXOffset_ = 0;
	private boolean stopMatchScrollUp_ = false;
	/**
	 * Y of the last finger move over the list, or -1 for none. draw() picks the row whose band
	 * contains it.
	 */
	private int touchedMatchY_ = -1;
	/**
	 * deleteMatch_ and selectedMatch_ are set on finger up and acted on by the next draw() for the
	 * row under touchedMatchY_.
	 */
	private boolean deleteMatch_ = false;
	private boolean selectedMatch_ = false;

	/**
	 * Keeps the first title's aspect ratio at full screen height. For example, a 200×100 image on
	 * a 1920×1080 screen becomes 2160×1080, and titleOffset_ = (1920 - 2160) / 2 = -120 crops it
	 * evenly on both sides.
	 */
	public MainMenu(GlobalObjects go)
	{
		super(go, "MAIN_MENU");

		showingTitles_ = optionsManager_.showTitles();

		myFontPaint_ = new Paint();
		myFontPaint_.setColor(Color.WHITE);
		myFontPaint_.setFakeBoldText(true);
		myFontPaint_.setTextSize(35);

		notePaint_ = new Paint();
		notePaint_.setColor(Color.WHITE);
		notePaint_.setFakeBoldText(true);
		notePaint_.setTextSize((int) (screenWidth_ * 0.05));

		if (showingTitles_)
		{
			Bitmap tempBmp = BitmapFactory.decodeResource(res_, R.drawable.elvotia_title);
			titleWidth_ = (int) (((float) screenHeight_ / tempBmp.getHeight()) * tempBmp.getWidth());
			elvotiaTitle_ = Bitmap.createScaledBitmap(tempBmp, titleWidth_, screenHeight_, false);
			// createScaledBitmap returns the source itself when the size is unchanged, so the
			// source is recycled only when a new bitmap was made.
			if (tempBmp != elvotiaTitle_)
			{
				tempBmp.recycle();
			}

			titleOffset_ = (screenWidth_ - titleWidth_) / 2;
		}
	}
	
	/**
	 * Loads all remaining art, lays out every button, builds the sheep animations and starts the
	 * looping sounds. ready_ is set only at the very end, so draw() never touches a half-built
	 * field.
	 */
	@Override
	public void run()
	{
		synchronized (loadMutex_)
		{
			myPrint(" Loading Main Menu");
			
			if (showingTitles_)
			{
				Bitmap tempBmp = BitmapFactory.decodeResource(res_, R.drawable.fluffy_title);
				// Reuses the titleWidth_ from the constructor, so both titles share one size and
				// one titleOffset_.
				fluffyTitle_ = Bitmap.createScaledBitmap(tempBmp, titleWidth_, screenHeight_, false);
				if (tempBmp != fluffyTitle_)
				{
					tempBmp.recycle();
				}
			}

			Bitmap tempBmp = BitmapFactory.decodeResource(res_, R.drawable.flock_title);
			mainBgBmp_ = Bitmap.createScaledBitmap(tempBmp, screenWidth_, screenHeight_, false);
			if (tempBmp != mainBgBmp_)
			{
				tempBmp.recycle();
			}

			// Button setup
			continueBtn_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.btn_continue),
			                          BitmapFactory.decodeResource(res_, R.drawable.btn_continue_off),
			                          BitmapFactory.decodeResource(res_, R.drawable.btn_continue_pressed));
			newGameBtn_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.btn_new_game),
			                         null,
			                         BitmapFactory.decodeResource(res_, R.drawable.btn_new_game_pressed));
			optionsBtn_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.btn_options),
			                         null,
			                         BitmapFactory.decodeResource(res_, R.drawable.btn_options_pressed));
			howToPlayBtn_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.btn_how_to_play),
			                           null,
			                           BitmapFactory.decodeResource(res_, R.drawable.btn_how_to_play_pressed));
			achievements_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.achievements),
			                           null, null);
			googleSignIn_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.google_sign_in),
			                           null, null);
			googleSignOut_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.google_signed_in),
			                            null, null);
			facebookLike_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.facebook_icon),
			                           null, null);

			// Two columns with 10 px margins: 10 + w + 10 + w + 10 = screenWidth_. On a 1080 px
			// screen w = 525 and the right column starts at x = 545.
			int btnWidth = (screenWidth_ - 30) / 2;

			continueBtn_.setWidth(btnWidth);
			newGameBtn_.setWidth(btnWidth);
			optionsBtn_.setWidth(btnWidth);
			howToPlayBtn_.setWidth(btnWidth);
			facebookLike_.setWidth(btnWidth / 6);
			achievements_.setWidth((int) (screenWidth_ * 0.42));
			// The sign-in and sign-out images take the Facebook icon's height, so the bottom row
			// lines up.
			googleSignIn_.setHeight(facebookLike_.getHeight());
			googleSignOut_.setHeight(facebookLike_.getHeight());

			// Two rows of main buttons fill the bottom of the screen, with the second row one
			// button height lower.
			int startButton = screenHeight_ - (continueBtn_.getHeight() * 2);

			continueBtn_.setX(10);
			newGameBtn_.setX(20 + btnWidth);
			optionsBtn_.setX(10);
			howToPlayBtn_.setX(20 + btnWidth);
			facebookLike_.setX(5);
			achievements_.setX((int) (screenWidth_ * 0.43));
			googleSignIn_.setX(facebookLike_.getX() + facebookLike_.getWidth() + 15);
			googleSignOut_.setX(googleSignIn_.getX());

			continueBtn_.setY(startButton);
			newGameBtn_.setY(startButton);
			optionsBtn_.setY(startButton + continueBtn_.getHeight());
			howToPlayBtn_.setY(startButton + continueBtn_.getHeight());

			facebookLike_.setY(screenHeight_ - 5 - facebookLike_.getHeight());
			achievements_.setY((int) (screenHeight_ * 0.105));
			googleSignIn_.setY(facebookLike_.getY());
			googleSignOut_.setY(googleSignIn_.getY());

			vsPlayerBtn_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.btn_vs_player),
			                          null,
			                          BitmapFactory.decodeResource(res_, R.drawable.btn_vs_player_pressed));
			vsCpuBtn_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.btn_vs_cpu),
			                       null,
			                       BitmapFactory.decodeResource(res_, R.drawable.btn_vs_cpu_pressed));

			btnWidth = (screenWidth_ - 30) / 2;
			vsPlayerBtn_.setWidth(btnWidth);
			vsCpuBtn_.setWidth(btnWidth);

			// Puts the new-game and player-choice buttons at 71.5% of the screen height.
			startButton = (int) (screenHeight_ * 0.715);
			vsPlayerBtn_.setX(10);
			vsCpuBtn_.setX(20 + btnWidth);
			vsPlayerBtn_.setY(startButton);
			vsCpuBtn_.setY(startButton);

			twoPlayerShareBtn_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.two_player_share), null, null);
			inviteFriendBtn_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.google_find_friend), null, null);
			quickMatchBtn_ = new Button(BitmapFactory.decodeResource(res_, R.drawable.google_quick_match), null, null);
			// The share button takes two thirds of the space below startButton, and the online
			// buttons each take 9/10 of a third of that. On a 1920 px high screen: startButton
			// 1372, share 365, invite 108, and quick match at y = 1372 + 118 = 1490.
			twoPlayerShareBtn_.setHeight((2 * (screenHeight_ - startButton)) / 3);
			inviteFriendBtn_.setHeight((9 * (twoPlayerShareBtn_.getHeight() / 3)) / 10);
			quickMatchBtn_.setHeight(inviteFriendBtn_.getHeight());

			// Splits the spare width into three equal gaps: gap, share button, gap, invite button,
			// gap. The invite x is therefore 2 × gap + share width.
			twoPlayerShareBtn_.setX((screenWidth_ - (twoPlayerShareBtn_.getWidth() + inviteFriendBtn_.getWidth())) / 3);
			inviteFriendBtn_.setX(twoPlayerShareBtn_.getX() * 2 + twoPlayerShareBtn_.getWidth());
			quickMatchBtn_.setX(inviteFriendBtn_.getX());

			twoPlayerShareBtn_.setY(startButton);
			inviteFriendBtn_.setY(startButton);
			quickMatchBtn_.setY(inviteFriendBtn_.getY() + (inviteFriendBtn_.getHeight() * 11) / 10);

			int[] sheepFaceResources =
			{
				R.drawable.flock_title_sheep_face01,
				R.drawable.flock_title_sheep_face02,
				R.drawable.flock_title_sheep_face03,
				R.drawable.flock_title_sheep_face04,
				R.drawable.flock_title_sheep_face05,
				R.drawable.flock_title_sheep_face06,
				R.drawable.flock_title_sheep_face07,
				R.drawable.flock_title_sheep_face08,
				R.drawable.flock_title_sheep_face09,
				R.drawable.flock_title_sheep_face10,
				R.drawable.flock_title_sheep_face11,
				R.drawable.flock_title_sheep_face12,
				R.drawable.flock_title_sheep_face13,
				R.drawable.flock_title_sheep_face14,
				R.drawable.flock_title_sheep_face15,
				R.drawable.flock_title_sheep_face16,
			};
			int[] sheepBlinkResources =
			{
				R.drawable.flock_title_sheep_blink1,
				R.drawable.flock_title_sheep_blink2,
				R.drawable.flock_title_sheep_blink3,
				R.drawable.flock_title_sheep_blink4,
				R.drawable.flock_title_sheep_blink5,
				R.drawable.flock_title_sheep_blink6,
			};
			int[] sheepCheekResources =
			{
				R.drawable.flock_title_sheep_cheek01,
				R.drawable.flock_title_sheep_cheek02,
				R.drawable.flock_title_sheep_cheek03,
				R.drawable.flock_title_sheep_cheek04,
				R.drawable.flock_title_sheep_cheek05,
				R.drawable.flock_title_sheep_cheek06,
				R.drawable.flock_title_sheep_cheek07,
				R.drawable.flock_title_sheep_cheek08,
				R.drawable.flock_title_sheep_cheek09,
				R.drawable.flock_title_sheep_cheek10,
				R.drawable.flock_title_sheep_cheek11,
				R.drawable.flock_title_sheep_cheek12,
				R.drawable.flock_title_sheep_cheek13,
				R.drawable.flock_title_sheep_cheek14,
				R.drawable.flock_title_sheep_cheek15,
				R.drawable.flock_title_sheep_cheek16,
			};

			// Face and cheek both play frames 0 to 15 in order with the same 33 setting, so the
			// chewing parts move together.
			int[] chewOrder =
			{
				0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
			};
			int[] blinkOrder =
			{
				5, 2, 0, 0, 1, 2, 3, 4, 5,
			};

			// One timestamp is given to all three animations so they start on the same frame.
			long time = System.nanoTime();

			sheepBlink_ = new MyAnimation(res_, sheepBlinkResources, blinkOrder, 99, 5000, (int) (mainBgBmp_.getWidth() * 0.236), -1);
			sheepFace_ = new MyAnimation(res_, sheepFaceResources, chewOrder, 33, (int) (mainBgBmp_.getWidth() * 0.382), -1);
			sheepCheek_ = new MyAnimation(res_, sheepCheekResources, chewOrder, 33, (int) (mainBgBmp_.getWidth() * 0.229), -1);
			sheepBlink_.setSyncTime(time);
			sheepFace_.setSyncTime(time);
			sheepCheek_.setSyncTime(time);
			sheepFace_.setX((int) (screenWidth_ * 0.095));
			sheepFace_.setY((int) (screenHeight_ * 0.17));
			sheepBlink_.setX((int) (screenWidth_ * 0.195));
			sheepBlink_.setY((int) (screenHeight_ * 0.19));
			sheepCheek_.setX((int) (screenWidth_ * 0.325));
			sheepCheek_.setY((int) (screenHeight_ * 0.26));

			tempBmp = BitmapFactory.decodeResource(res_, R.drawable.sheepbg);
			// Match rows are the full screen width, with height kept in proportion to the sheep
			// row image. The wolf row is forced to the same height so both kinds of row are the
			// same size.
			sheepBg_ = Bitmap.createScaledBitmap(tempBmp, screenWidth_, (int) (((float) screenWidth_ / tempBmp.getWidth()) * tempBmp.getHeight()), false);
			if (tempBmp != sheepBg_)
			{
				tempBmp.recycle();
			}

			tempBmp = BitmapFactory.decodeResource(res_, R.drawable.wolfbg);
			wolfBg_ = Bitmap.createScaledBitmap(tempBmp, screenWidth_, sheepBg_.getHeight(), false);
			if (tempBmp != wolfBg_)
			{
				tempBmp.recycle();
			}

			tempBmp = BitmapFactory.decodeResource(res_, R.drawable.win_wolves_1);
			// The side icons are 10 px shorter than a row, with width scaled to keep their aspect
			// ratio.
			smallWolf_ = Bitmap.createScaledBitmap(tempBmp, (int) ((((float) sheepBg_.getHeight()) - 10) / tempBmp.getHeight() * tempBmp.getWidth()), sheepBg_.getHeight() - 10, false);
			if (tempBmp != smallWolf_)
			{
				tempBmp.recycle();
			}

			tempBmp = BitmapFactory.decodeResource(res_, R.drawable.win_sheep_1);
			smallSheep_ = Bitmap.createScaledBitmap(tempBmp, (int) ((((float) sheepBg_.getHeight()) - 10) / tempBmp.getHeight() * tempBmp.getWidth()), sheepBg_.getHeight() - 10, false);
			if (tempBmp != smallSheep_)
			{
				tempBmp.recycle();
			}

			chew_ = MediaPlayer.create(context_, R.raw.chew);
			chew_.setLooping(true);
			chew_.start();
			music_ = MediaPlayer.create(context_, R.raw.flock_theme);
			music_.setLooping(true);
			music_.start();

			// readyTime_ starts the title timer that draw() measures against TITLE_DISPLAY_TIME,
			// so it is set before ready_ lets draw() read it.
			readyTime_ = System.nanoTime();
			ready_ = true;

			myPrint("Done Loading");
		}
	}

	/**
	 * Builds the waiting-screen animation from either the sheep or the wolf win frames, chosen by
	 * a coin flip. It is called lazily the first time draw() needs it.
	 */
	private void setupBusy()
	{
		int[] images;

		Random rnd = new Random();

		if (rnd.nextInt(2) == 1)
		{
			int[] temp =
			{
				R.drawable.win_sheep_1,
				R.drawable.win_sheep_2,
				R.drawable.win_sheep_3,
				R.drawable.win_sheep_4,
				R.drawable.win_sheep_5,
				R.drawable.win_sheep_6,
				R.drawable.win_sheep_7,
			};
			images = temp;
		}
		else
		{
			int[] temp =
			{
				R.drawable.win_wolves_1,
				R.drawable.win_wolves_2,
				R.drawable.win_wolves_3,
				R.drawable.win_wolves_4,
				R.drawable.win_wolves_5,
				R.drawable.win_wolves_6,
				R.drawable.win_wolves_7,
			};
			images = temp;
		}

		// Frame order 0, 1 to 6, then back down to 1, so the loop runs forward and back without a
		// jump.
		int[] rotateOrder =
		{
			0,
			1, 2, 3, 4, 5, 6, 5, 4, 3, 2, 1,
		};

		busyAnimation_ = new MyAnimation(res_, images, rotateOrder, 33,
		                                 0, screenWidth_ / 2, -1);

		busyAnimation_.setX(screenWidth_ / 4);
		busyAnimation_.setY(screenHeight_ / 3);
	}

	/**
	 * Returns true when it painted a frame. It returns false when stopping, before anything is
	 * ready with no title to show, and on the frame that starts a chosen match. Branch order
	 * matters: the wait screen beats the menu, and the menu runs only once titles are done and
	 * loading has finished.
	 */
	@Override
	public boolean draw(Canvas canvas)
	{
		synchronized (surfaceHolder_)
		{
			if (dying_)
			{
				return false;
			}

			if (waitingForConnection_)
			{
				if (busyAnimation_ == null)
				{
					setupBusy();
				}

				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(busyAnimation_.getPic(), busyAnimation_.getX(), busyAnimation_.getY(), null);
				canvas.drawText(waitMessage_, (float) (screenWidth_ * 0.01), (float) (screenHeight_ * 0.1), myFontPaint_);

				return true;
			}
			else if (!showingTitles_ && ready_)
			{
				// While optionsManager_ still asks to teach play, every frame forces the tutorial
				// state. The first page is decoded only once, and handleTouch() calls
				// howToPlayComplete() after the last page.
				if (optionsManager_.teachHowToPlay())
				{
					state_ = MenuState.HOWTOPLAY;
					selectedState_ = state_;

					if (helpMessage_ == null)
					{
						helpMessage_ = new MyPic(BitmapFactory.decodeResource(res_, helpMessages_[helpIndex_]));
						helpMessage_.resize(screenWidth_ - 20);
						helpMessage_.setLoc(10, (screenHeight_ - helpMessage_.getHeight()) / 2);
					}
				}

				canvas.drawBitmap(mainBgBmp_, 0, 0, null);

				canvas.drawBitmap(sheepFace_.getPic(), sheepFace_.getX(), sheepFace_.getY(), null);
				canvas.drawBitmap(sheepBlink_.getPic(), sheepBlink_.getX(), sheepBlink_.getY(), null);
				canvas.drawBitmap(sheepCheek_.getPic(), sheepCheek_.getX(), sheepCheek_.getY(), null);

				canvas.drawBitmap(facebookLike_.getPic(), facebookLike_.getX(), facebookLike_.getY(), null);
				if (!gameState_.signedIn())
				{
					canvas.drawBitmap(googleSignIn_.getPic(), googleSignIn_.getX(), googleSignIn_.getY(), null);
					playerIcon_ = null;
				}
				else
				{
					canvas.drawBitmap(achievements_.getPic(), achievements_.getX(), achievements_.getY(), null);
					canvas.drawBitmap(googleSignOut_.getPic(), googleSignOut_.getX(), googleSignOut_.getY(), null);
					// The player bitmap is copied, so the icon owns its pixels and may recycle
					// them. It sits one icon width to the right of the sign-in x.
					if ((playerIcon_ == null) && (go_.getPlayerBmp() != null))
					{
						playerIcon_ = new Button(go_.getPlayerBmp().copy(Bitmap.Config.ARGB_8888, false),
						                         null, null);
						playerIcon_.setHeight(googleSignIn_.getHeight());
						playerIcon_.setLoc(googleSignIn_.getX() + playerIcon_.getWidth(), googleSignIn_.getY());
					}

					if (playerIcon_ != null)
					{
						canvas.drawBitmap(playerIcon_.getPic(), playerIcon_.getX(), playerIcon_.getY(), null);
					}
				}

				switch (state_)
				{
				case MAIN:
					// Each button moves 4/3 of its width times percentOfOffset_: the left column
					// to the left, the right column to the right. With width 525 and percent 1,
					// continueBtn_ is drawn at 10 - 700 = -690, fully off-screen.
					int offset = 4 * continueBtn_.getWidth() / 3;
					canvas.drawBitmap(continueBtn_.getPic(), continueBtn_.getX() - (offset * percentOfOffset_),
					                  continueBtn_.getY(), null);
					canvas.drawBitmap(newGameBtn_.getPic(), newGameBtn_.getX() + (offset * percentOfOffset_),
					                  newGameBtn_.getY(), null);
					canvas.drawBitmap(howToPlayBtn_.getPic(), howToPlayBtn_.getX() + (offset * percentOfOffset_),
					                  howToPlayBtn_.getY(), null);
					break;

				case NEWGAME:
					offset = 4 * vsPlayerBtn_.getWidth() / 3;
					canvas.drawBitmap(vsPlayerBtn_.getPic(), vsPlayerBtn_.getX() - (offset * percentOfOffset_),
					                  vsPlayerBtn_.getY(), null);
					canvas.drawBitmap(vsCpuBtn_.getPic(), vsCpuBtn_.getX() + (offset * percentOfOffset_),
					                  vsCpuBtn_.getY(), null);
					break;

				case PLAYHUMAN:
					offset = 4 * twoPlayerShareBtn_.getWidth() / 3;
					canvas.drawBitmap(twoPlayerShareBtn_.getPic(), twoPlayerShareBtn_.getX() - (offset * percentOfOffset_),
					                  twoPlayerShareBtn_.getY(), null);
					canvas.drawBitmap(inviteFriendBtn_.getPic(), inviteFriendBtn_.getX() + (offset * percentOfOffset_),
					                  inviteFriendBtn_.getY(), null);
					canvas.drawBitmap(quickMatchBtn_.getPic(), quickMatchBtn_.getX() + (offset * percentOfOffset_),
					                  quickMatchBtn_.getY(), null);
					break;

				default:
					break;
				}

				// Slide-in lowers percentOfOffset_ by 0.05 per frame from 1 and snaps to 0 after
				// about 20 frames. Slide-out starts at -0.05 and rises until it passes 1.5, about
				// 32 frames.
				if (transitioning_ && transitionIn_)
				{
					percentOfOffset_ -= 0.05;
					if (percentOfOffset_ < 0.01)
					{
						percentOfOffset_ = 0;
						transitioning_ = false;
						transitionIn_ = false;
					}
				}
				else if (transitioning_)
				{
					percentOfOffset_ += 0.05;
					if (percentOfOffset_ > 1.5)
					{
						transitioning_ = false;
					}
				}

				// After a slide-out, a game-start choice sets the game style and switches to play.
				// Any other choice becomes state_ and slides in from 1.
				if (!transitioning_ && state_ != selectedState_)
				{
					percentOfOffset_ = 1;
					if (selectedState_ == MenuState.CONTINUE)
					{
						optionsManager_.setGameStyle(OptionsManager.GameStyles.CONTINUE);
						gameState_.changeState(GameState.States.PLAY);
					}
					else if (selectedState_ == MenuState.PLAYCOMPUTER)
					{
						optionsManager_.setGameStyle(OptionsManager.GameStyles.COMPUTER);
						gameState_.changeState(GameState.States.PLAY);
					}
					else if (selectedState_ == MenuState.PLAYHUMANLOCAL)
					{
						optionsManager_.setGameStyle(OptionsManager.GameStyles.HUMAN);
						gameState_.changeState(GameState.States.PLAY);
					}
					else
					{
						transitioning_ = true;
						transitionIn_ = true;
						state_ = selectedState_;
					}
				}

				// Walks the matches by calling go_.getMatch() until it returns null. Rows are
				// matchHeight + 5 apart, shifted by matchesYOffset_, and only rows overlapping the
				// screen are painted.
				if (showMatches_)
				{
					if (fade_ == null)
					{
						Bitmap tempBmp = BitmapFactory.decodeResource(res_, R.drawable.fade);
						fade_ = Bitmap.createScaledBitmap(tempBmp, screenWidth_, screenHeight_, false);
						if (tempBmp != fade_)
						{
							tempBmp.recycle();
						}
					}
					canvas.drawBitmap(fade_, 0, 0, null);

					int matchHeight = sheepBg_.getHeight();
					int yOffset = 0;
					GlobalObjects.MatchItem m = go_.getMatch();
					while (m != null)
					{
						if ((yOffset + matchHeight + matchesYOffset_ > 0) &&
						    (matchesYOffset_ + yOffset < screenHeight_))
						{
							int xOffset = 0;

							// The row whose band strictly contains touchedMatchY_ is the one being
							// swiped, deleted or chosen.
							int offset = matchesYOffset_ + yOffset;
							if ((offset < touchedMatchY_) &&
							    (offset + matchHeight > touchedMatchY_))
							{
								// Cancels the game, and deleteMatch() hands back the next match,
								// which is then drawn in the freed row. If none follows and the
								// list is empty, the overlay closes.
								if (deleteMatch_)
								{
									msgSender_.cancelGame(m.matchId_);
									m = go_.deleteMatch(m);
									matchesXOffset_ = 0;
									deleteMatch_ = false;
									if (m == null)
									{
										if (go_.isMatchListEmpty())
										{
											showMatches_ = false;
										}
										break;
									}
								}
								else
								{
									// Starting a match clears ready_ and returns at once, so later
									// frames and touches stop here.
									if (selectedMatch_)
									{
										msgSender_.startGame(m.matchId_);
										ready_ = false;
										return false;
									}
									xOffset = matchesXOffset_;
								}
							}

							// The row colour shows whose turn it is, and the small icon shows
							// which side the player is on.
							if (m.isMyTurn_)
							{
								canvas.drawBitmap(sheepBg_, xOffset, offset + 5, null);
							}
							else
							{
								canvas.drawBitmap(wolfBg_, xOffset, offset + 5, null);
							}
							if (m.isSheep_)
							{
								canvas.drawBitmap(smallSheep_, xOffset, offset + 5, null);
							}
							else
							{
								canvas.drawBitmap(smallWolf_, xOffset, offset + 5, null);
							}
							canvas.drawText("Vs. " + m.opponentName_,
							                smallSheep_.getWidth() + xOffset, (matchHeight * 1 / 2) + offset,
							                notePaint_);
							canvas.drawText(m.isMyTurn_ ? "Your Turn" : "Opponent's Turn",
							                smallSheep_.getWidth() + xOffset, (matchHeight * 3 / 4) + offset,
							                notePaint_);
						}
						yOffset += matchHeight + 5;

						m = go_.getMatch();
					}

					// Scrolling up is allowed only while the list's bottom is still below the
					// screen edge.
					if (matchesYOffset_ + yOffset > screenHeight_)
					{
						stopMatchScrollUp_ = false;
					}
					else
					{
						stopMatchScrollUp_ = true;
					}
				}
				else if (state_ == MenuState.HOWTOPLAY)
				{
					canvas.drawBitmap(helpMessage_.pic(), helpMessage_.getX(), helpMessage_.getY(), null);
				}

				return true;
			}
			else if (ready_)
			{
				// Milliseconds since readyTime_. After the skip tap, elapsed starts at 5000 or
				// more, which is already half of TITLE_DISPLAY_TIME, so the second title shows.
				int elapsedTime = (int) ((System.nanoTime() - readyTime_) / 1000000);
				// The frame that ends the titles paints nothing new but still returns true. The
				// next frame takes the menu branch.
				if (elapsedTime >= TITLE_DISPLAY_TIME)
				{
					showingTitles_ = false;
					optionsManager_.titlesShown();
					fluffyTitle_.recycle();
					fluffyTitle_ = null;
				}
				else if ((elapsedTime < (TITLE_DISPLAY_TIME / 2)) && !showFluffy_)
				{
					canvas.drawColor(Color.BLACK);
					canvas.drawBitmap(elvotiaTitle_, titleOffset_, 0, null);
				}
				else
				{
					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(fluffyTitle_, titleOffset_, 0, null);
					// elvotiaTitle_ is freed as soon as the second title appears, because elapsed
					// time only grows and it is not shown again.
					if (elvotiaTitle_ != null)
					{
						elvotiaTitle_.recycle();
						elvotiaTitle_ = null;
					}
				}

				return true;
			}
			else if (showingTitles_ && (elvotiaTitle_ != null))
			{
				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(elvotiaTitle_, titleOffset_, 0, null);

				return true;
			}

			return false;
		}
	}
	
	/**
	 * Reports the result to the caller as a TouchResponse, some of which ask it to start sign-in,
	 * matches or links. Buttons follow press on down, release on leaving, and act on up only if
	 * still pressed and under the finger.
	 */
	@Override
	public TouchResponse handleTouch(MotionEvent e)
	{
		synchronized (surfaceHolder_)
		{
			if (!ready_)
			{
				return TouchResponse.TOUCH_NOT_HANDLED;
			}
			else if (waitingForConnection_)
			{
				return TouchResponse.TOUCH_HANDLED;
			}

			// During titles the first down jumps to the second title and the next down ends the
			// titles. The touch then continues through the code below.
			if ((e.getAction() == MotionEvent.ACTION_DOWN) && showingTitles_)
			{
				if (!showFluffy_)
				{
					showFluffy_ = true;
					readyTime_ = System.nanoTime() - (5 * 1000000000L);
				}
				else
				{
					showingTitles_ = false;
					optionsManager_.titlesShown();
					fluffyTitle_.recycle();
					fluffyTitle_ = null;
				}
			}
			// Touches are ignored while buttons slide, so no button is hit mid-animation.
			if (transitioning_)
			{
				return TouchResponse.TOUCH_HANDLED;
			}
			int x = (int) e.getX(0);
			int y = (int) e.getY(0);
			// Each finger lift recycles the current page and loads the next. After the eighth page
			// the state returns to MAIN and the tutorial is marked complete.
			if (state_ == MenuState.HOWTOPLAY)
			{
				if (e.getAction() == MotionEvent.ACTION_UP)
				{
					synchronized (surfaceHolder_)
					{
						helpMessage_.recycle();
						++helpIndex_;
						if (helpIndex_ == helpMessages_.length)
						{
							state_ = MenuState.MAIN;
							selectedState_ = state_;
							helpIndex_ = 0;
							optionsManager_.howToPlayComplete();
						}
						else
						{
							helpMessage_ = new MyPic(BitmapFactory.decodeResource(res_, helpMessages_[helpIndex_]));
							helpMessage_.resize(screenWidth_ - 20);
							helpMessage_.setLoc(10, (screenHeight_ - helpMessage_.getHeight()) / 2);
						}
					}
				}
				return TouchResponse.TOUCH_HANDLED;
			}

			switch (e.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				if (!showMatches_)
				{
					// Social Buttons
					if (!gameState_.signedIn() &&
					    isTouching(googleSignIn_, x, y))
					{
						myPrint("Touching Google");
						googleSignIn_.press();
					}
					else if (gameState_.signedIn() &&
					         isTouching(achievements_, x, y))
					{
						myPrint("Touching Achievements");
						achievements_.press();
					}
					else if (gameState_.signedIn() &&
					         isTouching(googleSignOut_, x, y))
					{
						myPrint("Touching Google");
						googleSignOut_.press();
					}
					else if (isTouching(facebookLike_, x, y))
					{
						myPrint("Touching Facebook");
						facebookLike_.press();
					}
					else
					{
						switch (state_)
						{
						case MAIN:
							if (isTouching(continueBtn_, x, y))
							{
								// A disabled continue button is never pressed, so its later finger
								// up does nothing.
								if (continueBtn_.isEnabled())
								{
									continueBtn_.press();
								}
							}
							else if (isTouching(newGameBtn_, x, y))
							{
								newGameBtn_.press();
							}
							else if (isTouching(howToPlayBtn_, x, y))
							{
								howToPlayBtn_.press();
							}
							break;

						case NEWGAME:
							if (isTouching(vsPlayerBtn_, x, y))
							{
								vsPlayerBtn_.press();
							}
							else if (isTouching(vsCpuBtn_, x, y))
							{
								vsCpuBtn_.press();
							}
							else if (isTouching(quickMatchBtn_, x, y))
							{
								quickMatchBtn_.press();
							}
							break;

						case PLAYHUMAN:
							if (isTouching(twoPlayerShareBtn_, x, y))
							{
								twoPlayerShareBtn_.press();
							}
							else if (isTouching(inviteFriendBtn_, x, y))
							{
								inviteFriendBtn_.press();
							}
							else if (isTouching(quickMatchBtn_, x, y))
							{
								quickMatchBtn_.press();
							}
							break;

						default:
							break;
						}
					}
				}
				break;

			// Compares the current position with the first historical sample. Dragging down
			// scrolls back toward the top, capped at 0. Dragging up scrolls only while
			// stopMatchScrollUp_ is false. The sideways swipe is clamped to 0 to screenWidth_ / 4,
			// for example 0 to 270 on a 1080 px screen.
			case MotionEvent.ACTION_MOVE:
				if (showMatches_)
				{
					if (e.getHistorySize() != 0)
					{
						int oldX = (int) e.getHistoricalX(0);
						int oldY = (int) e.getHistoricalY(0);

						if (y > oldY)
						{
							matchesYOffset_ = Math.min(0, matchesYOffset_ + y - oldY);
						}
						else if (!stopMatchScrollUp_)
						{
							matchesYOffset_ += y - oldY;
						}

						if (x < oldX)
						{
							matchesXOffset_ = Math.max(0, matchesXOffset_ + x - oldX);
						}
						else
						{
							matchesXOffset_ = Math.min(screenWidth_ / 4, matchesXOffset_ + x - oldX);
						}

						touchedMatchY_ = y;
					}
				}
				else
				{
					// Releases every button the finger has left, so lifting elsewhere triggers
					// nothing.
					if (!isTouching(googleSignIn_, x, y))
					{
						googleSignIn_.release();
					}
					if (!isTouching(achievements_, x, y))
					{
						achievements_.release();
					}
					if (!isTouching(googleSignOut_, x, y))
					{
						googleSignOut_.release();
					}
					if (!isTouching(facebookLike_, x, y))
					{
						facebookLike_.release();
					}

					switch (state_)
					{
					case MAIN:
						if (!isTouching(continueBtn_, x, y))
						{
							continueBtn_.release();
						}
						if (!isTouching(newGameBtn_, x, y))
						{
							newGameBtn_.release();
						}
						if (!isTouching(optionsBtn_, x, y))
						{
							optionsBtn_.release();
						}
						if (!isTouching(howToPlayBtn_, x, y))
						{
							howToPlayBtn_.release();
						}
						break;

					case NEWGAME:
						if (!isTouching(vsPlayerBtn_, x, y))
						{
							vsPlayerBtn_.release();
						}
						if (!isTouching(vsCpuBtn_, x, y))
						{
							vsCpuBtn_.release();
						}
						if (!isTouching(quickMatchBtn_, x, y))
						{
							quickMatchBtn_.release();
						}
						break;

					case PLAYHUMAN:
						if (!isTouching(twoPlayerShareBtn_, x, y))
						{
							twoPlayerShareBtn_.release();
						}
						if (!isTouching(inviteFriendBtn_, x, y))
						{
							inviteFriendBtn_.release();
						}
						if (!isTouching(quickMatchBtn_, x, y))
						{
							quickMatchBtn_.release();
						}
						break;

					default:
						break;
					}
				}
				break;

			// On lift in the overlay: a row swiped fully to screenWidth_ / 4 is marked for
			// deletion. A swipe under 1/20 of the width (54 px on a 1080 px screen) marks the row
			// as chosen. Anything else snaps the row back and clears the touched row.
			case MotionEvent.ACTION_UP:
				if (showMatches_)
				{
					if (matchesXOffset_ == screenWidth_ / 4)
					{
						deleteMatch_ = true;
					}
					else if (matchesXOffset_ < screenWidth_ / 20 && matchesYOffset_ < screenHeight_ / 20)
					{
						selectedMatch_ = true;
					}
					else
					{
						matchesXOffset_ = 0;
						touchedMatchY_ = -1;
					}
					break;
				}

				if (googleSignIn_.isPressed() &&
				    isTouching(googleSignIn_, x, y))
				{
					googleSignIn_.release();

					return TouchResponse.USER_REQUESTED_SIGN_IN;
				}
				if (achievements_.isPressed() &&
				    isTouching(achievements_, x, y))
				{
					achievements_.release();

					return TouchResponse.VIEW_ACHIEVEMENTS;
				}
				if (googleSignOut_.isPressed() &&
				    isTouching(googleSignOut_, x, y))
				{
					googleSignOut_.release();

					return TouchResponse.USER_REQUESTED_SIGN_OUT;
				}
				if (facebookLike_.isPressed() &&
				    isTouching(facebookLike_, x, y))
				{
					facebookLike_.release();
					return TouchResponse.GO_TO_FACEBOOK;
				}
				switch (state_)
				{
				case MAIN:
					if (continueBtn_.isPressed() &&
					    isTouching(continueBtn_, x, y))
					{
						continueBtn_.release();
						// the list is loaded anew each time it is opened
						go_.deleteMatchList();
						return TouchResponse.SEE_MATCHES_LIST;
					}
					else if (newGameBtn_.isPressed() &&
					         isTouching(newGameBtn_, x, y))
					{
						newGameBtn_.release();
						// Starting at -0.05 begins a slide-out, and draw() switches to
						// selectedState_ when it ends.
						selectedState_ = MenuState.NEWGAME;
						percentOfOffset_ = -0.05f;
						transitioning_ = true;
					}
					else if (optionsBtn_.isPressed() &&
					         isTouching(optionsBtn_, x, y))
					{
						optionsBtn_.release();
						selectedState_ = MenuState.OPTIONS;
						percentOfOffset_ = -0.05f;
						transitioning_ = true;
					}
					else if (howToPlayBtn_.isPressed() &&
					         isTouching(howToPlayBtn_, x, y))
					{
						howToPlayBtn_.release();

						// The tutorial opens at once, with no slide, at the page helpIndex_ points
						// to.
						helpMessage_ = new MyPic(BitmapFactory.decodeResource(res_, helpMessages_[helpIndex_]));
						helpMessage_.resize(screenWidth_ - 20);
						helpMessage_.setLoc(10, (screenHeight_ - helpMessage_.getHeight()) / 2);
						selectedState_ = MenuState.HOWTOPLAY;
						state_ = MenuState.HOWTOPLAY;
					}
					break;

				case NEWGAME:
					if (vsPlayerBtn_.isPressed() &&
					    isTouching(vsPlayerBtn_, x, y))
					{
						vsPlayerBtn_.release();
						selectedState_ = MenuState.PLAYHUMAN;
						percentOfOffset_ = -0.05f;
						transitioning_ = true;
					}
					else if (vsCpuBtn_.isPressed() &&
					         isTouching(vsCpuBtn_, x, y))
					{
						vsCpuBtn_.release();
						selectedState_ = MenuState.PLAYCOMPUTER;
						percentOfOffset_ = -0.05f;
						transitioning_ = true;
					}
					break;

				case PLAYHUMAN:
					if (twoPlayerShareBtn_.isPressed() &&
					    isTouching(twoPlayerShareBtn_, x, y))
					{
						twoPlayerShareBtn_.release();
						selectedState_ = MenuState.PLAYHUMANLOCAL;
						percentOfOffset_ = -0.05f;
						transitioning_ = true;
					}
					else if (inviteFriendBtn_.isPressed() &&
					         isTouching(inviteFriendBtn_, x, y))
					{
						// Shows the wait screen and returns a response so the caller starts the
						// connection. Back cancels the wait screen.
						inviteFriendBtn_.release();
						waitMessage_ = "Waiting for Google Play Game Services...";
						waitingForConnection_ = true;
						continueBtn_.enable();
						return TouchResponse.INVITE_SPECIFIC_PLAYER;
					}
					else if (quickMatchBtn_.isPressed() &&
					         isTouching(quickMatchBtn_, x, y))
					{
						quickMatchBtn_.release();
						waitMessage_ = "Searching for Quick Match";
						waitingForConnection_ = true;
						continueBtn_.enable();
						return TouchResponse.QUICK_ONLINE_MATCH;
					}
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}
		
		return TouchResponse.TOUCH_HANDLED;
	}

	/**
	 * Uses strict bounds, so edge pixels don't count. A button at x 10 with width 525 accepts x 11
	 * through 534.
	 */
	private boolean isTouching(Button btn, int touchedX, int touchedY)
	{
		int btnX = btn.getX();
		int btnY = btn.getY();
		int btnWidth = btn.getWidth();
		int btnHeight = btn.getHeight();

		return (touchedX > btnX) && (touchedX < (btnX + btnWidth)) &&
		       (touchedY > btnY) && (touchedY < (btnY + btnHeight));
	}

	/**
	 * Takes loadMutex_ first, so it waits for any running load. It then sets dying_ under
	 * surfaceHolder_, so draw() and handleTouch() stop before any bitmap is recycled. Fields are
	 * not set to null, and it relies on dying_ and ready_ to keep them from being drawn.
	 */
	@Override
	public void doStop()
	{
		synchronized (loadMutex_)
		{
			myPrint("Main Menu Destroy Awaiting surfaceHolder_ Mutex");
			synchronized (surfaceHolder_)
			{
				ready_ = false;
				dying_ = true;
			}
			if (elvotiaTitle_ != null)
			{
				elvotiaTitle_.recycle();
			}
			if (fluffyTitle_ != null)
			{
				fluffyTitle_.recycle();
			}

			if (playerIcon_ != null)
			{
				playerIcon_.recycle();
			}
			if (facebookLike_ != null)
			{
				facebookLike_.recycle();
			}
			if (twoPlayerShareBtn_ != null)
			{
				twoPlayerShareBtn_.recycle();
			}
			if (inviteFriendBtn_ != null)
			{
				inviteFriendBtn_.recycle();
			}
			if (sheepFace_ != null)
			{
				sheepFace_.recycle();
			}
			if (sheepBlink_ != null)
			{
				sheepBlink_.recycle();
			}
			if (sheepCheek_ != null)
			{
				sheepCheek_.recycle();
			}
			if (mainBgBmp_ != null)
			{
				mainBgBmp_.recycle();
			}
			if (continueBtn_ != null)
			{
				continueBtn_.recycle();
			}
			if (newGameBtn_ != null)
			{
				newGameBtn_.recycle();
			}
			if (optionsBtn_ != null)
			{
				optionsBtn_.recycle();
			}
			if (howToPlayBtn_ != null)
			{
				howToPlayBtn_.recycle();
			}
			if (googleSignIn_ != null)
			{
				googleSignIn_.recycle();
			}
			if (achievements_ != null)
			{
				achievements_.recycle();
			}
			if (googleSignOut_ != null)
			{
				googleSignOut_.recycle();
			}
			if (vsPlayerBtn_ != null)
			{
				vsPlayerBtn_.recycle();
			}
			if (vsCpuBtn_ != null)
			{
				vsCpuBtn_.recycle();
			}
			if (quickMatchBtn_ != null)
			{
				quickMatchBtn_.recycle();
			}
			if (sheepBg_ != null)
			{
				sheepBg_.recycle();
			}
			if (wolfBg_ != null)
			{
				wolfBg_.recycle();
			}
			if (smallWolf_ != null)
			{
				smallWolf_.recycle();
			}
			if (smallSheep_ != null)
			{
				smallSheep_.recycle();
			}
			if (music_ != null)
			{
				music_.stop();
				music_.release();
				music_ = null;
			}
			if (chew_ != null)
			{
				chew_.stop();
				chew_.release();
				chew_ = null;
			}

			myPrint("Main Menu Destroy Released surfaceHolder_ Mutex");
		}
	}
	
	/**
	 * Logs only when both this screen's flag and the global verbose flag are on.
	 */
	protected void myPrint(String s)
	{
		if (verbose_ && Verbose.globalVerbose_)
		{
			Log.v("meh", "MainMenu: " + s);
		}
	}

	/**
	 * Back first closes the match overlay or wait screen, and is swallowed while a slide is
	 * pending. From any other menu it returns to MAIN and restarts the tutorial at page one. On
	 * MAIN it reports not handled so the caller can act.
	 */
	@Override
	public TouchResponse onBackPressed()
	{
		if (showMatches_ || waitingForConnection_)
		{
			showMatches_ = false;
			waitingForConnection_ = false;

			return TouchResponse.TOUCH_HANDLED;
		}

		if (state_ != selectedState_)
		{
			return TouchResponse.TOUCH_HANDLED;
		}

		if (state_ != MenuState.MAIN)
		{
			state_ = MenuState.MAIN;
			selectedState_ = state_;
			helpIndex_ = 0;

			return TouchResponse.TOUCH_HANDLED;
		}

		else
		{
			return TouchResponse.TOUCH_NOT_HANDLED;
		}
	}

	/**
	 * Frees both sound players. doResume() rebuilds them because paused_ is now set.
	 */
	@Override
	public void pause()
	{
		paused_ = true;

		if (music_ != null)
		{
			music_.stop();
			music_.release();
			music_ = null;
		}
		if (chew_ != null)
		{
			chew_.stop();
			chew_.release();
			chew_ = null;
		}
	}

	@Override
	public void doResume()
	{
		if (paused_)
		{
			myPrint("Resuming");
			chew_ = MediaPlayer.create(context_, R.raw.chew);
			chew_.setLooping(true);
			chew_.start();
			music_ = MediaPlayer.create(context_, R.raw.flock_theme);
			music_.setLooping(true);
			music_.start();

			// Resyncs the animations to one fresh timestamp so they line up after the pause.
			long time = System.nanoTime();
			if (sheepBlink_ != null)
			{
				sheepBlink_.setSyncTime(time);
			}
			if (sheepFace_ != null)
			{
				sheepFace_.setSyncTime(time);
			}
			if (sheepCheek_ != null)
			{
				sheepCheek_.setSyncTime(time);
			}
		}
	}

	@Override public void doRestart() {}

	/**
	 * Called once the match list is loaded. It calls go_.getMatch() once, discards the result, and
	 * opens the overlay that draw() fills.
	 */
	@Override
	public void gamesLoaded()
	{
		go_.getMatch();
		showMatches_ = true;
	}
}
