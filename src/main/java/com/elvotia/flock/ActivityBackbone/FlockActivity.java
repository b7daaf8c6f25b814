package com.elvotia.flock.ActivityBackbone;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvotia.flock.SupportObjects.ScreenController.TouchResponse;
import com.elvotia.flockfree.R;
import com.google.android.gms.games.GamesClient;

/**
 * The start: builds the layout with its ThreadManager, hands it the objects the screens share, and
 * passes touches, the back key and the lifecycle on to it.
 */
public class FlockActivity extends Activity {

	private ThreadManager threadManager_;
	private GamesClient gamesClient_;
	private MessageSender msgSender_;
	private boolean verbose_ = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		threadManager_ = (ThreadManager) findViewById(R.id.thread_manager);
		gamesClient_ = new GamesClient(this);
		msgSender_ = new MessageSender();
		threadManager_.setObjects(getPreferences(MODE_PRIVATE),
				(RelativeLayout) findViewById(R.id.layout),
				gamesClient_, getContentResolver(), msgSender_);

		threadManager_.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				respond(ThreadManager.touchHandler(v, e));
				return true;
			}
		});
	}

	//the screens ask the activity for what only it can do
	private void respond(TouchResponse response) {
		myPrint("Touch response " + response);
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
		public void unlockAchievement(String achievementId) {
		}

		public void cancelGame(String matchId) {
		}

		public void startGame(String matchId) {
		}
	}
}
