// Device stand-in (not a part of the game): Robolectric's SurfaceView never reports a surface and
// its holder locks no canvas, so this shadow plays a 720x1280 phone screen. The surface is reported
// when the view is attached, lockCanvas draws for real on a screen-sized bitmap at about 30 frames
// a second, and the last posted frame is kept for whoever looks at the screen. It also gives the
// res/raw files media info, so MediaPlayer.create plays them.
package com.elvotia.flock.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
	public static final int WIDTH = 720;
	public static final int HEIGHT = 1280;
	private static final long FRAME_NANOS = 33000000L;

	private static Screen screen_;

	public DeviceSurfaceView() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		screen_ = new Screen();
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return screen_;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		for (SurfaceHolder.Callback callback : screen_.getCallbacks()) {
			callback.surfaceCreated(screen_);
			callback.surfaceChanged(screen_, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		}
	}

	/** A copy of the last frame the game posted to the screen. */
	public static Bitmap lastFrame() {
		return screen_.lastFrame();
	}

	public static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
		private final Bitmap drawing_ = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		private final Bitmap posted_ = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		private long nextFrame_ = 0;

		@Override
		public Canvas lockCanvas() {
			long wait = nextFrame_ - System.nanoTime();
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			nextFrame_ = System.nanoTime() + FRAME_NANOS;
			return new Canvas(drawing_);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			new Canvas(posted_).drawBitmap(drawing_, 0, 0, null);
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, WIDTH, HEIGHT);
		}

		synchronized Bitmap lastFrame() {
			return posted_.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
