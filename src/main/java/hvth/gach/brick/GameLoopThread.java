package hvth.gach.brick;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Game loop: initializes the view once a game, then updates it and draws it on the holder's canvas
 * FPS times a second until setRunning(false).
 */
public class GameLoopThread extends Thread {
	public static int FPS = 100;
	private SurfaceHolder holder;
	private GameView view;
	private volatile boolean running = false;
	private final boolean newGame;

	public GameLoopThread(SurfaceHolder holder, GameView view) {
		this.holder = holder;
		this.view = view;
		// Made before the board is sized, this thread starts the game; made when the surface is
		// created again, it carries the game on.
		newGame = view.bWidth == 0;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		// surfaceChanged sizes the field after surfaceCreated starts this thread: wait for it, so
		// the first figure is placed on a board that exists.
		while (running && view.bWidth == 0)
			pause(1);
		if (running && newGame)
			view.onInitialize();
		while (running) {
			long tickStart = System.currentTimeMillis();
			Canvas c = holder.lockCanvas();
			try {
				synchronized (holder) {
					view.onUpdate(tickStart - startTime);
					if (c != null)
						view.onDraw(c);
				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			pause(1000 / FPS - (System.currentTimeMillis() - tickStart));
		}
	}

	private static void pause(long millis) {
		if (millis <= 0)
			return;
		try {
			sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
