package com.elvotia.flock.ActivityBackbone;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvotia.flock.ActivityBackbone.GameState.States;
import com.elvotia.flock.GamePlay.FlockController;
import com.elvotia.flock.GamePlay.OptionsManager;
import com.elvotia.flock.GamePlay.OptionsManager.GameStyles;
import com.elvotia.flock.MainMenu.MainMenu;
import com.elvotia.flock.SupportObjects.GlobalObjects;
import com.elvotia.flock.SupportObjects.MyAnimation;
import com.elvotia.flock.SupportObjects.ScreenController;
import com.elvotia.flock.SupportObjects.ScreenController.TouchResponse;
import com.elvotia.flock.SupportObjects.TurnNotification;
import com.elvotia.flockfree.R;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.Random;
import java.util.concurrent.Semaphore;

//this class is a manager for the main thread
//that handles all of the drawing
//this is done in order to handle surface states with greater control than if we used just a normal view
class ThreadManager extends SurfaceView implements SurfaceHolder.Callback 
{
	/**
	 * Static so the static touchHandler can reach it, and createMainThread replaces it for every
	 * instance.
	 */
	private static MainThread mainThread_;
		
	private int screenWidth_, screenHeight_;
	//we won't start the main loop until we know the surface has been created
	private volatile boolean surfaceCreated_;
	//set once setObjects has handed us the references the main loop needs
	private volatile boolean objectsSet_;
	private boolean loadData_;
	
	private FlockActivity.MessageSender msgSender_;

	private GameState gameState_;
	private GamesClient gamesClient_;
	private SurfaceHolder surfaceHolder_;
	private ScreenController screenController_;

	private GameState.States currState_;
	private byte[] lastOnlineData_;
	private Resources res_;
	private Context context_;

	private TurnNotification turnNotifications_;
	private Bitmap inviteImg_;
	private Object turnNotificationsMutex_;

	private ContentResolver contentResolver_;

	private MyAnimation busyAnimation_;

	private TextView statusText_;

	private OptionsManager optionsManager_;

	private SharedPreferences prefManager_;

	//need to wait for mainThread_ to shut itself down before we remake it
	private Semaphore runMutex_;

	//a global objects which keeps references to memory-intense objects that can be shared between screenControllers
	private GlobalObjects go_;

	/**
	 * Bit mask tested against byte 40 of the online match data in loadItUp.
	 */
	private static final int IS_THIS_THE_CREATOR = 0x00000002;
	private boolean verbose_=true;

	public ThreadManager(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		myPrint("Constructor");

		context_ = context;
		surfaceHolder_ = getHolder();
		surfaceHolder_.setFormat(PixelFormat.RGBA_8888);
		//the surface can pop in and out of existence at random when the screen turns off and on
		surfaceHolder_.addCallback(this);

		gameState_ = new GameState();
		// This also sets prevState_ to MAINMENU, so back() never restores a null state.
		gameState_.changeState(GameState.States.MAINMENU);
		//make sure we can grab these resources
		res_ = context.getResources();
		
		surfaceCreated_ = false;
		// Placeholder size until surfaceChanged reports the real one, and the main loop draws
		// nothing before then.
		screenWidth_ = 1;
		screenHeight_ = 1;
		
		objectsSet_ = false;
		loadData_ = false;
		
		currState_ = null;
		
		turnNotificationsMutex_ = new Object();

		setFocusable(true);

		// create the game loop thread
		createMainThread();
	}
	
	private void createMainThread()
	{
		// A draw thread replaced before it ever ran takes its Terminator with it.
		if(mainThread_!=null)
			mainThread_.terminator_.die();
		mainThread_ = new MainThread(new Handler()
		{
			@Override
			public void handleMessage(Message m)
			{
				statusText_.setVisibility(m.getData().getInt("viz"));
				statusText_.setText(m.getData().getString("text"));
			}
		});
		mainThread_.setName("DrawThread");
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, 
			int height) 
	{
		myPrint("Surface Changed");
		screenWidth_ = width;
		screenHeight_ = height;
		// Set here rather than in surfaceCreated because the width and height the first frame
		// needs only arrive here.
		surfaceCreated_ = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		myPrint("Surface Created");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		myPrint("Surface Destroyed");
		surfaceCreated_ = false;
	}

