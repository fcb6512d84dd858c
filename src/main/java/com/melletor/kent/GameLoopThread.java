/*
 * A render thread for GameView. While running is true, it locks the surface's canvas, draws one
 * frame while holding the holder's lock, posts the frame, and sleeps out the rest of a 50 ms slot,
 * or 10 ms if drawing took longer. setRunning(false) ends the loop after the current frame.
 */
package com.melletor.kent;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Drives GameView: while running, draws one frame on the view's surface at a steady rate.
 */
public class GameLoopThread extends Thread {
	static final long FPS = 20;
	private GameView view;
	private volatile boolean running = false;

	public GameLoopThread(GameView view) {
		this.view = view;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	@Override
	public void run() {
		long ticksPS = 1000 / FPS;
		SurfaceHolder holder = view.getHolder();
		while (running) {
			long startTime = System.currentTimeMillis();
			Canvas c = holder.lockCanvas();
			if (c != null) {
				try {
					synchronized (holder) {
						view.onDraw(c);
					}
				} finally {
					holder.unlockCanvasAndPost(c);
				}
			}
			long sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
			try {
				sleep(sleepTime > 0 ? sleepTime : 10);
			} catch (InterruptedException e) {
			}
		}
	}
}
