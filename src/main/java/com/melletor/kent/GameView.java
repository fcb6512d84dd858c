package com.melletor.kent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draws a bitmap moving left to right across a white background, with each step taken in onDraw.
 */
public class GameView extends SurfaceView {
	private Bitmap bmp; //bitmap değişkenim
	private int x = -400; // x koordinatı için negatif bir değer belirledim.
	private int xSpeed = 10; // ikonun ekran içinde hareket ettirilmesi için değişkenim.
	private GameLoopThread gameLoopThread ; // Çizimi yürüten döngü thread'i.
	private SurfaceHolder holder;

	public GameView(Context context) {
		super(context);
		gameLoopThread = new GameLoopThread(this);
		holder = getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// setRunning(false) comes first so the loop can end. The join is retried after an
				// interrupt, so this returns only once the thread has finished.
				boolean retry = true;
				gameLoopThread.setRunning(false);
				while (retry) {
					try {
						gameLoopThread.join();
						retry = false;
					} catch (InterruptedException e) {
					}
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				gameLoopThread = new GameLoopThread(GameView.this);
				gameLoopThread.setRunning(true);
				gameLoopThread.start();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
			}
		});

		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.otobus);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (x >= getWidth()) { // x değerim ekran genişliğini geçince ikonumu soldan tekrar başlatıyorum.
			// Restarts farther left than the initial -400, so the image re-enters from off-screen.
			x = -500;
		}
		if (x == 0)
			xSpeed =10;
			// Runs on every frame. Only the assignment above belongs to the if.
			x += xSpeed;
			
		canvas.drawColor(Color.WHITE);		 // Canvas'ı beyaza boyayarak temizliyoruz.
		canvas.drawBitmap(bmp, x, getHeight() / 3, null); // Bitmap'i yeni konumunda çiziyoruz.

	}									
}