	public void onResume()
	{
		myPrint("OnResume");
		if(screenController_!=null)
			screenController_.doResume();
		
		// A Thread can be started only once, which is why onPause swaps in a fresh, unstarted
		// MainThread for the next resume.
		mainThread_.start();
		myPrint("Starting MainThread");
	}

	public void onPause()
	{
		myPrint("On Pause");
		// This blocks until the draw loop has left its loop, then the replacement thread is built.
		if(mainThread_!=null)
			endMainThread();
		createMainThread();
		if(screenController_!=null)
			screenController_.pause();
	}

	public void onStop()
	{
		myPrint("Main Thread should be ended. Stopping Screen Controller");
		if(screenController_!=null)
			screenController_.doStop();

		myPrint("Screen Controller should be stopped. Stopping Global Objects");
		
		if(go_!=null)
			go_.onStop();
		
		myPrint("Global Objects should be stopped");
		// With no controller, onRestart rebuilds it for the current state, or else the main loop
		// builds a MainMenu.
		screenController_ = null;
	}

	public void onRestart()
	{
		//rebuild the controller for the current state from the existing global objects
		if(go_==null)
		{
			myPrint("Null GO");
		}
		else
		{
			switch (gameState_.state()) 
			{
			case MAINMENU:
				screenController_ = new MainMenu(go_);
				break;

			case OPTIONS:
				break;

			case PLAY:
				screenController_ = new FlockController(go_);
				// Replays the last received match data so the rebuilt FlockController resumes that
				// match.
				if(lastOnlineData_!=null)
					screenController_.parseData(lastOnlineData_);
				break;

			case HOWTOPLAY:
				break;

			case EXIT:
				break;
			}	

			// OPTIONS, HOWTOPLAY and EXIT build none, and the main loop then builds a MainMenu.
			if(screenController_!=null)
			{
				screenController_.doRestart();
				screenController_.start();
			}

			createMainThread();
		}
	}
	//need to stop the main thread. have this thread make sure that everything is shut down then it can die
	private void endMainThread()
	{
		// waitForExit clears run_ and blocks until run() releases runMutex_, and join then waits
		// for the thread to end.
		mainThread_.waitForExit();
		try {
			mainThread_.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mainThread_.terminator_.die();
		mainThread_ = null;
	}
	//this is how is pass the touch events to whatever object is being controlled by ThreadManager
	public static TouchResponse touchHandler(View v, MotionEvent e)
	{
		TouchResponse result = TouchResponse.TOUCH_NOT_HANDLED;
		if(mainThread_!=null)
			result =mainThread_.handleTouch(e);
		return result;
	}
	
	//handle options menu stuff
	public void onCreateOptionsMenu(Menu menu)
	{
		if(mainThread_!=null)
			mainThread_.onCreateOptionsMenu(menu);
	}
	
	public void onPrepareOptionsMenu(Menu menu)
	{
		if(mainThread_!=null)
			mainThread_.onPrepareOptionsMenu(menu);
	}
	
	//handle the back button
	public TouchResponse onBackPressed()
	{
		TouchResponse result = TouchResponse.TOUCH_NOT_HANDLED;
		// go_ and currState_ are only set by the first ready frame.
		if(mainThread_!=null&&go_!=null)
		{
			go_.setGameMatch(null);
			result = mainThread_.onBackPressed();
		}
			
		return result;
	}
	
	//this is where we grab a reference to the arguments
	public void setObjects(SharedPreferences prefManager, 
			RelativeLayout layout, 
			GamesClient gamesClient, 
			ContentResolver contentResolver,
			FlockActivity.MessageSender msgSender)
	{
		gamesClient_ = gamesClient;
		prefManager_ = prefManager;
		optionsManager_ = new OptionsManager(context_);
		optionsManager_.setup(prefManager_);
		contentResolver_ = contentResolver;
		objectsSet_ = true;
		msgSender_ = msgSender;
	}
		
	private void myPrint(String s)
	{
		if(verbose_&&Verbose.globalVerbose_)
			Log.v("meh", "ThreadManager: "+s);
	}
	
	//whenever we get a signin callback, we should change the game state signedIn_ attribute
	public void signInStatus(boolean signedIn)
	{
		gameState_.signedIn(signedIn);
	}
	
	public boolean parseData(byte[] data, TurnBasedMatch match, String playerId, boolean isNewInvite)
	{
		return mainThread_.parseData(data, match, playerId, isNewInvite);
	}
	
	public void setOpponent(final String opponentName, final Uri imageUri)
	{
		// go_.setOpponent runs on the UI thread here, while the one-argument overload runs on the
		// caller's thread.
		Handler mainHandler = new Handler(context_.getMainLooper());

		Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			go_.setOpponent(opponentName, imageUri);
			} 
		};

		mainHandler.post(myRunnable);
		
		
	}
	
	public void setOpponent(String name)
	{
		go_.setOpponent(name);
	}

	public void setPlayer(Player player)
	{
		go_.setPlayer(player);
	}

	public void invitesPending() 
	{
		go_.invitesPending(true);
	}

	public void setWins(int wins, int losses, int disconnects, int total)
	{
		go_.setWins(wins, losses, disconnects, total);
	}

	public boolean hasOpponent()
	{
		return mainThread_.hasOpponent();
	}
	
	public void NewOnlineGame(TurnBasedMatch match) 
	{
		mainThread_.NewOnlineGame(match);
	}

	public void addMatch(String matchId, String opponentName, boolean isSheep, boolean isMyTurn, int numTurns) 
	{
		go_.addMatch(matchId, opponentName, isSheep, isMyTurn, numTurns);
	}

	public void gamesLoaded()
	{
		mainThread_.gamesLoaded();
	}

	//this is where all of the work is done
	//on the normal android program style, we would have an onDraw method
	//but we can call that in some anytime anywhere thread we want
	class MainThread extends Thread 
	{
		//run until this variable is false
		private volatile boolean run_;
		private Terminator terminator_;

		public MainThread(Handler handle)
		{
			super();
			run_ = true; 
			// Each MainThread replaces the shared runMutex_ and starts its own Terminator, which
			// sleeps until terminate() or die().
			runMutex_ = new Semaphore(1);
			terminator_ = new Terminator();
			terminator_.start();
		}

		@Override
		public void run() {
			myPrint("Main Thread Running");

			try {
				// The permit is held for the whole loop, which is what lets waitForExit block
				// until the last frame finishes.
				runMutex_.acquire();
			} catch (InterruptedException e1) {myPrint("Issue with runMutex_.acquire() in ThreadManager run()");}

			while (run_) 
			{
				//we need to wait for the surface to be created
				if(surfaceCreated_&&objectsSet_)
				{
					//first time through we set up game state for the Main Menu
					if(screenController_==null)
					{
						// The first ready pass builds the shared objects at the current screen
						// size, and currState_ is set so MAINMENU causes no swap.
						go_ = new GlobalObjects(
								screenWidth_, screenHeight_, 
								context_, res_, 
								gameState_, surfaceHolder_,
								optionsManager_, prefManager_,
								gamesClient_, contentResolver_, msgSender_);
						
						screenController_ = new MainMenu(go_);
						screenController_.start();
						currState_ = GameState.States.MAINMENU;
					}
					
					//this is our default drawer. the user isn't allowed to change this one
					if(busyAnimation_==null)
					{
						setupBusy();
					}

					//check if states need to change
					if(gameState_.state()!=currState_)
					{

						// While the old controller is still being stopped, no new controller is
						// built. This block runs again every frame until terminated() reports
						// success.
						if(!terminator_.terminating())
						{
							myPrint("Swappin' Out Controllers");
							ScreenController oldSc = screenController_;
							switch (gameState_.state()) 
							{
							// These have no controller: the old one is stopped and the busy
							// screen is drawn, since a stopped thread cannot start again.
							case OPTIONS:
								screenController_ = null;
								break;

							case PLAY:
								screenController_ = new FlockController(go_);
								break;

							case HOWTOPLAY:
								screenController_ = null;
								break;

							case MAINMENU:
								screenController_ = new MainMenu(go_);
								break;
								
							case EXIT:
								// The loop ends after this frame, and with no controller the frame
								// draws the busy screen.
								run_ = false;
								screenController_ = null;
								break;
							}
	
							// The old controller is stopped and joined on the Terminator thread,
							// so frames keep drawing meanwhile. The new controller only starts
							// once terminated() is true.
							terminator_.terminate(oldSc);
						}
						if(terminator_.terminated())
						{
							currState_ = gameState_.state();
							if(screenController_!=null)
								screenController_.start();
						}
					}

					//parse any lingering separate data, once the game's controller is in place
					if(screenController_!=null&&loadData_&&screenController_.name_.equals("CONTROLLER"))
					{
						myPrint("Loading Match Data");
						screenController_.parseData(lastOnlineData_);
						loadData_=false;
					}

					//try to do the drawing
					Canvas c = surfaceHolder_.lockCanvas();
					// null when the surface went since the check above
					if(c==null)
						continue;
					try 
					{
						//draw the busy screen when there is no controller or it didn't draw anything
						if(screenController_==null||		
								!screenController_.draw(c))
						{
							drawBusy(c);
						}
						synchronized (turnNotificationsMutex_) {
							if(turnNotifications_!=null&&turnNotifications_.ready_)
							{
								// The scaled dialog is built once and cached. It is
								// screenWidth_-20 wide with its aspect ratio kept: at width 720 a
								// 500x300 bitmap becomes 700x420, drawn at x=10.
								if(inviteImg_==null)
								{
									int id = turnNotifications_.isNewInvite_?R.drawable.invite_dialogue:R.drawable.your_turn_dialog;

									Bitmap tempBmp = BitmapFactory.decodeResource(res_, id);
									myPrint("Screen Width = "+screenWidth_+" Screen Height = "+screenHeight_+" tempBmpWidth = "+tempBmp.getWidth()+" tempBmpHeight = "+tempBmp.getHeight());
									inviteImg_ = Bitmap.createScaledBitmap(tempBmp, screenWidth_-20, (int)(((float)(screenWidth_-20)/tempBmp.getWidth())*tempBmp.getHeight()), false);

									// createScaledBitmap can return the source itself when the
									// size already matches, so only a distinct source is recycled.
									if(tempBmp!=inviteImg_)
										tempBmp.recycle();
								}

								c.drawBitmap(inviteImg_, 10f, (screenHeight_-inviteImg_.getHeight())/2, null);
								// The opponent picture sits 15 px in from the right edge and 10 px
								// below the dialog's top, when there is one.
								if(turnNotifications_.getOpponentBmp()!=null)
									c.drawBitmap(turnNotifications_.getOpponentBmp(), screenWidth_-15-turnNotifications_.getOpponentBmp().getWidth(), ((screenHeight_-inviteImg_.getHeight())/2)+10, null);
							}
						}
					} finally 
					{
						if (c != null) 
						{
							//post the changes to the image so that it's visible on screen
							surfaceHolder_.unlockCanvasAndPost(c);
						}
					}
				}
			}

			runMutex_.release();
			myPrint("Main Thread Done");
		}

		//first use initializes the busy animation.
		private void setupBusy() 
		{
			Random rnd = new Random();
			int[] images;

			if(rnd.nextInt(2)==1)
			{
				int temp[] = {R.drawable.win_sheep_1, R.drawable.win_sheep_2, R.drawable.win_sheep_3, R.drawable.win_sheep_4, R.drawable.win_sheep_5, R.drawable.win_sheep_6, R.drawable.win_sheep_7};
				images = temp;
			}
			else
			{
				int temp[] = {R.drawable.win_wolves_1, R.drawable.win_wolves_2, R.drawable.win_wolves_3, R.drawable.win_wolves_4, R.drawable.win_wolves_5, R.drawable.win_wolves_6, R.drawable.win_wolves_7};
				images = temp;
			}

			// Ping-pong order over the 7 frames, 0 up to 6 and back to 1, so looping never shows
			// an end frame twice in a row.
			int []rotateOrder = {0, 1, 2, 3, 4, 5, 6, 5, 4, 3, 2, 1};
			
			busyAnimation_ = new MyAnimation(res_, images, rotateOrder, 33, 0, screenWidth_/2, -1);
			
			busyAnimation_.setX(screenWidth_/4);
			busyAnimation_.setY(screenHeight_/3);
		}

		private void drawBusy(Canvas c) 
		{
			c.drawColor(Color.BLACK);
			
			c.drawBitmap(busyAnimation_.getPic(), busyAnimation_.getX(), busyAnimation_.getY(), null);
		}

		//set the size of the surface
		public void setSurfaceSize(int width, int height) 
		{
			screenWidth_ = width;
			screenHeight_ = height;

			surfaceCreated_ = true;
		}

		//let me run one last time...
		public void waitForExit() 
		{			
			try {
				// Clearing run_ first lets run() leave its loop and release the permit that
				// acquire waits on. Releasing straight away leaves the permit free again.
				run_ = false;
				runMutex_.acquire();
			} catch (InterruptedException e) {
				myPrint("Trouble with run_.wait() in stopRunning() of ThreadManager");
			}
			runMutex_.release();
		}
		//handle touches
		public TouchResponse handleTouch(MotionEvent e) 
		{
			TouchResponse result = TouchResponse.TOUCH_NOT_HANDLED;
			//a tap on a turn or invite dialog opens that match, and the next one queued shows after it
			synchronized (turnNotificationsMutex_) {
				if(turnNotifications_!=null&&turnNotifications_.ready_)
				{
					if(e.getAction()==MotionEvent.ACTION_UP)
					{
						TurnNotification tn = turnNotifications_;
						turnNotifications_ = tn.getNextNotification();
						//the next dialog may be the other kind
						if(inviteImg_!=null)
							inviteImg_.recycle();
						inviteImg_ = null;
						lastOnlineData_ = tn.getData();
						loadItUp(tn.getData(), tn.getMatch());
					}
					return TouchResponse.TOUCH_HANDLED;
				}
			}
			if(screenController_!=null)
				result = screenController_.handleTouch(e);
			return result;
		}

		public TouchResponse onBackPressed() 
		{
			myPrint("Back pressed");
			TouchResponse result = TouchResponse.TOUCH_NOT_HANDLED;
			// HOWTOPLAY always returns to the main menu. In PLAY with no controller, such as
			// mid-swap, the press is consumed.
			switch (currState_) {
			case MAINMENU:
				if(screenController_!=null)
					result = screenController_.onBackPressed();
				break;
				
			case PLAY:
				if(screenController_!=null)
					result = screenController_.onBackPressed();
				else
					result = TouchResponse.TOUCH_HANDLED;
				break;
				
			case HOWTOPLAY:
				gameState_.changeState(States.MAINMENU);
				result = TouchResponse.TOUCH_HANDLED;
				break;
			}
			
			return result;
		}

		public void onPrepareOptionsMenu(Menu menu) 
		{
		}

		public void onCreateOptionsMenu(Menu menu) 
		{	
		}
		
		public boolean parseData(byte[] data, TurnBasedMatch match, String playerId, boolean isNewInvite)
		{
			myPrint("Parsing Data");
			boolean result = false;
			
			//data for a different match than the one being played is not loaded
			if(gameState_.state()==States.PLAY&&go_.getGameMatch()!=null&&!match.getMatchId().equals(go_.getGameMatch().getMatchId()))
			{
				myPrint("New Match ID = "+match.getMatchId());
				myPrint("Old Match ID = "+go_.getGameMatch().getMatchId());
				TurnNotification tn = new TurnNotification(match, data, playerId, context_, isNewInvite);
				synchronized (turnNotificationsMutex_) {
					if(turnNotifications_==null)
						turnNotifications_ = tn;
					else
						turnNotifications_.add(tn);
				}
				result = true;
			}
			else
			{
				// Kept so onRestart can replay it into a rebuilt controller.
				lastOnlineData_ = data;
				result = loadItUp(data, match);
			}
			
			return result;
		}

		private boolean loadItUp(byte[] data, TurnBasedMatch match)
		{
			boolean result = true;
			
			go_.setGameMatch(match);
			
			optionsManager_.setGameStyle(GameStyles.ONLINE);
			gameState_.changeState(States.PLAY);
			
			// data must hold at least 41 bytes, or this index throws.
			if((data[40]&IS_THIS_THE_CREATOR)==IS_THIS_THE_CREATOR)
			{
				optionsManager_.setGodBattle(true);
				go_.setOpponent("THE CREATOR");
				msgSender_.unlockAchievement(res_.getString(R.string.achievement_meet_the_maker));
			}

			// The state change above is only acted on by the draw loop, so a MainMenu may still be
			// current. In that case parsing is deferred and true is returned.
			if(screenController_!=null&&screenController_.name_.equals("CONTROLLER"))
				result = screenController_.parseData(data);
			else
				loadData_ =true;
			
			return result;
		}

		public boolean hasOpponent() 
		{
			return go_.hasOpponent();
		}
		
		public void NewOnlineGame(TurnBasedMatch match) 
		{
			optionsManager_.setGameStyle(GameStyles.ONLINE);
			optionsManager_.setPlayer(1);
			go_.setGameMatch(match);
			gameState_.changeState(States.PLAY);
		}

		public void gamesLoaded() 
		{
			// screenController_ must not be null here.
			screenController_.gamesLoaded();
		}

	}
	
	class Terminator extends Thread
	{
		private volatile boolean stayinAlive_, terminated_, terminating_;
		private ScreenController sc_;
		private Semaphore terminateSem_;

		public Terminator()
		{
			stayinAlive_ = true;
			// Starting as terminated makes the first loop pass wait for work.
			terminated_ = true;
			terminating_ = false;
			terminateSem_ = new Semaphore(1);
			try {
				// The constructor takes the only permit, so run() blocks until terminate() or
				// die() releases it.
				terminateSem_.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void run()
		{
			while(true)
			{
				if(terminated_)
				{
					try {
						terminateSem_.acquire();
						myPrint("Come with me if you want to live");
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				
				// die() wakes the worker with this flag cleared, so it exits without touching sc_.
				if(!stayinAlive_)
					break;
				
				sc_.doStop();

				try {
					sc_.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sc_ = null;
				terminated_ = true;
			}
		}
		
		public void terminate(ScreenController sc)
		{
			// Waits for any earlier termination to finish before sc_ is overwritten.
			while(!terminated_){}
			sc_ = sc;
			myPrint("Starting a new termination");
			terminated_ = false;
			terminating_ = true;
			// sc_ is assigned before the release, so the worker sees it after its acquire.
			terminateSem_.release();
		}
		
		public boolean terminated()
		{
			boolean result = false;
			if(terminated_)
			{
				myPrint("Termination was successful");
				// terminating_ clears only when a caller observes completion here, which is what
				// re-enables swaps in the draw loop.
				terminating_ = false;
				result = true;
			}
			
			return result;
		}

		public boolean terminating() {
			
			return terminating_;
		}

		public void die() 
		{
			stayinAlive_ = false;
			terminateSem_.release();
		}

	}

}
